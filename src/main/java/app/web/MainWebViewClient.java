/*
 * Reacts to WebView page events. Page start shows the progress bar; page finish or a main-frame
 * error hides it, stops the refresh spinner and sets pageLoaded, which ends the splash screen.
 * Finished pages inject a hiding style and select the bottom-navigation tab that matches the URL
 * path. Errors show the offline view only without internet, and links outside the app are opened
 * externally.
 */
package app.web;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvezo.app.MainActivity;
import com.alvezo.app.R;

/**
 * Tracks page loading, syncs the bottom navigation with the current path and opens foreign links externally.
 */
public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        MainActivity activity = this.activity;
        // This is set on every finished page, so the splash condition stays false once any page
        // loads.
        activity.pageLoaded = true;
        SwipeRefreshLayout swipeRefreshLayout = activity.swipeRefresh;
        swipeRefreshLayout.setRefreshing(false);
        View view = activity.progressBar;
        view.setVisibility(View.GONE);
        // Adds a style that hides elements marked data-app-hide
        webView.evaluateJavascript("(function(){if(!document.getElementById('mky-app-css')){var s=document.createElement('style');s.id='mky-app-css';s.textContent='[data-app-hide]{display:none!important}';document.head.appendChild(s);}})();",
                null);
        // The style is injected before this check, so it is added even when the URL is null.
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) {
            path = "/";
        }
        // Examples: /account/favourites/x selects Wishlist, /vendor/a and /login select Account,
        // /search selects Search, / selects Home, and /product/5 leaves the tab unchanged.
        Integer tabId = null;
        // Must precede the /account test, or /account/favourites would select tabAccount.
        if (path.startsWith("/account/favourites")) {
            tabId = R.id.tabWishlist;
        } else if (!path.startsWith("/account") && !path.startsWith("/vendor") && !path.startsWith("/admin") && !path.equals("/login") && !path.equals("/signup")) {
            if (path.startsWith("/search")) {
                tabId = R.id.tabSearch;
            } else if (path.equals("/") || path.length() == 0) {
                tabId = R.id.tabHome;
            }
        } else {
            tabId = R.id.tabAccount;
        }
        if (tabId == null) {
            return;
        }
        // Returning early here avoids reselecting the current tab.
        if (activity.bottomNav.getSelectedItemId() == tabId) {
            return;
        }
        // selectingTab is true only while the selection is changed here and is reset right after.
        activity.selectingTab = true;
        // While selectingTab is set, the selection listener skips loadPath, so the page that was
        // just loaded is not requested again.
        activity.bottomNav.setSelectedItemId(tabId);
        activity.selectingTab = false;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        View view = activity.progressBar;
        view.setVisibility(View.VISIBLE);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Failures of images, scripts and other subresources are ignored.
        if (!request.isForMainFrame()) {
            return;
        }
        MainActivity activity = this.activity;
        activity.pageLoaded = true;
        SwipeRefreshLayout swipeRefreshLayout = activity.swipeRefresh;
        swipeRefreshLayout.setRefreshing(false);
        View view = activity.progressBar;
        view.setVisibility(View.GONE);
        ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
        // Without a ConnectivityManager, the device is assumed to be online. If there is no active
        // network or it lacks capabilities, it counts as offline.
        boolean connected = true;
        if (connectivityManager != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            connected = networkCapabilities != null ? networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) : false;
        }
        // When online, the error only stops the loading indicators and no offline view is shown.
        if (connected) {
            return;
        }
        View offlineView = activity.offlineView;
        offlineView.setVisibility(View.VISIBLE);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Uri url = request.getUrl();
        MainActivity activity = this.activity;
        // Returning false lets the WebView load app URLs itself. Returning true marks the
        // navigation as handled, after it is handed to openExternal.
        if (activity.isAppUrl(url)) {
            return false;
        }
        activity.openExternal(url);
        return true;
    }
}
