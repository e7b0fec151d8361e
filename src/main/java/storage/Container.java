package storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A container file: a header that anyone may read, then packages of items that only the
 * container's key opens. ContainerTask reads the file into it.
 */
public class Container
{
	public enum SellingOption
	{
		FixedPrice, BuyerDonation
	}

	// Header fields, set by ContainerTask
	String name;
	int majorVersion;
	int minorVersion;
	int sellingOption;
	String uniqueID;
	String primaryUserPayPalEmail;
	String paymentUrl;
	String returnUrl;
	String serviceUrl;
	String kodekeyServiceUrl;
	String currencyCode;
	List<Package> packages = new ArrayList<Package>();

	private String fileName;
	private String packageAccessString;
	private boolean packagesLoaded = false;

	/**
	 * The access string is the 16-byte AES key as 32 hex digits. Any other text gives no key.
	 */
	public static SecretKey getPackageKeyFromString(String accessString)
	{
		if (accessString == null || !accessString.matches("[0-9a-fA-F]{32}"))
			return null;

		byte[] key = new byte[16];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte)Integer.parseInt(accessString.substring(2 * i, 2 * i + 2), 16);
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * Item names use "/" whatever the system that made the container.
	 */
	public static String PathInternalToSystem(String path)
	{
		return path.replace('/', File.separatorChar);
	}

	public int getNumberOfPackages()
	{
		return packages.size();
	}

	public Package getPackage(int index)
	{
		return packages.get(index);
	}

	public String get_FileName()
	{
		return fileName;
	}

	public void set_FileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String get_PackageAccessString()
	{
		return packageAccessString;
	}

	public void set_PackageAccessString(String packageAccessString)
	{
		this.packageAccessString = packageAccessString;
	}

	public void set_PackagesLoaded(boolean packagesLoaded)
	{
		this.packagesLoaded = packagesLoaded;
	}

	public String get_Name()
	{
		return name;
	}

	public int get_MajorVersion()
	{
		return majorVersion;
	}

	public int get_MinorVersion()
	{
		return minorVersion;
	}

	public int get_SellingOption()
	{
		return sellingOption;
	}

	public String get_UniqueID()
	{
		return uniqueID;
	}

	public String get_PrimaryUserPayPalEmail()
	{
		return primaryUserPayPalEmail;
	}

	public String get_PaymentUrl()
	{
		return paymentUrl;
	}

	public String get_ReturnUrl()
	{
		return returnUrl;
	}

	public String get_ServiceUrl()
	{
		return serviceUrl;
	}

	public String get_KodekeyServiceUrl()
	{
		return kodekeyServiceUrl;
	}

	public String get_CurrencyCode()
	{
		return currencyCode;
	}
}
