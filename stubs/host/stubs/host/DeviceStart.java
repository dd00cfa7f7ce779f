package stubs.host;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the device's own start, before Robolectric creates the app: the external storage is
 * mounted, as a phone's is when an app starts. Registered in META-INF/services beside it.
 */
public class DeviceStart implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
