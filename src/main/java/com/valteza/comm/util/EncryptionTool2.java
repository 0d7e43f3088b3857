package com.valteza.comm.util;

import java.io.File;

/**
 * Partial file encryption for large files. The file is read in blocks of BLOCK_SIZE (1 MB); block i
 * is transformed when pattern[i % pattern.length] == 1 and copied unchanged otherwise (a null or
 * empty pattern transforms every block). Transformed blocks are XORed, one after the other, with
 * the AES-CTR keystream of EncryptionTool, so decrypt(encrypt(x)) == x for the same key and
 * pattern. progress(size, readed) is called first with readed 0 and then after every block.
 */
public class EncryptionTool2 extends EncryptionTool {

	public static final int BLOCK_SIZE = 1024 * 1024;

	public EncryptionTool2() {
	}

	public boolean encrypt(File src, File dest, String key, int[] pattern) {
		return transform(src, dest, key, pattern, BLOCK_SIZE);
	}

	public boolean decrypt(File src, File dest, String key, int[] pattern) {
		return transform(src, dest, key, pattern, BLOCK_SIZE);
	}
}
