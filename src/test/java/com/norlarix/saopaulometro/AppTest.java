/*
 * Test base that records Global's static field values once when the class loads and puts them back
 * before every test. It returns night mode to follow-system after each test and offers helpers
 * that start Main, run pending main-looper work, and press or pick as a user would.
 */
package com.norlarix.saopaulometro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each test starts from Global's first-start values, as a new process would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Filled once per class loading, before any test changes Global; keyed by Field in the order
     * getFields returned them.
     */
    static final Map<Field, Object> firstStart = new LinkedHashMap<>();

    static {
        for (Field field : Global.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    firstStart.put(field, field.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Before
    public void resetGlobal() {
        for (Map.Entry<Field, Object> entry : firstStart.entrySet()) {
            Object value = entry.getValue();
            // Lists and maps are copied so a test that changes Global.stations, say, cannot alter
            // what the next test starts from; other values are set as they are.
            if (value instanceof List) value = new ArrayList<>((List<?>) value);
            if (value instanceof HashMap) value = new HashMap<>((HashMap<?, ?>) value);
            try {
                entry.getKey().set(null, value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void resetNightMode() {
        // Main sets the default night mode, a process-wide value, from stored preferences.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    static void idle() {
        // Runs posted main-looper tasks, such as a spinner's selection callback, before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    /** Presses the button that shows the given label, as a user does. */
    static void press(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // The first view showing the label is clicked; if none is found, IndexOutOfBoundsException
        // is thrown.
        found.get(0).performClick();
    }

    /** Picks the start and destination in Main's pickers, as a user does. */
    static void choose(Main main, String start, String destination) {
        ((Spinner) main.findViewById(R.id.stationS)).setSelection(Global.stations.indexOf(start));
        ((Spinner) main.findViewById(R.id.stationD)).setSelection(Global.stations.indexOf(destination));
        idle();
    }
}
