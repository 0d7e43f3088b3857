/*
 * Rebuilds a download from its stored url and destPath and runs it as a task that reports progress
 * to the engine. stop() and delete() can arrive from other threads before or during call(), so
 * both are kept as volatile flags and also forwarded to the downloader once it exists.
 */
package com.valteza.comm.sync.imp.synctask.paramBean;

import com.valteza.comm.net.Downloader;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;

import java.io.File;

/**
 * Plain (unencrypted) download of url to destPath. Reports START with the percentage, then STOP 100
 * when complete, STOP when stopped, ERROR on failure. delete() removes the file.
 */
public class DownloadParamBean extends ParamBean {
	private static final String URL = "url";
	private static final String DESTPATH = "destPath";

	public DownloadParamBean() {
	}

	public DownloadParamBean(String url, String destPath) {
		param.put(URL, url);
		param.put(DESTPATH, destPath);
	}

	public String getURL() {
		return param.get(URL);
	}

	public String getDestPath() {
		return param.get(DESTPATH);
	}

	@Override
	public SyncTask<?> getSyncTask() {
		return new SimpleSyncTask<Boolean>(new SimpleSyncTask.SimpleCallable<Boolean>() {
			private volatile SimpleDownloader downloader;
			private volatile boolean stopped, deleted;
			private int last = -1;

			@Override
			public Boolean call() throws Exception {
				// A bean with a missing url or destPath fails at once, at progress 0, without
				// creating a downloader.
				if (getURL() == null || getDestPath() == null) {
					stateChange(SyncTask.State.ERROR, 0);
					return false;
				}
				stateChange(SyncTask.State.START, 0);
				downloader = new SimpleDownloader(getURL(), getDestPath());
				// A stop or delete that came before the downloader was assigned found it null, so
				// the new downloader is stopped here instead.
				if (stopped || deleted)
					downloader.stop();
				boolean ok = downloader.download(new Downloader.StatePrinter() {
					@Override
					public void print(long downloaded, long total) {
						// The total is taken as a percentage: 512 of 2048 gives 25. A total of 0
						// or less reports 0.
						int p = total > 0 ? (int) (downloaded * 100 / total) : 0;
						// Only a changed percentage is reported, so each step is saved and
						// announced once rather than on every chunk.
						if (p != last) {
							last = p;
							stateChange(SyncTask.State.START, p);
						}
					}
				});
				// After a delete, the file is removed and INVALID is reported instead of an end
				// state.
				if (deleted) {
					removeFile();
					return false;
				}
				long size = downloader.getFileSize();
				// On success the progress is 100. Otherwise it is getPercent() * 100 / size, for
				// example 250 of 1000 gives 25, or 0 when the size is unknown.
				int p = ok ? 100 : size > 0 ? (int) (downloader.getPercent() * 100 / size) : 0;
				// A stopped download ends as STOP at its partial progress, a completed one as STOP
				// 100, and anything else as ERROR.
				stateChange(ok || stopped ? SyncTask.State.STOP : SyncTask.State.ERROR, p);
				return ok;
			}

			@Override
			public void stop() {
				stopped = true;
				SimpleDownloader d = downloader;
				if (d != null)
					d.stop();
			}

			/** While downloading only stops; call() removes the file once the download returned. */
			@Override
			public void delete() {
				deleted = true;
				SimpleDownloader d = downloader;
				if (d != null)
					d.stop();
				else
					removeFile();
			}

			private void removeFile() {
				if (getDestPath() != null)
					new File(getDestPath()).delete();
				stateChange(SyncTask.State.INVALID, 0);
			}
		});
	}
}
