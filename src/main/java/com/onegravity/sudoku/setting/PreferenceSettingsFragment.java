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
public abstract class PreferenceSettingsFragment extends androidx.preference.f
        implements Preference.d, SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * A fresh random id is drawn for every instance and passed to the restore dialog. The event
     * handler acts only on a matching id, so other settings fragments on the EventBus ignore the
     * event.
     */
    private long fragmentId = Math.round(Math.random() * Long.MAX_VALUE);

    protected abstract List<PreferenceKey> getEmptyKeys();
    protected abstract List<PreferenceKey> getPencilKeys();
    protected abstract List<PreferenceKey> getAssistanceKeys();

    protected abstract int getXmlResId();
    protected abstract int getTitleResId();

    protected abstract void initPreferences();

    @Override
    public void N(Bundle savedInstanceState) {
        super.N(savedInstanceState);

        // enable the options menu so that the restore menu item is handled
        Q0(true);
    }

    @Override
    public void Y() {
        super.Y();

        for (PreferenceKey key : getEmptyKeys()) {
            Preference preference = e(key.getKey());
            if (preference instanceof ColorPickerPreference)
                Objects.requireNonNull((ColorPickerPreference) preference);
        }
    }

    @Override
    public void d1(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before initPreferences, which looks preferences up by key.
        b1(getXmlResId());
        initPreferences();

        // update the list preference summaries
        for (PreferenceKey key : getPencilKeys()) {
            updateSummary(key);
        }
    }

    @Override
    public boolean d(Preference preference) {
        return false;
    }

    @Override
    public boolean g0(MenuItem item) {
        final int itemId = item.getItemId();
        // Only the restore item opens a dialog, but every item is reported as handled.
        if (item.getItemId() == R.id.menu_item_restore) {
            long parentFragmentId = fragmentId;
            String prefName = D(getTitleResId());

            RestoreSettingsDialogFragment newFragment = new RestoreSettingsDialogFragment();
            Bundle args = new Bundle();
            args.putLong("parentFragmentId", parentFragmentId);
            args.putString("prefName", prefName);
            newFragment.P0(args);

            newFragment.i1(false);
            String tag = "FRAGMENT" + itemId;
            androidx.fragment.app.m fragmentManager = s();
            // Looking up the tag first keeps a second tap from stacking another dialog over one
            // already showing.
            androidx.fragment.app.b dialog = (androidx.fragment.app.b) fragmentManager.T(tag);
            if (dialog == null) newFragment.j1(fragmentManager.h(), tag);
        }

        return true;
    }

    @Override
    public void i0() {
        super.i0();

        // stop listening to changed preferences
        c1().B().unregisterOnSharedPreferenceChangeListener(this);

        // EventBus - unregister from events
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void n0() {
        super.n0();

        // listen to changed preferences
        c1().B().registerOnSharedPreferenceChangeListener(this);

        // EventBus - register to events
        EventBus.getDefault().register(this);
    }

    @Override
    public void o0(Bundle outState) {
        // Keeps the saved bundle from ever being empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.o0(outState);
    }

    // appends the selected entry to the preference's title
    private void updateSummary(PreferenceKey key) {
        // Returns null if the key is absent from the XML, which is skipped. A non-list preference
        // throws ClassCastException.
        ListPreference pref = (ListPreference) e(key.getKey());
        if (pref == null) return;
        String prefString = pref.E().toString();
        CharSequence prefValue = pref.H0();
        // Cutting at the last ':' drops the previously appended entry. Example: "Mode: Fast" with
        // value "Slow" gives "Mode: Slow", and a null value gives "Mode". A title whose own text
        // contains ':' loses that part too.
        int i = prefString.lastIndexOf(":");
        prefString = i != -1 ? prefString.substring(0, i) : prefString;
        prefValue = prefValue == null ? "" : ": " + prefValue;
        pref.u0(prefString + prefValue);
    }

    // Event handler

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestoreSettingsEvent event) {
        // The id comes from the dialog this instance opened.
        if (event.getParentFragmentId() == fragmentId) {
            // restore the pencil mark preferences
            for (PreferenceKey key : getPencilKeys()) {
                SettingsManager.resetSetting(key, true);
            }
            // restore the empty preferences
            for (PreferenceKey key : getEmptyKeys()) {
                SettingsManager.resetSetting(key, true);
            }
            // restore the assistance preferences
            for (PreferenceKey key : getAssistanceKeys()) {
                SettingsManager.resetSetting(key, true);
            }
            // re-create the activity (if present)
            Activity activity = j();
            if (activity != null) {
                activity.finish();
                activity.startActivity(activity.getIntent());
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only pencil keys get their summaries refreshed. Changes to other keys are ignored here.
        for (PreferenceKey PreferenceKey : getPencilKeys()) {
            if (key.equals(PreferenceKey.getKey())) {
                updateSummary(PreferenceKey);
            }
        }
    }
}
