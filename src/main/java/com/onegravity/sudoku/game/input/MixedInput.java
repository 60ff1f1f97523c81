/*
 * Keypad controller for mixed entry that switches, by the model's pencil flag, between entering
 * values on cell selection and editing pencil marks from the keypad. With pencil off, selecting a
 * cell applies the current input to it. With pencil on, refreshSelection copies the selected
 * cell's value or pencil marks into the model, so keypad taps toggle digits against what the cell
 * already holds and applyCellInput writes the result back. Game, hint and mode events refresh that
 * copy before redrawing the keypad.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;

import com.onegravity.sudoku.game.input.KeypadListener.KeypadAction;
import com.soltevik.game.Cell;
import com.soltevik.game.SudokuGame;
import com.app.core.game.AutoPencilMode;
import com.app.core.game.GameController;
import com.app.core.game.CellPosition;
import com.app.core.game.GameMode;

import java.util.BitSet;

/**
 * Input is applied on cell selection.
 */
public class MixedInput extends KeypadController {

    public MixedInput(Activity activity, GameController controller, Keypad buttons, SudokuGame game) {
        super(activity, controller, buttons, game);

        // A new game with pencil on needs the model seeded from the selected cell before any tap.
        if (selection.isPencilChecked() && selection.isFreshGame())
            refreshSelection();
    }

    /**
     * Rebuilds the model's digit selection from the selected cell, but only outside EDIT mode and
     * only when a cell is selected. A cell holding 7 gives digit 7 and set {7}; a cell with marks
     * {2,5} gives set {2,5}, and digit -1 if the digit was 0; an empty cell without marks gives
     * digit -1 and an empty set.
     */
    private void refreshSelection() {
        if (selection.getGameMode() != GameMode.EDIT) {
            CellPosition cp = selection.getSelectedCell();
            if (cp != null) {
                Cell c = game.getCell(cp.getColumn(), cp.getRow());
                if (!c.isEmpty()) {
                    int digit = c.getValue();

                    BitSet bs = new BitSet();
                    bs.set(digit);

                    model.setSelectedDigit(digit);
                    model.setSelectedDigits(bs);
                } else if (c.hasPencilMarks()) {
                    // Cloned so that later toggles of the model's set do not act on the cell's own
                    // mark set.
                    BitSet pencilDigits = (BitSet) c.getPencilMarks().clone();
                    if (selection.getSelectedDigit() == 0)
                        model.setSelectedDigit(-1);
                    model.setSelectedDigits(pencilDigits);
                } else {
                    model.setSelectedDigit(-1);
                    model.setSelectedDigits(new BitSet());
                }
            }
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    protected boolean isPlayMode() {
        // Play mode counts only while pencil is on and the game is in PLAY.
        if (selection.isPencilChecked() && selection.getGameMode() == GameMode.PLAY)
            return true;
        return false;
    }

    @Override
    protected void applyNumberInput(Cell cell, boolean pencil, boolean notEditMode, AutoPencilMode autoMode, boolean protectCells) {
        // the selection for mixed mode is prepopulated in refreshSelection()

        if (pencil && notEditMode) {
            // Pencil mode outside EDIT applies the model's selected digits as they stand, with no
            // toggling against the cell. Every other combination goes to the base class.
            BitSet selectedDigits = selection.getSelectedDigits();

            int row = cell.getRow();
            int column = cell.getColumn();

            // In edit mode a set value becomes a given.
            boolean asGiven = selection.getGameMode() == GameMode.EDIT;
            boolean autoErase = autoMode == AutoPencilMode.AUTO_ERASE;
            // Both flags follow the autoMode argument, while the AUTO_SET check below reads the
            // model's own mode.
            boolean autoPencil = autoMode == AutoPencilMode.AUTO_SET;

            if (selectedDigits.cardinality() <= 1 && !pencil) {
                if (selectedDigits.cardinality() == 1) {
                    int digit = selectedDigits.nextSetBit(1);
                    game.addComplexChange(column, row, notEditMode, true, digit, asGiven, false, null, autoErase, autoPencil);
                    updateCompletedDigits();
                } else {
                    // no digit selected
                    applyAutoInput(cell, notEditMode, autoMode);
                }
            } else if (selection.getAutoPencilMode() != AutoPencilMode.AUTO_SET) {
                // multiple digits selected
                game.addComplexChange(column, row, notEditMode, false, 0, asGiven, true, selectedDigits, autoErase, autoPencil);
                updateCompletedDigits();
            }
        } else {
            // With pencil off, or in EDIT mode, the base class entry is used.
            super.applyNumberInput(cell, pencil, notEditMode, autoMode, protectCells);
        }
    }



    // // // // // // // // // // // // // // // // // // // // // // // // // //
    // EVENTS

    @Override
    public void onHintModeChanged(boolean hintMode) {
        // Refreshing before redrawing lets the keypad show digits taken from the selected cell.
        if (selection.isPencilChecked()) {
            refreshSelection();
            updateKeypad(true);
        } else {
            updateKeypad(true);
        }
    }

    @Override
    public void onSelectedCellChanged(CellPosition selectedCell) {
        // With pencil off the selection itself is the input action; with pencil on it only reloads
        // the selection.
        if (selection.isPencilChecked()) {
            refreshSelection();
        } else {
            applyCellInput();
        }
    }

    @Override
    public void onGameStarted() {
        if (selection.isPencilChecked()) {
            refreshSelection();
            updateKeypad(true);
        } else {
            updateKeypad(true);
        }
    }

    @Override
    public void onGamePaused() {
        if (selection.isPencilChecked()) {
            refreshSelection();
            updateKeypad(true);
        } else {
            updateKeypad(true);
        }
    }

    @Override
    public void onImageAction(KeypadAction action, KeypadImageButton button) {
        // The base handler runs first for every action, and colour erase-all stops there.
        super.onImageAction(action, button);

        switch (action) {
            case COLOR_ERASE_ALL:
                return;
        }

        if (selection.getGameMode() != GameMode.EDIT & selection.isPencilChecked()) {
            switch (action.ordinal()) {
                case 9:
                case 14:
                case 15:
                    applyCellInput();
            }
            // After any image action in pencil mode outside EDIT, the selection is reloaded from
            // the cell, which now holds what the action applied.
            refreshSelection();
        }
    }

    @Override
    public void onGameModeChanged(GameMode gameMode) {
        if (selection.isPencilChecked()) {
            refreshSelection();
            updateKeypad(true);
        } else {
            updateKeypad(true);
        }
    }

    @Override
    public void onDigitAction(KeypadAction action, KeypadDigitButton button) {
        boolean notEditMode = selection.getGameMode() != GameMode.EDIT;

        // The pencil flag follows the kind of digit button pressed, so it must be set before the
        // branch below reads it.
        model.setPencilChecked(action == KeypadAction.PENCILDIGIT);

        if (notEditMode & selection.isPencilChecked()) {
            refreshSelection();
            CellPosition cp = selection.getSelectedCell();
            Cell cell = cp == null ? null : game.getCell(cp.getColumn(), cp.getRow());
            // With no selected cell, or a given cell, only the base handler runs and nothing is
            // written here.
            if (cell == null || cell.isGiven()) {
                super.onDigitAction(action, button);
            } else {
                // toggle the button's digit
                int digit = getButtonDigit(button);

                BitSet selection = this.selection.getSelectedDigits();

                if (cell.isEmpty() && !this.selection.isPencilChecked()) {
                    BitSet cellSelection = cell.getPencilMarks();
                    int pencilDigit = cellSelection.nextSetBit(1);
                    if (cellSelection.cardinality() == 1 && pencilDigit == digit) // clear selection if cell and selection are identical
                        selection.clear();
                }

                // Toggles against the marks just loaded: for a cell with {3,5}, a tap on 5 gives
                // {3} and a tap on 8 gives {3,5,8}.
                if (selection.get(digit)) {
                    selection.clear(digit);
                } else {
                    selection.set(digit);
                }
                model.setSelectedDigits(selection);
                super.onDigitAction(action, button);
                // Applied after the model and the base handler are updated, so the cell receives
                // the toggled set.
                applyCellInput();
            }
        } else {
            super.onDigitAction(action, button);
        }
    }

    @Override
    protected boolean allowsEraseAll() {
        // Erase-all is offered only while pencil is on.
        return selection.isPencilChecked();
    }

    @Override
    protected boolean allowsPencilMarks() {
        return false;
    }

    @Override
    protected boolean allowsColorMarks() {
        return false;
    }

}
