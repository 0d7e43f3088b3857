package com.valteza.comm.net.imp;

import com.valteza.comm.net.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to one file on the calling thread. An existing (partial) destination file is
 * continued with a Range request; a server that ignores the range gets the file rewritten from the
 * start. Progress is only reported while the total size is known.
 */
public class SimpleDownloader implements Downloader {

	private static final int TIMEOUT = 15000;

	private final String url;
	private final String destPath;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;
	private volatile long downloaded;
	private volatile long fileSize;

	public SimpleDownloader(String url, String destPath) {
		this.url = url;
		this.destPath = destPath;
	}

	@Override
	public boolean download() {
		return download(null);
	}

	@Override
	public boolean download(StatePrinter printer) {
		try {
			return download(printer, true);
		} catch (IOException e) {
			if (!stopped) {
				e.printStackTrace();
			}
			return false;
		} finally {
			connection = null;
		}
	}

	private boolean download(StatePrinter printer, boolean mayResume) throws IOException {
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		long existing = dest.isFile() ? dest.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		connection = conn;
		if (stopped) {
			return false;
		}
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// No transparent compression, so Content-Length and Range refer to the file's bytes.
			conn.setRequestProperty("Accept-Encoding", "identity");
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = conn.getResponseCode();
			long length = parseLong(conn.getHeaderField("Content-Length"));
			String range = conn.getHeaderField("Content-Range");
			long rangeTotal = range != null && range.indexOf('/') >= 0 ? parseLong(range.substring(range.indexOf('/') + 1)) : -1;
			boolean append;
			if (code == HttpURLConnection.HTTP_PARTIAL && existing > 0) {
				append = true;
				fileSize = rangeTotal > 0 ? rangeTotal : (length >= 0 ? existing + length : 0);
			} else if (code == HttpURLConnection.HTTP_OK) {
				append = false;
				existing = 0;
				fileSize = length > 0 ? length : 0;
			} else if (code == 416 && existing > 0) {
				// The range starts at or after the end: the file is complete if its size matches.
				if (rangeTotal == existing) {
					downloaded = fileSize = existing;
					print(printer);
					return true;
				}
				if (!mayResume || !dest.delete()) {
					return false;
				}
				conn.disconnect();
				return download(printer, false);
			} else {
				System.err.println("SimpleDownloader: " + url + " -> HTTP " + code);
				return false;
			}
			downloaded = existing;
			print(printer);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest, append);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					if (stopped) {
						return false;
					}
					out.write(buffer, 0, n);
					downloaded += n;
					print(printer);
				}
			} finally {
				out.close();
				in.close();
			}
			if (stopped) {
				return false;
			}
			if (fileSize == 0) {
				// The size was unknown; at the end of the stream it is what was written.
				fileSize = downloaded;
			}
			return downloaded >= fileSize;
		} finally {
			conn.disconnect();
		}
	}

	private void print(StatePrinter printer) {
		if (printer != null && fileSize > 0) {
			printer.print(downloaded, fileSize);
		}
	}

	private static long parseLong(String s) {
		try {
			return s == null ? -1 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Makes a running download() return false. The connection is closed so a blocked read ends at
	 * once. The partial file is kept for a later resume.
	 */
	@Override
	public void stop() {
		stopped = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/** @return bytes of the file downloaded so far (including a resumed part) */
	@Override
	public long getPercent() {
		return downloaded;
	}

	/** @return total size in bytes, 0 when unknown */
	@Override
	public long getFileSize() {
		return fileSize;
	}
}
