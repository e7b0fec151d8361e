/*
 * Checks the e-mail test of Miscellaneous and ID3V1 comment saving on MP3 files made in a
 * temporary folder; after saving, the last 128 bytes are read back to see that an existing tag is
 * rewritten in place and a missing one is appended.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void emailAddressNeedsOneAtAndADottedDomain()
	{
		assertTrue(Miscellaneous.isEmailAddress("first.last+shop@mail.example.com"));
		// Each rejected text breaks one rule: no at sign, a domain without a dot, a space, an
		// empty part before the at sign, or two at signs.
		for (String text : new String[] { "KODE-1234-ABCD", "buyer@localhost", "buyer @example.com", "@example.com", "a@b@example.com" })
			assertFalse(text, Miscellaneous.isEmailAddress(text));
	}

	@Test
	public void id3v1CommentReplacesTheTagOrIsAppended() throws Exception
	{
		// An ID3v1.1 tag: title, a track number behind the comment's zero byte, a genre
		byte[] tag = new byte[128];
		// The three-byte marker and the title fill the first 11 bytes.
		System.arraycopy("TAGMy title".getBytes(StandardCharsets.ISO_8859_1), 0, tag, 0, 11);
		tag[126] = 7;
		tag[127] = 17;
		File tagged = folder.newFile("tagged.mp3");
		Files.write(tagged.toPath(), concat(new byte[500], tag));
		File plain = folder.newFile("plain.mp3");
		Files.write(plain.toPath(), new byte[300]);

		for (File file : new File[] { tagged, plain })
		{
			ID3V1 id3 = new ID3V1(file.getPath());
			id3.Load();
			id3.set_Comment("buyer@example.com and a long remainder");
			assertTrue(id3.Save());
		}

		// 500 + 128 = 628 bytes, unchanged, so the tag was replaced; with track 7 kept behind the
		// zero byte, the 38-character comment is cut to 28.
		byte[] saved = lastTag(tagged, 628);
		assertEquals("TAGMy title", new String(saved, 0, 11, StandardCharsets.ISO_8859_1));
		assertEquals("buyer@example.com and a long", new String(saved, 97, 28, StandardCharsets.ISO_8859_1));
		assertEquals(Arrays.asList((byte)0, (byte)7, (byte)17), Arrays.asList(saved[125], saved[126], saved[127]));

		// 300 + 128 = 428 bytes, so a tag was appended; without a track number the comment keeps
		// 30 characters.
		saved = lastTag(plain, 428);
		assertEquals("TAG", new String(saved, 0, 3, StandardCharsets.ISO_8859_1));
		assertEquals("buyer@example.com and a long r", new String(saved, 97, 30, StandardCharsets.ISO_8859_1));
	}

	/**
	 * Asserts the exact file length before reading its final 128 bytes.
	 */
	private static byte[] lastTag(File file, long length) throws Exception
	{
		assertEquals(length, file.length());
		byte[] tag = new byte[128];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		in.seek(length - 128);
		in.readFully(tag);
		in.close();
		return tag;
	}

	private static byte[] concat(byte[] first, byte[] second)
	{
		byte[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}
}
