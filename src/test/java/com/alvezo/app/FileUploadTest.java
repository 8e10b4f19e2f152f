/*
 * Robolectric tests check how MainActivity answers the page's file chooser requests. They cover
 * the chooser intent built from the accepted types and the mode, the camera entry added when a
 * camera app resolves, and the Uri array handed back for picked files, a camera capture, a cancel,
 * or a second request. Each test calls the WebView's chrome client directly and answers the
 * started activity through the activity shadow. Every value the activity gives to the page
 * callback is recorded in answers, in order.
 */
package com.alvezo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final List<Uri[]> answers = new ArrayList<>();

    /**
     * Only the mode and the accept types vary in these params. createIntent uses the first type,
     * so at least one type must be passed.
     */
    private static WebChromeClient.FileChooserParams params(int mode, String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(types[0]); }
        };
    }

    /** Asks for a file as the page does; returns the chooser that the activity started. */
    private ShadowActivity.IntentForResult choose(int mode, String... types) {
        // onShowFileChooser must return true, meaning the activity kept the callback and started a
        // chooser for result.
        assertTrue(shadowOf(activity.webView).getWebChromeClient()
            .onShowFileChooser(activity.webView, answers::add, params(mode, types)));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult chooser, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
    }

    /**
     * Registers a resolver for the image capture action, so the activity finds a camera app and
     * adds a capture entry to the chooser.
     */
    private void addCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void imageChooserOffersCameraAndHandsPickedFilesToThePage() {
        addCamera();
        ShadowActivity.IntentForResult chooser = choose(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/*");
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
        // The first initial intent is the camera capture. Its output must be a content Uri from
        // the app's file provider, under /camera/photo_.
        Parcelable[] initial = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri photo = ((Intent) initial[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("com.alvezo.app.files", photo.getAuthority());
        assertTrue(photo.getPath().startsWith("/camera/photo_"));

        // When the result carries ClipData, its items win over getData: the page receives media/1
        // and media/2, not media/9.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        Intent picked = new Intent().setData(Uri.parse("content://media/9"));
        picked.setClipData(clip);
        answer(chooser, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] {Uri.parse("content://media/1"), Uri.parse("content://media/2")}, answers.get(0));

        // In single mode, a result with a data Uri returns just that Uri.
        answer(choose(0, "image/png"), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/3")));
        assertArrayEquals(new Uri[] {Uri.parse("content://media/3")}, answers.get(1));
        // An OK result with no data is taken as the camera capture, so the page gets the pending
        // photo Uri.
        answer(choose(0, "image/png"), Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {activity.pendingUri}, answers.get(2));
        // A cancel yields null even though data is present. Each request is answered exactly once,
        // which gives four answers for four requests.
        answer(choose(0, "image/png"), Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://media/4")));
        assertNull(answers.get(3));
        assertEquals(4, answers.size());
    }

    @Test
    public void severalTypesWithoutCameraAndASecondRequestWhileOnePends() {
        ShadowActivity.IntentForResult chooser = choose(0, "image/*", " ", "application/pdf");
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[] {"image/*", "application/pdf"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertFalse(picker.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        assertFalse(chooser.intent.hasExtra(Intent.EXTRA_INITIAL_INTENTS));

        // A new request while the first is still open makes the activity answer the first request
        // with null.
        choose(0, "text/plain");
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void noChooserAppDropsTheRequest() {
        // With activity checks on, no app resolves the chooser. The request is refused and no
        // callback is kept for later.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(shadowOf(activity.webView).getWebChromeClient()
            .onShowFileChooser(activity.webView, answers::add, params(0, "text/plain")));
        assertNull(activity.filePathCallback);
    }
}
