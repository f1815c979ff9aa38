/*
 * Tests the Settings tab's Appearance pages: choosing the dark or light theme, auto-dark mode, and
 * the caption screen's colour and text size. Before each test the app starts registered and
 * Appearance (row 3 of the settings list) is opened. After each test the default night mode goes
 * back to following the system, because AppCompatDelegate's mode is process-wide and would
 * otherwise carry into later tests. ma is read again from MainActivity.instance() each time
 * Appearance is reopened, since a theme change builds a new activity.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.SettingsServiceTest.shown;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings tab, appearance: the light and dark themes and auto-dark mode, the caption
 * screen's colours and text size in its preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsThemeTest {

    /**
     * Replaced in openAppearance, because a night-mode change leaves the first activity behind.
     */
    private MainActivity ma;
    private MyApplication myApp;

    @Before
    public void start() throws Exception {
        StandInApp.registered();
        ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        myApp = (MyApplication) ma.getApplicationContext();
        waitFor(() -> false, 2000);
        openAppearance();
    }

    @After
    public void followSystem() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private void openAppearance() throws Exception {
        // Taken from MainActivity.instance() instead of reused, so after a theme change the new
        // activity is the one being driven.
        ma = MainActivity.instance();
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));
        clickRow(myApp.recyclerView_settings, 3); // Appearance
    }

    /**
     * The Appearance page's list, found inside the fragment tagged with its title. Throws if that
     * page isn't shown.
     */
    private RecyclerView appearanceList() {
        return shown(ma, R.string.title_settings_appearance).getView().findViewById(R.id.list);
    }

    private SharedPreferences prefs() {
        return ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void darkAndLightThemesChosenRebuildTheAppInThatMode() throws Exception {
        RecyclerView list = appearanceList();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Position 1 is the theme picker row, with separate image views for dark and light.
        SettingsAppearanceRecyclerViewAdpater.ViewHolder1 theme =
                (SettingsAppearanceRecyclerViewAdpater.ViewHolder1) list.findViewHolderForAdapterPosition(1);
        // Kept to check that a different activity replaces it after the theme change.
        MainActivity before = ma;
        StandInApp.click(theme.mImageDark);
        // The choice is stored at once as "DARK"; the night mode then becomes MODE_NIGHT_YES.
        assertEquals("DARK", prefs().getString("PREF_COLOR_THEME", ""));
        assertTrue("dark", waitFor(() -> AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES, 2000));
        assertTrue("rebuilt", waitFor(() -> MainActivity.instance() != before, 2000));

        // Appearance is reopened on the rebuilt activity and its list laid out again, since the
        // old holders belong to the old views.
        openAppearance();
        list = appearanceList();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        theme = (SettingsAppearanceRecyclerViewAdpater.ViewHolder1) list.findViewHolderForAdapterPosition(1);
        StandInApp.click(theme.mImageLight);
        assertEquals("LIGHT", prefs().getString("PREF_COLOR_THEME", ""));
        assertTrue("light", waitFor(() -> AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO, 2000));
    }

    @Test
    public void autoDarkModeFollowsTheSystemsNightModeAndHidesThePicker() throws Exception {
        ((UiModeManager) ma.getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_YES);
        clickRow(appearanceList(), 0); // Auto-Dark Mode
        Fragment auto = shown(ma, R.string.title_settings_auto_dark_mode);
        StandInApp.click(auto.getView().findViewById(R.id.button1)); // on
        StandInApp.click(auto.getView().findViewById(R.id.button_done));
        // One second lets the change and any activity rebuild settle before the checks.
        waitFor(() -> false, 1000);
        assertTrue(prefs().getBoolean("PREF_AUTO_DARK_MODE", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // With auto-dark on, the theme picker row at position 1 is GONE.
        openAppearance();
        RecyclerView list = appearanceList();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.getVisibility());
    }

    @Test
    public void captionScreenColourAndTextSizeShowInItsPreview() throws Exception {
        clickRow(appearanceList(), 2); // Caption Screen
        View screen = shown(ma, R.string.title_settings_appearance_caption_screen).getView();
        View preview = screen.findViewById(R.id.linearlayout_detail);
        TextView sample = screen.findViewById(R.id.textview_0001);

        // Picking colour 3 stores CAPTION_VIEW_BG_COLOR_3, and the preview's background becomes
        // the matching colour resource.
        StandInApp.click(screen.findViewById(R.id.imageview_031)); // colour 3, shown unselected
        assertEquals("CAPTION_VIEW_BG_COLOR_3", prefs().getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", ""));
        assertEquals(ContextCompat.getColor(ma, R.color.caption_view_background_color_03),
                ((ColorDrawable) preview.getBackground()).getColor());

        SwitchCompat systemSize = screen.findViewById(R.id.switchSystemTextSize);
        SeekBar slider = screen.findViewById(R.id.seekBar);
        assertTrue("system text size is the default", systemSize.isChecked());
        // Sizes are compared in pixels, as an sp size times scaledDensity, within half a pixel.
        // With the system size on, the sample is 18 sp.
        float density = ma.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(18 * density, sample.getTextSize(), 0.5f);

        // Turning the system size off shows the slider. Progress 8 stores 24 as
        // PREF_USER_FONT_SIZE and draws the sample at 24 sp.
        systemSize.setChecked(false);
        assertEquals(View.VISIBLE, slider.getVisibility());
        slider.setProgress(8);
        assertEquals(24, prefs().getInt("PREF_USER_FONT_SIZE", 0));
        assertEquals(24 * density, sample.getTextSize(), 0.5f);

        // Turning it back on hides the slider as INVISIBLE and returns the sample to 18 sp, but
        // leaves the stored user size at 24.
        systemSize.setChecked(true);
        assertTrue(prefs().getBoolean("PREF_USE_SYSTEM_FONT", false));
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertEquals(18 * density, sample.getTextSize(), 0.5f);
        assertEquals(24, prefs().getInt("PREF_USER_FONT_SIZE", 0));
    }
}
