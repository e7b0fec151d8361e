package util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class FindMacAddress
{
	/**
	 * The first hardware address that is not the loopback's, as "00-1A-2B-...". Preferences
	 * refuse null, so a machine without one gets an empty text.
	 */
	public static String getMacAddress()
	{
		try
		{
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				byte[] address = networkInterface.getHardwareAddress();

				if (networkInterface.isLoopback() || address == null || address.length == 0)
					continue;

				StringBuilder text = new StringBuilder();
				for (byte b : address)
					text.append(String.format(text.length() == 0 ? "%02X" : "-%02X", b));
				return text.toString();
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
