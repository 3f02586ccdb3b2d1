/*
 * Wraps two platform calls added in API level 34: creating a named SurfaceSyncGroup and setting a
 * SurfaceView's surface lifecycle mode.
 */
package app.device;

import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

public abstract class SurfaceSyncs {
    public static SurfaceSyncGroup createSyncGroup() {
        return new SurfaceSyncGroup("exo-sync-b-334901521");
    }

    public static void applyLifecycle(SurfaceView surfaceView) {
        surfaceView.setSurfaceLifecycle(2);
    }
}
