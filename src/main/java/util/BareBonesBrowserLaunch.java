/*
 * Opens a URL in the desktop's browser by running the platform's own opener command, and shows an
 * error dialog if that command can't be started.
 */
package util;

import java.io.IOException;

import javax.swing.JOptionPane;

public class BareBonesBrowserLaunch
{
	/**
	 * Opens the URL in the system's browser through the platform's opener.
	 */
	public static void openURL(String url)
	{
		String osName = System.getProperty("os.name");
		String[] command;

		if (osName.startsWith("Mac"))
			command = new String[] { "open", url };
		else if (osName.startsWith("Windows"))
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		else
			command = new String[] { "xdg-open", url };

		try
		{
			// Each part is its own argument with no shell between, and exec returns without
			// waiting, so a browser that fails after starting shows no dialog.
			Runtime.getRuntime().exec(command);
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null, "Error attempting to launch the web browser:\n" + e.getLocalizedMessage());
		}
	}
}
