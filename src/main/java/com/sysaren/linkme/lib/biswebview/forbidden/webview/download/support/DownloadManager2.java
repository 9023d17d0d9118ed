/*
 * Process-wide singleton that runs download tasks on a cached thread pool and keeps a list of the
 * tasks in flight, so only one task per URL is queued or running at a time.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {
    private List<DownloadRunnable> tasks = new ArrayList<DownloadRunnable>();

    private static DownloadManager2 instance;

    public static synchronized DownloadManager2 getInstance(){
        if(instance == null){
            instance = new DownloadManager2();
        }
        return instance;
    }
    private DownloadManager2() {
    }

    ExecutorService executor = Executors.newCachedThreadPool();

    public synchronized void start(String fileURL, DownloadCallback callback, String fileName, String title, String id) {
        final DownloadRunnable task = new DownloadRunnable(fileURL, callback, fileName, title, id);
        // DownloadRunnable equality compares only the URL, so a second request for a URL already
        // in flight is dropped, even with a different callback or title.
        if (!this.tasks.contains(task)) {
            this.tasks.add(task);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        finished(task);
                    }
                }
            });
        }
    }

    private synchronized void finished(DownloadRunnable task) {
        this.tasks.remove(task);
    }
}
