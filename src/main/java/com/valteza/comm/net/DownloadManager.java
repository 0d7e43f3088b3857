package com.valteza.comm.net;

/**
 * Holds the download states used when reporting progress.
 */
public class DownloadManager {

	public enum DownloadState {
		DOWNLOAD, STOP, PAUSE
	}
}
