/*
 * Drives Main under Robolectric against the bundled database. It covers what start-up loads,
 * choosing stations by picker and through the search dialog, and a line's stop list. It also
 * covers the nearby button with and without permission and a location, a stored theme and
 * language, the search button and the menu.
 */
package com.norlarix.saopaulometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

    /**
     * Reads each adapter row's name key; when the adapter filters, these are the filtered rows.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((HashMap<String, String>) list.getAdapter().getItem(i)).get("name"));
        }
        return names;
    }

    @Test
    public void startListsTheStations() {
        Main main = startMain();
        Spinner start = main.findViewById(R.id.stationS);
        // The count includes "select" at position 0.
        assertEquals(173, start.getAdapter().getCount());
        assertEquals("select", start.getAdapter().getItem(0));
        assertTrue(Global.stations.contains("Sé"));
        assertEquals("en", Global.language);
        assertEquals(13, Global.linenames.size());
        assertEquals(main.getString(R.string.tooltip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Global.tooltip);
    }

    @Test
    public void choosingAStationSetsItsNumberAndLines() {
        Main main = startMain();
        // choose goes through setSelection and StationSelected, so the numbers and lines come from
        // spinnerStationSelect.
        choose(main, "Sé", "Luz");
        assertEquals("11", Global.sstn);
        assertEquals(Arrays.asList("a1", "c1"), Global.sline);
        assertEquals("9", Global.dstn);
        assertEquals(Arrays.asList("a1", "d1", "g1", "k1"), Global.dline);
    }

    @Test
    public void stationSearchFindsAStationTypedInEitherCase() throws InterruptedException {
        // Set before Main starts so the picker's touch opens the search dialog.
        Global.toggleEnhStationSearch = "E";
        Main main = startMain();
        Spinner start = main.findViewById(R.id.stationS);
        // A lone ACTION_DOWN both rebuilds the stations and opens the dialog.
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The dialog's view is Main's layout, with the text field at 0 and the list at 1.
        LinearLayout search = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        EditText text = (EditText) search.getChildAt(0);
        ListView list = (ListView) search.getChildAt(1);

        // The filter runs on its own thread; an empty query brings the whole list back between the two.
        for (String query : new String[] {"sé", "", "Sé"}) {
            text.setText(query);
            // Polls up to 500 times, 10 ms apart, until the row count fits the query: more than 10
            // for the empty query, at most 10 for a name.
            for (int i = 0; i < 500 && (list.getAdapter().getCount() > 10) != query.isEmpty(); i++) {
                Thread.sleep(10);
                idle();
            }
            // Lower-case sé must find Sé, so the match ignores case; the query serves as the
            // failure message.
            assertTrue(query, query.isEmpty() || names(list).contains("Sé"));
        }
        // The position comes from the filtered rows, as Main reads the name from the adapter.
        list.performItemClick(null, names(list).indexOf("Sé"), 0);
        idle();
        assertEquals("Sé", start.getSelectedItem());
        assertEquals("11", Global.sstn);
    }

    @Test
    public void choosingALineListsItsStationsInStopOrder() {
        Main main = startMain();
        ((Spinner) main.findViewById(R.id.lineSpinner)).setSelection(3);
        idle();
        assertEquals("d1", Global.line);
        List<String> names = names(main.findViewById(R.id.lineList));
        // Row 0 is a heading with the line's name and end stations; stops follow in order from
        // Luz.
        assertEquals("Line 4-Yellow (Luz -> Vila Sônia)", names.get(0));
        assertEquals(Arrays.asList("Luz", "República", "Higienópolis-Mackenzie", "Paulista", "Oscar Freire"), names.subList(1, 6));
        assertFalse(names.contains("Consolação"));
    }

    @Test
    public void nearbyAsksForPermissionThenChoosesTheNearestStationOrSaysThereIsNoLocation() {
        Main main = startMain();
        press(main, R.string.nearby);
        // Without a grant, nearby only asks, and fine location comes first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        press(main, R.string.nearby);
        // With permission granted but no provider fix, the no-location toast shows and no station
        // is chosen.
        assertEquals(main.getString(R.string.noLocation), ShadowToast.getTextOfLatestToast());

        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5507);
        location.setLongitude(-46.6336);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The simulated GPS fix becomes that provider's last known location, which nearby reads;
        // the assertions below show its nearest station is Sé.
        shadowOf(locationManager).simulateLocation(location);
        press(main, R.string.nearby);
        // Lets the picker's listener run so sstn is filled from the new start.
        idle();
        assertEquals("Sé", Global.nearbystation);
        assertEquals("Sé", ((Spinner) main.findViewById(R.id.stationS)).getSelectedItem());
        assertEquals("11", Global.sstn);
    }

    @Test
    public void storedDarkThemeAndPortugueseAreApplied() throws Exception {
        // Same preferences file and key that Main reads before super.onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putString("theme", "dark").commit();
        DBOps db = new DBOps(RuntimeEnvironment.getApplication());
        db.createDataBase();
        db.openDataBase();
        Global.langset = "Português";
        db.saveUserSettings();
        db.close();
        // Reset in memory so Main can get Português only from the database.
        Global.langset = "Default";

        Main main = startMain();
        assertEquals("pt", Global.language);
        // Portuguese line names, because Global.language is pt by the time they are fetched.
        assertEquals("Linha 4-Amarela", Global.linenames.get(3));
        // Resources are Portuguese too, since Main updated the configuration.
        assertEquals("Buscar", main.getString(R.string.search));
        // AppTest puts night mode back after this test.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void searchVibratesOnlyWhenSwitchedOnAndStartsRouteList() {
        Main main = startMain();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        Global.toggleVibration = "OFF";
        press(main, R.string.search);
        assertFalse(shadowOf(vibrator).isVibrating());
        // getNextStartedActivity takes each intent off the queue, so the second check sees the
        // second start.
        assertEquals(RouteList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Global.toggleVibration = "ON";
        press(main, R.string.search);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(RouteList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensFilterSettingsAndTerms() {
        Main main = startMain();
        // Ids 1 to 3 are those Main adds in onCreateOptionsMenu.
        shadowOf(main).clickMenuItem(1);
        assertEquals(FilterLines.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(2);
        assertEquals(Service.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("settings", Global.webservice);
        shadowOf(main).clickMenuItem(3);
        assertEquals(Service.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("terms", Global.webservice);
    }
}
