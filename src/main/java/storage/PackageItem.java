package storage;

/**
 * An item of a package: its internal name, such as "/DATA/docs/readme.txt", and the file it is
 * to be saved into.
 */
public class PackageItem
{
	private String name;
	private String externalFileName;

	PackageItem(String name)
	{
		this.name = name;
	}

	public String get_Name()
	{
		return name;
	}

	public String get_ExternalFileName()
	{
		return externalFileName;
	}

	public void set_ExternalFileName(String externalFileName)
	{
		this.externalFileName = externalFileName;
	}
}
