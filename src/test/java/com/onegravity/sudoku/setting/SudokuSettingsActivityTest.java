/*
 * Robolectric tests cover the settings screen: preferences kept in the default SharedPreferences
 * and read through SettingsManager, four PreferenceSettingsFragment tabs in a pager, the help
 * dialog, the restore-defaults confirmation and rules that tie one preference to another. open
 * builds a fresh activity and drains the main looper. tabs must run after it, since it collects
 * the tab fragments from that activity's fragment manager. choose stands in for the list dialog,
 * and idle follows every click so posted work has run before the asserts. The permanent menu key
 * that tabRules switches off is switched back on after each test.
 */
package com.onegravity.sudoku.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.viewpager.widget.ViewPager;

import com.a.a.dialogs.WebViewDialogFragment;
import com.app.core.game.AutoPencilMode;
import com.google.android.material.tabs.TabLayout;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.database.SudokuLibrary;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.game.input.InputMode;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.game.SudokuGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SudokuSettingsActivityTest {

    /**
     * Runs every task due on the main looper; menu clicks, tab changes and dialog buttons only
     * take effect after this.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the type, checking the view itself before
     * its children, or null if there is none. The unchecked cast follows an isInstance check.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The activity from the latest open call; calling open again replaces it.
     */
    private SudokuSettingsActivity activity;

    private SudokuSettingsActivity open() {
        // setup takes the activity through create, start and resume before the looper is drained.
        activity = Robolectric.buildActivity(SudokuSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The four tab fragments in tab order. */
    private List<PreferenceSettingsFragment> tabs() {
        // The outer loop over classes fixes the order general, assistance, look and feel, hint,
        // whatever order the fragment manager keeps. The size check fails if a tab fragment is
        // missing or if one class matches twice.
        List<PreferenceSettingsFragment> tabs = new ArrayList<>();
        for (Class<?> c : new Class<?>[]{GeneralSettingsFragment.class, AssistanceSettingsFragment.class,
                LookAndFeelSettingsFragment.class, HintSettingsFragment.class}) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (c.isInstance(f)) tabs.add((PreferenceSettingsFragment) f);
            }
        }
        assertEquals(4, tabs.size());
        return tabs;
    }

    /** What the list dialog does with the user's choice. */
    private static void choose(ListPreference pref, String value) {
        // Like the dialog, this stores the value only when the change listener accepts it; a false
        // from callChangeListener leaves the preference unchanged. The looper runs afterwards so
        // the listener's posted effects can be seen.
        if (pref.callChangeListener(value)) pref.setValue(value);
        idle();
    }

    @Test
    public void settingsStartWithCodeDefaultsInTheDefaultPreferences() {
        // The migration flag must already be set before any settings screen is opened in this
        // test.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getBoolean("SETTINGS_MIGRATED_V0150", false));
        assertEquals(AutoPencilMode.AUTO_ERASE, SettingsManager.getEnum(PreferenceKey.AUTO_PENCIL_MODE));
        // The expected int default for the grid colour key, as read before anything is written.
        assertEquals(-1, SettingsManager.getInt(PreferenceKey.LNF_GRID_COLOR));

        // An enum is stored as its name string under the key auto_pencil, and getEnum turns that
        // string back into the constant.
        SettingsManager.putEnum(PreferenceKey.AUTO_PENCIL_MODE, AutoPencilMode.AUTO_SET, true);
        assertEquals("AUTO_SET", prefs.getString("auto_pencil", null));
        assertEquals(AutoPencilMode.AUTO_SET, SettingsManager.getEnum(PreferenceKey.AUTO_PENCIL_MODE));
    }

    @Test
    public void fourTabsOpenOnTheLastTabAndHelpShowsTheSettingsPage() {
        TabLayout tabLayout = open().findViewById(R.id.tabContent);
        assertEquals(4, tabLayout.getTabCount());
        // Index 2 is the look and feel tab.
        assertEquals("Look and feel", tabLayout.getTabAt(2).getText().toString());
        tabLayout.getTabAt(2).select();
        // Selecting a tab stores its index as a string, here "2".
        assertEquals("2", SettingsManager.getString(PreferenceKey.SETTINGS_CURRENT_TAB));

        // A second, fresh activity reads the stored tab and opens its pager on it.
        open();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.tabPager)).getCurrentItem());
        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        idle();
        // The help dialog fragment is tagged "FRAGMENT" followed by the help menu item's id.
        WebViewDialogFragment help = (WebViewDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT" + R.id.menu_item_help);
        // The WebView sits inside the dialog window; its shadow keeps the last URL loaded, which
        // must be the settings help page from the assets.
        WebView webView = find(help.getDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/html/help_settings.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void screensHoldTheCodeDefaultsAndAChoiceIsWhatSettingsManagerReads() {
        open();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Counts the keys that appear on some tab and are checked; 114 is expected, so a key
        // dropped from or added to the screens changes the count.
        int onScreens = 0;
        for (PreferenceKey key : PreferenceKey.values()) {
            Preference pref = null;
            for (PreferenceSettingsFragment tab : tabs()) {
                // Only the first tab holding the key is used.
                if (pref == null) pref = tab.findPreference(key.getKey());
            }
            if (pref == null || key == PreferenceKey.USE_7X2_KEYPAD) continue;  // 7x2: migration's screen default
            onScreens++;
            // The stored value's type picks which default to compare: a Boolean against
            // getBooleanValue, an Integer against getIntValue, and anything else, a missing value
            // included, against getStringValue. For example, a stored true for a checkbox key must
            // equal that key's boolean default.
            Object stored = prefs.getAll().get(key.getKey());
            Object expected = stored instanceof Boolean ? (Object) key.getBooleanValue()
                    : stored instanceof Integer ? (Object) key.getIntValue() : key.getStringValue();
            assertEquals(key.getKey(), expected, stored);
        }
        assertEquals(114, onScreens);

        // The list's title shows the chosen entry after a colon, so it changes with the choice.
        ListPreference input = tabs().get(0).findPreference("input_method");
        assertEquals("Input method: Digit first", input.getTitle().toString());
        choose(input, "CELL_FIRST");
        assertEquals(InputMode.CELL_FIRST, SettingsManager.getEnum(PreferenceKey.INPUT_METHOD));
        assertEquals("Input method: Cell first", input.getTitle().toString());
    }

    @Test
    public void restoreResetsTheTabOnlyAfterYes() {
        // LEFTY_PLAYER is set to true before the screen opens, so its value afterwards shows
        // whether restore ran.
        SettingsManager.putBoolean(PreferenceKey.LEFTY_PLAYER, true, true);
        SettingsManager.putBoolean(PreferenceKey.useXWing, false, true);
        open();

        // Restore asks through an AlertDialog, taken as the latest dialog shown rather than by
        // fragment tag.
        shadowOf(activity).clickMenuItem(R.id.menu_item_restore);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // No keeps the changed value.
        assertTrue(SettingsManager.getBoolean(PreferenceKey.LEFTY_PLAYER));

        shadowOf(activity).clickMenuItem(R.id.menu_item_restore);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SettingsManager.getBoolean(PreferenceKey.LEFTY_PLAYER));
        assertFalse(SettingsManager.getBoolean(PreferenceKey.useXWing));
        // Yes also finishes the screen and starts a new settings activity, so the tabs are rebuilt
        // from the restored values.
        assertTrue(activity.isFinishing());
        assertEquals(SudokuSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreConfirmedAfterRotationResetsTheTab() {
        SettingsManager.putBoolean(PreferenceKey.LEFTY_PLAYER, true, true);
        // The controller is kept so the same screen can be recreated while the dialog is open.
        ActivityController<SudokuSettingsActivity> screen = Robolectric.buildActivity(SudokuSettingsActivity.class).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_item_restore);
        idle();
        // recreate destroys and rebuilds the activity as a configuration change does; the dialog
        // found afterwards must still restore the settings when Yes is pressed.
        screen.recreate();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SettingsManager.getBoolean(PreferenceKey.LEFTY_PLAYER));
    }

    @After
    public void restoreMenuKey() {
        // tabRules turns the permanent menu key off; it is turned back on after every test so
        // later tests see a device with one.
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
    }

    @Test
    public void tabRules() throws Exception {
        // without a menu key the on-screen menu button always shows: its switch is removed
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        open();
        List<PreferenceSettingsFragment> tabs = tabs();
        assertNull(tabs.get(0).findPreference("use_onscreen_menubutton"));
        // Choosing landscape takes effect on the settings activity at once.
        choose(tabs.get(0).findPreference("orientation"), "LANDSCAPE");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        ((TabLayout) activity.findViewById(R.id.tabContent)).getTabAt(1).select();
        // After the assistance tab is selected, the looper runs so its page is in place before its
        // preferences are used.
        idle();
        choose(tabs.get(1).findPreference("auto_pencil"), "AUTO_SET");
        // With AUTO_SET chosen, the switch for computing pencil marks at game start is disabled.
        assertFalse(tabs.get(1).findPreference("compute_pencil_marks_at_game_start").isEnabled());

        choose(tabs.get(2).findPreference("lnf_theme"), "dark");
        // The dark theme writes the grid colour key's second int value.
        assertEquals(PreferenceKey.LNF_GRID_COLOR.getSecondIntValue(), SettingsManager.getInt(PreferenceKey.LNF_GRID_COLOR));
        // the play screen's theme menu writes the day colours
        SudokuDatabase.createDB();
        // The play screen needs a game, so a new puzzle is inserted and its id passed in the
        // intent.
        Intent play = new Intent(activity, SudokuPlayActivity.class).putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID,
                SudokuLibrary.insertNextPuzzle(SudokuGame.GameType.NORMAL, SudokuGame.Difficulty.EASY));
        // The light theme menu item on the play screen writes the key's first int value back into
        // the settings this screen shares.
        shadowOf(Robolectric.buildActivity(SudokuPlayActivity.class, play).setup().get()).clickMenuItem(R.id.menu_item_theme_light);
        assertEquals(PreferenceKey.LNF_GRID_COLOR.getIntValue(), SettingsManager.getInt(PreferenceKey.LNF_GRID_COLOR));
    }
}
