package com.onegravity.sudoku.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.onegravity.colorpreference.ColorPickerPreference;
import com.onegravity.sudoku4ever.free.R;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply three key lists, an XML resource and a title. This class handles list
 * summaries, the restore menu item and the restore event.
 */
public abstract class PreferenceSettingsFragment extends androidx.preference.PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * A fresh random id is drawn for every new fragment, kept across re-creation, and passed to the
     * restore dialog. The event handler acts only on a matching id, so other settings fragments on
     * the EventBus ignore the event.
     */
    private long fragmentId = Math.round(Math.random() * Long.MAX_VALUE);

    protected abstract List<PreferenceKey> getColorKeys();
    protected abstract List<PreferenceKey> getListKeys();
    protected abstract List<PreferenceKey> getOtherKeys();

    protected abstract int getXmlResId();
    protected abstract int getTitleResId();

    protected abstract void initPreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) fragmentId = savedInstanceState.getLong("fragmentId", fragmentId);

        // enable the options menu so that the restore menu item is handled
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (PreferenceKey key : getColorKeys()) {
            Preference preference = findPreference(key.getKey());
            if (preference instanceof ColorPickerPreference)
                Objects.requireNonNull(preference);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before initPreferences, which looks preferences up by key.
        addPreferencesFromResource(getXmlResId());
        initPreferences();

        // update the list preference summaries
        for (PreferenceKey key : getListKeys()) {
            updateSummary(key);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Only the restore item opens a dialog, but every item is reported as handled.
        if (item.getItemId() == R.id.menu_item_restore) {
            String prefName = getString(getTitleResId());

            RestoreSettingsDialogFragment newFragment = new RestoreSettingsDialogFragment();
            Bundle args = new Bundle();
            args.putLong("parentFragmentId", fragmentId);
            args.putString("prefName", prefName);
            newFragment.setArguments(args);

            newFragment.setCancelable(false);
            String tag = "FRAGMENT" + itemId;
            androidx.fragment.app.FragmentManager fragmentManager = getParentFragmentManager();
            // Looking up the tag first keeps a second tap from stacking another dialog over one
            // already showing.
            androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dialog == null) newFragment.show(fragmentManager.beginTransaction(), tag);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop listening to changed preferences
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // EventBus - unregister from events
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // listen to changed preferences
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // EventBus - register to events
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the saved bundle from ever being empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        outState.putLong("fragmentId", fragmentId);
        super.onSaveInstanceState(outState);
    }

    // appends the selected entry to the preference's title
    private void updateSummary(PreferenceKey key) {
        // Returns null if the key is absent from the XML, which is skipped. A non-list preference
        // throws ClassCastException.
        ListPreference pref = findPreference(key.getKey());
        if (pref == null) return;
        String prefString = pref.getTitle().toString();
        CharSequence prefValue = pref.getEntry();
        // Cutting at the last ':' drops the previously appended entry. Example: "Mode: Fast" with
        // value "Slow" gives "Mode: Slow", and a null value gives "Mode". A title whose own text
        // contains ':' loses that part too.
        int i = prefString.lastIndexOf(":");
        prefString = i != -1 ? prefString.substring(0, i) : prefString;
        prefValue = prefValue == null ? "" : ": " + prefValue;
        pref.setTitle(prefString + prefValue);
    }

    // Event handler

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestoreSettingsEvent event) {
        // The id comes from the dialog this instance opened.
        if (event.getTimestamp() == fragmentId) {
            // restore the list preferences
            for (PreferenceKey key : getListKeys()) {
                SettingsManager.resetSetting(key, true);
            }
            // restore the color preferences
            for (PreferenceKey key : getColorKeys()) {
                SettingsManager.resetSetting(key, true);
            }
            // restore the other preferences
            for (PreferenceKey key : getOtherKeys()) {
                SettingsManager.resetSetting(key, true);
            }
            // re-create the activity (if present)
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                activity.startActivity(activity.getIntent());
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only list keys get their summaries refreshed. Changes to other keys are ignored here.
        for (PreferenceKey preferenceKey : getListKeys()) {
            if (key.equals(preferenceKey.getKey())) {
                updateSummary(preferenceKey);
            }
        }
    }
}
