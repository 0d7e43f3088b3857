package com.valteza.comm.net;

/**
 * A blocking download of one URL to one file.
 */
public interface Downloader {

	/** @return true when the whole file has been written */
	boolean download();

	/** As download(), reporting progress to printer. */
	boolean download(StatePrinter printer);

	/** Makes a running download() return false; may be called from any thread. */
	void stop();

	/** @return bytes downloaded so far */
	long getPercent();

	/** @return total size in bytes, 0 when unknown */
	long getFileSize();

	interface StatePrinter {
		void print(long downloaded, long total);
	}
}
