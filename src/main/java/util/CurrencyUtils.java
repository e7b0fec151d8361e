package util;

import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyUtils
{
	/**
	 * The user's locale's currency format, with the currency of the ISO 4217 code.
	 */
	public static NumberFormat getCurrencyFormat(String currencyCode)
	{
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(Currency.getInstance(currencyCode));
		return format;
	}
}
