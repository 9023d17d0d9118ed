/*
 * Drives one system notification, keyed by notificationId, through a download's lifecycle with a
 * single reused NotificationCompat builder. onStart should come first because it sets the icon,
 * title, sound and an empty 0–100 progress bar. onProgress, onError and onFinished only change
 * some fields on that same builder and re-post it under the same id, so they keep what onStart
 * set. onFinished also records a tracking event and makes a tap on the notification open the saved
 * file as an APK.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.download.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.FileProvider7;
import com.sysaren.linkme.lib.biswebview.R;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.ToastUtil;

import java.io.File;

public class DownloadNotification {

    private NotificationManager notificationManager;
    private Context context;
    private NotificationCompat.Builder builder;

    /**
     * Every notify and cancel call in this class uses this id, so each distinct id gives a
     * separate notification.
     */
    public int notificationId;
    /**
     * Set by onStart and sent as the tracking message in onFinished, so it is null if onStart
     * never ran.
     */
    private String title;

    public DownloadNotification(Context context, int notificationId) {
        this.context = context;
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(context);
        this.notificationId = notificationId;
        Lg.i("DownloadNotification ID " + this.notificationId);
    }

    public void onError() {
        if (this.builder == null || this.notificationManager == null) {
            return;
        }
        // Only the text changes, so the progress bar and title from earlier calls stay, and
        // auto-cancel lets a tap dismiss it.
        builder.setContentText(context.getResources().getString(R.string.linkme_biswebview_download_failed)).setAutoCancel(true);
        try {
            notificationManager.notify(notificationId, builder.build());
        } catch (NullPointerException e) {
            Lg.e("DownloadNotification onError err ", e);
        }
    }

    public void onProgress(int progress) {
        if (this.builder == null || this.notificationManager == null) {
            return;
        }
        // progress is on the 0–100 scale set in onStart, so 42 shows the bar 42% full; clearing
        // the sound stops each update from replaying the start sound.
        builder.setProgress(100, progress, false)
                .setSound(null);
        try {
            notificationManager.notify(notificationId, builder.build());
        } catch (NullPointerException e) {
            Lg.e("DownloadNotification onProgress err ", e);
        }
    }

    public void onStart(String title) {
        if (this.builder == null || this.notificationManager == null) {
            return;
        }

        Lg.d("DownloadNotification onStart ..." + title);

        this.title = title;

        Uri ringUri = null;
        String uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        // An empty URI string leaves ringUri null, so no sound is set.
        ringUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);

        builder.setSmallIcon(R.drawable.linkme_biswebview_common_bar_info_icon)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentText(context.getResources().getString(R.string.linkme_biswebview_download_downloading))
                .setSound(ringUri)
                .setProgress(100, 0, false);
        try {
            notificationManager.notify(notificationId, builder.build());
        } catch (NullPointerException e) {
            // If posting fails, the user still gets a short toast with the downloading text.
            ToastUtil.toast(context, context.getResources().getString(R.string.linkme_biswebview_download_downloading), Toast.LENGTH_SHORT);
        }
    }

    public void onFinished(String localFileName) {
        if (this.builder == null || this.notificationManager == null) {
            return;
        }
        Lg.d("DownloadNotification onFinished ..." + localFileName);
        try {
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(DataRecordType.Actions.AD_YOUDAO_CLICK_INSTALL, new String[]{"msg", title});
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The URI from FileProvider7 goes with the read-grant flag above and the APK MIME
            // type, so the activity opened by a tap can read the file as a package.
            intent.setDataAndType(FileProvider7.getUriForFile(context, new File(localFileName)), "application/vnd.android.package-archive");
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a
            // tap opens this file and not an older one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentText(context.getResources().getString(R.string.linkme_biswebview_download_completed))
                    .setProgress(100, 100, false)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            // Any failure, the tracking call included, removes the notification rather than
            // leaving it showing the downloading state.
            notificationManager.cancel(notificationId);
        }
    }
}
