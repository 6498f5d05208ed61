/*
 * Launches MainActivity under Robolectric, takes the activity it starts, builds that activity with
 * the same intent and prints its visible text as a plain screen dump. print walks the view tree
 * depth first and skips hidden views along with their children. It writes one indented line for
 * each non-empty text, and an empty EditText falls back to its hint.
 */
package com.welnevio.spobby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnevio.spobby.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the launcher activity under Robolectric, the app's host
 * here, follows the activity it opens and prints the screen that shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A launcher that starts nothing leaves next null, and the class lookup below then throws.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<?> shown = Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(shown.asSubclass(Activity.class), next).setup().get();
        // Idling the main looper runs the work posted during setup, so the content is drawn before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("Screen: " + shown.getSimpleName() + "\n");
        print(screen.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Other text views print their text even when it is empty, and the check below then
            // skips them; an empty EditText shows its hint instead.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
