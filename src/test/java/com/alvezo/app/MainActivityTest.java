/*
 * Robolectric tests treat MainActivity as a WebView shell around the home site. They cover which
 * link a launch or a new intent loads, the WebView settings and the splash flag, bottom tab
 * routing, pull to refresh, the offline view, links and downloads handed to other apps, back
 * handling, and history restored after recreation. The helpers build a launch intent, fake a
 * WebResourceRequest, read the last loaded URL from the WebView shadow, and follow a link through
 * the client the way the WebView would, returning whatever activity the app then started.
 */
package com.alvezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.web.CallbackRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://bluepine.example";

    /**
     * A null link launches with ACTION_MAIN. Any other link launches as ACTION_VIEW of that Uri.
     */
    private static MainActivity launch(String link) {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Only the URL and the main-frame flag vary. The request always reports a user gesture, GET,
     * no redirect and no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** Follows a link on the page the way the WebView asks the client; returns the started intent. */
    private static Intent follow(MainActivity activity, String url) {
        ShadowWebView web = shadowOf(activity.webView);
        // shouldOverrideUrlLoading must return true, meaning the app took the link itself instead
        // of loading it in the WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, request(url, true)));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchWithSiteLinkLoadsItAndFindsViews() {
        // A site link given at launch is loaded directly instead of the home page.
        MainActivity activity = launch(HOME + "/search");
        assertEquals(HOME + "/search", loaded(activity));
        assertNotNull(activity.swipeRefresh);
        assertNotNull(activity.progressBar);
        assertNotNull(activity.offlineView);
        assertNotNull(activity.bottomNav);
    }

    @Test
    public void plainLaunchSetsUpWebViewAndKeepsSplashUntilFirstPage() {
        MainActivity activity = launch(null);
        assertEquals(HOME, loaded(activity));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        // The app appends its own token to the WebView's default user agent.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" BluepineApp/1.0.0"));
        // pageLoaded stays false until the first onPageFinished, which sets it and hides the
        // progress bar.
        assertFalse(activity.pageLoaded);
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, HOME);
        assertTrue(activity.pageLoaded);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void offSiteLinksFromOutsideAreIgnored() {
        // A launch link for another host falls back to the home page. A later new intent for
        // another host leaves the current page loaded.
        assertEquals(HOME, loaded(launch("https://evil.example/search")));
        MainActivity activity = launch(null);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://evil.example/x")));
        assertEquals(HOME, loaded(activity));
        // A www host over plain http still counts as the site and is loaded as given.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bluepine.example/account")));
        assertEquals("http://www.bluepine.example/account", loaded(activity));
    }

    @Test
    public void tabsLoadTheirRoutesAndFinishedPagesSelectTheirTab() {
        MainActivity activity = launch(null);
        // Selecting a tab loads its route. Reselecting search after a history entry was pushed
        // must load /search again.
        activity.bottomNav.setSelectedItemId(R.id.tabWishlist);
        assertEquals(HOME + "/account/favourites", loaded(activity));
        activity.bottomNav.setSelectedItemId(R.id.tabSearch);
        assertEquals(HOME + "/search", loaded(activity));
        shadowOf(activity.webView).pushEntryToHistory("x");
        activity.bottomNav.setSelectedItemId(R.id.tabSearch);
        assertEquals(HOME + "/search", loaded(activity));

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Each row pairs a finished path with its expected tab. Favourites selects wishlist. The
        // orders, vendor, product and login paths select account. Search with a query selects
        // search. "/" or an empty path selects home.
        String[][] pages = {
            {"/account/favourites", "tabWishlist"}, {"/account/orders", "tabAccount"},
            {"/search?q=pine", "tabSearch"}, {"/", "tabHome"}, {"/vendor/7", "tabAccount"},
            {"/product/3", "tabAccount"}, {"/login", "tabAccount"}, {"", "tabHome"},
        };
        // about:blank is loaded first, so the loop can check that a finished page only moves the
        // tab selection and never starts a new load.
        activity.webView.loadUrl("about:blank");
        for (String[] page : pages) {
            client.onPageFinished(activity.webView, HOME + page[0]);
            assertEquals(page[0], page[1], activity.getResources().getResourceEntryName(activity.bottomNav.getSelectedItemId()));
            assertEquals("about:blank", loaded(activity));
        }
    }

    @Test
    public void pullToRefreshReloadsOnlyFromTheTop() throws ReflectiveOperationException {
        MainActivity activity = launch(null);
        // canChildScrollUp turns true once the WebView is scrolled, so a pull refreshes only from
        // the top of the page.
        assertFalse(activity.swipeRefresh.canChildScrollUp());
        activity.webView.scrollTo(0, 300);
        assertTrue(activity.swipeRefresh.canChildScrollUp());
        // The refresh listener is a private field, so it is read by reflection and invoked
        // directly. Exactly one reload must follow.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void failedMainFrameWithoutNetworkShowsOfflineViewAndRetryReloads() {
        MainActivity activity = launch(null);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // An active network with internet capability counts as online, so a main-frame error
        // leaves the offline view hidden.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        client.onReceivedError(activity.webView, request(HOME, true), null);
        assertEquals(View.GONE, activity.offlineView.getVisibility());

        // With no active network, a subresource error still leaves the view hidden. A main-frame
        // error shows it and also sets pageLoaded.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.onReceivedError(activity.webView, request(HOME + "/logo.png", false), null);
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        client.onReceivedError(activity.webView, request(HOME, true), null);
        assertEquals(View.VISIBLE, activity.offlineView.getVisibility());
        assertTrue(activity.pageLoaded);

        // Retry hides the offline view and reloads once.
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void offSiteLinksAndDownloadsLeaveTheApp() {
        MainActivity activity = launch(null);
        // A same-site URL returns false and is left to the WebView.
        assertFalse(shadowOf(activity.webView).getWebViewClient()
            .shouldOverrideUrlLoading(activity.webView, request(HOME + "/cart", true)));

        // tel: opens the dialer. A social link opens with plain ACTION_VIEW and no custom tab
        // session extra.
        assertEquals(Intent.ACTION_DIAL, follow(activity, "tel:+15550100").getAction());
        Intent social = follow(activity, "https://wa.me/15550100");
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertFalse(social.hasExtra("android.support.customtabs.extra.SESSION"));

        // Other web links open in a custom tab that carries the session extra and a title
        // visibility of 1.
        Intent tab = follow(activity, "https://maps.example/shop");
        assertEquals(Uri.parse("https://maps.example/shop"), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals(1, tab.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));

        // An intent: link is parsed and made browsable, and its component and selector are cleared
        // before it is started.
        Intent app = follow(activity, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;component=com.example.scan/.Scan;end");
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(app.getComponent());
        assertNull(app.getSelector());

        // mailto: is passed on with its Uri unchanged.
        assertEquals(Uri.parse("mailto:shop@bluepine.example"), follow(activity, "mailto:shop@bluepine.example").getData());

        // A download starts an activity viewing the download URL instead of saving the file in the
        // app.
        shadowOf(activity.webView).getDownloadListener()
            .onDownloadStart("https://cdn.example/a.pdf", "agent", "attachment", "application/pdf", 10);
        assertEquals(Uri.parse("https://cdn.example/a.pdf"), shadowOf(activity).getNextStartedActivity().getData());

        // A malformed intent: link starts nothing and shows the open-external error toast.
        assertNull(follow(activity, "intent:#Intent;S.broken"));
        assertEquals(activity.getString(R.string.open_external_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() {
        // Back goes back in WebView history when it can. Otherwise it finishes the activity.
        MainActivity activity = launch(null);
        shadowOf(activity.webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());

        // With a fragment on the back stack, a CallbackRegistry built on the fragment manager
        // reports itself disabled, yet still pops the stack when invoked.
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().add(new Fragment(), "sheet").addToBackStack(null).commit();
        fragments.executePendingTransactions();
        CallbackRegistry fragmentBack = new CallbackRegistry(fragments);
        assertFalse(fragmentBack.isEnabled());
        fragmentBack.handleOnBackPressed();
        assertEquals(0, fragments.getBackStackEntryCount());
    }

    @Test
    public void recreationRestoresHistoryWithoutLoadingTheEntryLinkAgain() {
        // After the saved state is restored, the WebView shows the last history entry, /account,
        // instead of loading the entry link /search again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "/search"))).setup();
        shadowOf(controller.get().webView).pushEntryToHistory(HOME + "/search");
        shadowOf(controller.get().webView).pushEntryToHistory(HOME + "/account");
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse(HOME + "/search"))).setup(state).get();
        assertEquals(HOME + "/account", restored.webView.getUrl());
    }
}
