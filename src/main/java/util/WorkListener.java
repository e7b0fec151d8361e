package util;

/**
 * Told by a background task that its work is done, with the task's name and its result.
 */
public interface WorkListener
{
	public void handleWorkDone(String task, Object result);
}
