/*
 * Builds the assistance settings screen. It gives the base fragment its XML and title resources
 * plus three key lists, which the base class uses to refresh list titles and to reset settings on
 * restore. It also ties the initial pencil marks checkbox to the auto pencil list, disabling the
 * checkbox whenever AUTO_SET is chosen, both when the screen is built and after each later change.
 */
package com.onegravity.sudoku.setting;

import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.onegravity.sudoku4ever.free.R;
import com.app.core.game.AutoPencilMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AssistanceSettingsFragment extends PreferenceSettingsFragment {

    /**
     * List keys: the base class appends the selected entry to their titles on creation and after
     * each change, and resets them on restore.
     */
    private static List<PreferenceKey> pencilPreferenceKeys = Arrays.asList(
            PreferenceKey.AUTO_PENCIL_MODE,
            PreferenceKey.CHECK_FUNCTION_MODE,
            PreferenceKey.HIGHLIGHT_ERRORS,
            PreferenceKey.HIGHLIGHT_SELECTED_DIGIT
    );

    /**
     * An empty list turns the base class's color-key loops into no-ops for this screen.
     */
    private static List<PreferenceKey> emptyPreferenceKeys = Collections.emptyList();

    /**
     * Keys with no summary handling; the base class only resets them when the user restores this
     * screen.
     */
    private static List<PreferenceKey> assistancePreferenceKeys = Arrays.asList(
            PreferenceKey.ASSISTANCE,
            PreferenceKey.INITIAL_PENCIL_MARKS,
            PreferenceKey.HIGHLIGHT_COMPLETED,
            PreferenceKey.HIGHLIGHT_FULLCELL_4_PENCILMARKS,
            PreferenceKey.HINT_BUTTON
    );

    /**
     * Assigned in initPreferences, which runs from onCreatePreferences before onResume registers
     * the change listener, so onSharedPreferenceChanged can rely on both fields.
     */
    private ListPreference autoPencilModePref;
    private CheckBoxPreference initialPencilMarksPref;

    @Override
    protected List<PreferenceKey> getColorKeys() {
        return emptyPreferenceKeys;
    }

    @Override
    protected List<PreferenceKey> getListKeys() {
        return pencilPreferenceKeys;
    }

    @Override
    protected List<PreferenceKey> getOtherKeys() {
        return assistancePreferenceKeys;
    }

    @Override
    protected void initPreferences() {
        // Both keys must exist in settings_assistance, because the returned preferences are
        // dereferenced without a null check.
        autoPencilModePref = getPreferenceScreen().findPreference(PreferenceKey.AUTO_PENCIL_MODE.getKey());
        initialPencilMarksPref = getPreferenceScreen().findPreference(PreferenceKey.INITIAL_PENCIL_MARKS.getKey());

        // The stored value is compared with an enum name, so the list's entry values must be
        // AutoPencilMode names; for example "AUTO_ERASE" leaves the checkbox enabled.
        String key = autoPencilModePref.getValue();
        // setEnabled gets false exactly when the auto pencil mode is AUTO_SET, and true for every other
        // mode.
        initialPencilMarksPref.setEnabled(!key.equals(AutoPencilMode.AUTO_SET.name()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The super call runs first so the list summaries refresh before the dependent checkbox
        // is updated.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // Only the auto pencil key matters here, and the new value is read from the list
        // preference rather than from sharedPreferences.
        if (key.equals(PreferenceKey.AUTO_PENCIL_MODE.getKey())) {
            String value = autoPencilModePref.getValue();
            initialPencilMarksPref.setEnabled(!value.equals(AutoPencilMode.AUTO_SET.name()));
        }
    }

    @Override
    protected int getXmlResId() {
        return R.xml.settings_assistance;
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_assistance_title;
    }
}
