package CyriRex;

/**	The worker thread a task runs on. */
class TaskContext
{
	final Thread thread;

	TaskContext(Thread thread)
	{
		this.thread = thread;
	}
}
