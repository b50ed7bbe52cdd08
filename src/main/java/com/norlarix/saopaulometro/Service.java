/*
 * Runs one screen that shows either the app settings panel or the bundled terms page, picked in
 * onStart from Global.webservice ("settings" or "terms"). onCreate reads the saved theme from the
 * localPreferences store for its label, opens the database for getUserSettings, and wires the
 * language spinner. The toggle handlers and the spinner write their choices straight into Global
 * fields. When the settings panel is shown, onPause reopens the database and calls
 * saveUserSettings each time the screen pauses. Changes that need Main rebuilt set restartMain,
 * which onStop acts on once the screen is finishing.
 */
package com.norlarix.saopaulometro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class Service extends AppCompatActivity {

    /**
     * Built with this activity as its context when the field is set; onCreate and onPause each
     * open it and close it again around a single call.
     */
    DBOps db = new DBOps(this);
    /**
     * Set to "Y" when a change needs Main rebuilt; onStop checks it when the screen is left and
     * brings Main back to the top. It is kept across recreate().
     */
    String restartMain = "";
    Spinner langSpinner;
    /**
     * The same preferences store that the theme dialog writes, so the label built in onCreate
     * matches the last dialog choice.
     */
    SharedPreferences defaultSettings;
    TextView themeLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service);
        // Restores the pending-restart flag after recreate(), for example after a theme change, so
        // a language change made before the theme switch still brings Main back when the screen is
        // left.
        if (savedInstanceState != null) restartMain = savedInstanceState.getString("restartMain", "");

        defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);

        themeLabel = findViewById(R.id.themeLabel);
        // Both a missing key and the "default" dialog choice give an empty value here, because
        // that choice removes the key rather than storing a value.
        String currTheme = defaultSettings.getString("theme", "");
        if (currTheme == null || currTheme.equals("")){
            themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
        } else {
            // Any unknown stored value gets the default label, the same as an empty one.
            switch (currTheme) {
                case "light":
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
                    break;
                case "dark":
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
                    break;
                default:
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
                    break;
            }
        }

        try {
            // createDataBase has to run before openDataBase. A failure in either step is only
            // printed, and the code goes on to the next step.
            db.createDataBase();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Called while the database is open and before the spinner below reads Global.langset.
        db.getUserSettings();

        db.close();

        langSpinner = findViewById(R.id.langSpinner);
        // Positions 0 to 2 must follow the spinner's entry order: Default, English, Português. Any
        // other langset leaves the spinner at its initial selection.
        if (Global.langset.equals("Default")) langSpinner.setSelection(0);
        if (Global.langset.equals("English")) langSpinner.setSelection(1);
        if (Global.langset.equals("Português")) langSpinner.setSelection(2);

        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Captures langset once, when the listener is made, so the selection event fired by
            // the code above finds the two values equal and changes nothing. Example: langset
            // "English" and the user picks "Português". The values differ, so the toast shows,
            // linenames is emptied and restartMain becomes "Y". Picking "English" again then
            // matches the captured value and does nothing, but restartMain stays "Y".
            String langtemp = Global.langset;
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the shown entry text, so Global.langset holds the same strings that the
                // selection checks above compare against.
                Global.langset = langSpinner.getSelectedItem().toString();
                if (!langtemp.equals(Global.langset)){
                    Global.tooltip = 1;
                    Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.langmess), Global.langset), Toast.LENGTH_SHORT).show();
                    Global.linenames = new ArrayList<>();
                    restartMain = "Y";
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen as well as on first start, so the toggles are set
        // again from Global each time and the terms page is reloaded.
        super.onStart();

        WebView thisWebView = findViewById(R.id.webview);
        WebView mapView = findViewById(R.id.mapview);
        RelativeLayout RLsettings = findViewById(R.id.RLsettings);

        thisWebView.setWebViewClient(new WebViewClient());
        mapView.getSettings().setJavaScriptEnabled(true);

        // For any value other than "settings" or "terms", neither branch runs and the views keep
        // the visibility the layout gives them.
        if (Global.webservice.equals("settings")) {
            this.setTitle(getResources().getString(R.string.ServTitleSettings));

            mapView.setVisibility(View.GONE);
            thisWebView.setVisibility(View.GONE);
            RLsettings.setVisibility(View.VISIBLE);
            ToggleButton toggleVibration = findViewById(R.id.toggleVibration);
            ToggleButton toggleToast = findViewById(R.id.toggleToast);
            ToggleButton toggleStnSearch = findViewById(R.id.toggleStnSearch);

            // The toggles mirror Global strings: "ON"/"OFF" for vibration and toast, and "E"/"S"
            // for station search. Any other value shows as unchecked.
            if (Global.toggleVibration.equals("ON")) toggleVibration.setChecked(true); else toggleVibration.setChecked(false);
            if (Global.toggleToast.equals("ON")) toggleToast.setChecked(true); else toggleToast.setChecked(false);
            if (Global.toggleEnhStationSearch.equals("E")) toggleStnSearch.setChecked(true); else toggleStnSearch.setChecked(false);
        }
        if (Global.webservice.equals("terms")) {
            this.setTitle(getResources().getString(R.string.ServTitleTerms));

            thisWebView.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            RLsettings.setVisibility(View.GONE);
            // Loads the EULA page packaged in the app's assets. The plain WebViewClient set above
            // keeps link taps inside this WebView.
            thisWebView.loadUrl("file:///android_asset/eula.html");
        }

    }

    /**
     * Click handler for the theme button. The item index follows the themes array order: 0 light,
     * 1 dark, 2 default. Each choice saves the preference, updates the label, sets the app-wide
     * night mode and recreates the activity, and restartMain survives the recreate through
     * onSaveInstanceState.
     */
    public void changeTheme(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.changeTheme));
        final CharSequence[] themes = {getResources().getString(R.string.themeLight),
                getResources().getString(R.string.themeDark), getResources().getString(R.string.themeDef)};
        alert.setItems(themes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0://light
                        defaultSettings.edit().putString("theme", "light").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        recreate();
                        break;
                    case 1://dark
                        defaultSettings.edit().putString("theme", "dark").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        recreate();
                        break;
                    case 2://default
                        // Removes the key instead of storing "default". onCreate reads the missing
                        // key back as empty and shows the default label.
                        defaultSettings.edit().remove("theme").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        recreate();
                        break;
                }
            }

        });
        alert.show();
    }

    public void toggleVibration(View view){
        // Nothing is written to storage here. The saveUserSettings call in onPause is the only
        // save step in this class.
        if (((ToggleButton) view).isChecked()) Global.toggleVibration = "ON"; else Global.toggleVibration = "OFF";
    }

    public void toggleToast(View view){
        if (((ToggleButton) view).isChecked()) Global.toggleToast = "ON"; else Global.toggleToast = "OFF";
    }

    public void toggleStnSearch(View view){
        if (((ToggleButton) view).isChecked()) Global.toggleEnhStationSearch = "E"; else Global.toggleEnhStationSearch = "S";
        // Unlike vibration and toast, the search mode marks Main for a restart. It does so even
        // when the toggle is switched back to its first state.
        restartMain = "Y";
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    protected void onPause(){
        super.onPause();

        // Saving happens only in settings mode; in terms mode a pause does not touch the database.
        if (Global.webservice.equals("settings")) {
            try {
                db.openDataBase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            db.saveUserSettings();
            db.close();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow just finishes the activity, so isFinishing is true in onStop and Main is
        // restarted if a change asked for it.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps restartMain across the recreate() that changeTheme triggers, so a pending restart
        // is not lost.
        outState.putString("restartMain", restartMain);
    }

    public void onStop(){
        super.onStop();

        // CLEAR_TOP finishes the activities above an existing Main so it restarts with the new
        // language or search mode. Only leaving the screen does this, not a recreate() or a move
        // to the background.
        if (restartMain.equals("Y") && isFinishing()){
            Intent ourIntent = new Intent(getApplicationContext(), Main.class);
            ourIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ourIntent);
        }
    }
}
