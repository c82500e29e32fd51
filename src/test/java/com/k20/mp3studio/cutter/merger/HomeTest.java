/*
 * Robolectric tests of the startup and home screens. They cover the startup delay, the permission
 * flow that comes before Selection opens, the screen each home row starts, and the write-settings
 * gate in front of two rows. Started activities are read back one at a time through next, so each
 * assertion consumes the intent it checks.
 */
package com.k20.mp3studio.cutter.merger;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Device.registerProviders();
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns the class name for an explicit intent, the action for an implicit one such as a
        // permission request, and null when nothing was started.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void startupOpensSelectionAfterTheDelayWhenPermitted() {
        Device.grantStartupPermissions();
        StartupScreen startup = Robolectric.buildActivity(StartupScreen.class).setup().get();
        // Nothing has started at 2400 ms, and 100 ms more brings up Selection, so the startup
        // delay ends between 2400 and 2500 ms.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertNull(next(startup));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Selection.class.getName(), next(startup));
    }

    @Test
    public void startupAsksThenGoesOnWhenGrantedAndClosesWhenDenied() {
        // Without granted permissions, the screen asks at once; Robolectric records that request
        // as a started intent with the REQUEST_PERMISSIONS action.
        StartupScreen startup = Robolectric.buildActivity(StartupScreen.class).setup().get();
        String[] asked = shadowOf(startup).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(startup));
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so every asked permission
        // counts as granted.
        startup.onRequestPermissionsResult(101, asked, new int[asked.length]);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(Selection.class.getName(), next(startup));

        StartupScreen refused = Robolectric.buildActivity(StartupScreen.class).setup().get();
        // Drains the permission-request intent, so the later assertNull sees only what the denial
        // starts.
        next(refused);
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        refused.onRequestPermissionsResult(101, asked, denied);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(next(refused));
        assertTrue(refused.isFinishing());
    }

    private static void allowWriteSettings(boolean allowed) {
        // Sets the mode the shadow AppOpsManager reports for this app's WRITE_SETTINGS op. The
        // tests use MODE_ALLOWED to let the gated rows through and MODE_ERRORED to make them ask
        // first.
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void eachRowStartsItsScreen() {
        allowWriteSettings(true);
        Selection home = Robolectric.buildActivity(Selection.class).setup().get();
        int[] rows = {R.id.songPlayerLayout, R.id.songcutterLayout, R.id.MergeSongLayout,
                R.id.TagEditorLayout, R.id.songMixerLayout, R.id.SavedFilesLayout};
        Class<?>[] screens = {MusicPlayer.class, Mp3Cutter.class, MergeMp3.class,
                TagEditorScreen.class, AudioMixer.class, SavedFile.class};
        // rows and screens pair by index, and next consumes each intent, so every click is checked
        // on its own.
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(home));
        }

        // The about row starts a plain ACTION_VIEW intent rather than one of the app's screens, so
        // the test reads it directly to check the action and host.
        home.findViewById(R.id.aboutLayout).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("play.google.com", about.getData().getHost());
    }

    @Test
    public void cutterAndSavedFilesAskForWriteSettingsFirst() {
        allowWriteSettings(false);
        Selection home = Robolectric.buildActivity(Selection.class).setup().get();
        // With the op errored, both rows send the user to the system write-settings page for this
        // package instead of opening their screens.
        for (int row : new int[]{R.id.songcutterLayout, R.id.SavedFilesLayout}) {
            home.findViewById(row).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
            assertEquals(Uri.parse("package:" + home.getPackageName()), intent.getData());
        }
    }
}
