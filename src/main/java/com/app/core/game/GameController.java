/*
 * Wraps one GameState and a list of GameListeners. Each setter writes the new value into the state
 * first and then notifies every listener, so a listener that reads the state from inside the
 * callback sees the new value. The listener list is copy-on-write, so a listener may add or remove
 * itself during a notification without disturbing the loop in progress. Some methods only notify
 * and leave the state as it is: key input, long press, board and candidate refreshes, and check
 * results.
 */
package com.app.core.game;

import android.os.Bundle;
import android.view.View;

import com.dravorio.app.solver.PuzzleTracker;
import com.onegravity.sudoku.game.input.InputMode;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.game.Cell;

import java.util.BitSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Game controller: owns the {@link GameState}, changes it and tells the {@link GameListener}s.
 */
public class GameController {
    /**
     * Created in the constructor and never replaced. getState hands out this same instance.
     */
    private final GameState state;
    private final CopyOnWriteArrayList<GameListener> listeners = new CopyOnWriteArrayList<>();

    public GameController(GameMode gameMode, boolean beginnerMode) {
        state = new GameState(gameMode, beginnerMode);
    }

    public GameController(Bundle bundle, boolean beginnerMode) {
        state = new GameState(bundle, beginnerMode);
    }

    public GameState getState() {
        return state;
    }

    public void addListener(GameListener listener) {
        // The contains check stops a listener from being registered twice, which would deliver
        // every event to it twice.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(GameListener listener) {
        listeners.remove(listener);
    }

    public void saveState(Bundle bundle) {
        state.saveState(bundle);
    }

    /** The game becomes active (input, timer, hints) while the activity is in the foreground. */
    public void onActivityResumed() {
        // Only sets the state's showHints flag to false. No listener is notified.
        state.setShowHints(false);
    }

    public void onActivityPaused() {
        // Counterpart of onActivityResumed, and it also notifies no one.
        state.setShowHints(true);
    }

    public void pause(boolean paused) {
        state.setPausedGame(paused);
        // One method serves both directions: paused selects onGamePaused, otherwise onGameResumed.
        for (GameListener l : listeners) {
            if (paused) l.onGamePaused(); else l.onGameResumed();
        }
    }

    public void resume() {
        state.setPausedGame(false);
        state.setShowHints(false);
        // The two loops run one after the other, so every listener gets onGameResumed before any
        // listener gets onGameStarted.
        for (GameListener l : listeners) l.onGameResumed();
        for (GameListener l : listeners) l.onGameStarted();
    }

    public void setGameMode(GameMode gameMode) {
        state.setGameMode(gameMode);
        for (GameListener l : listeners) l.onGameModeChanged(gameMode);
    }

    public void setHintMode(boolean hintMode) {
        state.setHintMode(hintMode);
        for (GameListener l : listeners) l.onHintModeChanged(hintMode);
    }

    public void showClue(PuzzleTracker hint, HintLevel level) {
        state.setHint(hint, level);
        for (GameListener l : listeners) l.onHintChanged(hint, level);
    }

    public void setInputMode(InputMode inputMode) {
        state.setInputMethod(inputMode);
        for (GameListener l : listeners) l.onInputMethodChanged(inputMode);
    }

    public void setColoringMode(ColoringMode coloringMode) {
        state.setColoringMode(coloringMode);
        for (GameListener l : listeners) l.onColoringChanged(coloringMode);
    }

    public void setPencilMarksVisible(boolean visible) {
        state.setShowPencilMarks(visible);
        // Listeners receive isPencilChecked from the state, not the visible argument.
        for (GameListener l : listeners) l.onPencilModeChanged(state.isPencilChecked());
    }

    public void setSelectedDigit(int digit) {
        state.setSelectedDigit(digit);
        for (GameListener l : listeners) l.onSelectedDigitChanged(digit);
    }

    public void setSelectedDigits(BitSet digits) {
        state.setSelectedDigits(digits);
        // Selected digits are reported through onPencilMarksChanged.
        for (GameListener l : listeners) l.onPencilMarksChanged(digits);
    }

    /** Also refreshes the keypad, which swaps its digit and pencil rows on onPencilMarksChanged. */
    public void setPencilChecked(boolean checked) {
        state.setPencilChecked(checked);
        for (GameListener l : listeners) l.onPencilModeChanged(checked);
        for (GameListener l : listeners) l.onPencilMarksChanged(state.getSelectedDigits());
    }

    public void setColorSelection(ColorPair colors) {
        state.setColorSelection(colors);
        for (GameListener l : listeners) l.onColorPairChanged(colors);
    }

    public void selectCell(Cell cell) {
        state.setSelectedCell(cell);
        // Passes the state's getSelectedCell rather than the argument, so listeners receive the
        // form that the state stores.
        for (GameListener l : listeners) l.onSelectedCellChanged(state.getSelectedCell());
    }

    public void tapCell(Cell cell) {
        state.setTappedCell(cell);
        for (GameListener l : listeners) l.onTappedCell(state.getTappedCell());
    }

    /** Passes a key code (digits, erase, undo, redo, back) to the listeners. */
    public void enterDigit(int keyCode) {
        for (GameListener l : listeners) l.onDigitChanged(keyCode);
    }

    public void onLongPress(View view) {
        for (GameListener l : listeners) l.onViewChanged(view);
    }

    /** After undo or redo. */
    public void notifyBoardChanged() {
        // Board changes after undo or redo all go out as onUndo.
        for (GameListener l : listeners) l.onUndo();
    }

    public void notifyCandidatesChanged() {
        for (GameListener l : listeners) l.onPencilMarksChanged(state.getSelectedDigits());
    }

    /** Highlights the result of a check with the given mode. */
    public void showCheckResult(CellState mode) {
        for (GameListener l : listeners) l.onCheckFunctionChanged(mode);
    }
}
