/*
 * Downloads one file over HttpURLConnection into a cache directory and reports each stage to a
 * DownloadCallback. run resolves the directory and file name, rejects names that would land
 * outside the directory, writes the body to a temporary file beside the target, then renames it to
 * the final name. Every callback is posted to a HandlerThread the constructor creates, so
 * callbacks arrive in order on that thread and not on the download thread. run quits that looper
 * at the end, so callbacks stop after one run.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.FileUtils;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.trans.entity.Constance;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadRunnable implements Runnable {
    private String url;
    private DownloadCallback callback;
    private String fileName;
    private String savePath;
    /**
     * Checked after every read; once it is false the loop ends and the partial file is deleted.
     */
    private AtomicBoolean running = new AtomicBoolean(true); //控制下载线程
    private Handler handler;

    /**
     * Static, so posts from all instances go through one shared monitor.
     */
    private static final Object LOCK = new Object();//同步下载线程
    // 时间间隔
    private long lastUpdateTime = -1l;
    /**
     * Progress callbacks are spaced more than 400 ms apart; lastUpdateTime starts at -1, so the
     * first chunk reports.
     */
    private long updateInterval = 400l;
    private String title = "";
    private String id = "0";
    /**
     * Appended to the final name while writing, e.g. app.apk is written as app.apkdownload.bak
     * until the rename.
     */
    private String tempFileName = "download.bak";

    // 下载任务的当前状态：-1 空闲，1 开始，2 下载中，3 完成，4 出错或停止
    private int status = -1;
    // 下载进度（百分比）
    private int progress = 0;

    public DownloadRunnable(String fileURL, DownloadCallback callback, String fileName, String title, String id) {
        Lg.i("DownloadRunnable url : " + fileURL + " , fileName : " + fileName);
        this.url = fileURL;
        this.callback = callback;
        this.fileName = fileName;
        this.title = title;
        this.id = id;
        // The callback thread starts at construction, before run is called.
        initHandler();

    }

    @Override
    public boolean equals(Object o) {
        // Tasks with the same URL are equal even if their name, title or callback differ, and
        // hashCode hashes the same field.
        return o instanceof DownloadRunnable && TextUtils.equals(url, ((DownloadRunnable) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    private void updateProgress(final float progress) {
        if (null != this.callback) {
            status = 2;
            // progress is a fraction: 0.42 stores 42 here, while the callback gets the raw 0.42.
            this.progress = (int) (100 * progress);
            synchronized (LOCK) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.notifyProgess(title, progress);
                    }
                });
            }
        }
    }

    private void reportError(final int error, final String errorMsg) {
        if (null != this.callback) {
            status = 4;
            synchronized (LOCK) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.notifyError(title, error, errorMsg);
                    }
                });
            }
        }
    }

    private void deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    private void reportFinished(final String fileName, final long total) {
        if (null != this.callback) {
            status = 3;
            synchronized (LOCK) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.notifyFinished(id, title, fileName, total);
                    }
                });
            }
        }
    }

    private void reportStart(final String fileName) {
        if (null != this.callback) {
            status = 1;
            synchronized (LOCK) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.notityStart(fileName, title);
                    }
                });
            }
        }
    }

    private void stopDownload(String fileName) {
        FileUtils.deleteFile(fileName);
        if (null != this.callback) {
            status = 4;
            synchronized (LOCK) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.notifyStop(title);
                    }
                });
            }
        }
    }

    /**
     * name is appended to dir with no separator added, so dir must end with one or the check
     * fails. Both paths are canonicalized, which resolves "..", and the target must lie strictly
     * below dir: with dir /c/, ../x fails and a.apk passes. An I/O error counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(dir + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    void initHandler() {
        HandlerThread handlerThread = new HandlerThread("DownloadRunnable");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);
    }

    @Override
    public void run() {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        HttpURLConnection conn = null;

        try {
            // Code 111 marks each local failure; code 0 marks a response that is neither 200 nor
            // 206.
            if (TextUtils.isEmpty(url)) {
                reportError(111, "download url is null ...");
                Lg.d("DownloadRunnable download url is null ...");
                return;
            }
            Lg.d("DownloadRunnable download url is " + url);


            if (TextUtils.isEmpty(savePath)) {
                savePath = Constance.BASE_CACHE;
            }
            if (!FileUtils.createIfNoExists(savePath)) {
                reportError(111, "filepath create fail ...");
                Lg.d("DownloadRunnable filepath create fail ...");
                return;
            }
            if (StringUtil.isEmpty(fileName)) {
                Pattern pattern = Pattern.compile("[^/&=?%]+\\.(?:apk|APK)");
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    fileName = matcher.group();
                } else {
                    fileName = "应用";
                }
            } else {
                fileName += ".apk";
            }

            // The final name and the temporary name are both checked, since each is later built as
            // savePath + name.
            if (!isInsideDir(savePath, fileName) || !isInsideDir(savePath, fileName + tempFileName)) {
                reportError(111, "file name is invalid ...");
                Lg.d("DownloadRunnable file name is invalid ...");
                return;
            }

            reportStart(fileName);

            long totalBytes = 0;
            long totalSize = 0;
            conn = (HttpURLConnection) (new URL(url).openConnection());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                // getContentLength returns -1 when the length is unknown, which turns off progress
                // reports and passes -1 as the total to notifyFinished.
                totalSize = conn.getContentLength();
                Lg.d("DownloadRunnable conn.getContentLength()=" + conn.getContentLength());
                in = new BufferedInputStream(conn.getInputStream());
                String filePath = savePath + fileName + tempFileName;
                Lg.d("DownloadRunnable filePath = " + filePath);

                // Deleting a leftover temp file first means output always starts empty.
                FileUtils.deleteFile(filePath);
                out = new BufferedOutputStream(new FileOutputStream(filePath));
                byte[] buffer = new byte[1024];
                int len;
                // running is read after each read call, so a chunk read just as it turns false is
                // never written.
                while (-1 != (len = in.read(buffer, 0, buffer.length)) && running.get()) {
                    //write out
                    out.write(buffer, 0, len);
                    out.flush();
                    // total bytes movement
                    totalBytes += len;

                    // avoid update too often
                    long updateTime = System.currentTimeMillis();
                    // For example, 3,000,000 of 10,000,000 bytes reports 0.3.
                    if (totalSize > 0 && lastUpdateTime + updateInterval < updateTime) {
                        updateProgress(1.0f * totalBytes / totalSize);
                        lastUpdateTime = updateTime;
                    }
                    // Thread.interrupted clears the flag as it tests it; an interrupt deletes the
                    // temp file and reports a stop.
                    if (Thread.interrupted()) {
                        stopDownload(filePath);
                        break;
                    }
                }

                if (running.get()) {
                    File file = new File(filePath);
                    if (null != file && file.exists()) {
                        // The rename result is not checked, and the reported path is always the
                        // final name.
                        file.renameTo(new File(savePath + fileName));
                        reportFinished(savePath + fileName, totalSize);
                    } else {
                        reportError(111, "file isn't exists ...");
                    }
                } else {
                    stopDownload(filePath);
                }
            } else {
                reportError(0, "server is not supported ...");
            }
        } catch (Exception e) {
            // The partial temp file is deleted before the error callback, which gets the
            // exception's text.
            deleteFile(savePath + fileName + tempFileName);
            reportError(111, e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Lg.e("IOException", e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Lg.e("IOException", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // quitSafely lets the callbacks already posted run before the thread stops, so the
            // last report is still delivered.
            handler.getLooper().quitSafely();
        }
    }

}
