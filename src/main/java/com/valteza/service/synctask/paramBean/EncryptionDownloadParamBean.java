/*
 * Defines a download task whose URL and destination path live in the inherited param map. Its
 * SyncTask downloads into a ".temp" sibling of the destination, encrypts that file into the
 * destination, then deletes the temp file. getSyncTask wraps a fresh MySimpleCallable, which reads
 * the parameters at run time through getURL and getDestPath and reports progress through
 * stateChange. A destination that exists without its temp file counts as already finished, so a
 * rerun skips the download. stop and delete halt the running downloader and set flags that call
 * checks once download returns.
 */
package com.valteza.service.synctask.paramBean;

import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.net.Downloader;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.comm.util.EncryptionTool;
import com.valteza.comm.util.EncryptionTool2;
import com.valteza.comm.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务定义，带加密的
 */
public class EncryptionDownloadParamBean extends ParamBean {
    /**
     * Keys into the inherited param map; subclasses add their own keys to the same map.
     */
    private static String URL = "url";
    private static String DESTPATH = "destPath";

    public EncryptionDownloadParamBean() {

    }

    public EncryptionDownloadParamBean(String downUrl, String destPath) {
        param.put(URL, downUrl);
        param.put(DESTPATH, destPath);
    }

    public void setURL(String downUrl) {
        param.put(URL, downUrl);
    }

    public String getURL() {
        return param.get(URL);
    }

    public void setDestPath(String destPath) {
        param.put(DESTPATH, destPath);
    }

    public String getDestPath() {
        return param.get(DESTPATH);
    }

    @Override
    public SyncTask<?> getSyncTask() {
        return new SimpleSyncTask<>(new MySimpleCallable());
    }

    /**
     * Holds per-run state: the downloader created in call, which stop and delete must reach, and
     * the flags they set for call to read after the download returns.
     */
    class MySimpleCallable extends SimpleSyncTask.SimpleCallable<Boolean> {
        SimpleDownloader simpleDownloader;
        /**
         * Appended to the destination path to name the file the raw download goes to; while it
         * exists the download counts as unfinished.
         */
        private String suffix = ".temp";
        //下载进度条更新频率，200K
        private int interval = 200 * 1024;
        /**
         * 每个下载最后一次发送进度时的已下载量
         */
        private Map<String, Long> lastSentBytes = new HashMap<String, Long>();

        /**
         * Throttles progress reports for each URL and destination pair, where percent is a byte
         * count compared with fileSize. The first call for a pair always reports and records 0.
         * Later calls report only when more than interval bytes have arrived since the last
         * report, or the download is complete, stopped or paused. Example: last sent at 100000,
         * now 250000 gives 150000, not over 204800, so nothing is sent; at 310000 the gap is
         * 210000, so it sends and records 310000.
         */
        private boolean isSend(DownloadManager.DownloadState downloadState, long percent, long fileSize, String downUrl, String destPath) {
            String key = downUrl + ":" + destPath;
            if (!lastSentBytes.containsKey(key)) {
                lastSentBytes.put(key, 0L);
                return true;
            }
            if (percent - lastSentBytes.get(downUrl + ":" + destPath) <= interval && percent != fileSize && downloadState != DownloadManager.DownloadState.STOP
                    && downloadState != DownloadManager.DownloadState.PAUSE)
                return false;
            lastSentBytes.put(key, percent);
            return true;
        }

        boolean isDelete = false;
        boolean isStop = false;

        @Override
        public Boolean call() throws Exception {
            boolean isOk = false;
            // Without both keys the task does nothing and returns false.
            if (param.containsKey(URL) && param.containsKey(DESTPATH)) {
                String tempFilePath = getDestPath() + suffix;
                // No temp file but an existing destination means an earlier run already encrypted,
                // so STOP at 100 is reported with no download.
                if (!FileUtils.checkFileExists(tempFilePath) && FileUtils.checkFileExists(getDestPath())) {//完工
                    isOk = true;
                    stateChange(SyncTask.State.STOP, 100);
                } else {//开始下载
                    simpleDownloader = new SimpleDownloader(getURL(), tempFilePath);
                    isOk = simpleDownloader.download(new Downloader.StatePrinter() {
                        public void print(long percent, long fileSize) {
                            // The reported value is bytes times 100 over file size, e.g. 1048576
                            // of 4194304 bytes gives 25.
                            if (isSend(DownloadManager.DownloadState.DOWNLOAD, percent, fileSize, getURL(), getDestPath()))
                                stateChange(SyncTask.State.START, (int) (percent * 100 / fileSize));
                        }
                    });
                    // A failed download counts as an error unless stop interrupted it, in which
                    // case the task ends as STOP.
                    boolean error = isOk || isStop ? false : true;
                    // A delete during the download removes both files and reports INVALID instead
                    // of a final state.
                    if (isDelete) {
                        _delete();
                    } else {
                        // Encryption runs only when every byte arrived and the size is known; a
                        // partial download keeps its temp file, so the next run downloads again.
                        if (simpleDownloader.getPercent() >= simpleDownloader.getFileSize()
                                && simpleDownloader.getFileSize() > 0) {//下载完成并加密
                            FileUtils.deleteFile(getDestPath());
                            // Destinations ending in ".valteza2" go through EncryptionTool2; all
                            // others go through EncryptionTool.
                            if (getDestPath().endsWith(".valteza2"))
                                new EncryptionTool2().encrypt(new File(tempFilePath), new File(getDestPath()), "ENCRYPTION_KEY_PLACEHOLDER", new int[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
                            else
                                new EncryptionTool().encrypt(tempFilePath, getDestPath(), "ENCRYPTION_KEY_PLACEHOLDER");
                            // Removing the temp file is what makes the finished-check above
                            // succeed on a later run.
                            FileUtils.deleteFile(tempFilePath);
                        }
                        // The size guard avoids dividing by zero when the size was never learned.
                        if (simpleDownloader.getFileSize() > 0)
                            stateChange(error ? SyncTask.State.ERROR : SyncTask.State.STOP, (int) (simpleDownloader.getPercent() * 100 / simpleDownloader.getFileSize()));
                        else
                            stateChange(error ? SyncTask.State.ERROR : SyncTask.State.STOP, 0);
                    }
                }
            }
            return isOk;
        }

        @Override
        public void delete() {
            // Once a download has started, only the flag is set and the downloader stopped; call
            // then removes the files after download returns.
            if (simpleDownloader != null) {
                isDelete = true;
                simpleDownloader.stop();
            } else {
                _delete();
            }
        }

        /**
         * Removes the temp and destination files; INVALID is reported even when the keys are
         * missing.
         */
        private void _delete() {
            if (param.containsKey(URL) && param.containsKey(DESTPATH)) {//删除正在下载的文件和加密过后文件
                FileUtils.deleteFile(getDestPath() + suffix);
                FileUtils.deleteFile(getDestPath());
            }
            stateChange(SyncTask.State.INVALID, 0);
        }


        /**
         * Before call has created a downloader this does nothing.
         */
        public void stop() {
            if (simpleDownloader != null) {
                isStop = true;
                simpleDownloader.stop();
            }
        }
    }

}
