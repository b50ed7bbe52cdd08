/*
 * Robolectric tests for the Service activity, whose content depends on Global.webservice being set
 * before the activity is built. "settings" shows toggles and the theme and language controls,
 * while "terms" loads the terms page into a WebView. settings() sets that field, builds and sets
 * up the activity, then calls idle(). Several tests change values, run the lifecycle to its end,
 * call resetGlobal and build the activity again. They then check that Global and the widgets show
 * what the first instance stored.
 */
package com.norlarix.saopaulometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceTest extends AppTest {

    static ActivityController<Service> settings() {
        // This must be set before buildActivity, since the setup it drives is where the mode is
        // read.
        Global.webservice = "settings";
        ActivityController<Service> controller = Robolectric.buildActivity(Service.class).setup();
        idle();
        return controller;
    }

    @Test
    public void toggledSettingsAreStoredOnLeavingAndShownAgain() {
        ActivityController<Service> controller = settings();
        Service service = controller.get();
        assertEquals(service.getString(R.string.ServTitleSettings), service.getTitle());
        service.findViewById(R.id.toggleVibration).performClick();
        service.findViewById(R.id.toggleToast).performClick();
        service.findViewById(R.id.toggleStnSearch).performClick();
        // The activity goes through pause, stop and destroy so that leaving it stores the toggled
        // values.
        controller.pause().stop().destroy();

        // Global is reset before the rebuild, so the values checked next come from what was
        // stored.
        resetGlobal();
        service = settings().get();
        assertEquals("OFF", Global.toggleVibration);
        assertEquals("OFF", Global.toggleToast);
        // Each toggle was clicked once. Vibration and toast end up "OFF" and unticked, while
        // enhanced station search ends up "E" and ticked.
        assertEquals("E", Global.toggleEnhStationSearch);
        assertFalse(((ToggleButton) service.findViewById(R.id.toggleVibration)).isChecked());
        assertFalse(((ToggleButton) service.findViewById(R.id.toggleToast)).isChecked());
        assertTrue(((ToggleButton) service.findViewById(R.id.toggleStnSearch)).isChecked());
    }

    @Test
    public void themeChoiceIsStoredShownAndFollowed() {
        Service service = settings().get();
        SharedPreferences preferences = service.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        TextView label = service.findViewById(R.id.themeLabel);

        service.findViewById(R.id.changeTheme).performClick();
        // Item 1 of the theme dialog stores "dark", updates the label and forces night mode. Item
        // 2 removes the key and goes back to following the system.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("dark", preferences.getString("theme", ""));
        assertEquals("Theme: Dark", label.getText().toString());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        service.findViewById(R.id.changeTheme).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertFalse(preferences.contains("theme"));
        assertEquals("Theme: Default", label.getText().toString());
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void anotherLanguageIsStoredAndBringsMainBackButTheSameOneDoesNothing() {
        // Index 0 counts as the language already in use. Choosing it shows no toast, and leaving
        // the activity starts nothing.
        ActivityController<Service> controller = settings();
        ((Spinner) controller.get().findViewById(R.id.langSpinner)).setSelection(0);
        idle();
        controller.pause().stop();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();

        // Index 2 picks Português, which is announced by a toast.
        controller = settings();
        ((Spinner) controller.get().findViewById(R.id.langSpinner)).setSelection(2);
        idle();
        assertEquals("Language: Português", ShadowToast.getTextOfLatestToast());
        // After back, pause and stop, Main is started with FLAG_ACTIVITY_CLEAR_TOP set.
        controller.get().onBackPressed();
        controller.pause().stop();
        Intent main = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A fresh settings screen after the reset reads the stored choice back into
        // Global.langset.
        resetGlobal();
        settings();
        assertEquals("Português", Global.langset);
    }

    @Test
    public void termsShowTheTermsPageWithTheSettingsHidden() {
        // "terms" sets the terms title, loads the asset page and hides the RLsettings layout.
        Global.webservice = "terms";
        Service service = Robolectric.buildActivity(Service.class).setup().get();
        assertEquals(service.getString(R.string.ServTitleTerms), service.getTitle());
        assertEquals("file:///android_asset/eula.html", shadowOf((WebView) service.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, service.findViewById(R.id.RLsettings).getVisibility());
    }
}
