/*
 * Runs a backtracking search on a board's givens away from the main thread, then reports back on
 * it. analyzePuzzle copies the givens into a new puzzle object, starts a thread that runs
 * BacktrackSolver into a HintBuffer, and posts finish to the main looper. finish checks the kind
 * of hint. A SolutionHint's values are loaded into the board, applied when solve is set, and
 * reported through onSolved. Any other result shows the no-solution or many-solutions message and
 * calls onCancelled. finish runs even when the search throws, so a given callback always hears
 * back.
 */
package com.dravorio.app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.a.a.analysis.BacktrackSolver;
import com.a.a.analysis.MultipleSolutionsHint;
import com.a.a.analysis.SolutionHint;
import com.dravorio.app.solver.PuzzleTracker;
import com.soltevik.app.sink.HintBuffer;
import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.SudokuGame;

/**
 * Solves the givens of a game board in the background. A unique solution is stored in the board
 * as its solution data (and filled in when solve is set) and reported as action 1; otherwise the
 * message for no or several solutions is shown when showResult is set.
 */
public class BackgroundSolver {

    private static final String LOG_TAG = "BackgroundSolver";

    /**
     * Called on the main thread when the analysis is done.
     */
    public interface SolveCallback {
        /**
         * @param action 1: a solution was found (and applied when solving was asked for)
         */
        void onSolved(Board board, int action);

        void onCancelled();
    }

    public static void analyzePuzzle(final Activity activity, final Board board, SudokuGame.Difficulty difficulty,
                                     boolean silent, boolean unused1, boolean unused2, final boolean showResult,
                                     int unused3, final int msgNoSolution, final int msgManySolutions,
                                     Object unused4, Object unused5, final boolean solve, final SolveCallback callback) {
        // the givens are copied on the calling thread, the search runs on its own
        SudokuGame.GameType type = board.getContext();
        // The puzzle carries the board's mark type, jigsaw flag and grid, and then receives only
        // the givens. Values the player entered are left out, so the search answers for the puzzle
        // itself.
        final com.a.a.sudoku.Board puzzle = new com.a.a.sudoku.Board(type.getMarkType(), type.isJigsaw(), board.getGrid());
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // getCell and setCell both take the column first, then the row.
                Cell cell = board.getCell(col, row);
                if (cell.isGiven()) {
                    puzzle.setCell(col, row, cell.getValue(), true);
                }
            }
        }

        // Bound to the main looper, so finish runs on the UI thread, where the Toast and the
        // callback may touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HintBuffer result = new HintBuffer();
                // A failing search is logged and not rethrown. finish still runs with whatever the
                // buffer holds.
                try {
                    new BacktrackSolver(true).solve(puzzle, result);
                } catch (Exception e) {
                    DebugLog.logError(LOG_TAG, e.getMessage(), e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(activity, board, result.getHint(), showResult, msgNoSolution, msgManySolutions, solve, callback);
                    }
                });
            }
        }).start();
    }

    private static void finish(Activity activity, Board board, PuzzleTracker hint, boolean showResult,
                               int msgNoSolution, int msgManySolutions, boolean solve, SolveCallback callback) {
        if (hint instanceof SolutionHint) {
            com.a.a.sudoku.Board solution = hint.getPuzzle();
            // Values are appended row by row with one value per cell, so the value at column 2,
            // row 1 is the twelfth one appended (1 * 9 + 2 + 1).
            StringBuilder digits = new StringBuilder();
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    digits.append(solution.getValue(col, row));
                }
            }
            board.loadFromString(digits.toString());
            if (solve) {
                // one change report: the callback's redraw, else the solution's own
                board.beginUpdate();
                board.applySolution();
                board.endUpdate(callback == null);
            }
            if (callback != null) {
                callback.onSolved(board, 1);
            }
            return;
        }

        // Any other hint, including none after a failed search, falls to msgNoSolution, because
        // instanceof is false for null.
        int message = hint instanceof MultipleSolutionsHint ? msgManySolutions : msgNoSolution;
        // A message id of 0 means no toast is shown.
        if (showResult && activity != null && message != 0) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        if (callback != null) {
            callback.onCancelled();
        }
    }

}
