package app.web;

import F0.m_2;
import F0.n_2;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.alvezo.app.MainActivity;

import h0.i_2;
import h0.j_2;

import java.util.ArrayList;

/** Delivers file-chooser results to the WebView callback held by MainActivity. */
public final class FileChooserCallback implements H.f_2, j_2, i_2, n_2, m_2, b.b_2 {
    public final MainActivity activity;

    public FileChooserCallback(MainActivity activity) {
        this.activity = activity;
    }

    // Sends the picked files, else the camera output, else null when cancelled
    @Override
    public void a(Object result) {
        // Any value of a other than -1 counts as a cancel and delivers null.
        b.a_2 activityResult = (b.a_2) result;
        int flags = MainActivity.NO_FLAGS;
        MainActivity mainActivity = this.activity;
        ValueCallback<Uri[]> valueCallback = mainActivity.filePathCallback;
        if (valueCallback == null) {
            return;
        }
        // Cleared before any answer, so each WebView callback gets exactly one value even on the
        // early cancel return.
        mainActivity.filePathCallback = null;
        if (activityResult.a != -1) {
            valueCallback.onReceiveValue(null);
            return;
        }
        // Clip data wins: three clip items give three URIs, and getData is then ignored.
        ArrayList uris = new ArrayList();
        Intent intent = activityResult.b;
        if (intent != null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                int itemCount = clipData.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    uris.add(uri);
                }
            }
        }
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null && uris.isEmpty()) {
                uris.add(data);
            }
        }
        // The camera output is a last resort, used only when the intent yielded nothing.
        if (uris.isEmpty()) {
            Uri cameraUri = mainActivity.pendingUri;
            if (cameraUri != null) {
                uris.add(cameraUri);
            }
        }
        valueCallback.onReceiveValue(uris.isEmpty() ? null : (Uri[]) uris.toArray(new Uri[0]));
    }

    // True until a page has finished loading
    @Override
    public boolean b() {
        return !this.activity.pageLoaded;
    }
}
