/*
 * Runs one of three startup jobs chosen by mode. Mode 0 hands a mode 1 instance to a fresh
 * executor and returns at once. Mode 1 calls SdkKeys.write with a new ConfigListener and the
 * shared SdkKeys.scope. Any other mode syncs app locales with the system on API 33 and later, then
 * sets ActivityDelegate.localesSynced. The sync reads the current locales through the first
 * registered ActivityDelegateImpl, and writes tags from LocaleStore only when that list is empty.
 */
package app.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import events.WriteScope;

import storage.LocaleStore;

import ui.ActivityDelegate;
import ui.ActivityDelegateImpl;
import ui.LocaleManagerCalls;

import androidx.core.os.LocaleListCompat;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocaleInitializer implements Runnable {
    /**
     * Selects the branch in run: 0 and 1 have their own cases and every other value runs the
     * locale sync; MainActivity passes 0 and 2.
     */
    public final int mode;
    public final Context context;

    public LocaleInitializer(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // With core size 0, at most one thread and an unbounded queue, the task is queued
                // and one worker starts because the pool holds none; with zero keep-alive that
                // worker exits once the queue is empty.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                // The mode 1 job runs on that worker with the same context, while this call
                // returns at once.
                executor.execute(new LocaleInitializer(this.context, 1));
                return;
            }
            case 1: {
                ConfigListener configListener = new ConfigListener();
                WriteScope scope = SdkKeys.scope;
                SdkKeys.write(this.context, configListener, scope, false);
                return;
            }
            default: {
                int sdkInt = Build.VERSION.SDK_INT;
                // On API 33+ the stored app locales are handed to the system once
                if (sdkInt >= 33) {
                    Context ctx = this.context;
                    ComponentName componentName = new ComponentName(ctx, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = ctx.getPackageManager();
                    // The enabled component marks the sync
                    // as done, so later runs skip it.
                    if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleListCompat appLocales;
                        if (sdkInt >= 33) {
                            appLocales = null;
                            // The list holds weak references, so a collected delegate yields null
                            // and is skipped, as is a delegate whose context is null.
                            Iterator refIter = ActivityDelegate.activeDelegates.iterator();
                            ActivityDelegateImpl appDelegate;
                            Context activityContext;
                            // Only the first live delegate with a context is asked
                            while (refIter.hasNext()) {
                                WeakReference ref = (WeakReference) refIter.next();
                                appDelegate = (ActivityDelegateImpl) ref.get();
                                if (appDelegate == null) {
                                    continue;
                                }
                                activityContext = appDelegate.context;
                                if (activityContext == null) {
                                    continue;
                                }
                                // "locale" is the LocaleManager service name. A null service
                                // leaves appLocales unset, and it becomes empty below.
                                Object systemService = activityContext.getSystemService("locale");
                                if (systemService != null) {
                                    LocaleList list = LocaleManagerCalls.getApplicationLocales(systemService);
                                    appLocales = LocaleListCompat.wrap(list);
                                }
                                break;
                            }
                            // Null here means no delegate qualified or the service was null; the
                            // empty list then lets the stored tags be applied below.
                            if (appLocales == null) appLocales = LocaleListCompat.getEmptyLocaleList();
                        } else {
                            appLocales = ActivityDelegate.requestedLocales;
                            if (appLocales == null)
                                appLocales = LocaleListCompat.getEmptyLocaleList();
                        }

                        // A system list holding one locale skips this block and stays as it is; an
                        // empty list triggers the write of the stored tags.
                        if (appLocales.isEmpty()) {
                            String storedTags = LocaleStore.readLocaleTags(ctx);
                            Object localeManager = ctx.getSystemService("locale");
                            if (localeManager != null) {
                                LocaleManagerCalls.setApplicationLocales(localeManager, LocaleList.forLanguageTags(storedTags));
                            }
                        }

                        // The marker is enabled last, with DONT_KILL_APP. A run that
                        // throws earlier leaves it disabled and the sync runs again next time.
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                    }
                }
                // Set whether or not the sync ran, including below API 33; an exception above
                // skips it, so MainActivity's next onCreate starts another sync thread.
                ActivityDelegate.localesSynced = true;
                return;
            }
        }
    }
}
