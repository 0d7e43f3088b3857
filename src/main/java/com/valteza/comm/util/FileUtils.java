package com.valteza.comm.util;

import java.io.File;

public class FileUtils {

	public static boolean checkFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * @return true when the file no longer exists (a missing file counts as deleted)
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return true;
		}
		File file = new File(path);
		return file.delete() || !file.exists();
	}

	/** @return the part after the last '/', e.g. "a.doc" for "http://host/x/a.doc" */
	public static String getFileName(String pathOrUrl) {
		if (pathOrUrl == null) {
			return null;
		}
		return pathOrUrl.substring(pathOrUrl.lastIndexOf('/') + 1);
	}

	/** @return the extension without the dot ("doc" for "plan.doc"), "" when there is none */
	public static String getFileSuffix(String name) {
		if (name == null) {
			return "";
		}
		String fileName = getFileName(name);
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/** @return the name without a "?query" part */
	public static String removeParam(String name) {
		if (name == null) {
			return null;
		}
		int q = name.indexOf('?');
		return q < 0 ? name : name.substring(0, q);
	}
}
