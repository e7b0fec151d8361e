package util;

import javax.swing.UIManager;

public class WindowUtilities
{
	/**
	 * The system's look and feel. Where it can't be set, the default one stays.
	 */
	public static void setNativeLookAndFeel()
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			System.err.println("Error setting the native look and feel: " + e);
		}
	}
}
