/*
 * Turns a password into a 128-bit key and wraps the given stream in a Cipher stream for that key.
 * encrypt writes the UTF-8 bytes of one string; decrypt copies everything the cipher stream yields
 * to the output.
 */
package melnetix.android.miniapps.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts small files with a key made from a password: the first 16 bytes of the
 * password's SHA-256 hash. Both methods close the streams they are given.
 */
public class CryptoSimple {

	/**
	 * Closing the cipher stream writes the cipher's final block and also closes out, so out can't
	 * be used after this call.
	 */
	public static void encrypt(String data, OutputStream out, String method, String pass)
			throws GeneralSecurityException, IOException {
		OutputStream cipherOut = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, method, pass));
		cipherOut.write(data.getBytes("UTF-8"));
		cipherOut.close();
	}

	public static void decrypt(InputStream in, OutputStream out, String method, String pass)
			throws GeneralSecurityException, IOException {
		InputStream cipherIn = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, method, pass));
		byte[] buffer = new byte[1024];
		int read;
		// Reads up to 1024 bytes at a time until the cipher stream returns -1. Each chunk is
		// written at once, so a failure part way through can leave a partial output.
		while ((read = cipherIn.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		cipherIn.close();
		out.close();
	}

	private static Cipher cipher(int mode, String method, String pass)
			throws GeneralSecurityException, IOException {
		// SHA-256 gives 32 bytes and copyOf keeps the first 16. method serves both as the
		// transformation for Cipher.getInstance and as the key's algorithm name.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(pass.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance(method);
		cipher.init(mode, new SecretKeySpec(key, method));
		return cipher;
	}
}
