/*
 * Runs the app from its launcher intent and follows each activity that finishes while starting
 * another. It then prints every non-empty text on the visible views of the screen it settles on.
 * Nothing is asserted; the printed output is the result.
 */
package com.selsavik.dollartune;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (README: the start command): the manifest's launcher activity, then
 * each screen that it hands on to while it finishes, and prints the text that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(intent);
        // Stops at the first activity that is not finishing, or that finishes without starting
        // another.
        while (activity.isFinishing() && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(intent);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent needs an explicit component, and a class that is not an Activity fails
        // asSubclass.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with all its children. The remaining texts
        // print in depth-first layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
