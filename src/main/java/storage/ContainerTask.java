package storage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import util.SwingWorker;
import util.WorkListener;

/**
 * Reads a container file in the background and tells the listener, with the operation's name,
 * whether it succeeded.
 *
 * The file, in DataOutputStream's encoding: the int MAGIC; the header, readable without the key:
 * name (UTF), major version, minor version, selling option (ints), unique id, primary user PayPal
 * e-mail, payment URL, return URL, service URL, KodeKey service URL, currency code (UTF); a
 * 12-byte IV; then, to the end of the file, the body under AES/GCM with the container's key. GCM
 * refuses a wrong key instead of yielding garbage. The body: the number of packages; for each,
 * the number of items; for each, its internal name (UTF), its length (int) and its bytes.
 */
public class ContainerTask
{
	public enum Operation
	{
		LoadContainer, LoadPackageItems, SavePackageItems
	}

	public static final int MAGIC = 0x4C4D4243;

	private ProgressMonitor progressMonitor;
	private WorkListener listener;
	private Container sourceContainer;
	private String sourceFileName;
	private SecretKey sourceKey;
	private Operation pendingOperation;

	public ContainerTask(ProgressMonitor progressMonitor, WorkListener listener)
	{
		this.progressMonitor = progressMonitor;
		this.listener = listener;
	}

	public static String getOperationText(Operation operation)
	{
		switch (operation)
		{
		case LoadContainer:
			return "Loading the container";
		case LoadPackageItems:
			return "Loading the container's items";
		default:
			return "Saving the container's items";
		}
	}

	public void set_SourceContainer(Container sourceContainer)
	{
		this.sourceContainer = sourceContainer;
	}

	public void set_SourceFileName(String sourceFileName)
	{
		this.sourceFileName = sourceFileName;
	}

	public void set_SourceKey(SecretKey sourceKey)
	{
		this.sourceKey = sourceKey;
	}

	public void set_PendingOperation(Operation pendingOperation)
	{
		this.pendingOperation = pendingOperation;
	}

	public void RunTask()
	{
		SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{
				try
				{
					DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(sourceFileName)));
					try
					{
						readHeader(in);
						setProgress(20);

						if (pendingOperation != Operation.LoadContainer)
							readPackages(new DataInputStream(new ByteArrayInputStream(decrypt(in))));
					}
					finally
					{
						in.close();
					}
					return Boolean.TRUE;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return Boolean.FALSE;
				}
			}

			public void finished()
			{
				listener.handleWorkDone(pendingOperation.toString(), get());
			}
		};
		worker.start();
	}

	private void setProgress(final int progress)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressMonitor.setProgress(progress);
			}
		});
	}

	private void readHeader(DataInputStream in) throws IOException
	{
		if (in.readInt() != MAGIC)
			throw new IOException(sourceFileName + " is no container");

		sourceContainer.name = in.readUTF();
		sourceContainer.majorVersion = in.readInt();
		sourceContainer.minorVersion = in.readInt();
		sourceContainer.sellingOption = in.readInt();
		sourceContainer.uniqueID = in.readUTF();
		sourceContainer.primaryUserPayPalEmail = in.readUTF();
		sourceContainer.paymentUrl = in.readUTF();
		sourceContainer.returnUrl = in.readUTF();
		sourceContainer.serviceUrl = in.readUTF();
		sourceContainer.kodekeyServiceUrl = in.readUTF();
		sourceContainer.currencyCode = in.readUTF();
	}

	private byte[] decrypt(DataInputStream in) throws Exception
	{
		byte[] iv = new byte[12];
		in.readFully(iv);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// A missing key throws here, a wrong one in doFinal
		cipher.init(Cipher.DECRYPT_MODE, sourceKey, new GCMParameterSpec(128, iv));
		return cipher.doFinal(readAll(in));
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		for (int count; (count = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, count);
		return bytes.toByteArray();
	}

	/**
	 * LoadPackageItems fills the container with the packages and their items' names;
	 * SavePackageItems writes each item that has an external file name into that file.
	 */
	private void readPackages(DataInputStream body) throws IOException
	{
		boolean loading = (pendingOperation == Operation.LoadPackageItems);
		int packageCount = body.readInt();

		if (loading)
			sourceContainer.packages.clear();

		for (int pkgIndex = 0; pkgIndex < packageCount; pkgIndex++)
		{
			if (loading)
				sourceContainer.packages.add(new Package());

			Package pkg = sourceContainer.getPackage(pkgIndex);
			int itemCount = body.readInt();

			for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
			{
				String name = body.readUTF();
				byte[] content = new byte[body.readInt()];
				body.readFully(content);

				if (loading)
					pkg.items.add(new PackageItem(name));
				else if (pkg.getItem(itemIndex).get_ExternalFileName() != null)
					writeFile(new File(pkg.getItem(itemIndex).get_ExternalFileName()), content);
			}
			setProgress(20 + 80 * (pkgIndex + 1) / packageCount);
		}
	}

	private static void writeFile(File file, byte[] content) throws IOException
	{
		file.getParentFile().mkdirs();

		FileOutputStream out = new FileOutputStream(file);
		try
		{
			out.write(content);
		}
		finally
		{
			out.close();
		}
	}
}
