/*
 * Declares the one setup step that each process mode implements.
 */
package init;

import android.content.Context;

import com.evtanix.znkflib.ZnkfConfig;

/**
 * Sets the SDK up from the host's config. eager is true for ZnkfManager.init and false for the
 * lazy starts.
 */
public interface SdkInit {
    void init(Context context, ZnkfConfig config, boolean eager);
}
