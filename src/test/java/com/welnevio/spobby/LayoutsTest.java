/*
 * Runs one test for each layout resource that has a source file under src/main/res/layout. Each
 * layout is inflated into a throwaway FrameLayout inside a freshly set-up AppCompatActivity, so
 * theme attributes resolve. The file check leaves out R.layout fields that have no file in that
 * folder.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates in a themed activity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> layouts() throws Exception {
        List<Object[]> out = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            // The path is relative to the working directory, so the tests must run from the module
            // root or no layouts are found.
            if (new File("src/main/res/layout/" + f.getName() + ".xml").exists()) {
                out.add(new Object[]{f.getName(), f.getInt(null)});
            }
        }
        return out;
    }

    private final int layout;

    public LayoutsTest(String name, int layout) {
        this.layout = layout;
    }

    @Test
    public void inflates() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // attachToRoot is false, so the FrameLayout only supplies layout params and the inflated
        // view is returned.
        assertNotNull(LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false));
    }
}
