package com.valteza.comm.cache.imp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Disk cache with one file per key. The file name is the MD5 of the key plus ".cache", and the
 * value is stored with Java serialization.
 */
public class SimpleDiscCache<T extends Serializable> {

	private final File dir;

	public SimpleDiscCache(File dir) {
		this.dir = dir;
	}

	/**
	 * @return the stored value, or null when there is none or it cannot be read
	 */
	@SuppressWarnings("unchecked")
	public T get(String key) {
		File file = file(key);
		if (!file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return (T) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Stores the value, replacing an older one. A null value removes the entry.
	 */
	public void put(String key, T value) {
		File file = file(key);
		if (value == null) {
			file.delete();
			return;
		}
		ObjectOutputStream out = null;
		File tmp = null;
		try {
			dir.mkdirs();
			// Written to a temporary file first, so a reader never sees a half-written entry.
			tmp = File.createTempFile(file.getName(), ".tmp", dir);
			out = new ObjectOutputStream(new FileOutputStream(tmp));
			out.writeObject(value);
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (tmp != null) {
				tmp.delete();
			}
		} finally {
			close(out);
		}
	}

	private File file(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)) + ".cache");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignored
			}
		}
	}
}
