/*
 * Stand-in for the Small plug-in framework (net.wequick.small), which no registry serves: only the
 * two calls this module makes. Pages of other plug-ins are opened as ACTION_VIEW intents.
 */
package net.wequick.small;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Small {

    /** Starts an ACTION_VIEW intent for the uri; false when nothing takes it. */
    public static boolean openUri(String uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** The uri the activity was opened with: its intent data, or null. */
    public static Uri getUri(Activity activity) {
        return activity.getIntent() == null ? null : activity.getIntent().getData();
    }
}
