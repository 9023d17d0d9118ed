/*
 * Checks the two ways a page download can go and the feedback each one gives. Page downloads pass
 * through the web view's download listener to the system DownloadManager. The app's own downloader
 * runs DownloadRunnable tasks, directly or through the DownloadManager2 singleton, and reports to
 * a DownloadCallback. The page's bridge, reached by reflection, turns those callbacks into
 * statusChange calls on the page, notifications, and a download record sent to the api fake. A
 * local HTTP server gives the downloader real responses.
 */
package com.sysaren.linkme.lib.biswebview;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support.DownloadCallback;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support.DownloadManager2;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support.DownloadRunnable;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.JsInterfaceImpl;
import com.sysaren.linkme.lib.trans.entity.Constance;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads: the system downloader, the app's own downloader, its notification and the page. */
public class DownloadTest extends PageTestBase {
    /**
     * MIME type passed to the listener for package files.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /**
     * The bridge field in AppWebView is private, so reflection fetches the instance the web view
     * holds.
     */
    private JsInterfaceImpl bridge() throws Exception {
        Field field = AppWebView.class.getDeclaredField("jsInterface");
        field.setAccessible(true);
        return (JsInterfaceImpl) field.get(webView);
    }

    /**
     * String.valueOf turns a missing text into "null", so a failing assertion shows a readable
     * value.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void pageDownloadsGoToTheSystemDownloaderInsideTheDownloadFolderOnly() {
        open(PAGE);
        // The brackets in the URL are percent-encoded in lowercase before the request is queued,
        // and the query is kept.
        web().getDownloadListener().onDownloadStart("https://portal.example/files/app[1].apk?v=2", "UA", "", APK, 100);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://portal.example/files/app%5b1%5d.apk?v=2", request.getUri().toString());
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The destination keeps the URL path under the app's external Downloads folder, without
        // the query.
        assertEquals(new File(dir, "files/app%5b1%5d.apk").getPath(), request.getDestination().getPath());
        assertTrue(ILibTrackingContract.Factory.records.get(ILibTrackingContract.Factory.records.size() - 1)
                .startsWith("SEND_SYSTEM_DOWNLOADMANAGER_SUC"));

        // A URL whose path climbs out with ../ queues nothing and shows the expected toast.
        web().getDownloadListener().onDownloadStart("https://portal.example/../../../../../evil.apk", "UA", "", APK, 100);
        assertEquals(1, downloads.getRequestCount());
        assertTrue(ShadowToast.showedToast("系统下载器被卸载或停用"));
    }

    @Test
    public void downloadCallbacksShowTheNotificationTellThePageAndRecordTheDownload() throws Exception {
        signIn();
        open(PAGE);
        JsInterfaceImpl bridge = bridge();
        String url = "https://portal.example/game.apk";
        // notityStart is spelled as the bridge declares it; idle after each callback lets
        // main-thread work finish before the checks.
        bridge.notityStart("Game", url);
        idle();
        assertEquals("javascript:statusChange(\"download_start\",\"" + url + "\")", lastLoaded());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each step reads the first notification, which the later steps expect to carry the newest
        // text.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("正在下载", text(shown));

        bridge.notifyFinished("com.example.game", url, Constance.BASE_CACHE + "game.apk", 10);
        idle();
        assertEquals("javascript:statusChange(\"download_success\",\"" + url + "\")", lastLoaded());
        Notification finished = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("下载完成，点击安装", text(finished));
        // The finished notification's tap intent points at the downloaded file through the
        // fileprovider and names no component.
        Intent install = shadowOf(finished.contentIntent).getSavedIntent();
        assertEquals("com.sysaren.linkme.fileprovider", install.getData().getAuthority());
        assertNull("the system picks the installer", install.getComponent());
        // The test waits until the api fake holds the record; appid is the package, and jsessionid
        // is expected from the signed-in session.
        idleUntil(() -> !api.downloadRecords.isEmpty());
        assertEquals("com.example.game", api.downloadRecords.get(0).get("appid"));
        assertEquals("session-1", api.downloadRecords.get(0).get("jsessionid"));

        // On an error the page gets the title, not the URL.
        bridge.notifyError("Game", 111, "broken");
        idle();
        assertEquals("javascript:statusChange(\"download_failed\",\"Game\")", lastLoaded());
        assertEquals("下载失败", text(shadowOf(notifications).getAllNotifications().get(0)));

        // The installed package is announced to the page by its package name.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle();
        assertEquals("javascript:statusChange(\"install_success\",\"com.example.game\")", lastLoaded());
    }

    @Test
    public void downloaderNamesFilesAndReportsBadNamesAndServers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch gate = new CountDownLatch(1);
        files.createContext("/", exchange -> {
            try {
                // Paths under /slow/ wait up to five seconds on the gate, so duplicate starts
                // overlap; other paths pass at once with a zero wait.
                gate.await(exchange.getRequestURI().getPath().startsWith("/slow/") ? 5 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = "apk-bytes".getBytes();
            boolean found = exchange.getRequestURI().getPath().endsWith(".apk");
            // Only .apk paths return the body with status 200; the rest get 404 with length -1,
            // meaning no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        // Callbacks may arrive from download threads, so a thread-safe list collects them.
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadCallback callback = new DownloadCallback() {
            public void notifyProgess(String title, float progress) { }

            public void notifyError(String title, int error, String errorMsg) {
                events.add("error " + error + " " + errorMsg);
            }

            public void notifyFinished(String id, String title, String path, long total) {
                events.add("finished " + id + " " + path);
            }

            public void notifyStop(String title) { }

            public void notityStart(String fileName, String title) {
                events.add("start " + fileName);
            }
        };
        try {
            // Four cases: a name taken from the URL's last segment without its query, a file name
            // that climbs directories, a 404 from the server, and an empty URL.
            new DownloadRunnable(base + "/dl/game-1.2.apk?from=page", callback, "", "Game", "7").run();
            new DownloadRunnable(base + "/dl/app", callback, "../../escape", "Game", "8").run();
            new DownloadRunnable(base + "/missing", callback, "named", "Game", "9").run();
            new DownloadRunnable("", callback, "named", "Game", "10").run();
            // The set comparison ignores order; "named" gets .apk appended, the bad name and the
            // empty URL give code 111, and the 404 gives code 0 after its start.
            idleUntil(() -> events.size() >= 6);
            assertEquals(Set.of("start game-1.2.apk", "finished 7 " + Constance.BASE_CACHE + "game-1.2.apk",
                    "error 111 file name is invalid ...", "start named.apk", "error 0 server is not supported ...",
                    "error 111 download url is null ..."), new HashSet<>(events));
            // The file is written under BASE_CACHE with the exact body the server sent.
            assertEquals("apk-bytes", new String(Files.readAllBytes(new File(Constance.BASE_CACHE, "game-1.2.apk").toPath())));

            // The same download started twice runs once, and may start again once it has ended.
            events.clear();
            // tasks is private in DownloadManager2; reading it shows when running downloads have
            // ended.
            Field field = DownloadManager2.class.getDeclaredField("tasks");
            field.setAccessible(true);
            List<?> tasks = (List<?>) field.get(DownloadManager2.getInstance());
            DownloadManager2.getInstance().start(base + "/slow/game-2.apk", callback, "", "Game", "11");
            // The second identical start comes while the first is still held by the gate, so only
            // one download runs.
            DownloadManager2.getInstance().start(base + "/slow/game-2.apk", callback, "", "Game", "11");
            gate.countDown();
            // Waiting for an empty tasks list makes sure the finished download has been removed
            // before the next start.
            idleUntil(() -> events.size() >= 2 && tasks.isEmpty());
            DownloadManager2.getInstance().start(base + "/slow/game-2.apk", callback, "", "Game", "12");
            idleUntil(() -> events.size() >= 4);
        } finally {
            files.stop(0);
        }
        String done = Constance.BASE_CACHE + "game-2.apk";
        // The exact list shows one run for id 11 and a fresh run for id 12.
        assertEquals(List.of("start game-2.apk", "finished 11 " + done, "start game-2.apk", "finished 12 " + done), events);
    }
}
