/*
 * The start command (README): runs the app under Robolectric as a device would. It registers the
 * media store stand-in, grants the permissions, launches StartupScreen, lets its 2.5 s pass and
 * prints the screen that opens.
 *   mvn -q test -Dtest=Start                       the home screen
 *   mvn -q test -Dtest=Start -Dopen=Merge          then taps that row and prints the screen it opens
 *   mvn -q test -Dtest=Start -Dsongs=DIR           with each .mp3 of DIR in the media store first
 */
package standin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.k20.mp3studio.cutter.merger.R;
import com.k20.mp3studio.cutter.merger.StartupScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.registerProviders();
        Device.grantStartupPermissions();
        addSongs(System.getProperty("songs"));
        Activity startup = Robolectric.buildActivity(StartupScreen.class).setup().get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Activity home = open(shadowOf(startup).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  menu: " + menu.getItem(i).getTitle());
        }
        String row = System.getProperty("open");
        if (row != null && !row.isEmpty()) {
            ((View) find(home.findViewById(android.R.id.content), row).getParent()).performClick();
            open(shadowOf(home).getNextStartedActivity());
        }
    }

    private static void addSongs(String dir) throws Exception {
        File[] files = dir == null ? null : new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".mp3")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, files[i].getAbsolutePath());
                values.put(MediaStore.Audio.Media.TITLE, files[i].getName().replaceAll("\\.mp3$", ""));
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                // The media scanner's length: ffprobe gives it in seconds, the media store keeps ms.
                Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                        "format=duration", "-of", "csv=p=0", files[i].getAbsolutePath()).start();
                String seconds = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
                values.put(MediaStore.Audio.Media.DURATION, Math.round(Double.parseDouble(seconds) * 1000));
                RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /**
     * Starts the intent's activity, as the system would, and prints what it shows.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            System.out.println("Intent: " + intent);
            return null;
        }
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.findViewById(android.R.id.content), "  ");
        return activity;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
