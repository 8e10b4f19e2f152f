/*
 * Wraps asset access for one load. The constructor picks a platform-specific byte array from
 * SdkKeys by SDK_INT. openAssetStream opens an asset through its file descriptor, and postResult
 * hands results to a LoadCallback on the given executor.
 */
package app.compat;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetLoader {
    public final File cacheFile;
    public final Executor executor;
    public final LoadCallback callback;
    public final byte[] sdkBytes;
    public final String path;
    public AssetEntry[] entries;
    public byte[] keyBytes;
    public boolean finished = false;

    public AssetLoader(AssetManager assets, Executor executor, LoadCallback callback, String path, File cacheFile) {
        this.executor = executor;
        this.callback = callback;
        this.path = path;
        this.cacheFile = cacheFile;
        byte[] bytes = null;
        int sdkInt = Build.VERSION.SDK_INT;
        // Each supported platform release range has its own byte set; others get none
        if (sdkInt <= 34) {
            // For example SDK 29 falls through to the 28 case and gets forApi28, while 23 or 35
            // matches no case and sdkBytes stays null.
            switch (sdkInt) {
                case 24:
                case 25:
                    bytes = SdkKeys.forApi24;
                    break;
                case 26:
                    bytes = SdkKeys.forApi26;
                    break;
                case 27:
                    bytes = SdkKeys.forApi27;
                    break;
                case 28:
                case 29:
                case 30:
                    bytes = SdkKeys.forApi28;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    bytes = SdkKeys.forApi31;
                    break;
            }
        }
        this.sdkBytes = bytes;
    }

    public final FileInputStream openAssetStream(AssetManager assets, String path) throws IOException {
        try {
            // openFd only works for assets stored uncompressed, so a compressed asset fails here
            // with FileNotFoundException.
            return assets.openFd(path).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            // The callback hears only about compressed assets; any other missing file returns null
            // without notice, and other IOExceptions propagate to the caller.
            if (message != null && message.contains("compressed")) {
                callback.onUnsupported();
            }
            return null;
        }
    }

    public final void postResult(int eventCode, Serializable data) {
        // The callback runs on whatever thread the executor picks, not the caller's, with
        // eventCode and data passed unchanged.
        executor.execute(() -> callback.onResult(eventCode, data));
    }
}
