package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.alvezo.app.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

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
        // Animated; WebView reports progress from 0 to 100.
        linearProgressIndicator.setProgressCompat(progress, true);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity activity = this.activity;
        ValueCallback<Uri[]> valueCallback = activity.filePathCallback;
        // An earlier pending callback is answered with null before being replaced, so that request
        // is never left open.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        intent.addCategory("android.intent.category.OPENABLE");
        if (fileChooserParams.getMode() == 1) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        ArrayList mimeTypes = new ArrayList();
        for (String type : acceptTypes) {
            if (!StringsKt.isBlank(type)) {
                mimeTypes.add(type);
            }
        }
        if (mimeTypes.size() > 1) {
            intent.setType("*/*");
            intent.putExtra("android.intent.extra.MIME_TYPES", (String[]) mimeTypes.toArray(new String[0]));
        }
        ArrayList cameraIntents = new ArrayList();
        // Offers the camera once if any accepted type is an image
        for (String type : fileChooserParams.getAcceptTypes()) {
            // Only the first image type is considered; the loop breaks even when no camera app
            // resolves.
            if (!type.startsWith("image")) {
                continue;
            }
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (cameraIntent.resolveActivity(activity.getPackageManager()) == null) {
                cameraIntent = null;
            } else {
                File dir = new File(activity.getCacheDir(), "camera");
                dir.mkdirs();
                // The millisecond timestamp gives each capture a distinct file name in the camera
                // cache folder.
                File photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
                z.d_2 pathStrategy = FileProvider.c(activity, activity.getPackageName() + ".files");
                String canonicalPath;
                try {
                    canonicalPath = photoFile.getCanonicalPath();
                } catch (IOException e) {
                    // This exception and the one below escape onShowFileChooser, which catches
                    // only ActivityNotFoundException.
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + photoFile);
                }
                // Picks the longest configured root that contains the file
                Map.Entry entry = null;
                for (Object item : pathStrategy.b.entrySet()) {
                    Map.Entry root = (Map.Entry) item;
                    String path = ((File) root.getValue()).getPath();
                    if (z.d_2.a(canonicalPath, path)
                            && (entry == null || path.length() > ((File) entry.getValue()).getPath().length())) {
                        entry = root;
                    }
                }
                if (entry == null) {
                    throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
                }
                String rootPath = ((File) entry.getValue()).getPath();
                // Root /data/cache and file /data/cache/camera/photo_1.jpg give
                // camera/photo_1.jpg; a root ending in "/" skips no separator.
                String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length()) : canonicalPath.substring(rootPath.length() + 1);
                // The root key is fully encoded while "/" in the relative path is kept, giving
                // key/camera/photo_1.jpg.
                String encodedPath = Uri.encode((String) entry.getKey()) + '/' + Uri.encode(relativePath, "/");
                // pendingUri is set only when a camera app resolves; FileChooserCallback returns
                // it when the picker gives no URI.
                cameraIntent.putExtra("output", activity.pendingUri = new Uri.Builder().scheme("content").authority(pathStrategy.a).encodedPath(encodedPath).build()).addFlags(2);
            }
            if (cameraIntent != null) {
                cameraIntents.add(cameraIntent);
            }
            break;
        }
        Intent chooser = Intent.createChooser(intent, activity.getString(2131755054));
        if (!cameraIntents.isEmpty()) {
            // The camera intent is listed beside the chooser targets, not in place of them.
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) cameraIntents.toArray(new Intent[0]));
        }
        try {
            b.f_2 launcher = activity.launcher;
            launcher.G(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            // With no activity to handle the chooser, the callback is dropped and false tells the
            // WebView the chooser was not shown.
            activity.filePathCallback = null;
            return false;
        }
    }
}
