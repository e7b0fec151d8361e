package util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event dispatch thread.
 */
public abstract class SwingWorker
{
	private volatile Object value;
	private Thread thread;
	// Set on the event thread by interrupt(), and read there before finished(), so a cancelled
	// work never reports.
	private boolean interrupted = false;

	public abstract Object construct();

	public void finished()
	{
	}

	public Object get()
	{
		return value;
	}

	public void start()
	{
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				value = construct();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (!interrupted)
							finished();
					}
				});
			}
		});
		thread.start();
	}

	public void interrupt()
	{
		interrupted = true;
		thread.interrupt();
	}
}
