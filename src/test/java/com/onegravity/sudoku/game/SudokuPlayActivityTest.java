/*
 * Drives SudokuPlayActivity under Robolectric, each time on a game stored first through SudokuDao,
 * and checks layouts, input modes, the timer, menus and the end-of-game flow. The static helpers
 * are shared with PlayHintTest. store files a grid as EASY in folder 1, launch starts the activity
 * on that id and brings it to a focused, idle state, and tap, click, menu and confirm feed in
 * input and then idle the main looper, so every assert sees the result. Timer tests advance the
 * looper's clock with idleFor instead of waiting in real time. Several tests change settings
 * first, since the screen reads them when it opens.
 */
package com.onegravity.sudoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.core.game.GameController;
import com.app.core.game.GameMode;
import com.dravorio.app.util.ActivityUtils;
import com.onegravity.sudoku.database.GameStats;
import com.onegravity.sudoku.database.StatsCache;
import com.onegravity.sudoku.database.SudokuDao;
import com.onegravity.sudoku.game.input.InputMode;
import com.onegravity.sudoku.game.input.KeypadDigitButton;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.game.SudokuGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The play screen's jobs, each through SudokuPlayActivity opened on a stored game.
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuPlayActivityTest {

    /**
     * 81 digits, row by row, with 0 for an empty cell; PUZZLE[9*row+col] is the cell at (col,row).
     */
    static final String PUZZLE = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
    /**
     * The completed grid for PUZZLE. For example, index 2 is 4, which is why the tests enter 4
     * into the empty cell (2,0).
     */
    static final String SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";

    /**
     * Every game stored here is EASY and goes into folder 1, which is what the title and
     * difficulty asserts rely on.
     */
    static long store(String grid, SudokuGame.State state) {
        SudokuGame game = new SudokuGame.Builder().setState(state)
                .setDifficulty(SudokuGame.Difficulty.EASY).setGridString(grid).build();
        return SudokuDao.insertSudoku(1, game);
    }

    /**
     * setup takes the activity through create, start and resume. Window focus is then reported by
     * hand and the looper idled, so the work the screen posts on opening has already run when the
     * test starts asserting.
     */
    static ActivityController<SudokuPlayActivity> launch(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SudokuPlayActivity.class);
        intent.putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, id);
        ActivityController<SudokuPlayActivity> controller = Robolectric.buildActivity(SudokuPlayActivity.class, intent).setup();
        controller.get().onWindowFocusChanged(true);
        idle();
        return controller;
    }

    /**
     * Stores the grid as a fresh unplayed game and opens the screen on it.
     */
    static SudokuPlayActivity open(String grid) {
        return launch(store(grid, SudokuGame.State.NOT_PLAYED)).get();
    }

    /**
     * Runs everything posted to the main looper so far without moving the clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(SudokuPlayActivity activity, int id) {
        // performClick returns true only when a click listener is attached, so an unwired button
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** Taps the middle of a cell of the board view. */
    static void tap(SudokuPlayActivity activity, int col, int row) {
        View board = activity.findViewById(R.id.sudoku_board);
        // The centre of cell (col,row): with a 900-pixel-wide board, col 2 gives 900*2.5/9 = 250.
        float x = board.getWidth() * (col + 0.5f) / 9, y = board.getHeight() * (row + 0.5f) / 9;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make a plain tap; a longer gap or any
        // movement could be read as another gesture.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static int value(SudokuPlayActivity activity, int col, int row) {
        return activity.model.getCell(col, row).getValue();
    }

    static String text(SudokuPlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void menu(SudokuPlayActivity activity, int itemId) {
        // The activity's handler is called directly with a RoboMenuItem that carries only the id,
        // so no options menu has to be inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    static void confirm(SudokuPlayActivity activity, int id) {
        // Confirmation dialogs are looked up by the tag "FRAGMENT" followed by the menu item id;
        // assertNotNull fails if no dialog was shown.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT" + id);
        assertNotNull(f);
        ((androidx.appcompat.app.AlertDialog) f.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Enters the one missing 3 (cell 1,0) and returns the congratulations dialog. */
    static AlertDialog solveLast(SudokuPlayActivity activity) {
        tap(activity, 1, 0);
        click(activity, R.id.button_3);
        // The congratulations dialog uses the tag FRAGMENT5050, and it only exists if the entry
        // completed the puzzle.
        DialogFragment congrats = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT5050");
        assertNotNull(congrats);
        return (AlertDialog) congrats.getDialog();
    }

    /** Waits for the background solver that the activity starts on open. */
    static void awaitSolution(SudokuPlayActivity activity) throws InterruptedException {
        // Up to 100 polls with 20 ms sleeps for the model to receive its solution data.
        for (int i = 0; i < 100 && !activity.model.hasSolutionData(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.model.hasSolutionData());
    }

    @Before
    public void classicScreen() {
        SettingsManager.putEnum(PreferenceKey.SCREENMODE_PORTRAIT, ActivityUtils.ScreenMode.CLASSIC, true);
    }

    @Test
    public void opensStoredGameWithBoardKeypadAndTitle() {
        long id = store(PUZZLE, SudokuGame.State.NOT_PLAYED);
        SudokuPlayActivity activity = launch(id).get();
        // The title shows the stored id with a leading #, and the timer starts at zero.
        assertEquals("#" + id, text(activity, R.id.puzzleNrText));
        assertEquals(SudokuGame.Difficulty.EASY.getName(), text(activity, R.id.difficultyText));
        assertEquals("00:00", text(activity, R.id.timerTitleText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sudoku_keypad).getVisibility());
        // PUZZLE starts with a 5 at (0,0).
        assertEquals(5, value(activity, 0, 0));

        // a solved game opens read-only, a missing id closes the screen
        SudokuPlayActivity solved = launch(store(SOLUTION, SudokuGame.State.SOLVED)).get();
        // A disabled digit button is how the read-only state shows.
        assertFalse(solved.findViewById(R.id.button_1).isEnabled());
        // The Intent carries no sudoku id here, so the screen finishes during create.
        assertTrue(Robolectric.buildActivity(SudokuPlayActivity.class).create().get().isFinishing());
    }

    @Test
    public void compactScreenAnd7x2Keypad() {
        SettingsManager.putEnum(PreferenceKey.SCREENMODE_PORTRAIT, ActivityUtils.ScreenMode.COMPACT, true);
        SettingsManager.putBoolean(PreferenceKey.USE_7X2_KEYPAD, true, true);
        SudokuPlayActivity activity = open(PUZZLE);
        assertEquals(View.GONE, activity.findViewById(R.id.customTitlebarLayout).getVisibility());
        // With 7x2 on, the control area is the SudokuPlayLayout_ControlArea_7x2 class.
        assertTrue(activity.findViewById(R.id.sudoku_control_area) instanceof SudokuPlayLayout_ControlArea_7x2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerText).getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land")
    public void landscapeLeftyUsesExtendedControlArea() {
        SettingsManager.putBoolean(PreferenceKey.LEFTY_PLAYER, true, true);
        SudokuPlayActivity activity = open(PUZZLE);
        assertTrue(activity.findViewById(R.id.sudoku_root_layout) instanceof SudokuPlayLayout_Land);
        assertTrue(activity.findViewById(R.id.sudoku_control_area) instanceof SudokuPlayLayout_ControlArea_Extended);
        // beginner mode shows digit and pencil rows at once
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pencilbutton_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_1).getVisibility());
    }

    @Test
    @Config(qualifiers = "w700dp-h250dp-land-xxhdpi")
    public void compactLandscapeOnADenseScreenMeasuresInDp() {
        SettingsManager.putEnum(PreferenceKey.SCREENMODE_LANDSCAPE, ActivityUtils.ScreenMode.COMPACT, true);
        // 250 dp are less than the 295 dp that the compact game panel needs
        assertFalse(open(PUZZLE).findViewById(R.id.sudoku_control_area) instanceof SudokuPlayLayout_ControlArea_Extended);
        // 350 dp less a 50 dp ad banner are enough
        SettingsManager.putBoolean(PreferenceKey.USE_INTERSTITIALS, false, true);
        // The qualifiers change before the second open, so the next activity is built for the
        // taller screen.
        RuntimeEnvironment.setQualifiers("w700dp-h350dp-land-xxhdpi");
        assertTrue(open(PUZZLE).findViewById(R.id.sudoku_control_area) instanceof SudokuPlayLayout_ControlArea_Extended);
    }

    @Test
    public void eachInputModePutsTheDigitIntoTheTappedCell() {
        // Each mode gets its own stored game and activity, so entries from one mode never reach
        // the next.
        for (InputMode mode : InputMode.values()) {
            SettingsManager.putEnum(PreferenceKey.INPUT_METHOD, mode, true);
            SudokuPlayActivity activity = open(PUZZLE);
            // cell (col 2, row 0) is empty, and so is the transposed cell (col 0, row 2)
            switch (mode) {
                case POPUP:
                    tap(activity, 2, 0);
                    Dialog popup = ShadowDialog.getLatestDialog();
                    assertTrue(popup.isShowing());
                    assertTrue(popup.findViewById(R.id.button_4).performClick());
                    break;
                case CELL_FIRST:
                case ANDOKU_CELL_FIRST:
                    tap(activity, 2, 0);
                    click(activity, R.id.button_4);
                    break;
                case DIGIT_FIRST:
                    // the pad starts with digit 1 checked
                    click(activity, R.id.button_1);
                // DIGIT_FIRST falls through into default, so it presses 1 before the shared steps
                // press 4 and then tap the cell.
                default:
                    click(activity, R.id.button_4);
                    tap(activity, 2, 0);
            }
            idle();
            // The mode name is the assert message, and the check that (0,2) stays 0 catches a
            // column/row swap.
            assertEquals(mode.name(), 4, value(activity, 2, 0));
            assertEquals(mode.name(), 0, value(activity, 0, 2));
        }
    }

    @Test
    public void pencilModeWritesMarks() {
        SettingsManager.putEnum(PreferenceKey.INPUT_METHOD, InputMode.CELL_FIRST, true);
        SudokuPlayActivity activity = open(PUZZLE);
        click(activity, R.id.button_pencil);
        // Pencil mode hides the digit row and shows the pencil row in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.button_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pencilbutton_1).getVisibility());
        tap(activity, 2, 0);
        click(activity, R.id.pencilbutton_1);
        click(activity, R.id.pencilbutton_2);
        assertEquals(0, value(activity, 2, 0));
        // Marks are indexed by digit, so get(1) is the mark for 1.
        assertTrue(activity.model.getCell(2, 0).getPencilMarks().get(1));
        assertTrue(activity.model.getCell(2, 0).getPencilMarks().get(2));
    }

    @Test
    public void keypadUndoRedoEraseAndCompletedDigit() {
        SettingsManager.putEnum(PreferenceKey.INPUT_METHOD, InputMode.CELL_FIRST, true);
        // the first 3 and the last 9 are missing, so entering the 3 completes the digit, not the game
        SudokuPlayActivity activity = open(SOLUTION.replaceFirst("3", "0").substring(0, 80) + "0");
        KeypadDigitButton three = activity.findViewById(R.id.button_3);
        // One 3 is still missing, so the button must not be in the completed state yet.
        assertFalse(contains(three.getDrawableState(), R.attr.state_completed));
        tap(activity, 1, 0);
        click(activity, R.id.button_3);
        assertEquals(3, value(activity, 1, 0));
        // Once the ninth 3 is on the board, the button's drawable state includes state_completed.
        assertTrue(contains(three.getDrawableState(), R.attr.state_completed));

        // Undo clears the cell, redo puts the 3 back, and erase clears it again.
        click(activity, R.id.button_undo);
        assertEquals(0, value(activity, 1, 0));
        click(activity, R.id.button_redo);
        assertEquals(3, value(activity, 1, 0));
        click(activity, R.id.button_erase);
        assertEquals(0, value(activity, 1, 0));
    }

    /**
     * Linear search for a state attribute in a drawable-state array.
     */
    private static boolean contains(int[] states, int state) {
        for (int s : states) if (s == state) return true;
        return false;
    }

    @Test
    public void colourToggleShowsColourRowsAndColoursTheCell() {
        SettingsManager.putEnum(PreferenceKey.INPUT_METHOD, InputMode.CELL_FIRST, true);
        SudokuPlayActivity activity = open(PUZZLE);
        menu(activity, R.id.menu_item_toggle_coloring);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorbutton_1).getVisibility());
        // Colour mode swaps the digit row for the colour row.
        assertEquals(View.GONE, activity.findViewById(R.id.button_1).getVisibility());
        tap(activity, 2, 0);
        click(activity, R.id.colorbutton_1);
        // colorbutton_1 gives the tapped cell COLOR1.
        assertEquals(com.soltevik.game.Color2.COLOR1, activity.model.getCell(2, 0).getColor());
        // the swatches are drawn by ColorButtonDrawable
        assertTrue(((android.widget.ImageButton) activity.findViewById(R.id.colorbutton_1)).getDrawable() instanceof ColorButtonDrawable);
        click(activity, R.id.button_pencil);
        // Pencil mode while colouring switches to the colour-pencil row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorpencilbutton_1).getVisibility());
        // the keypad's colour toggle goes back to the (pencil) digits
        click(activity, R.id.button_colortoggle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pencilbutton_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.colorpencilbutton_1).getVisibility());
    }

    @Test
    public void boardKeysMoveAndEnter() {
        SettingsManager.putEnum(PreferenceKey.INPUT_METHOD, InputMode.CELL_FIRST, true);
        SudokuPlayActivity activity = open(PUZZLE);
        tap(activity, 2, 0);
        View board = activity.findViewById(R.id.sudoku_board);
        // D-pad right moves the selection from (2,0) to (3,0), an empty cell in PUZZLE, and key 6
        // enters a 6 there.
        board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
        idle();
        assertEquals(6, value(activity, 3, 0));
    }

    @Test
    public void timerTicksStopsOnPauseAndGameIsSaved() {
        long id = store(PUZZLE, SudokuGame.State.NOT_PLAYED);
        ActivityController<SudokuPlayActivity> controller = launch(id);
        SudokuPlayActivity activity = controller.get();
        // idleFor moves the looper's simulated clock forward three seconds, and the timer ticks as
        // it goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", text(activity, R.id.timerTitleText));

        click(activity, R.id.button_pause);
        // While paused the clock moves another five seconds, but the display stays at 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:03", text(activity, R.id.timerTitleText));
        assertFalse(activity.findViewById(R.id.button_1).isEnabled());
        // Pausing saves the game: 3000 ms played, /1000 = 3.
        assertEquals(3, SudokuDao.getSudoku(id).getTimePlayed() / 1000);
        // the board refuses input while paused (digit 1 starts selected)
        tap(activity, 2, 0);
        assertEquals(0, value(activity, 2, 0));

        // resume through the on-screen menu, the pause route on devices without a menu key
        menu(activity, R.id.menu_item_resume);
        tap(activity, 2, 0);
        // Default digit-first input with digit 1 selected fills the tapped cell with 1 once the
        // game runs again.
        assertEquals(1, value(activity, 2, 0));
        // After the screen is recreated the entry is still there, because it was saved.
        controller.recreate();
        idle();
        assertEquals(1, value(controller.get(), 2, 0));
    }

    @Test
    public void timerTicksOnceASecondThroughPauseAndResume() {
        // The timer is built with a period of 1000 and counts its ticks in an array, so the
        // anonymous class can change the count.
        GameController controller = new GameController(GameMode.PLAY, false);
        int[] ticks = {0};
        new GameTimer(new Handler(Looper.getMainLooper()), controller, 1000) {
            @Override
            public void onTimerTick() {
                ticks[0]++;
            }
        };
        // the play screen resumes the game on start; then a pause and a resume within one second
        controller.resume();
        controller.pause(true);
        controller.pause(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds give eleven ticks, one at the start and one per second, so a pause and
        // resume at the same instant neither add nor drop a tick.
        assertEquals(11, ticks[0]);
    }

    @Test
    public void menuCandidatesBookmarkAndRestart() {
        SettingsManager.putEnum(PreferenceKey.INPUT_METHOD, InputMode.CELL_FIRST, true);
        SudokuPlayActivity activity = open(PUZZLE);
        menu(activity, R.id.menu_item_show_candidates);
        // Showing candidates fills in marks for the empty cell, and clearing pencil marks removes
        // them all.
        assertFalse(activity.model.getCell(2, 0).getPencilMarks().isEmpty());
        menu(activity, R.id.menu_item_clear_pencil_marks);
        assertTrue(activity.model.getCell(2, 0).getPencilMarks().isEmpty());

        // The bookmark is set before the 4 is entered, so going back to it empties the cell again.
        menu(activity, R.id.menu_item_set_bookmark);
        tap(activity, 2, 0);
        click(activity, R.id.button_4);
        assertEquals(4, value(activity, 2, 0));
        menu(activity, R.id.menu_item_goto_bookmark);
        assertEquals(0, value(activity, 2, 0));

        tap(activity, 2, 0);
        click(activity, R.id.button_4);
        assertEquals(4, value(activity, 2, 0));
        // Restart needs confirmation and then clears every entry.
        menu(activity, R.id.menu_item_restart);
        confirm(activity, R.id.menu_item_restart);
        assertEquals(0, value(activity, 2, 0));

        menu(activity, R.id.menu_item_help);
        // Help opens as a fragment under the same "FRAGMENT" + id tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT" + R.id.menu_item_help));
        menu(activity, R.id.menu_item_setting);
        assertEquals(SudokuSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Changing the theme saves "dark" and finishes the activity.
        menu(activity, R.id.menu_item_theme_dark);
        assertEquals("dark", SettingsManager.getString(PreferenceKey.LNF_THEME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void solveFillsTheBoardWithPenaltyAndShowsCongrats() throws InterruptedException {
        SudokuPlayActivity activity = open(PUZZLE);
        // Solve needs the solution data from the background solver, so the test waits for it
        // first.
        awaitSolution(activity);
        menu(activity, R.id.menu_item_solve);
        confirm(activity, R.id.menu_item_solve);
        // SOLUTION.charAt(2) is '4', so the cell must hold 4 after solving.
        assertEquals(SOLUTION.charAt(2) - '0', value(activity, 2, 0));
        assertTrue(activity.solverWasUsed);
        // ten minutes per difficulty level
        assertEquals("20:00", text(activity, R.id.timerTitleText));
        // Solving also brings up the congratulations dialog.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT5050"));
    }

    @Test
    public void lastDigitShowsCongratsCountsTheGameOnceAndCloseFinishes() {
        // Only cell (1,0) is blank; it needs a 3.
        long id = store(SOLUTION.replaceFirst("3", "0"), SudokuGame.State.NOT_PLAYED);
        ActivityController<SudokuPlayActivity> controller = launch(id);
        SudokuPlayActivity activity = controller.get();
        // 65 simulated seconds before the last entry, so the stored total time reads 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        // default digit-first input; the last cell holds the marks 3 and 5, and taking 5 away leaves the 3
        menu(activity, R.id.menu_item_show_candidates);
        // Only the 5 mark is removed by hand; the test relies on the candidates for this cell
        // being just 3 and 5.
        activity.model.getCell(1, 0).togglePencilmark(5);
        click(activity, R.id.button_1);
        click(activity, R.id.button_5);
        tap(activity, 1, 0);
        // The congratulations fragment exists, which shows that the tap entered the last 3.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT5050");
        AlertDialog congrats = (AlertDialog) fragment.getDialog();
        GameStats stats = StatsCache.getStats(SudokuGame.Difficulty.EASY, SudokuGame.GameType.NORMAL);
        // The stats count this as one game played.
        assertEquals(1, stats.getGamesPlayed());
        assertEquals("01:05", stats.getTotalTime());
        // the solved game turns read-only
        assertFalse(activity.findViewById(R.id.button_1).isEnabled());
        // The negative button closes the screen.
        congrats.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The game is gone from the store only after the activity has been taken through pause,
        // stop and destroy.
        controller.pause().stop().destroy();
        assertNull(SudokuDao.getSudoku(id));
    }

    @Test
    public void sameGameRestartsAndNextGameOpensAnotherPuzzleOfTheSameKind() {
        SettingsManager.putEnum(PreferenceKey.INPUT_METHOD, InputMode.CELL_FIRST, true);
        // A second unplayed EASY game is stored first, so next game has something to open.
        long next = store(PUZZLE, SudokuGame.State.NOT_PLAYED);
        SudokuPlayActivity activity = open(SOLUTION.replaceFirst("3", "0"));
        // The positive button restarts the same puzzle, which empties (1,0) again, so solveLast
        // can complete it a second time.
        solveLast(activity).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, value(activity, 1, 0));
        // The neutral button starts the play screen with the id of the other stored game.
        solveLast(activity).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(next, started.getLongExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, -1));
    }

    @Test
    public void menuOverlayShowsOnce() {
        SettingsManager.putBoolean(PreferenceKey.ONSCREEN_MENUBUTTON, true, true);
        SudokuPlayActivity activity = open(PUZZLE);
        // With the on-screen menu button on, opening the screen shows a popup window once.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_menu).getVisibility());
        // a long press on the keypad's menu button opens the menu, and the next tap still counts
        assertTrue(activity.findViewById(R.id.button_menu).performLongClick());
        idle();
        Dialog contextMenu = ShadowDialog.getLatestDialog();
        contextMenu.dismiss();
        idle();
        // the keypad's menu button opens the play menu
        click(activity, R.id.button_menu);
        // A different dialog, now showing, proves the tap after the long press opened the play
        // menu.
        assertNotSame(contextMenu, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
