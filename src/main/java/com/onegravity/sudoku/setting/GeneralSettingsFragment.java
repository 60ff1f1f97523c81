/*
 * Builds the general settings screen from the settings_general XML resource and hands the base
 * class three fixed key lists through the overridden getters. During setup, initPreferences
 * removes the on-screen menu button preference from the game play group when the device has no
 * permanent menu key. Preference changes go to the base class first. After that, the current
 * activity's theme and orientation are reapplied only when one of the three orientation or screen
 * mode keys changed.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;
import android.view.ViewConfiguration;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.dravorio.app.util.ActivityUtils;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku4ever.free.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Three fixed key lists feed the three category getters. The mapping is by code, not by field
 * name: orientation keys come from getListKeys and the general keys from getOtherKeys.
 */
public class GeneralSettingsFragment extends PreferenceSettingsFragment {

    /**
     * INPUT_METHOD sits in this list category, but changing it does not trigger the theme and
     * orientation reapply in onSharedPreferenceChanged.
     */
    private static final List<PreferenceKey> orientationSettings = Arrays.asList(
            PreferenceKey.ORIENTATION,
            PreferenceKey.SCREENMODE_PORTRAIT,
            PreferenceKey.SCREENMODE_LANDSCAPE,
            PreferenceKey.INPUT_METHOD);

    private static final List<PreferenceKey> highlightColorSetting =
            Collections.singletonList(PreferenceKey.HIGHLIGHT_CELL_ON_TOUCH_COLOR);

    /**
     * ONSCREEN_MENUBUTTON stays in this list even on devices where initPreferences removes its
     * preference from the screen.
     */
    private static final List<PreferenceKey> generalSettings = Arrays.asList(
            PreferenceKey.LEFTY_PLAYER,
            PreferenceKey.USE_7X2_KEYPAD,
            PreferenceKey.STAY_AWAKE,
            PreferenceKey.GAME_STATISTICS,
            PreferenceKey.GAME_TIME,
            PreferenceKey.PROTECT_CELLS,
            PreferenceKey.ONSCREEN_MENUBUTTON,
            PreferenceKey.DOUBLE_TAP,
            PreferenceKey.HIGHLIGHT_CELL_ON_TOUCH,
            PreferenceKey.TOGGLE_COLORING
    );

    @Override
    protected List<PreferenceKey> getColorKeys() {
        return highlightColorSetting;
    }

    @Override
    protected List<PreferenceKey> getListKeys() {
        return orientationSettings;
    }

    @Override
    protected List<PreferenceKey> getOtherKeys() {
        return generalSettings;
    }

    @Override
    protected int getXmlResId() {
        return R.xml.settings_general;
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_general_title;
    }

    @Override
    protected void initPreferences() {
        // remove the on screen menu button setting if the device has no permanent menu key
        boolean deviceHasMenuKey = ViewConfiguration.get(SudokuApplication.getAppContext()).hasPermanentMenuKey();
        if (!deviceHasMenuKey) {
            // The group key is a literal that has to match the group defined in settings_general.
            PreferenceGroup assistancePg = findPreference("prefs_game_play");
            Preference onscreenMenuButtonPref = findPreference(PreferenceKey.ONSCREEN_MENUBUTTON.getKey());
            // If either lookup returns null the screen is left unchanged, so a renamed group or
            // key silently keeps the button visible.
            if (assistancePg != null && onscreenMenuButtonPref != null) {
                assistancePg.removePreference(onscreenMenuButtonPref);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // if the user changed the orientation we apply the user setting
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only these three keys lead to the reapply, and key is dereferenced here, so a change
        // notification has to carry a key.
        if (key.equals(PreferenceKey.ORIENTATION.getKey())
                || key.equals(PreferenceKey.SCREENMODE_PORTRAIT.getKey())
                || key.equals(PreferenceKey.SCREENMODE_LANDSCAPE.getKey())) {
            ActivityUtils.applyThemeAndOrientation(getActivity(), true);
        }
    }
}
