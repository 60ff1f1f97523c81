/*
 * Keypad controller for play. Outside edit mode, a digit press toggles that digit in a multi-digit
 * selection set, then applyNumberInput writes the result into the selected cell: a single digit
 * becomes the cell's value, several become pencil marks. After changes of the selected cell, hint
 * mode, game mode, or a start or pause, syncSelectionFromCell rebuilds the selected digit and set
 * from the cell. In edit mode the base behavior applies. Color marks are turned off and erase-all
 * on through the base hooks.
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

public class PlayKeypadController extends KeypadController {

    public PlayKeypadController(
            Activity activity,
            GameController model,
            Keypad buttons,
            SudokuGame sudokuGame) {
        super(activity, model, buttons, sudokuGame);

        // For a fresh game the selection starts from the currently selected cell instead of an
        // earlier state.
        if (selection.isFreshGame()) {
            // initialize the digit and the selected digits from the selected cell
            syncSelectionFromCell();
        }
    }

    /**
     * Does nothing in edit mode or without a selected cell. A filled cell selects its value alone.
     * An empty cell with pencil marks selects a copy of those marks, and turns a digit of 0 into
     * -1. An empty cell without marks clears both. Example: value 6 gives digit 6 and set {6}.
     */
    private void syncSelectionFromCell() {
        boolean notEditMode = selection.getGameMode() != GameMode.EDIT;
        if (!notEditMode) {
            return;
        }

        CellPosition cellPos = selection.getSelectedCell();
        if (cellPos != null) {
            Cell cell = game.getCell(cellPos.getColumn(), cellPos.getRow());
            if (!cell.isEmpty()) {
                // Case cell holds value: set digit to this value, clear high
                // pencil marks
                int digit = cell.getValue();
                BitSet selectedDigits = new BitSet();
                selectedDigits.set(digit);

                model.setSelectedDigit(digit);
                model.setSelectedDigits(selectedDigits);
            } else if (cell.hasPencilMarks()) {
                // Case cell has high pencil marks, set the selection and the
                // digit (if not already set)
                final BitSet selectedDigits = (BitSet) cell.getPencilMarks().clone();
                if (selection.getSelectedDigit() == 0) {
                    model.setSelectedDigit(-1);
                }

                model.setSelectedDigits(selectedDigits);
            } else {
                // Case cell has no high pencil marks, clear digit and
                // selections
                model.setSelectedDigit(-1);
                model.setSelectedDigits(new BitSet());
            }
        }
    }

    @Override
    protected boolean isPlayMode() {
        return selection.getGameMode() == GameMode.PLAY;
    }

    @Override
    protected boolean allowsPencilMarks() {
        return false;
    }

    @Override
    protected void applyNumberInput(Cell cell, boolean pencil, boolean notEditMode,
        AutoPencilMode autoPencilMode,
        boolean protectCells) {
        if (notEditMode) {
            final BitSet selectedDigits = selection.getSelectedDigits();
            int col = cell.getColumn();
            int row = cell.getRow();
            // Callers pass notEditMode from the same game mode, so asGiven is false in this
            // branch.
            boolean asGiven = selection.getGameMode() == GameMode.EDIT;
            boolean autoErase = autoPencilMode == AutoPencilMode.AUTO_ERASE;
            boolean autoSet = autoPencilMode == AutoPencilMode.AUTO_SET;

            // Outside pencil mode, one selected digit becomes the cell's value and none clears the
            // cell. Several digits, or pencil mode on, write the whole set as pencil marks, unless
            // auto-set mode is on. Example: {2} sets value 2, and {2,7} writes marks 2 and 7.
            if (selectedDigits.cardinality() <= 1 && !pencil) {
                // Case 0 or 1 pencil marks selected
                if (selectedDigits.cardinality() == 1) {
                    // Case 1 high pencil mark selected: set the selected
                    // number
                    int digit = selectedDigits.nextSetBit(1);
                    game.addComplexChange(col, row,
                        notEditMode,
                        true, digit,
                        asGiven,
                        false, null,
                        autoErase, autoSet);

                    updateCompletedDigits();
                } else {
                    // Case 0 selected pencil marks: clear
                    applyAutoInput(cell, notEditMode, autoPencilMode);
                }
            } else {
                // Case > 1 pencil marks selected
                if (selection.getAutoPencilMode() != AutoPencilMode.AUTO_SET) {
                    // set all selected digits as pencil marks
                    game.addComplexChange(col, row,
                        notEditMode,
                        false, 0,
                        asGiven,
                        true, selectedDigits,
                        autoErase, autoSet);
                    updateCompletedDigits();
                }
            }
        } else {
            // use the parent implementation in edit mode
            super.applyNumberInput(cell, pencil, notEditMode, autoPencilMode, protectCells);
        }
    }

    @Override
    public void onHintModeChanged(boolean enabled) {
        syncSelectionFromCell();
        updateKeypad(true);
    }

    @Override
    public void onSelectedCellChanged(CellPosition position) {
        // The position is taken to be non-null. A filled cell's value is selected first, then
        // syncSelectionFromCell sets the digit and set together.
        Cell cell = game.getCell(position.getColumn(), position.getRow());

        if (!cell.isEmpty()) {
            model.setSelectedDigit(cell.getValue());
        }
        syncSelectionFromCell();
    }

    @Override
    public void onGameStarted() {
        syncSelectionFromCell();
        updateKeypad(true);
    }

    @Override
    public void onGamePaused() {
        syncSelectionFromCell();
        updateKeypad(true);
    }

    /**
     * Runs the base handling first so the selection is already updated. Outside edit mode only
     * ordinals 9, 14 and 15 apply input, and after 9 the selection is read again from the changed
     * cell. In edit mode every image action applies input.
     */
    @Override
    public void onImageAction(KeypadAction action, KeypadImageButton button) {
        super.onImageAction(action, button);

        if (selection.getGameMode() != GameMode.EDIT) {
            switch (action.ordinal()) {
            case 9:
                applyCellInput(); // clear cell
                syncSelectionFromCell();
                break;
            case 14:
            case 15:
                applyCellInput();
                break;
            default:
                break;
            }
        } else {
            applyCellInput();
        }
    }

    @Override
    public void onGameModeChanged(GameMode gameMode) {
        syncSelectionFromCell();
        updateKeypad(true);
    }

    /**
     * Outside edit mode, and with a non-given cell, toggles the pressed digit in the selected set.
     * The base call then updates the pencil flag and digit before applyCellInput reads them.
     * Without a cell or on a given, only the base selection update runs.
     */
    @Override
    public void onDigitAction(KeypadAction action, KeypadDigitButton button) {
        if (selection.getGameMode() != GameMode.EDIT) {
            CellPosition position = selection.getSelectedCell();
            Cell cell = position == null
                ? null
                : game.getCell(position.getColumn(), position.getRow());
            if (cell == null || cell.isGiven()) {
                super.onDigitAction(action, button); // don't accept input
                // (no cell or given number)
                return;
            }

            int digit = getButtonDigit(button);

            // toggle the high pencil digit
            final BitSet selectedDigits = selection.getSelectedDigits();
            // When pencil mode is off and the empty cell's only mark is the pressed digit, the set
            // is cleared first. The toggle then leaves just that digit, and it becomes the cell's
            // value. Example: a cell with only mark 4 and a press on 4 gives {4}, so the cell is
            // set to 4.
            if (cell.isEmpty() && !selection.isPencilChecked()) {
                BitSet refreshDigits = cell.getPencilMarks();
                int firstSetBit = refreshDigits.nextSetBit(1);
                if (refreshDigits.cardinality() == 1 && firstSetBit == digit) {
                    selectedDigits.clear();
                }
            }

            if (selectedDigits.get(digit)) {
                selectedDigits.clear(digit);
            } else {
                selectedDigits.set(digit);
            }

            model.setSelectedDigits(selectedDigits);
            super.onDigitAction(action, button);
            applyCellInput();
        } else {
            super.onDigitAction(action, button);
            applyCellInput();
        }
    }

    /**
     * With color marks off, digit and pencil buttons can still show as checked.
     */
    @Override
    protected boolean allowsColorMarks() {
        return false;
    }

    /**
     * With erase-all on, updateKeypad never shows a color button as checked.
     */
    @Override
    protected boolean allowsEraseAll() {
        return true;
    }

}
