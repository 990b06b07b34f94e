package CyriRex;

import java.util.ArrayList;
import java.util.List;

/**	Runs tasks on their own threads and reports the end of each to the owner. */
class FetchWorker
{
	private final AbstractFetcher owner;
	private final List<Thread> threads = new ArrayList<Thread>();

	FetchWorker(AbstractFetcher owner, int threads)
	{
		this.owner = owner;
	}

	void submit(final Task task)
	{
		Thread t = new Thread(task.getName())
		{
			public void run()
			{
				TaskContext context = new TaskContext();
				try
				{
					task.run(context);
					owner.onFinished(context, task);
				}
				catch (Exception ex)
				{
					owner.onFailure(context, task, ex);
				}
			}
		};
		t.setDaemon(owner.daemon);
		synchronized (threads)
		{
			threads.add(t);
		}
		t.start();
	}

	/**	Interrupts the tasks still running and waits for their end. */
	void stop()
	{
		List<Thread> all;
		synchronized (threads)
		{
			all = new ArrayList<Thread>(threads);
			threads.clear();
		}
		for (Thread t : all)
		{
			if (t != Thread.currentThread())
			{
				t.interrupt();
				try
				{
					t.join();
				}
				catch (InterruptedException ex)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
