/*
 * Robolectric tests that open each dialog of the home screen, press its buttons, and check the
 * stored settings, database statistics, started activities and visible text. setUp creates the
 * database and then builds the activity. Every test opens its dialog through open, which clicks a
 * view or menu item, calls idle, and fetches the dialog from the fragment tagged FRAGMENT plus the
 * id. idle follows each click so queued UI work runs before the asserts.
 */
package com.a.a.dialogs;

import static com.onegravity.sudoku.setting.SudokuSettingsActivityTest.find;
import static com.onegravity.sudoku.setting.SudokuSettingsActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.onegravity.sudoku.SudokuActivity;
import com.onegravity.sudoku.database.StatsCache;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku.setting.SudokuSettingsActivityTest;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.adsid.AdvertisingIdServiceStub;
import com.soltevik.game.SudokuGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    private SudokuActivity home;

    @Before
    public void setUp() throws Exception {
        // Runs before setup() drives the activity through its start-up callbacks.
        SudokuDatabase.createDB();
        home = Robolectric.buildActivity(SudokuActivity.class).setup().get();
    }

    private Dialog open(int id, boolean menu) {
        // With menu set, a menu item is selected through the shadow activity; otherwise the view
        // with that id is clicked.
        if (menu) shadowOf(home).clickMenuItem(id); else home.findViewById(id).performClick();
        idle();
        // If no fragment carries the tag, the cast yields null and getDialog throws
        // NullPointerException.
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT" + id)).getDialog();
    }

    @Test
    public void pickDialogStartsTheTappedPuzzleTypeAtTheChosenDifficulty() {
        Dialog pick = open(R.id.button_new_game, false);
        Spinner difficulty = pick.findViewById(R.id.pick_difficulty);
        assertEquals(8, difficulty.getCount());
        // The listener is called directly with position 2, which the next assert expects to be
        // stored as MODERATE.
        difficulty.getOnItemSelectedListener().onItemSelected(difficulty, null, 2, 2);
        assertEquals(SudokuGame.Difficulty.MODERATE, SettingsManager.getEnum(PreferenceKey.LAST_SELECTED_DIFFICULTY));

        // Tapping a puzzle type must close the dialog and start the play activity.
        pick.findViewById(R.id.sudoku_board5).performClick();
        idle();
        assertFalse(pick.isShowing());
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(SudokuPlayActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void statisticsResetAsksThenZeroesAndTheDialogStays() {
        // Seeds one statistics row straight into the database file so the dialog has something to
        // show.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("sudokulibrary").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE statistics SET completed_games=1, total_time=60000, fastest_time=60000, slowest_time=60000 WHERE difficulty=2");
        db.close();
        AlertDialog stats = (AlertDialog) open(R.id.button_statistics, false);
        WebView page = find(stats.getWindow().getDecorView(), WebView.class);
        // The test fires onPageFinished itself and then reads the last data loaded into the view.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Easy - "));

        // The negative button asks for confirmation, and the positive button of that latest dialog
        // confirms.
        stats.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, StatsCache.getOverall().getGamesPlayed());
        // The statistics dialog stays open after the reset, and a fresh onPageFinished shows that
        // the seeded text is gone.
        assertTrue(stats.isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        assertFalse(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Easy - "));
    }

    @Test
    public void aboutAndReleaseNotes() throws Exception {
        Dialog about = open(R.id.menu_item_about, true);
        assertEquals("Version 2.3.1", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        AlertDialog notes = (AlertDialog) open(R.id.menu_item_release_notes, true);
        assertTrue(((TextView) notes.findViewById(R.id.release_text)).getText().toString().contains("Settings in four tabs"));
        // The negative button of the release notes opens a second dialog with the full notes.
        notes.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog all = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) all.findViewById(R.id.release_text)).getText().toString().contains("Dark theme"));
        all.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming stores the installed version code under the change-log key; -1 is only the
        // default when the key is absent.
        assertEquals(home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionCode,
                PreferenceManager.getDefaultSharedPreferences(home).getInt("K-10_ChangeLog_last_version_code", -1));
    }

    @Test
    public void adsDialogNamesTheModeAndStoresTheChoice() {
        AlertDialog ads = (AlertDialog) open(R.id.menu_item_ads, true);
        assertTrue(((TextView) ads.findViewById(android.R.id.message)).getText().toString().contains("Full-screen ads"));
        // Pressing the negative button turns the full-screen ad setting off.
        ads.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(SettingsManager.getBoolean(PreferenceKey.USE_INTERSTITIALS));
    }

    @Test
    public void adTrackingSetterSendsItsArgument() throws Exception {
        // Starts at -1 so the test fails if the binder never receives the argument.
        int[] sent = {-1};
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws if the call's interface token differs, then reads the single int
                // argument.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                sent[0] = data.readInt();
                // Writes a well-formed reply: no exception, then an int result.
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            }
        };
        AdvertisingIdServiceStub.asInterface(remote).setAdTrackingEnabled(false);
        // false is sent as 0.
        assertEquals(0, sent[0]);
    }

    @Test
    public void helpPageSendsLinksOutAndBackGoesBackThenCloses() throws Exception {
        Dialog help = open(R.id.menu_item_help, true);
        WebView page = find(help.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/html/help_play.html", shadowOf(page).getLastLoadedUrl());
        // The client takes over a mailto link (returns true) and hands it to a VIEW intent instead
        // of loading it in the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:someone@example.com"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        // With history, back goes back one page and keeps the dialog open.
        shadowOf(page).setCanGoBack(true);
        back(help);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(help.isShowing());
        Thread.sleep(200);  // the key-down/key-up pair of one press is collapsed within 100 ms
        shadowOf(page).setCanGoBack(false);
        // Without history, back closes the dialog.
        back(help);
        assertFalse(help.isShowing());
    }

    private static void back(Dialog dialog) {
        // Sends both key events of one press, then calls idle so the dialog handles them.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
