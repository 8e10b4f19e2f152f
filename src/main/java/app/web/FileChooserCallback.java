package app.web;

import com.google.android.material.navigation.NavigationBarView;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;

import com.alvezo.app.MainActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

/** Delivers file-chooser results to the WebView callback held by MainActivity. */
public final class FileChooserCallback implements SplashScreen.KeepOnScreenCondition,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback,
        NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener,
        ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public FileChooserCallback(MainActivity activity) {
        this.activity = activity;
    }

    // Sends the picked files, else the camera output, else null when cancelled
    @Override
    public void onActivityResult(ActivityResult activityResult) {
        // Any result code other than RESULT_OK counts as a cancel and delivers null.
        MainActivity mainActivity = this.activity;
        ValueCallback<Uri[]> valueCallback = mainActivity.filePathCallback;
        if (valueCallback == null) {
            return;
        }
        // Cleared before any answer, so each WebView callback gets exactly one value even on the
        // early cancel return.
        mainActivity.filePathCallback = null;
        if (activityResult.getResultCode() != Activity.RESULT_OK) {
            valueCallback.onReceiveValue(null);
            return;
        }
        // Clip data wins: three clip items give three URIs, and getData is then ignored.
        ArrayList uris = new ArrayList();
        Intent intent = activityResult.getData();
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
    public boolean shouldKeepOnScreen() {
        return !this.activity.pageLoaded;
    }

    // A tab chosen by the user loads its route; onPageFinished's own selection (selectingTab) does not
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (!this.activity.selectingTab) {
            this.activity.loadPath(this.activity.tabRoutes.get(item.getItemId()));
        }
        return true;
    }

    @Override
    public void onNavigationItemReselected(MenuItem item) {
        this.activity.loadPath(this.activity.tabRoutes.get(item.getItemId()));
    }

    @Override
    public void onRefresh() {
        this.activity.webView.reload();
    }

    // The pull starts only when the page is at its top
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return this.activity.webView.getScrollY() > 0;
    }
}
