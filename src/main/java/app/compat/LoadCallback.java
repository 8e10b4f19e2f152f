/*
 * Receives AssetLoader results as an event code with data, and a compressed-asset notice.
 */
package app.compat;

import java.io.Serializable;

public interface LoadCallback {
    void onResult(int eventCode, Serializable data);

    void onUnsupported();
}
