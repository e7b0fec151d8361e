package util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The ID3v1 tag: the last 128 bytes of an MP3 file, starting with "TAG". Only the comment is
 * changed; the other fields are kept as the bytes that were loaded.
 */
public class ID3V1
{
	private static final int TAG_SIZE = 128;
	private static final int COMMENT_OFFSET = 97;

	private String fileName;
	private byte[] tag = new byte[TAG_SIZE];
	private boolean tagLoaded = false;
	private String comment = "";

	public ID3V1(String fileName)
	{
		this.fileName = fileName;
		tag[0] = 'T';
		tag[1] = 'A';
		tag[2] = 'G';
		// No genre
		tag[TAG_SIZE - 1] = (byte)255;
	}

	public void Load()
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			try
			{
				byte[] bytes = new byte[TAG_SIZE];

				if (file.length() < TAG_SIZE)
					return;

				file.seek(file.length() - TAG_SIZE);
				file.readFully(bytes);

				if (bytes[0] == 'T' && bytes[1] == 'A' && bytes[2] == 'G')
				{
					tag = bytes;
					tagLoaded = true;
				}
			}
			finally
			{
				file.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void set_Comment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Replaces the loaded tag, or appends one to a file that had none.
	 */
	public boolean Save()
	{
		// ID3v1.1 keeps a track number in the comment's last byte, behind a zero byte
		int length = (tag[125] == 0 && tag[126] != 0) ? 28 : 30;
		byte[] text = comment.getBytes(StandardCharsets.ISO_8859_1);

		Arrays.fill(tag, COMMENT_OFFSET, COMMENT_OFFSET + length, (byte)0);
		System.arraycopy(text, 0, tag, COMMENT_OFFSET, Math.min(text.length, length));

		try
		{
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try
			{
				file.seek(tagLoaded ? file.length() - TAG_SIZE : file.length());
				file.write(tag);
			}
			finally
			{
				file.close();
			}
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
