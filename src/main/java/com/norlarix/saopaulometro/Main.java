/*
 * Builds the start screen from the local database. It applies the stored theme and language, loads
 * line inclusion, stations and line names into Global, then wires two station pickers on one
 * shared adapter and a line picker whose choice lists that line's stops. Handlers that need data
 * open the single DBOps connection, run a query that leaves its result in Global, close it, and
 * then read Global. Touching a station picker rebuilds the station list first, and the nearby
 * button picks the start from the device location.
 */
package com.norlarix.saopaulometro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Start screen: start and destination pickers, the search, the nearest station and the stops of a
 * chosen line.
 */
public class Main extends AppCompatActivity {

    /**
     * One helper for the activity's life, opened and closed around each use rather than held open.
     */
    DBOps db = new DBOps(this);
    Spinner spinnerS;
    Spinner spinnerD;
    /**
     * ArrayAdapter keeps the Global.stations list object it was given, so changes made to that
     * same list show in both pickers after notifyDataSetChanged.
     */
    ArrayAdapter<String> stationAdapter;
    ListView lineList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate; a missing or unknown value, like the empty default,
        // follows the system.
        String theme = getSharedPreferences("localPreferences", MODE_PRIVATE).getString("theme", "");
        if (theme.equals("light")) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        else if (theme.equals("dark")) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.onCreate(savedInstanceState);

        try {
            db.createDataBase();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Comes after opening and before the locale step, which reads Global.langset;
        // Global.tooltip is read further down.
        db.getUserSettings();

        // "Default" follows the device's language; DBOps picks the line names by Global.language.
        Configuration config = new Configuration(getResources().getConfiguration());
        // Anything but English or Português, including the stored Default, takes the device's
        // first system locale, not the app's current one.
        if (Global.langset.equals("English")) config.setLocale(new Locale("en"));
        else if (Global.langset.equals("Português")) config.setLocale(new Locale("pt"));
        else config.setLocale(Resources.getSystem().getConfiguration().getLocales().get(0));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Any language other than pt, e.g. de from the system, maps to en.
        Global.language = config.getLocales().get(0).getLanguage().equals("pt") ? "pt" : "en";

        Global.linesAll = new ArrayList<>();
        db.fetchLineInclusion();
        Global.lineDetailsCallingActivity = "";
        Global.stnlineslist = new ArrayList<>();
        db.lineDetails();
        // Filled only when empty, so a recreated activity in the same process does not append the
        // names again; they come in the language set above.
        if (Global.linenames.isEmpty()) {
            for (HashMap<String, String> line : db.fetchLines()) Global.linenames.add(line.get("name"));
        }
        // The tip shows once: 0 is saved right away so later starts skip it.
        if (Global.tooltip == 1) {
            Toast.makeText(this, getResources().getString(R.string.tooltip), Toast.LENGTH_LONG).show();
            Global.tooltip = 0;
            db.saveUserSettings();
        }
        db.close();

        setContentView(R.layout.main);

        spinnerS = findViewById(R.id.stationS);
        spinnerD = findViewById(R.id.stationD);
        stationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Global.stations);
        spinnerS.setAdapter(stationAdapter);
        spinnerD.setAdapter(stationAdapter);
        // Listeners go on after setAdapter, and a Spinner reports its first position once laid
        // out, so each side starts at "select".
        spinnerS.setOnItemSelectedListener(new StationSelected("S"));
        spinnerD.setOnItemSelectedListener(new StationSelected("D"));
        spinnerS.setOnTouchListener(new StationTouch(spinnerS));
        spinnerD.setOnTouchListener(new StationTouch(spinnerD));

        lineList = findViewById(R.id.lineList);
        Spinner lineSpinner = findViewById(R.id.lineSpinner);
        lineSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Global.linenames));
        lineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions follow Global.linenames; if no lineinclusion entry has this
                // name, Global.line keeps its previous code.
                String linename = Global.linenames.get(position);
                for (HashMap<String, String> line : Global.lineinclusion) {
                    if (line.get("linename").equals(linename)) Global.line = line.get("line");
                }
                // Cleared so a direction left by RouteList does not carry into this list.
                Global.ascdesc = "";
                loadLineDetails("Main");
                // The adapter is made after loadLineDetails because that call replaces
                // Global.stnlineslist; one made earlier would show the old list.
                lineList.setAdapter(new SpLineAdapter(Main.this, Global.stnlineslist, R.layout.listrowd, new String[] {"name"}, new int[] {R.id.nam}));
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /** Runs lineDetails for the given caller on a fresh Global.stnlineslist, on its own connection. */
    void loadLineDetails(String caller) {
        // lineDetails reads its caller from Global, so this must be set first.
        Global.lineDetailsCallingActivity = caller;
        // A new list rather than a cleared one, so adapters built on the previous list keep their
        // rows.
        Global.stnlineslist = new ArrayList<>();
        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.lineDetails();
        db.close();
    }

    /**
     * A chosen station goes into Global.sname ("S") or Global.dname ("D"), and spinnerStationSelect
     * fills in its number and lines. "select" matches no station, so it clears the choice.
     */
    class StationSelected implements AdapterView.OnItemSelectedListener {
        String spinner;

        StationSelected(String spinner) {
            this.spinner = spinner;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Global.spinner = spinner;
            if (spinner.equals("S")) Global.sname = Global.stations.get(position);
            else Global.dname = Global.stations.get(position);
            try {
                db.openDataBase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            db.spinnerStationSelect();
            db.close();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * The picker is rebuilt on touch, so lines switched off in FilterLines drop their stations.
     * With enhanced station search on, the touch opens the search dialog instead of the list.
     */
    class StationTouch implements View.OnTouchListener {
        Spinner spinner;

        StationTouch(Spinner spinner) {
            this.spinner = spinner;
        }

        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN rebuilds. Later events of the gesture return true with enhanced
            // search on, which keeps the spinner's own list closed, and false otherwise, which
            // lets it open.
            if (event.getAction() != MotionEvent.ACTION_DOWN) return Global.toggleEnhStationSearch.equals("E");
            loadLineDetails("MainSpinnerTouch");
            stationAdapter.notifyDataSetChanged();
            // Positions may shift after the rebuild, so both pickers are reset by name; a station
            // no longer listed gives -1, and Math.max turns it into 0, "select".
            spinnerS.setSelection(Math.max(0, Global.stations.indexOf(Global.sname)));
            spinnerD.setSelection(Math.max(0, Global.stations.indexOf(Global.dname)));

            if (!Global.toggleEnhStationSearch.equals("E")) return false;

            LinearLayout layout = new LinearLayout(Main.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText searchText = new EditText(Main.this);
            searchText.setHint(R.string.searchHint);
            ListView searchList = new ListView(Main.this);
            // Lists the Global.stnlineslist just refilled by the MainSpinnerTouch call, shown by
            // its name key.
            final SpLineAdapter adapter = new SpLineAdapter(Main.this, Global.stnlineslist, R.layout.listrowd, new String[] {"name"}, new int[] {R.id.nam});
            searchList.setAdapter(adapter);
            layout.addView(searchText);
            layout.addView(searchList);
            final AlertDialog dialog = new AlertDialog.Builder(Main.this).setView(layout).show();

            searchText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering runs off the main thread and the list updates when it ends, which
                    // is why MainTest polls.
                    adapter.getFilter().filter(s);
                }
                public void afterTextChanged(Editable s) {
                }
            });
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions refer to the filtered rows, so the name comes from the adapter and
                    // is then mapped back to a picker position.
                    String name = ((HashMap<String, String>) adapter.getItem(position)).get("name");
                    // setSelection fires StationSelected, which looks the station up as a manual
                    // pick would.
                    spinner.setSelection(Math.max(0, Global.stations.indexOf(name)));
                    dialog.dismiss();
                }
            });
            // Consuming the touch keeps the spinner's own list closed behind the dialog.
            return true;
        }
    }

    public void search(View view) {
        if (Global.toggleVibration.equals("ON")) ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
        startActivity(new Intent(this, RouteList.class));
    }

    /**
     * The station nearest to the last known location becomes the start. searchStationNearby
     * creates its temporary table, so it runs on a freshly opened connection.
     */
    public void nearby(View view) {
        // Without fine location the permissions are requested and nothing else happens;
        // onRequestPermissionsResult calls nearby again once they are granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        // The first enabled provider, in getProviders' order, that has a last known fix wins;
        // later providers are not queried.
        for (String provider : locationManager.getProviders(true)) {
            if (location == null) location = locationManager.getLastKnownLocation(provider);
        }
        if (location == null) {
            Toast.makeText(this, getResources().getString(R.string.noLocation), Toast.LENGTH_SHORT).show();
            return;
        }
        Global.lastKnownLat = location.getLatitude();
        Global.lastKnownLon = location.getLongitude();
        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.searchStationNearby();
        db.close();
        // Set by name; if the nearby station is not in the current list, position 0 clears the
        // start.
        spinnerS.setSelection(Math.max(0, Global.stations.indexOf(Global.nearbystation)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) nearby(null);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.menuFilter);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.menuSettings);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.menuTerms);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1) {
            startActivity(new Intent(this, FilterLines.class));
            return true;
        }
        if (itemId == 2 || itemId == 3) {
            // 2 gives settings and 3 terms, set before Service starts.
            Global.webservice = itemId == 2 ? "settings" : "terms";
            startActivity(new Intent(this, Service.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
