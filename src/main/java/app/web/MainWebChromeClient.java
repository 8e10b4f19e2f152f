/*
 * Connects the WebView to the page progress bar and to file uploads. A chooser request is stored
 * in MainActivity.filePathCallback, and a picker intent is built from the requested MIME types.
 * When an image type is accepted, a camera capture intent is added that writes to a FileProvider
 * URI kept in pendingUri. The activity-result handler completes the callback later, and it falls
 * back to pendingUri when the picker returns no URIs.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.alvezo.app.MainActivity;
import com.alvezo.app.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.text.StringsKt;

/**
 * WebView chrome client for page progress and file uploads (camera + gallery).
 */
public final class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int progress) {
        LinearProgressIndicator linearProgressIndicator = this.activity.progressBar;
        // Progress arrives from 0 to 100 and is animated rather than jumped to.
        linearProgressIndicator.setProgressCompat(progress, true);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity activity = this.activity;
        ValueCallback<Uri[]> valueCallback = activity.filePathCallback;
        // The earlier request is answered with null so that the WebView is not left waiting on a
        // callback that will be replaced.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        intent.addCategory("android.intent.category.OPENABLE");
        // Extra selection is only requested when the page allows several files.
        if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        ArrayList mimeTypes = new ArrayList();
        for (String type : acceptTypes) {
            if (!StringsKt.isBlank(type)) {
                mimeTypes.add(type);
            }
        }
        // With two or more non-blank types, the intent is widened to any type and the list is
        // passed as a filter. With one type, the type set by createIntent is kept. Blank entries
        // are dropped first.
        if (mimeTypes.size() > 1) {
            intent.setType("*/*");
            intent.putExtra("android.intent.extra.MIME_TYPES", (String[]) mimeTypes.toArray(new String[0]));
        }
        ArrayList cameraIntents = new ArrayList();
        // Offers the camera once if any accepted type is an image
        for (String type : fileChooserParams.getAcceptTypes()) {
            if (!type.startsWith("image")) {
                continue;
            }
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (cameraIntent.resolveActivity(activity.getPackageManager()) == null) {
                cameraIntent = null;
            } else {
                File dir = new File(activity.getCacheDir(), "camera");
                dir.mkdirs();
                // The millisecond timestamp gives each capture its own file name in the cache
                // camera directory.
                File photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
                // An IllegalArgumentException for a file outside every root escapes onShowFileChooser, which catches
                // only ActivityNotFoundException.
                // Picks the longest configured root that contains the file
                Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", photoFile);
                // The URI is stored in pendingUri before launch so that the result handler can
                // return the photo when the chooser gives back no data. Write permission lets the
                // camera app fill the file.
                cameraIntent.putExtra("output", activity.pendingUri = photoUri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            if (cameraIntent != null) {
                cameraIntents.add(cameraIntent);
            }
            break;
        }
        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.file_chooser_title));
        if (!cameraIntents.isEmpty()) {
            // The camera is listed as an extra option alongside the document picker.
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) cameraIntents.toArray(new Intent[0]));
        }
        try {
            ActivityResultLauncher<Intent> launcher = activity.launcher;
            launcher.launch(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            // Returning false tells the WebView that this client will not invoke the callback, so
            // the stored reference is cleared as well.
            activity.filePathCallback = null;
            return false;
        }
    }
}
