/*
 * Robolectric tests cover several support pieces: syncing the stored locale tags into the system
 * once, the profile write reporting through ConfigListener, the asset loader's open and result
 * calls, themed context wrapping, and the per-thread random sources. Before each test, the static
 * locale state in ActivityDelegate is reset and the tags "fr-FR,de" are stored, so every test
 * starts unsynced with the same stored choice. Work that finishes on other threads is waited for
 * by polling with await rather than by a fixed sleep.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.LocaleList;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.compat.AssetLoader;
import app.compat.ConfigListener;
import app.compat.LoadCallback;
import app.compat.LocaleInitializer;
import app.random.RandomProvider;
import app.random.RandomSource;
import app.theme.ThemeContextHelper;

import com.alvezo.app.MainActivity;
import com.alvezo.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import platformrandom.PlatformRandom;
import storage.LocaleStore;
import ui.ActivityDelegate;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This component's enabled state is the marker that stored locales were already handed to the
     * system. Both launch tests expect it to be enabled after launch.
     */
    private final ComponentName marker = new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService");
    private final List<String> calls = new ArrayList<>();

    /**
     * The delegate list and the synced flag are static. Without this reset, one test's launch
     * would leave them set, and the next test's await on localesSynced would pass at once.
     */
    @Before
    public void resetLocaleState() {
        ActivityDelegate.localesSynced = false;
        ActivityDelegate.activeDelegates.clear();
        app.getSharedPreferences(LocaleStore.PREFS, 0).edit().putString(LocaleStore.KEY_TAGS, "fr-FR,de").commit();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), then asserts once more, so a
     * condition that never turns true fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private LocaleList appLocales() {
        return app.getSystemService(LocaleManager.class).getApplicationLocales();
    }

    @Test
    public void launchSyncsStoredLocalesOnceAndWritesTheProfile() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sync may complete after setup returns, so the flag is awaited before the system
        // locales are read.
        await(() -> ActivityDelegate.localesSynced);
        assertEquals(LocaleList.forLanguageTags("fr-FR,de"), appLocales());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(marker));
        // Any log line under ConfigListener's tag shows that the profile write delivered at least
        // one callback.
        await(() -> !ShadowLog.getLogsForTag(ConfigListener.TAG).isEmpty());

        // The enabled marker stops a second sync.
        app.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.getEmptyLocaleList());
        // The system locales are cleared and the flag is reset. Because the marker is already
        // enabled, a LocaleInitializer run must leave the locales empty yet still mark the state
        // synced.
        ActivityDelegate.localesSynced = false;
        new LocaleInitializer(app, 2).run();
        assertTrue(appLocales().isEmpty());
        assertTrue(ActivityDelegate.localesSynced);
    }

    @Test
    public void localesAlreadyChosenInTheSystemAreKept() throws InterruptedException {
        // A locale chosen in the system before launch must win over the stored "fr-FR,de", and the
        // marker must still end up enabled.
        app.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("it"));
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ActivityDelegate.localesSynced);
        assertEquals(LocaleList.forLanguageTags("it"), appLocales());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(marker));
    }

    @Test
    public void assetLoaderOpensAssetsAndPostsResults() throws Exception {
        LoadCallback callback = new LoadCallback() {
            public void onResult(int eventCode, Serializable data) { calls.add(eventCode + ":" + data); }
            public void onUnsupported() { calls.add("unsupported"); }
        };
        // A zip holding the file under assets/ is added as an asset path, so a real AssetManager
        // can open dexopt/baseline.prof.
        File apk = folder.newFile("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/dexopt/baseline.prof"));
            zip.write(new byte[512]);
        }
        // AssetManager's no-argument constructor and addAssetPath are hidden platform API, so they
        // are reached through reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        AssetLoader loader = new AssetLoader(assets, Runnable::run, callback, "dexopt/baseline.prof", folder.newFile());
        // With sdkBytes null, a missing asset yields null and no callback. An existing asset also
        // yields null but reports unsupported. The final list shows that single unsupported call
        // before the posted "7:done".
        assertNull(loader.sdkBytes);
        assertNull(loader.openAssetStream(assets, "dexopt/missing.prof"));
        assertTrue(calls.isEmpty());
        assertNull(loader.openAssetStream(assets, "dexopt/baseline.prof"));
        loader.postResult(7, "done");
        assertEquals(List.of("unsupported", "7:done"), calls);
    }

    @Test
    public void themeOverlayWrapsOnce() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        AttributeSet none = Robolectric.buildAttributeSet().build();
        // Without a materialThemeOverlay attribute, the same context object comes back.
        assertSame(context, ThemeContextHelper.createThemedContext(context, none, 0, 0));

        AttributeSet overlay = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark").build();
        Context themed = ThemeContextHelper.createThemedContext(context, overlay, 0, 0);
        assertNotSame(context, themed);
        // The overlay style becomes the wrapper's theme. Passing that wrapper in again returns it
        // unchanged, so the overlay is applied only once.
        assertEquals(com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dark,
            ((ContextThemeWrapper) themed).getThemeResId());
        assertSame(themed, ThemeContextHelper.createThemedContext(themed, overlay, 0, 0));
    }

    @Test
    public void randomSourceIsPlatformRandomAtApi35AndProviderKeepsOnePerThread() throws InterruptedException {
        // The shared provider must be PlatformRandom, handing out the current thread's
        // ThreadLocalRandom.
        assertTrue(RandomSource.provider instanceof PlatformRandom);
        assertSame(ThreadLocalRandom.current(), RandomSource.provider.getRandom());
        RandomProvider provider = new RandomProvider();
        Random[] other = new Random[1];
        // A second thread takes a Random from the same RandomProvider. The test thread must get
        // the same instance on repeated calls, and the other thread a different one.
        Thread thread = new Thread(() -> other[0] = provider.getRandom());
        thread.start();
        thread.join();
        assertSame(provider.getRandom(), provider.getRandom());
        assertNotSame(provider.getRandom(), other[0]);
    }
}
