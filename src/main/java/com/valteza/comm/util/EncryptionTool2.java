package com.valteza.comm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

/**
 * Partial file encryption for large files. The file is read in blocks of BLOCK_SIZE (1 MB); block i
 * is transformed when pattern[i % pattern.length] == 1 and copied unchanged otherwise (a null or
 * empty pattern transforms every block). Transformed blocks are XORed, one after the other, with
 * the AES-CTR keystream of EncryptionTool, so decrypt(encrypt(x)) == x for the same key and
 * pattern. progress(size, readed) is called first with readed 0 and then after every block.
 */
public class EncryptionTool2 {

	public static final int BLOCK_SIZE = 1024 * 1024;

	public EncryptionTool2() {
	}

	public boolean encrypt(File src, File dest, String key, int[] pattern) {
		return transform(src, dest, key, pattern);
	}

	public boolean decrypt(File src, File dest, String key, int[] pattern) {
		return transform(src, dest, key, pattern);
	}

	/**
	 * Called during encrypt/decrypt with the source size and the bytes processed so far.
	 */
	public void progress(long size, long readed) {
	}

	private boolean transform(File src, File dest, String key, int[] pattern) {
		InputStream in = null;
		OutputStream out = null;
		try {
			Cipher cipher = EncryptionTool.cipher(key);
			long size = src.length();
			long readed = 0;
			in = new FileInputStream(src);
			// the destination's folder may not exist yet (e.g. the cache folder on a fresh install)
			if (dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			out = new FileOutputStream(dest);
			progress(size, 0);
			byte[] buffer = new byte[BLOCK_SIZE];
			byte[] output = new byte[BLOCK_SIZE];
			int n;
			for (int block = 0; (n = EncryptionTool.readFully(in, buffer)) > 0; block++) {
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
			EncryptionTool.close(out);
			out = null;
			dest.delete();
			return false;
		} finally {
			EncryptionTool.close(in);
			EncryptionTool.close(out);
		}
	}
}
