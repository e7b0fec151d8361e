package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import storage.Container;
import storage.ContainerTask;

/**
 * Stand-in for the seller's tool that makes containers: it writes a container in the format that
 * storage.ContainerTask reads, from the header values, an access string (the key as 32 hex
 * digits) and files with their internal names. "+" starts a new package.
 * Run: java -cp target/extractor.jar:target/test-classes stubs.ContainerMaker OUT NAME MAJOR MINOR
 *   SELLING_OPTION UNIQUE_ID SELLER_EMAIL PAYMENT_URL RETURN_URL SERVICE_URL KODEKEY_SERVICE_URL
 *   CURRENCY ACCESS_STRING INTERNAL_NAME=FILE... [+ INTERNAL_NAME=FILE...]
 */
public class ContainerMaker
{
	public static void main(String[] args) throws Exception
	{
		ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bodyBytes);
		List<List<String>> packages = new ArrayList<List<String>>();
		packages.add(new ArrayList<String>());

		for (int i = 13; i < args.length; i++)
		{
			if (args[i].equals("+"))
				packages.add(new ArrayList<String>());
			else
				packages.get(packages.size() - 1).add(args[i]);
		}

		body.writeInt(packages.size());
		for (List<String> items : packages)
		{
			body.writeInt(items.size());
			for (String item : items)
			{
				byte[] content = Files.readAllBytes(Paths.get(item.substring(item.indexOf('=') + 1)));
				body.writeUTF(item.substring(0, item.indexOf('=')));
				body.writeInt(content.length);
				body.write(content);
			}
		}

		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, Container.getPackageKeyFromString(args[12]), new GCMParameterSpec(128, iv));

		DataOutputStream out = new DataOutputStream(new FileOutputStream(args[0]));
		out.writeInt(ContainerTask.MAGIC);
		out.writeUTF(args[1]);
		for (int i = 2; i <= 4; i++)
			out.writeInt(Integer.parseInt(args[i]));
		for (int i = 5; i <= 11; i++)
			out.writeUTF(args[i]);
		out.write(iv);
		out.write(cipher.doFinal(bodyBytes.toByteArray()));
		out.close();
	}
}
