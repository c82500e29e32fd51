/*
 * The start command (README): runs the app under Robolectric as a device would. It registers the
 * media store stand-in, grants the permissions, launches StartupScreen, lets its 2.5 s pass and
 * prints the screen that opens.
 *   mvn -q test -Dtest=Start
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.k20.mp3studio.cutter.merger.R;
import com.k20.mp3studio.cutter.merger.StartupScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.registerProviders();
        Device.grantStartupPermissions();
        Activity startup = Robolectric.buildActivity(StartupScreen.class).setup().get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(startup).getNextStartedActivity();
        Class<?> screen = Class.forName(next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getSimpleName() + " \"" + home.getTitle() + "\"");
        printButtons(home.findViewById(android.R.id.content));
        System.out.println("Menu: Refresh, Setting (" + home.getResources().getResourceEntryName(R.menu.selection_main) + ")");
    }

    private static void printButtons(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
