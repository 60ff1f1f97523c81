/*
 * Supplies empty bodies for the listener callbacks below, so a subclass extends this abstract
 * class and overrides only the notifications it reacts to, while every other one does nothing.
 * None of these bodies calls anything, so an override need not call super.
 */
package com.app.core.game;

import android.view.View;

import com.soltevik.app.hint.HintLevel;
import com.dravorio.app.solver.PuzzleTracker;
import com.onegravity.sudoku.game.input.InputMode;

import java.util.BitSet;

/** Empty implementation of {@link GameListener}; subclasses override only the callbacks they need */
public abstract class GameListenerAdapter implements GameListener {
    @Override
    public void onGameStarted() {}
    @Override
    public void onGameReset() {}
    @Override
    public void onGameModeChanged(GameMode mode) {}
    @Override
    public void onGamePaused() {}
    @Override
    public void onGameResumed() {}
    @Override
    public void onUndo() {}
    @Override
    public void onPencilModeChanged(boolean enabled) {}
    @Override
    public void onAutoPencilChanged(boolean enabled) {}
    @Override
    public void onTappedCell(CellPosition cell) {}
    @Override
    public void onSelectedCellChanged(CellPosition cell) {}
    @Override
    public void onColorPairChanged(ColorPair colors) {}
    @Override
    public void onSelectedDigitChanged(int digit) {}
    @Override
    public void onPencilMarksChanged(BitSet bitSet) {}
    @Override
    public void onColoringChanged(ColoringMode coloringMode) {}
    @Override
    public void onViewChanged(View view) {}
    @Override
    public void onDigitChanged(int keyCode) {}
    @Override
    public void onAssistanceChanged(boolean isEnabled) {}
    @Override
    public void onInputMethodChanged(InputMode inputMode) {}
    /**
     * CellState is the type GameState uses for both its check-function and error-highlight modes.
     */
    @Override
    public void onCheckFunctionChanged(CellState checkFunctionMode) {}
    /**
     * Hint and its level arrive together, matching GameState.setHint, which sets both in one call.
     */
    @Override
    public void onHintChanged(PuzzleTracker hint, HintLevel hintType) {}
    @Override
    public void onHintModeChanged(boolean enabled) {}
}
