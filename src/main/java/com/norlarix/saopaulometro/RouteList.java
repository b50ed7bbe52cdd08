/*
 * Runs a route search on open and lists each result row in three text fields. Tapping a row that
 * names a line opens a dialog with that line's stops between the row's two stop numbers. The menu
 * reruns the search under the other sort key, or opens a dialog of the routes' lines whose ticks
 * narrow the shown rows without searching again.
 */
package com.norlarix.saopaulometro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The routes between the chosen start and destination, with the stops of a tapped leg and an
 * in-place filter on the lines the routes use.
 */
public class RouteList extends AppCompatActivity {

    ListView routeList;
    /**
     * The last search's full result, so the in-place filter always works from all rows, not from
     * those on screen.
     */
    ArrayList<HashMap<String, String>> routes;
    /** The rows on screen: routes, less those on lines unticked in the in-place filter. */
    ArrayList<HashMap<String, String>> shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeList = new ListView(this);
        setContentView(routeList);

        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shown, not routes, because positions follow the adapter, which may hold a
                // filtered list.
                HashMap<String, String> leg = shown.get(position);
                // An empty key 6 means no line, so the tap does nothing.
                if (leg.get("6").equals("")) return;
                int from = Integer.parseInt(leg.get("4"));
                int to = Integer.parseInt(leg.get("5"));
                Global.line = leg.get("6");
                // Stop numbers go low to high with the direction kept apart, e.g. from 12 to 8
                // gives stnrf 8, stnrt 12 and DESC.
                Global.stnrf = Integer.toString(Math.min(from, to));
                Global.stnrt = Integer.toString(Math.max(from, to));
                Global.ascdesc = from < to ? "ASC" : "DESC";
                Global.lineDetailsCallingActivity = "RouteList";
                Global.stnlineslist = new ArrayList<>();
                DBOps db = new DBOps(RouteList.this);
                try {
                    db.openDataBase();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                db.lineDetails();
                db.close();
                ListView stops = new ListView(RouteList.this);
                stops.setAdapter(new SpLineAdapter(RouteList.this, Global.stnlineslist, R.layout.listrowd, new String[] {"name"}, new int[] {R.id.nam}));
                new AlertDialog.Builder(RouteList.this).setView(stops).show();
            }
        });

        searchRoutes();
    }

    /**
     * The temporary tables and DBOps' dupCheck belong to one search, so each search takes a new
     * DBOps and connection.
     */
    void searchRoutes() {
        // Back to RouteList, since filterInPlace switches this while its dialog is open.
        Global.SpAdapterCallingActivity = "RouteList";
        DBOps db = new DBOps(this);
        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.createEmptyRoutetables();
        routes = db.searchRoutes();
        db.close();
        // Read after the search, so the title reflects this search.
        setTitle(String.format(getResources().getString(R.string.sRTitle), Global.counter));
        // A new search shows all its rows; the in-place filter applies only when its OK is
        // pressed.
        showRoutes(routes);
    }

    void showRoutes(ArrayList<HashMap<String, String>> rows) {
        // Kept in a field so taps read the same list the adapter shows.
        shown = rows;
        routeList.setAdapter(new SpAdapter(this, shown, R.layout.listrow, new String[] {"1", "2", "3"}, new int[] {R.id.line, R.id.fnam, R.id.tnam}));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.sortStops);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.sortChanges);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.menuFilter);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1 || itemId == 2) {
            // One flag is "Y" and the other empty, e.g. item 2 gives sortByStops empty and
            // sortByChanges "Y".
            Global.sortByStops = itemId == 1 ? "Y" : "";
            Global.sortByChanges = itemId == 2 ? "Y" : "";
            searchRoutes();
            return true;
        }
        if (itemId == 3) {
            filterInPlace();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the lines the routes use, each ticked unless it is in Global.routesLinesExcl. SpAdapter
     * keeps routesLinesExcl in step with the ticks; OK shows only the routes that use none of them.
     */
    void filterInPlace() {
        Global.linefiltration = new ArrayList<>();
        // Rows follow routesLines' order; a code with one lineinclusion entry gives one row, and a
        // code with none gives no row.
        for (String code : Global.routesLines) {
            for (HashMap<String, String> line : Global.lineinclusion) {
                if (line.get("line").equals(code)) {
                    // A copy, so include and changed set here leave the shared lineinclusion map
                    // untouched.
                    HashMap<String, String> filtermap = new HashMap<>(line);
                    filtermap.put("include", Global.routesLinesExcl.contains(code) ? "OFF" : "ON");
                    filtermap.put("changed", "");
                    Global.linefiltration.add(filtermap);
                }
            }
        }
        Global.SpAdapterCallingActivity = "InPlaceFilterLines";
        ListView lines = new ListView(this);
        lines.setAdapter(new SpAdapter(this, Global.linefiltration, R.layout.listrow,
                new String[] {"linename", "line", "branch", "include"}, new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext}));
        new AlertDialog.Builder(this).setView(lines).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Global.SpAdapterCallingActivity = "RouteList";
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                // Starts from routes, the full result, so ticking a line back on brings its rows
                // back.
                for (HashMap<String, String> row : routes) {
                    boolean keep = true;
                    for (String code : Global.routesLinesExcl) {
                        // A substring test on the row's rL text: any excluded code found anywhere
                        // in it drops the route.
                        if (row.get("rL").contains(code)) keep = false;
                    }
                    if (keep) rows.add(row);
                }
                showRoutes(rows);
            }
        }).show();
    }
}
