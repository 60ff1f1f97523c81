/*
 * Builds the look and feel screen from the settings_lnf XML resource, with font and theme keys as
 * list keys, colour keys and a few miscellaneous toggles. The theme choice is tied to the colours
 * in two ways. The static applyThemeColors writes each colour key's light or dark default straight
 * into SettingsManager. The theme listener set up in initPreferences instead updates the visible
 * colour pickers with the same defaults when the user picks a theme. The themePreference field
 * holds the theme list that initPreferences configures.
 */
package com.onegravity.sudoku.setting;

import static com.onegravity.sudoku.setting.PreferenceKey.*;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.dravorio.app.util.ActivityUtils;
import com.onegravity.colorpreference.ColorPickerPreference;
import com.onegravity.sudoku4ever.free.R;

import java.util.Arrays;
import java.util.List;

public class LookAndFeelSettingsFragment extends PreferenceSettingsFragment {

    private static final List<PreferenceKey> fontSettings =
            Arrays.asList (
                    LNF_THEME,
                    LNF_DIGIT_FONT_TYPE,
                    LNF_DIGIT_FONT_SIZE,
                    LNF_DIGIT_FONT_STYLE,
                    LNF_DIGIT_FONT_STYLE_GIVENS,
                    LNF_PENCIL_MARKS_FONT_TYPE,
                    LNF_PENCIL_MARKS_FONT_STYLE,
                    LNF_PENCIL_MARKS_FONT_SIZE,
                    LNF_OUTER_GRID_LINES,
                    LNF_INNER_GRID_LINES
            );

    private static final List<PreferenceKey> colorSettings =
            Arrays.asList (
                    LNF_GRADIENT_START_COLOR,
                    LNF_GRADIENT_END_COLOR,
                    LNF_DIGIT_FONT_COLOR_GIVEN,
                    LNF_DIGIT_FONT_COLOR_SOLVED,
                    LNF_DIGIT_FONT_COLOR_WRONG,
                    LNF_PENCIL_MARKS_FONT_COLOR,
                    LNF_GRID_COLOR,
                    LNF_SECONDARY_GRID_COLOR,
                    LNF_INNER_GRID_COLOR,
                    LNF_OUTER_GRID_COLOR,
                    LNF_EXTRA_REGIONS_COLOR_1,
                    LNF_EXTRA_REGIONS_COLOR_2,
                    LNF_EXTRA_REGIONS_COLOR_3,
                    LNF_EXTRA_REGIONS_COLOR_4,
                    LNF_CELL_GIVEN_COLOR,
                    LNF_CELL_SELECTED_COLOR,
                    LNF_CELL_HIGHLIGHTED_COLOR,
                    LNF_CELL_ALTERNATE_HIGHLIGHTED_COLOR,
                    LNF_HINT_HIGHLIGHT_COLOR_1,
                    LNF_HINT_HIGHLIGHT_COLOR_2,
                    LNF_HINT_HIGHLIGHT_COLOR_3,
                    LNF_HINT_REGION_COLOR_1,
                    LNF_HINT_REGION_COLOR_2,
                    LNF_HINT_REGION_COLOR_3,
                    LNF_HINT_REMOVED_COLOR,
                    LNF_HINT_LINK_COLOR,
                    LNF_COLORING_COLOR_1,
                    LNF_COLORING_COLOR_2,
                    LNF_COLORING_COLOR_3,
                    LNF_COLORING_COLOR_4,
                    LNF_COLORING_COLOR_5
            );

    /**
     * Static, so it can reset stored colours without a fragment instance. For a dark theme each of
     * the 31 colour keys gets its getSecondIntValue, otherwise its getIntValue.
     */
    public static void applyThemeColors() {
        boolean isDarkTheme = ActivityUtils.isDarkTheme();
        for (PreferenceKey key : colorSettings) {
            int value = isDarkTheme ? key.getSecondIntValue() : key.getIntValue();
            SettingsManager.putInt(key, value, false);
        }
        // All 31 puts are followed by a single commit after the loop rather than one per key.
        SettingsManager.commit();
    }

    /**
     * Declared after applyThemeColors, but it is only read by the instance getter, so static
     * initialization order does not matter.
     */
    private static final List<PreferenceKey> miscSettings =
            Arrays.asList (
                    LNF_HIGHLIGHT_COLORCHANGE,
                    LNF_SHOW_GRID_MARGIN,
                    LNF_SECONDARY_GRID
            );

    @Override
    protected List<PreferenceKey> getColorKeys() {
        return colorSettings;
    }

    @Override
    protected List<PreferenceKey> getListKeys() {
        return fontSettings;
    }

    @Override
    protected List<PreferenceKey> getOtherKeys() {
        return miscSettings;
    }

    @Override
    protected void initPreferences() {
        PreferenceKey key = LNF_THEME;
        // The stored theme string is pushed into the list preference so that the list opens on the
        // saved value.
        String oldValue = SettingsManager.getString(key);
        // Used without a null check, so settings_lnf has to contain a preference with the
        // LNF_THEME key or the next line throws.
        themePreference = findPreference(key.getKey());
        themePreference.setValue(oldValue);
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the exact string "dark" selects the dark defaults; any other value,
                // including an unknown theme name, falls back to the light ones.
                boolean isDarkTheme = "dark".equals(newValue.toString());
                for (PreferenceKey col : colorSettings) {
                    int value = isDarkTheme ? col.getSecondIntValue() : col.getIntValue();
                    Preference p = findPreference(col.getKey());
                    // The instanceof test also rejects null, so colour keys without a picker on
                    // this screen are skipped rather than failing.
                    if (p instanceof ColorPickerPreference) {
                        ColorPickerPreference cp = (ColorPickerPreference) p;
                        // This only changes the pickers shown on screen; unlike applyThemeColors,
                        // nothing here writes to SettingsManager directly.
                        cp.setColor(value);
                    }
                }
                // Returning true lets androidx store the new theme value; returning false would
                // reject the change.
                return true;
            }
        });
    }

    /**
     * Assigned in initPreferences and only referenced there.
     */
    private ListPreference themePreference;

    @Override
    protected int getXmlResId() {
        return R.xml.settings_lnf;
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_lookAndFeel_title;
    }
}
