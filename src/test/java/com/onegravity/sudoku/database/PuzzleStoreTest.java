/*
 * Checks the puzzle store under Robolectric: setUp creates the database, then idles the main
 * looper until the library preload has a puzzle for every one of the 8 levels and the first 8 game
 * types. The tests move puzzles from the library into the DAO with SudokuLibrary.insertNextPuzzle
 * and read them back through SudokuDao. They then check folder counts per State, the DAO's
 * next-game lookup, deletion, and the per-difficulty statistics served by StatsCache. waitFor and
 * waitForLibrary are public static so that other tests can reuse the same polling.
 */
package com.onegravity.sudoku.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltevik.engine.game.Board;
import com.soltevik.game.SudokuGame;
import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;
import com.soltevik.game.SudokuGame.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The puzzle library and the DAO that stores the games taken from it. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleStoreTest {

    /** Runs the main looper until the condition holds (background loads and the library preload). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times with a 10 ms sleep, so about ten seconds plus idle time. Each
        // idle runs whatever background work has posted to the main looper, which is how results
        // of the preload become visible.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and an assert, so a timeout fails the test instead of letting it run
        // against a half-loaded library.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the application's preload has a puzzle ready for every difficulty and type. */
    public static void waitForLibrary() throws InterruptedException {
        waitFor(() -> {
            // Levels 1 to 8 go through Difficulty.fromLevel, and t indexes the first eight
            // GameType values; the lambda returns false at the first missing puzzle.
            for (int level = 1; level <= 8; level++)
                for (int t = 0; t < 8; t++)
                    if (SudokuLibrary.getPuzzle(GameType.values()[t], Difficulty.fromLevel(level)) == null) return false;
            return true;
        });
    }

    @Before
    public void setUp() throws Exception {
        // The database has to exist before the preload can be awaited and before any test inserts
        // rows.
        SudokuDatabase.createDB();
        waitForLibrary();
    }

    @Test
    public void eachTypeComesFromTheLibraryIntoItsFolderWithItsSolution() {
        boolean irregular = false;
        // Arrays.copyOf limits the loop to the same first eight types that waitForLibrary waited
        // for.
        for (GameType type : Arrays.copyOf(GameType.values(), 8)) {
            SudokuGame game = SudokuDao.getSudoku(SudokuLibrary.insertNextPuzzle(type, Difficulty.HARD));
            assertEquals(type, game.getType());
            assertEquals(Difficulty.HARD, game.getDifficulty());
            Board board = game.getGrid();
            assertTrue(board.hasSolutionData());
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    // Every given digit must equal the stored solution value; getCell and
                    // getSolutionValue take column first, then row.
                    if (!board.getCell(c, r).isEmpty()) assertEquals(board.getSolutionValue(c, r), board.getCell(c, r).getValue());
                    // The regular block code is r / 3 * 3 + c / 3, so c=4, r=7 gives 2*3+1=7. The
                    // flag only turns true if some jigsaw type has a cell outside that layout.
                    irregular |= type.isJigsaw() && board.getBlockCode(c, r) != r / 3 * 3 + c / 3;
                }
            }
        }
        assertTrue(irregular);
        // One HARD puzzle was inserted per type, so the HARD folder holds eight unplayed games.
        assertEquals(8, SudokuDao.getFolderByName(Difficulty.HARD.getName()).getCount(State.NOT_PLAYED));
    }

    @Test
    public void solvedGameUpdatesStatisticsAndTheNextGameIsFoundThenDeleted() {
        // Two EASY NORMAL puzzles, so the lookup after solving the first one has another game to
        // find.
        long first = SudokuLibrary.insertNextPuzzle(GameType.NORMAL, Difficulty.EASY);
        long second = SudokuLibrary.insertNextPuzzle(GameType.NORMAL, Difficulty.EASY);
        SudokuGame game = SudokuDao.getSudoku(first);
        // Before solving, the game's own row is what findSudokuId returns.
        assertEquals(first, SudokuDao.findSudokuId(game));

        // onBoardChanged follows applySolution so the game takes in the filled board before it is
        // saved with statistics.
        game.getGrid().applySolution();
        game.onBoardChanged();
        assertTrue(SudokuDao.updateSudokuAndStatistics(game, true));
        assertEquals(State.SOLVED, SudokuDao.getSudoku(first).getState());
        assertEquals(1, StatsCache.getStats(Difficulty.EASY, GameType.NORMAL).getGamesPlayed());
        PuzzleGroup folder = SudokuDao.getFolderByName(Difficulty.EASY.getName());
        assertEquals(1, folder.getCount(State.SOLVED));
        // Once the first game is SOLVED, the lookup for the same game returns the second id.
        assertEquals(second, SudokuDao.findSudokuId(game));

        assertTrue(SudokuDao.deleteSudoku(second));
        assertNull(SudokuDao.getSudoku(second));
        // With the second game deleted, the lookup finds nothing and returns -1, and the EASY
        // folder has no unplayed game left.
        assertEquals(-1, SudokuDao.findSudokuId(game));
        assertEquals(0, SudokuDao.getFolderByName(Difficulty.EASY.getName()).getCount(State.NOT_PLAYED));
    }

    @Test
    public void statsOfADifficultyWithoutRowsAreNull() {
        // With every statistics row for the EASY level gone, getStats returns null instead of an
        // empty record.
        SudokuDatabase.getWritableDatabase().execSQL("delete from statistics where difficulty=?", new Object[]{Difficulty.EASY.getLevel()});
        assertNull(StatsCache.getStats(Difficulty.EASY, GameType.NORMAL));
    }
}
