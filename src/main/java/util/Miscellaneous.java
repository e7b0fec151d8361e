package util;

public class Miscellaneous
{
	/**
	 * A local part, one "@" and a domain with at least one dot, without blanks.
	 */
	public static boolean isEmailAddress(String text)
	{
		return text.matches("[\\w.%+'-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
	}
}
