/*
 * Both public methods pass their file I/O through retry. Any encryption goes through cipher, which
 * is built fresh for each call from the settings' key and the IV. An encrypted append rereads and
 * decrypts the existing text, adds the new value, and rewrites the whole file.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text files that other processes share, read and written whole, in UTF-8. With encryption on,
 * the text is AES-256-CBC encrypted under the settings' key, after the 16-byte IV it was written
 * with. A file another process is writing is tried again, up to the given number of attempts.
 */
final class SecureFile
{
	private SecureFile()
	{
	}

	public static String readFile(EncryptionSettings settings, String path, int attempts) throws Exception
	{
		byte[] data = retry(attempts, () -> Files.readAllBytes(new File(path).toPath()));
		if (settings.encrypted)
		{
			// A file shorter than 16 bytes cannot even hold the IV.
			if (data.length < 16)
				throw ErrorMessages3.error("The file '{0}' is not an encrypted file.", new Object[] { path });
			// The first 16 bytes are the IV; only the bytes after them are ciphertext.
			data = cipher(settings, Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
		}
		return StringUtils2.fromBytes(data);
	}

	public static void writeFile(EncryptionSettings settings, String value, String path, int attempts, boolean append) throws Exception
	{
		byte[] data = StringUtils2.toBytes(value == null ? "" : value);
		if (settings.encrypted)
		{
			// CBC ciphertext cannot simply be extended, so the old plain text is joined with the
			// value and encrypted again as a whole.
			if (append && new File(path).exists())
				data = StringUtils2.toBytes(readFile(settings, path, attempts) + (value == null ? "" : value));
			byte[] iv = new byte[16];
			// Each write draws a fresh random IV.
			new SecureRandom().nextBytes(iv);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(iv);
			out.write(cipher(settings, Cipher.ENCRYPT_MODE, iv).doFinal(data));
			data = out.toByteArray();
		}
		final byte[] bytes = data;
		retry(attempts, () ->
		{
			// Only plain files are appended to; encrypted data already holds the old text, so the
			// file is overwritten.
			try (FileOutputStream out = new FileOutputStream(path, append && !settings.encrypted))
			{
				out.write(bytes);
			}
			return null;
		});
	}

	private static Cipher cipher(EncryptionSettings settings, int mode, byte[] iv) throws Exception
	{
		if (settings.key == null)
			throw ErrorMessages3.error("No encryption key is available.");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(settings.key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private interface Attempt<T>
	{
		T run() throws IOException;
	}

	/**
	 * Only IOException is retried, with a 50 ms pause between tries. With attempts 3, the failure
	 * on the third try is rethrown; attempts of 1 or less allow a single try.
	 */
	private static <T> T retry(int attempts, Attempt<T> attempt) throws Exception
	{
		for (int i = 1;; i++)
		{
			try
			{
				return attempt.run();
			}
			catch (IOException e)
			{
				if (i >= attempts)
					throw e;
				Thread.sleep(50);
			}
		}
	}
}
