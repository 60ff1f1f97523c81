/*
 * Defines the callbacks for game UI events. Implementations receive them from GameController,
 * which calls each one after updating the shared GameState. Every method is abstract, so each
 * implementation must handle every event, including ones it ignores.
 */
package com.app.core.game;

import android.view.View;

import com.soltevik.app.hint.HintLevel;
import com.dravorio.app.solver.PuzzleTracker;
import com.onegravity.sudoku.game.input.InputMode;

import java.util.BitSet;

/** UI events of a game, fired by {@link GameController} */
public interface GameListener {
    void onGameStarted();
    void onGameReset();
    void onGameModeChanged(GameMode mode);
    void onGamePaused();
    void onGameResumed();
    void onUndo();
    void onPencilModeChanged(boolean enabled);
    void onAutoPencilChanged(boolean enabled);
    /**
     * Cells arrive as CellPosition, taken from the GameState rather than the Cell passed to the
     * controller.
     */
    void onTappedCell(CellPosition cell);
    void onSelectedCellChanged(CellPosition cell);
    void onColorPairChanged(ColorPair colors);
    void onSelectedDigitChanged(int digit);
    void onPencilMarksChanged(BitSet bitSet);
    void onColoringChanged(ColoringMode coloringMode);
    void onViewChanged(View view);
    /**
     * Receives raw key codes, not only digits.
     */
    void onDigitChanged(int keyCode);
    void onAssistanceChanged(boolean isEnabled);
    void onInputMethodChanged(InputMode inputMode);
    void onCheckFunctionChanged(CellState checkFunctionMode);
    void onHintChanged(PuzzleTracker hint, HintLevel hintType);
    void onHintModeChanged(boolean enabled);
}
