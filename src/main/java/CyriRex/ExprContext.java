package CyriRex;

import java.sql.Timestamp;

/**	What building an expression needs: the time source that turns a local date-time into a literal's value. */
public interface ExprContext
{
	TimeSource getTimeSource();

	interface TimeSource
	{
		Object toValue(DateTimeValue value);
	}

	/**	Local date-times as java.sql.Timestamp. */
	TimeSource LOCAL = value -> new Timestamp(value.getJavaDate().getTime());
}
