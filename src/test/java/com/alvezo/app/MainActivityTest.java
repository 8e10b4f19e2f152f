package com.alvezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchWithSiteLinkLoadsItAndFindsViews() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bluepine.example/search"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://bluepine.example/search", shadowOf(activity.webView).getLastLoadedUrl());
        assertNotNull(activity.swipeRefresh);
        assertNotNull(activity.progressBar);
        assertNotNull(activity.offlineView);
        assertNotNull(activity.bottomNav);
    }
}
