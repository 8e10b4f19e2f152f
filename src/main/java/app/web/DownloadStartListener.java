/*
 * Forwards WebView downloads to MainActivity so that it opens them outside the app.
 */
package app.web;

import android.net.Uri;
import android.webkit.DownloadListener;

import com.alvezo.app.MainActivity;

/** Hands download URLs to MainActivity to be opened externally. */
public final class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL is used; the user agent, content disposition, MIME type and length are
        // ignored.
        Uri uri = Uri.parse(url);
        activity.openExternal(uri);
    }
}
