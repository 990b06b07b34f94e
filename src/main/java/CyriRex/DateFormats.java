package CyriRex;

/**	The patterns LiteralValue.format uses for date-time, timestamp, date and time objects. */
public class DateFormats
{
	static final DateFormats ISO = new DateFormats("yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd", "HH:mm:ss.SSS");

	final String dateTime;
	final String timestamp;
	final String date;
	final String time;

	public DateFormats(String dateTime, String timestamp, String date, String time)
	{
		this.dateTime = dateTime;
		this.timestamp = timestamp;
		this.date = date;
		this.time = time;
	}
}
