/*
 * Launches whichever activity the app's launch intent resolves to, under Robolectric, and reports
 * the first screen: the text of a showing alert dialog, or else the intent that activity started.
 * launch only builds the controller, activityClass turns the intent's component name into a class,
 * and start runs the lifecycle and inspects the result; YhxyActivityTest reuses launch and
 * activityClass.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does, with Robolectric as the host: launches the activity that the
 * manifest names for MAIN/LAUNCHER and prints what the screen then shows.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Returns the controller before any lifecycle call, so callers can adjust the activity, such
     * as its task-root state, before setup().
     */
    static ActivityController<? extends Activity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(activityClass(intent), intent);
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component names the class only as a string, and a class missing from the
            // classpath fails the test as an AssertionError rather than a checked exception.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void start() {
        Activity activity = launch().setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        } else {
            System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
        }
    }

    private static void print(View view) {
        // Empty TextViews are skipped, and the depth-first walk prints the text in layout order.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("[ " + ((TextView) view).getText() + " ]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
