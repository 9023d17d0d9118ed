/*
 * Drives the page's file-upload chooser, the geolocation prompt and the location-service check
 * through the web view's chrome client and the fragment. Each flow is completed by feeding a
 * result into activity.onActivityResult or by clicking the dialog that is shown. Picked or
 * captured images reach the page as fileprovider URIs, and fileOf maps such a URI back to a file
 * under external storage so that its decoded size can be checked. State set on the shadow package
 * manager and location manager decides which branch the code takes.
 */
package com.sysaren.linkme.lib.biswebview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;

import com.sysaren.linkme.lib.biswebview.forbidden.webview.widget.LocationErrorLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload chooser, the geolocation prompt and the location-service check. */
public class ChooserAndLocationTest extends PageTestBase {

    /**
     * Provider URIs here have paths under /external/, and stripping that prefix gives the path
     * relative to external storage: /external/DCIM/x.jpg maps to DCIM/x.jpg there.
     */
    private File fileOf(Uri providerUri) {
        return new File(Environment.getExternalStorageDirectory(), providerUri.getPath().replaceFirst("^/external/", ""));
    }

    @Test
    public void chooserAsksPermissionsThenGivesThePageTheResizedImage() throws Exception {
        open(PAGE);
        Uri[][] chosen = new Uri[1][];
        // The array slot lets the lambda keep the URIs the page receives.
        web().getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        // idle runs pending main-looper work so that the permission request and the chooser launch
        // have already happened.
        idle();
        // The camera permission is requested before the chooser opens.
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2005, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The camera capture intent is offered first inside the chooser.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());

        File picked = new File(activity.getFilesDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 2400 by 1200 image stands for a large picked file.
            Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.onActivityResult(2005, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The page gets a fileprovider URI, not the picked file's own URI.
        assertEquals("com.sysaren.linkme.fileprovider", chosen[0][0].getAuthority());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding only the bounds reads the size without allocating the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileOf(chosen[0][0]).getPath(), bounds);
        // The result is scaled to 600 by 300, a quarter of each side, which keeps the 2:1 ratio.
        assertEquals(600, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }

    @Test
    public void olderChooserResultsReachThePage() throws Exception {
        open(PAGE);
        Uri[] got = new Uri[1];
        ValueCallback<Uri> callback = uri -> got[0] = uri;
        AppWebView.ChromeClient client = (AppWebView.ChromeClient) web().getWebChromeClient();
        // The older single-URI callback uses request code 2003, and cancelling hands the page
        // null.
        client.openFileChooser(callback, "image/*");
        assertEquals(2003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(2003, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);

        // With a capture argument the result arrives on request 103 and names the fixed face photo
        // path, even with no data intent.
        client.openFileChooser(callback, "image/*", "camera");
        activity.onActivityResult(103, Activity.RESULT_OK, null);
        assertEquals("/external/DCIM/ImgFace/H5UploadFace.jpg", got[0].getPath());

        // The camera photo is written to the web view's capturedImagePath before the result
        // arrives; a result with no data makes the code use that file.
        client.openFileChooser(callback, "image/*");
        File photo = new File(webView.capturedImagePath);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.onActivityResult(2003, Activity.RESULT_OK, null);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileOf(got[0]).getPath(), bounds);
        assertEquals("the photo is resized", 600, bounds.outWidth);

        client.openFileChooser(callback, "image/*");
        // A result on request 2004 gives the page the face_cache.png path instead.
        activity.onActivityResult(2004, Activity.RESULT_OK, null);
        assertEquals("/external/face_cache.png", got[0].getPath());
    }

    @Test
    public void geolocationPromptAsksTheUser() {
        open(PAGE);
        Boolean[] allowed = new Boolean[1];
        // The callback records whether the origin was allowed; there is one prompt for each dialog
        // button, deny first and then allow.
        web().getWebChromeClient().onGeolocationPermissionsShowPrompt("https://portal.example",
                (origin, allow, retain) -> allowed[0] = allow);
        idle();
        SpecialDialogs.click(ShadowDialog.getLatestDialog(), "拒绝");
        assertEquals(Boolean.FALSE, allowed[0]);
        web().getWebChromeClient().onGeolocationPermissionsShowPrompt("https://portal.example",
                (origin, allow, retain) -> allowed[0] = allow);
        idle();
        SpecialDialogs.click(ShadowDialog.getLatestDialog(), "允许");
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    @Test
    public void locationCheckAsksTwiceThenShowsTheLocationErrorView() {
        open(PAGE);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the check treats location as disabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        fragment().alertLocationSetting();
        // No activity resolves the location settings intent yet, so confirming shows the toast
        // instead of opening settings.
        SpecialDialogs.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("当前系统不支持,请自行前往设置中打开GPS开关,谢谢"));
        fragment().alertLocationSetting();
        // After a second dialog is declined, the third check shows the error layout in place of
        // the web view.
        SpecialDialogs.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        fragment().alertLocationSetting();
        LocationErrorLayout error = view(LocationErrorLayout.class);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "LocationSettings";
        // Registering a resolver for the settings action lets the error view's button open it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(settings, info);
        activity.findViewById(R.id.setting_location).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
