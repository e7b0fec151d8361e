package com.apple.eawt;

/**
 * An application event as macOS sends it; the do-nothing jar's own events carry no file name, and
 * their constructors are for this package alone.
 */
public class MadeEvent extends ApplicationEvent
{
	private String fileName;

	public MadeEvent(String fileName)
	{
		super(fileName);
		this.fileName = fileName;
	}

	public String getFilename()
	{
		return fileName;
	}
}
