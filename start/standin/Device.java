/*
 * The device around the app under Robolectric, for the start command and the tests: the media
 * store and contacts stand-in (DeviceProvider) and the permissions that StartupScreen asks for.
 */
package standin;

import android.Manifest.permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public final class Device {

    public static final String[] STARTUP_PERMISSIONS = {
            permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE,
            permission.READ_CONTACTS, permission.WRITE_SETTINGS, permission.RECORD_AUDIO,
            permission.WRITE_CONTACTS, permission.CALL_PHONE};

    private Device() {
    }

    /**
     * Registers the stand-in for the media store and the contacts.
     */
    public static void registerProviders() {
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        Robolectric.setupContentProvider(DeviceProvider.class, "com.android.contacts");
    }

    public static void grantStartupPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STARTUP_PERMISSIONS);
    }
}
