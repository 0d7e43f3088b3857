package com.valteza.comm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts or decrypts a whole file with an AES-CTR keystream derived from the key (SHA-256 of the
 * key: first half AES key, second half counter start). The transform is its own inverse, so
 * decrypt(encrypt(x)) == x when both use the same key. progress(size, readed) is called first with
 * readed 0 and then after every chunk.
 */
public class EncryptionTool {

	private static final int BUFFER_SIZE = 64 * 1024;

	public EncryptionTool() {
	}

	public boolean encrypt(String srcPath, String destPath, String key) {
		return transform(srcPath, destPath, key);
	}

	public boolean decrypt(String srcPath, String destPath, String key) {
		return transform(srcPath, destPath, key);
	}

	/**
	 * Called during encrypt/decrypt with the source size and the bytes processed so far.
	 */
	public void progress(long size, long readed) {
	}

	private boolean transform(String srcPath, String destPath, String key) {
		return transform(new File(srcPath), new File(destPath), key, null, BUFFER_SIZE);
	}

	/**
	 * Reads src in blocks of blockSize; block i is transformed when pattern[i % pattern.length] == 1
	 * and copied unchanged otherwise (a null or empty pattern transforms every block).
	 */
	boolean transform(File src, File dest, String key, int[] pattern, int blockSize) {
		InputStream in = null;
		OutputStream out = null;
		try {
			Cipher cipher = cipher(key);
			long size = src.length();
			long readed = 0;
			in = new FileInputStream(src);
			// the destination's folder may not exist yet (e.g. the cache folder on a fresh install)
			if (dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			out = new FileOutputStream(dest);
			progress(size, 0);
			byte[] buffer = new byte[blockSize];
			byte[] output = new byte[blockSize];
			int n;
			for (int block = 0; (n = readFully(in, buffer)) > 0; block++) {
				if (pattern == null || pattern.length == 0 || pattern[block % pattern.length] == 1) {
					out.write(output, 0, cipher.update(buffer, 0, n, output));
				} else {
					out.write(buffer, 0, n);
				}
				readed += n;
				progress(size, readed);
			}
			out.write(cipher.doFinal());
			out.close();
			out = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			close(out);
			out = null;
			dest.delete();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** An AES-CTR cipher whose key and counter start come from SHA-256 of the key. */
	static Cipher cipher(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(digest, 16, 16));
		return cipher;
	}

	/** Fills the buffer unless the stream ends first. @return bytes read, 0 at the end */
	static int readFully(InputStream in, byte[] buffer) throws IOException {
		int total = 0;
		while (total < buffer.length) {
			int n = in.read(buffer, total, buffer.length - total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total;
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
