package CyriRex;

/**	Owner of background fetch tasks: told when a task finishes or fails. */
abstract class AbstractFetcher
{
	/**	Whether the worker threads may outlive the program's last other thread (daemon threads). */
	final boolean daemon;

	protected AbstractFetcher(boolean daemon)
	{
		this.daemon = daemon;
	}

	public void onFailure(TaskContext context, Task task, Exception ex)
	{
	}

	public void onFinished(TaskContext context, Task task)
	{
	}
}
