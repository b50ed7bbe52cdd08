/*
 * Tests the line filter end to end. Switching line m1 off in FilterLines drops its stations from
 * Main's picker and its routes from the search, and switching it on undoes that in memory. Only
 * Save keeps the change across a restart.
 */
package com.norlarix.saopaulometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FilterLinesTest extends AppTest {

    /** The switch of Line 13, whose Guarulhos stations are on no other line. */
    static ToggleButton line13(FilterLines filter) {
        ListView lines = filter.findViewById(R.id.filterList);
        // The index into Global.lineinclusion equals the list position because FilterLines'
        // adapter is built on that list; an absent m1 ends in IndexOutOfBoundsException.
        int m1 = 0;
        while (!Global.lineinclusion.get(m1).get("line").equals("m1")) m1++;
        // With no recycled view, getView makes a fresh row bound to that position.
        View row = lines.getAdapter().getView(m1, null, lines);
        return row.findViewById(R.id.onoff);
    }

    @Test
    public void aLineSwitchedOffLeavesThePickerAndTheSearchesUntilSwitchedBackOn() {
        Main main = startMain();
        FilterLines filter = Robolectric.buildActivity(FilterLines.class).setup().get();
        ToggleButton line13 = line13(filter);
        assertTrue(line13.isChecked());

        line13.performClick();
        assertTrue(Global.linesExcluded.contains("m1"));
        assertEquals("Line filter changed. Press Save to keep it.", ShadowToast.getTextOfLatestToast());
        ((Spinner) main.findViewById(R.id.stationS)).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(Global.stations.contains("Aeroporto-Guarulhos"));
        assertTrue(Global.stations.contains("Engenheiro Goulart"));
        choose(main, "Brás", "Engenheiro Goulart");
        RouteList routes = Robolectric.buildActivity(RouteList.class).setup().get();
        for (HashMap<String, String> row : routes.shown) assertFalse(row.get("rL").contains("m1"));
        // The search still finds routes without m1; the third row uses l1.
        assertTrue(routes.shown.get(2).get("rL").contains("l1"));

        line13.performClick();
        assertFalse(Global.linesExcluded.contains("m1"));
    }

    @Test
    public void saveKeepsALineOffAfterARestartAndWithoutSaveItIsOnAgain() throws Exception {
        startMain();
        line13(Robolectric.buildActivity(FilterLines.class).setup().get()).performClick();
        // Without Save the switch changed only memory, so a restart reads m1 as on.
        assertFalse(restart().contains("m1"));

        FilterLines filter = Robolectric.buildActivity(FilterLines.class).setup().get();
        line13(filter).performClick();
        press(filter, R.string.filterSave);
        // Save closes the screen once it has written.
        assertTrue(filter.isFinishing());
        assertTrue(restart().contains("m1"));
    }

    /** Reads the line inclusion as a new start does, and returns the lines switched off. */
    static List<String> restart() throws Exception {
        // Emptied first, as in a new process, so the result comes only from the database.
        Global.linesExcluded = new ArrayList<>();
        DBOps db = new DBOps(RuntimeEnvironment.getApplication());
        db.createDataBase();
        db.openDataBase();
        db.fetchLineInclusion();
        db.close();
        return Global.linesExcluded;
    }
}
