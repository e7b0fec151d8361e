package storage;

import java.util.ArrayList;
import java.util.List;

/**
 * One package of a container: its items, in the order of the file.
 */
public class Package
{
	List<PackageItem> items = new ArrayList<PackageItem>();

	public int getNumberOfItems()
	{
		return items.size();
	}

	public PackageItem getItem(int index)
	{
		return items.get(index);
	}
}
