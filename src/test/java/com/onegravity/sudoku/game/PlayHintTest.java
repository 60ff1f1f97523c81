/*
 * Tests the play screen's hint, analysis, check and solve actions, reusing the open, menu, click
 * and idle helpers of SudokuPlayActivityTest on a classic portrait layout. Hint and analysis text
 * is shown in a WebView in the hint area, which replaces the keypad. The work is done in the
 * background, so clue polls until that WebView has been given data and then returns its HTML.
 * filled counts the non-empty cells of the activity's model, so a test can check that applying,
 * taking back and undoing a hint each change the board by exactly one cell.
 */
package com.onegravity.sudoku.game;

import static com.onegravity.sudoku.game.SudokuPlayActivityTest.PUZZLE;
import static com.onegravity.sudoku.game.SudokuPlayActivityTest.click;
import static com.onegravity.sudoku.game.SudokuPlayActivityTest.idle;
import static com.onegravity.sudoku.game.SudokuPlayActivityTest.menu;
import static com.onegravity.sudoku.game.SudokuPlayActivityTest.open;
import static com.onegravity.sudoku.game.SudokuPlayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravorio.app.util.ActivityUtils;
import com.onegravity.sudoku.database.SudokuDao;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.game.SudokuGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Hints and analysis on the play screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHintTest {

    @Before
    public void classicScreen() {
        // Runs before every test, so each test opens the classic portrait layout whatever an
        // earlier test stored in settings.
        SettingsManager.putEnum(PreferenceKey.SCREENMODE_PORTRAIT, ActivityUtils.ScreenMode.CLASSIC, true);
    }

    /** The text shown in the hint area, once the background search has shown it. */
    static String clue(SudokuPlayActivity activity) throws InterruptedException {
        // The WebView is taken as child 0 of the hint view.
        ViewGroup hintView = activity.findViewById(R.id.sudoku_hint_view);
        WebView web = (WebView) hintView.getChildAt(0);
        // Polls up to 250 times with 20 ms sleeps, about five seconds, until the WebView has had
        // data loaded; the last loaded data string is the clue.
        for (int i = 0; i < 250 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(shadowOf(web).getLastLoadDataWithBaseURL());
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void hintMenuShowsTheFirstClueInPlaceOfTheKeypadWithAPenalty() throws InterruptedException {
        SudokuPlayActivity activity = open(PUZZLE);
        menu(activity, R.id.menu_item_hint);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sudoku_hint_area).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sudoku_keypad).getVisibility());
        // Any non-empty text means the search finished and something was rendered.
        assertTrue(clue(activity).length() > 0);
        // the first display of the clue costs time
        assertNotEquals("00:00", text(activity, R.id.timerTitleText));
    }

    @Test
    public void moreAppliesTheHintAndDoneLeavesHintMode() throws InterruptedException {
        SudokuPlayActivity activity = open(PUZZLE);
        // The count is taken before hint mode so that it can be compared after the hint is
        // applied.
        int filled = filled(activity);
        menu(activity, R.id.menu_item_hint);
        String small = clue(activity);
        // Two presses of more are needed before the board changes: afterwards the clue text
        // differs from the first one and exactly one more cell is filled.
        click(activity, R.id.sudoku_hint_button_more);
        click(activity, R.id.sudoku_hint_button_more);
        assertNotEquals(small, clue(activity));
        assertEquals(filled + 1, filled(activity));
        // less takes the applied hint back, more applies it again
        click(activity, R.id.sudoku_hint_button_less);
        assertEquals(filled, filled(activity));
        click(activity, R.id.sudoku_hint_button_more);
        assertEquals(filled + 1, filled(activity));
        // the applied hint is an undoable step
        click(activity, R.id.sudoku_hint_button_done);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sudoku_hint_area).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sudoku_keypad).getVisibility());
        click(activity, R.id.button_undo);
        assertEquals(filled, filled(activity));
    }

    /**
     * Counts the model's non-empty cells, walking index i row by row: i=10 is column 1, row 1.
     */
    private static int filled(SudokuPlayActivity activity) {
        int n = 0;
        for (int i = 0; i < 81; i++) if (!activity.model.getCell(i % 9, i / 9).isEmpty()) n++;
        return n;
    }

    @Test
    public void analyseShowsTheRating() throws InterruptedException {
        SudokuPlayActivity activity = open(PUZZLE);
        menu(activity, R.id.menu_item_analyze);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sudoku_hint_area).getVisibility());
        String analysis = clue(activity);
        // The analysis text is passed as the assert message, so a failure shows what was rendered.
        assertTrue(analysis, analysis.contains("rating") && analysis.contains("Hidden Single"));

        // an invalid board shows why: a second 5 in row 0
        activity = open(PUZZLE.replaceFirst("530", "535"));
        // The modified grid opens as a new stored game, and analysing it reports the board as
        // wrong.
        menu(activity, R.id.menu_item_analyze);
        analysis = clue(activity);
        assertTrue(analysis, analysis.contains("wrong"));

        // a puzzle filed beyond nightmare keeps its difficulty when the screen is recreated
        SudokuGame game = new SudokuGame.Builder().setState(SudokuGame.State.NOT_PLAYED)
                .setDifficulty(SudokuGame.Difficulty.BEYOND_NIGHTMARE).setGridString(PUZZLE).build();
        // The game is built here instead of through store, which always files as EASY, and is
        // inserted into folder 1 as BEYOND_NIGHTMARE.
        ActivityController<SudokuPlayActivity> controller = SudokuPlayActivityTest.launch(SudokuDao.insertSudoku(1, game));
        // Recreating the activity checks that the difficulty survives the rebuild; analysis then
        // reports the puzzle as too difficult.
        controller.recreate();
        menu(controller.get(), R.id.menu_item_analyze);
        analysis = clue(controller.get());
        assertTrue(analysis, analysis.contains("too difficult"));
    }

    @Test
    public void checkFromKeypadAndCannotSolve() throws InterruptedException {
        SudokuPlayActivity activity = open(PUZZLE);
        // without the hint button setting the keypad button checks the board: 5 twice in row 0
        click(activity, R.id.button_1);
        // Digit 1 and then digit 5 on the pad, and then the tap on the empty cell (2,0), put a
        // second 5 into row 0 next to the given 5 at (0,0).
        click(activity, R.id.button_5);
        SudokuPlayActivityTest.tap(activity, 2, 0);
        click(activity, R.id.button_hint);
        // The check counts both clashing 5s, so the toast reports two errors.
        assertEquals(activity.getString(R.string.check_result_errors, 2), ShadowToast.getTextOfLatestToast());

        // a puzzle with many solutions cannot be solved
        activity = open("100000000000000000000000000000000000000000000000000000000000000000000000000000000");
        menu(activity, R.id.menu_item_solve);
        // Solve only runs once its confirmation dialog has been accepted.
        SudokuPlayActivityTest.confirm(activity, R.id.menu_item_solve);
        // The solver runs in the background, so the loop polls up to 100 times with 20 ms sleeps
        // for the failure toast.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(activity.getString(R.string.toast_sudoku_cant_be_solved_n)); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_sudoku_cant_be_solved_n)));
    }
}
