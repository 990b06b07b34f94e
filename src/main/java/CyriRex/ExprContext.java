package CyriRex;

/**	What building an expression needs: the time source that turns a local date-time into a literal's value. */
public interface ExprContext
{
	TimeSource getTimeSource();

	interface TimeSource
	{
		Object toValue(DateTimeValue value);
	}
}
