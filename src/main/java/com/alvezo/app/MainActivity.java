/*
 * Hosts the site at homeUri in a WebView with pull-to-refresh, a bottom navigation bar, an offline
 * panel and a splash screen. onCreate wires settings, clients and listeners, many of them helpers
 * given the activity itself. It then restores saved WebView state or loads an in-site deep link or
 * the home page. isAppUrl decides which links stay in the WebView, both at start and in
 * onNewIntent, while openExternal sends other links to the dialer, other apps or a custom tab.
 * Cookies are flushed on pause.
 */
package com.alvezo.app;

import listeners.ClickAction;

import tasks.BackgroundTask;

import ui.ActivityDelegate;
import ui.ActivityDelegateImpl;

import app.compat.LocaleInitializer;
import app.web.CallbackRegistry;
import app.web.DownloadStartListener;
import app.web.FileChooserCallback;
import app.web.MainWebChromeClient;
import app.web.MainWebViewClient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActivity extends AppCompatActivity {
    public static final int NO_FLAGS;

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public LinearProgressIndicator progressBar;
    public LinearLayout offlineView;
    public BottomNavigationView bottomNav;

    /**
     * Its host is the reference for isAppUrl and the base for loadPath and the default entry
     * point.
     */
    public final Uri homeUri = Uri.parse("https://bluepine.example");
    public boolean selectingTab;
    public boolean pageLoaded;
    public ValueCallback<Uri[]> filePathCallback;
    public Uri pendingUri;

    /**
     * Maps bottom-navigation item ids to site paths in insertion order, e.g. tabWishlist to
     * /account/favourites, which loadPath turns into that path on the home host.
     */
    public final LinkedHashMap<Integer, String> tabRoutes;

    public final ActivityResultLauncher<Intent> launcher;
    /**
     * Registered in ActivityDelegate.activeDelegates during onCreate; LocaleInitializer reads its
     * context to query the system's app locales.
     */
    public final ActivityDelegateImpl delegate = new ActivityDelegateImpl(this);

    static {
        NO_FLAGS = 0;
    }

    public MainActivity() {
        Pair[] routes = new Pair[4];
        routes[0] = new Pair(Integer.valueOf(R.id.tabHome), "/");
        routes[1] = new Pair(Integer.valueOf(R.id.tabSearch), "/search");
        routes[2] = new Pair(Integer.valueOf(R.id.tabWishlist), "/account/favourites");
        routes[3] = new Pair(Integer.valueOf(R.id.tabAccount), "/account");
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(4));
        for (int i = 0; i < 4; i++) {
            Pair route = routes[i];
            map.put(route.getFirst(), route.getSecond());
        }
        this.tabRoutes = map;

        // Result launcher registration has to happen before the activity is started
        FileChooserCallback resultCallback = new FileChooserCallback(this);
        this.launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), resultCallback);
    }

    @Override
    public final void onCreate(Bundle state) {
        // Installed before super.onCreate, its condition set after it; keep that order if either call
        // moves.
        SplashScreen splash = SplashScreen.installSplashScreen(this);

        super.onCreate(state);

        // The splash stays visible while this condition returns true and is dismissed once it
        // returns false.
        splash.setKeepOnScreenCondition(new FileChooserCallback(this));
        // The weak reference keeps the shared list from holding the delegate in memory;
        // LocaleInitializer skips cleared entries.
        ActivityDelegate.activeDelegates.add(new WeakReference<>(delegate));
        // Stored app locales reach the system once per process, off the main thread.
        if (!ActivityDelegate.localesSynced) {
            // Mode 2 takes the default branch of LocaleInitializer.run, which sets localesSynced
            // at its end.
            new Thread(new LocaleInitializer(getApplicationContext(), 2)).start();
        }

        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        progressBar = findViewById(R.id.progressBar);
        offlineView = findViewById(R.id.offlineView);
        bottomNav = findViewById(R.id.bottomNav);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are set per WebView, so this must follow the findViewById that
        // assigns webView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        final WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits pages to the screen width; zoom is off and media
        // waits for a user gesture.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        // The default user agent is kept and an app token is appended after a space.
        settings.setUserAgentString(settings.getUserAgentString() + " BluepineApp/1.0.0");

        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new MainWebChromeClient(this));
        webView.setDownloadListener(new DownloadStartListener(this));

        swipeRefresh.setColorSchemeResources(
            R.color.primary,
            R.color.primary_dark,
            R.color.peach
        );

        swipeRefresh.setOnRefreshListener(new FileChooserCallback(this));
        // Each listener role gets its own FileChooserCallback instance bound to this activity.
        swipeRefresh.setOnChildScrollUpCallback(new FileChooserCallback(this));

        MaterialButton retryBtn = findViewById(R.id.btnRetry);
        retryBtn.setOnClickListener(new ClickAction(3, this));

        bottomNav.setOnItemSelectedListener(new FileChooserCallback(this));
        bottomNav.setOnItemReselectedListener(new FileChooserCallback(this));

        // Registered with the activity as lifecycle owner, the back callback is active only while
        // the activity is started and is removed on destroy.
        getOnBackPressedDispatcher().addCallback(this, new CallbackRegistry(this));

        if (state != null) {
            // Restores the back-forward list saved in onSaveInstanceState instead of loading an
            // entry URL.
            webView.restoreState(state);
        } else {
            // Start at the intent's link when it belongs to the site, else at the home page
            String entryPoint;
            Intent entryIntent = getIntent();
            if (entryIntent != null) {
                Uri dl = entryIntent.getData();
                if (dl != null) {
                    Uri target = null;
                    if (isAppUrl(dl)) target = dl;
                    if (target != null) {
                        entryPoint = target.toString();
                        if (entryPoint == null) entryPoint = homeUri.toString();
                    } else {
                        entryPoint = homeUri.toString();
                    }
                } else {
                    entryPoint = homeUri.toString();
                }
            } else {
                entryPoint = homeUri.toString();
            }
            webView.loadUrl(entryPoint);
        }

        if (state == null) {
            // Runs only on a fresh start; a recreation with saved state, such as after rotation,
            // skips both jobs.
            new Thread(new BackgroundTask(5, this)).start();
            // Mode 0 writes the baseline profile on its own worker.
            new LocaleInitializer(getApplicationContext(), 0).run();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri data = intent.getData();
        // Links that fail isAppUrl are ignored here rather than opened externally; getIntent still
        // returns the launch intent because setIntent is not called.
        if (data != null) {
            Uri valid = null;
            if (isAppUrl(data)) valid = data;
            if (valid != null) {
                webView.loadUrl(valid.toString());
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Writes pending cookies to persistent storage, so they survive if the process is killed
        // in the background.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saved into the same bundle that onCreate later passes to restoreState.
        webView.saveState(out);
    }

    // True for http(s) links on the home host, with or without the "www." prefix
    public final boolean isAppUrl(Uri uri) {
        String host = uri.getHost();
        // Opaque URIs such as tel: or mailto: have no host and are rejected here.
        if (host == null) return false;
        String home = homeUri.getHost();
        if (home == null) return false;
        String scheme = uri.getScheme();
        boolean isWebScheme = Intrinsics.areEqual(scheme, "https") || Intrinsics.areEqual(scheme, "http");
        if (!isWebScheme) return false;

        return host.equals(home)
            || host.equals("www." + home)
            || ("www." + host).equals(home);
    }

    public final void loadPath(String path) {
        View offline = offlineView;
        offline.setVisibility(View.GONE);

        // encodedPath replaces the path of homeUri and keeps its scheme and host, so the argument
        // must already be percent-encoded; for example /search gives the site's /search page.
        String url = homeUri.buildUpon().encodedPath(path).build().toString();
        webView.loadUrl(url);
    }

    public final void openExternal(Uri uri) {
        try {
            String scheme = uri.getScheme();
            if (scheme == null) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            }

            switch (scheme) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                case "tel": {
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    break;
                }
                case "http":
                case "https": {
                    // Social links go to their own apps, other web links open in a custom tab
                    String host = uri.getHost();
                    // A missing host becomes empty, matches no social check and opens in a custom
                    // tab.
                    if (host == null) host = "";
                    // wa.me must end the host, while the other names may appear anywhere in it,
                    // case-sensitively, so m.facebook.com matches.
                    boolean isSocial = host.endsWith("wa.me")
                        || StringsKt.contains(host, "whatsapp.com", false)
                        || StringsKt.contains(host, "facebook.com", false)
                        || StringsKt.contains(host, "twitter.com", false);
                    if (isSocial) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        // Asks the custom tab to show the page title in its toolbar.
                        builder.setShowTitle(true);
                        CustomTabsIntent tab = builder.build();
                        Intent tabIntent = tab.intent;
                        tabIntent.setData(uri);
                        // Passes the builder's start-animation options; none were set here.
                        startActivity(tabIntent, tab.startAnimationBundle);
                    }
                    break;
                }
                case "intent": {
                    // Parses an intent: URI into a full Intent; malformed input throws
                    // URISyntaxException, caught below.
                    Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                    // BROWSABLE limits resolution to activities that accept links, and clearing
                    // component and selector stops the URI from naming its own target.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    break;
                }
                default: {
                    // Any other scheme, for example mailto, goes to whichever app handles
                    // ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Reached on any exception above, such as a parse error or no app able to handle the
            // intent.
            Toast.makeText(this, R.string.open_external_error, Toast.LENGTH_SHORT).show();
        }
    }
}
