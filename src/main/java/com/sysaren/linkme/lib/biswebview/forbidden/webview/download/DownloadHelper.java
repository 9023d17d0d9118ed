/*
 * Queues a file download with the Android DownloadManager and saves it under the app's external
 * Downloads folder, at the URL's path. enqueueDownload escapes brackets in that path and resolves
 * the target file. It refuses any target that resolves outside the folder, checked by
 * isInsideDirectory, and creates the parent folders. It then builds a request that carries the
 * WebView's cookies and user agent. The result is the DownloadManager id, or -1 when the target is
 * refused or enqueueing throws.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;

import com.sysaren.linkme.immutable.log.Lg;

import java.io.File;
import java.io.IOException;

public class DownloadHelper {


    public static long enqueueDownload(Context context, String downloadUrl, String userAgent, String mimetype, long contentLength) {
        DownloadUrl url = new DownloadUrl(downloadUrl);
        // Brackets are encoded before the path is used as both the local file path and the request
        // URI, so "/a[1].apk" also becomes "/a%5b1%5d.apk" on disk.
        url.setPath(escapeBrackets(url.getPath()));
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File destinationFile = new File(downloadDir, url.getPath());
        Lg.d("destination file is: " + destinationFile.getAbsolutePath());
        // Canonical paths resolve "..", so a path like "/../x.apk" lands outside the folder and is
        // refused with -1 before any folder is created.
        if (!isInsideDirectory(downloadDir, destinationFile)) {
            Lg.e("destination file is outside the download directory: " + destinationFile.getAbsolutePath());
            return -1L;
        }
        destinationFile.getParentFile().mkdirs();

        final Uri downloadUri = Uri.parse(url.toString());
        DownloadManager.Request req = new DownloadManager.Request(downloadUri);

        req.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        req.setAllowedOverRoaming(false);
        req.setMimeType(mimetype);
        req.setShowRunningNotification(true);
        req.setVisibleInDownloadsUi(true);
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String cookies = CookieManager.getInstance().getCookie(downloadUrl);
        req.addRequestHeader("cookie", cookies);
        req.addRequestHeader("User-Agent", userAgent);
        req.setDestinationUri(Uri.fromFile(destinationFile));
        req.allowScanningByMediaScanner();

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // -1 stays the result if enqueue throws.
        long downloadId = -1L;
        try {
            // Enqueue the request.
            downloadId = manager.enqueue(req);
        } catch (Exception e) {
            Lg.e("Exception", e);
        }
        return downloadId;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // Appending the separator stops a sibling such as "Downloads2" from matching a
            // "Downloads" prefix; a null dir is compared against the current working directory.
            String dirPath = (dir == null ? new File("") : dir).getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            Lg.e("Exception", e);
            return false;
        }
    }

    // Percent-encodes '[' and ']' so the path can be used in a URI.
    private static String escapeBrackets(String content) {
        boolean needEscape = false;
        char[] chars = content.toCharArray();
        for (char c : chars) {
            if (c == '[' || c == ']') {
                needEscape = true;
                break;
            }
        }

        if (needEscape) {
            StringBuilder buffer = new StringBuilder("");
            for (char c : chars) {
                if (c == '[' || c == ']') {
                    buffer.append('%');
                    // Integer.toHexString gives lowercase hex, so '[' becomes "%5b" and ']'
                    // becomes "%5d".
                    buffer.append(Integer.toHexString(c));
                } else {
                    buffer.append(c);
                }
            }
            content = buffer.toString();
        }

        return content;
    }

}
