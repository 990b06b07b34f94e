package CyriRex;

/**	A unit of background work run by a FetchWorker. */
interface Task
{
	String getName();

	/**
	 * May throw any Exception, so the caller must handle every kind.
	 */
	void run(TaskContext context) throws Exception;
}
