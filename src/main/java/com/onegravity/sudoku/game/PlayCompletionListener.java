package com.onegravity.sudoku.game;

import com.soltevik.engine.game.Board;
import com.dravorio.app.util.BackgroundSolver;

class PlayCompletionListener implements BackgroundSolver.SolveCallback {

    final SudokuPlayActivity activity;

    PlayCompletionListener(SudokuPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSolved(Board board, int action) {
        // Only action 1 counts: the solver time is added, solver use is flagged and the board
        // is redrawn.
        if (action == 1) {
            activity.addSolverTime();
            activity.solverWasUsed = true;
            activity.model.refresh();
        }
    }

    @Override
    public void onCancelled() {}
}
