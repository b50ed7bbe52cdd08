/*
 * Robolectric tests that search from one station to another and then check the rows the RouteList
 * activity shows. search makes the choice on the activity from startMain and only then builds
 * RouteList. route and routeCount read the shown rows, which are maps keyed "1", "2" and "3". In
 * those rows a "Route n" header is followed by one row per leg and closed by a summary row whose
 * column "1" is empty. Tests also click menu items, leg rows and filter checkboxes, and read the
 * results back from Global fields.
 */
package com.norlarix.saopaulometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RouteListTest extends AppTest {

    /**
     * choose runs before RouteList is built and set up, so the activity starts with the chosen
     * start and destination.
     */
    static RouteList search(String start, String destination) {
        choose(startMain(), start, destination);
        return Robolectric.buildActivity(RouteList.class).setup().get();
    }

    /** Route n as "line: from-to" legs, then "changes/stops". */
    static List<String> route(RouteList routes, int n) {
        List<String> legs = new ArrayList<>();
        // row first walks down to the header whose column "2" reads "Route n". If there is no such
        // header, get throws IndexOutOfBoundsException instead of returning an empty list.
        int row = 0;
        while (!routes.shown.get(row).get("2").equals(String.format("Route %d", n))) row++;
        for (row++; !routes.shown.get(row).get("1").equals(""); row++) {
            HashMap<String, String> leg = routes.shown.get(row);
            legs.add(leg.get("1") + ": " + leg.get("2") + "-" + leg.get("3"));
        }
        legs.add(routes.shown.get(row).get("2") + "/" + routes.shown.get(row).get("3"));
        return legs;
    }

    static int routeCount(RouteList routes) {
        int count = 0;
        // Only route headers start with "Route " in column "2". The column header row holds "From"
        // there, so it is not counted.
        for (HashMap<String, String> row : routes.shown) if (row.get("2").startsWith("Route ")) count++;
        return count;
    }

    @Test
    public void aDirectRouteComesFirst() {
        RouteList routes = search("Sé", "Luz");
        assertEquals("Routes: 10", routes.getTitle());
        // Row 0 is a column header row and not a route, so positions in shown are shifted by one.
        assertEquals(Arrays.asList("Line", "From", "To"), Arrays.asList(routes.shown.get(0).get("1"), routes.shown.get(0).get("2"), routes.shown.get(0).get("3")));
        assertEquals(Arrays.asList("Line 1-Blue: Sé-Luz", "Changes: 0/Stops: 2"), route(routes, 1));
    }

    @Test
    public void oneChangeRoute() {
        assertEquals(Arrays.asList("Line 1-Blue: Tucuruvi-Luz", "Line 4-Yellow: Luz-Butantã", "Changes: 1/Stops: 16"),
                route(search("Tucuruvi", "Butantã"), 1));
    }

    @Test
    public void twoChangeRoute() {
        assertEquals(Arrays.asList("Line 1-Blue: Jabaquara-Sé", "Line 3-Red: Sé-Brás", "Line 11-Coral: Brás-Corinthians-Itaquera", "Changes: 2/Stops: 16"),
                route(search("Jabaquara", "Corinthians-Itaquera"), 1));
    }

    @Test
    public void aStartOnLine2ToLine8IsMovedToConsolacao() {
        // The first leg ends at Consolação but the next one starts at Paulista. That change is
        // still counted, giving three changes over four legs.
        assertEquals(Arrays.asList("Line 2-Green: Trianon-Masp-Consolação", "Line 4-Yellow: Paulista-Luz",
                        "Line 7-Ruby: Luz-Palmeiras-Barra Funda", "Line 8-Diamond: Palmeiras-Barra Funda-Barueri", "Changes: 3/Stops: 17"),
                route(search("Trianon-Masp", "Barueri"), 1));
    }

    @Test
    public void sortingByChangesPutsTheFewestChangesFirst() {
        RouteList routes = search("Jabaquara", "Corinthians-Itaquera");
        // Menu item 2 orders routes by changes, and item 1 brings back the order by stops. Route 2
        // here has two legs, so get(2) is its summary. After the switch back, route 1 has three
        // legs, so get(3) is its summary.
        shadowOf(routes).clickMenuItem(2);
        assertEquals(Arrays.asList("Line 1-Blue: Jabaquara-Luz", "Line 11-Coral: Luz-Corinthians-Itaquera", "Changes: 1/Stops: 17"), route(routes, 1));
        assertEquals("Changes: 1/Stops: 24", route(routes, 2).get(2));
        shadowOf(routes).clickMenuItem(1);
        assertEquals("Changes: 2/Stops: 16", route(routes, 1).get(3));
    }

    @Test
    public void aTappedLegListsItsStopsInTravelOrder() {
        RouteList routes = search("Sé", "Luz");
        assertEquals(Arrays.asList("Line 3-Red: Sé-Brás", "Line 7-Ruby: Brás-Luz", "Changes: 1/Stops: 3"), route(routes, 3));
        int[] legs = {2, 11};  // Line 1 from Sé (11) down to Luz (9); Line 3 from Sé (6) up to Brás (8)
        List<List<String>> stops = new ArrayList<>();
        List<String> directions = new ArrayList<>();
        for (int leg : legs) {
            // Positions count the column header: position 2 is the only leg of route 1. Each click
            // opens a dialog listing the leg's stops and sets Global.ascdesc to the direction of
            // travel.
            routes.routeList.performItemClick(null, leg, 0);
            stops.add(MainTest.names((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()));
            directions.add(Global.ascdesc);
        }
        assertEquals(Arrays.asList("DESC", "ASC"), directions);
        // The list starts with the line and its end stations, runs from boarding to leaving, and
        // ends with an empty entry.
        assertEquals(Arrays.asList("Line 1-Blue (Jabaquara -> Tucuruvi)", "Sé", "São Bento", "Luz", ""), stops.get(0));
        assertEquals(Arrays.asList("Line 3-Red (Palmeiras-Barra Funda -> Corinthians-Itaquera)", "Sé", "Pedro II", "Brás", ""), stops.get(1));
    }

    @Test
    public void untickingALineInTheFilterHidesExactlyTheRoutesThatUseIt() {
        RouteList routes = search("Sé", "Luz");
        shadowOf(routes).clickMenuItem(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView lines = (ListView) shadowOf(dialog).getView();
        // k1 is looked up in Global.linefiltration, and that index is used for the dialog's
        // adapter row, so both are taken to share one order.
        int k1 = 0;
        while (!Global.linefiltration.get(k1).get("line").equals("k1")) k1++;
        View row = lines.getAdapter().getView(k1, null, lines);
        CheckBox k1Box = row.findViewById(R.id.checkBox);
        // Two clicks bring the box back to where it began, and nothing is excluded. The third
        // click unticks it and adds "k1" to routesLinesExcl.
        k1Box.performClick();
        k1Box.performClick();
        assertTrue(Global.routesLinesExcl.isEmpty());
        k1Box.performClick();
        assertEquals(Arrays.asList("k1"), Global.routesLinesExcl);
        // The positive button applies the exclusion, and idle() runs before the rows are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("RouteList", Global.SpAdapterCallingActivity);
        // Five of the ten Sé to Luz routes are left.
        assertEquals(5, routeCount(routes));
        for (HashMap<String, String> shown : routes.shown) assertFalse(shown.get("rL").contains("k1"));
        // Every found route without "k1" in "rL" must still be shown. Together with the check
        // above, the filter removes exactly the routes that use k1.
        for (HashMap<String, String> found : routes.routes) {
            if (!found.get("rL").contains("k1")) assertTrue(routes.shown.contains(found));
        }
    }

    @Test
    public void nothingChosenGivesNoRoutes() {
        // With "select" for both ends no search is made, and shown keeps only the column header
        // row.
        RouteList routes = search("select", "select");
        assertEquals("Routes: 0", routes.getTitle());
        assertEquals(1, routes.shown.size());
    }
}
