package com.onegravity.sudoku.game.input;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.onegravity.sudoku.game.input.KeypadListener.KeypadAction;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import com.soltevik.game.SudokuGame;
import com.app.core.game.AutoPencilMode;
import com.app.core.game.GameController;
import com.app.core.game.ColorPair;
import com.app.core.game.GameMode;
import com.soltevik.util.BitSetIterator;

import java.util.BitSet;
import java.util.HashMap;

/**
 * Digit first mode:
 * <p>
 * A simple and quick way of entering the digits (setting the digits in the cells) is to
 * - select the digits you'd like to enter and mark it in the pad
 * - tap cell by cell to insert the selected digits.
 * <p>
 * If a digit is already present in a selected cell it will be erased.
 */
@SuppressLint("UseSparseArrays")
public class DigitFirstInput extends SimpleInput {

    public DigitFirstInput(Activity activity, GameController controller, Keypad buttons, SudokuGame game) {
        super(activity, controller, buttons, game);
    }

    @Override
    protected boolean isPlayMode() {
        return selection.getGameMode() == GameMode.PLAY;
    }

    /**
     * Digits are toggled against the cell's digits (pencil marks plus any value). If they share a
     * digit, the selected digits are removed, otherwise they are added. Example: cell {2,5} with
     * selection {5,7} gives {2}; with selection {7} it gives {2,5,7}.
     */
    @Override
    protected void applyNumberInput(Cell cell, boolean pencil, boolean notEditMode, AutoPencilMode autoMode, boolean protectCells) {
        BitSet selectedDigits = selection.getSelectedDigits();
        // remove the selected digits if the cell has any of them, otherwise add them
        BitSet selectionCell = selectionFor(cell, true);
        if (selectionCell.intersects(selectedDigits)) {
            selectionCell.andNot(selectedDigits);
        } else {
            selectionCell.or(selectedDigits);
        }

        // don't overwrite already filled cells
        if (protectCells && !cell.isEmpty() && selectionCell.cardinality() > 0) {
            return;
        }

        int row = cell.getRow();
        int column = cell.getColumn();

        // In edit mode a set value becomes a given.
        boolean asGiven = selection.getGameMode() == GameMode.EDIT;
        boolean autoErase = autoMode == AutoPencilMode.AUTO_ERASE;
        boolean autoPencil = autoMode == AutoPencilMode.AUTO_SET;

        // Pencil mode always takes the multi-digit branch, even for a single digit. Outside pencil
        // mode, one remaining digit is applied as a single value and none falls back to auto
        // input.
        if (selectionCell.cardinality() <= 1 && !pencil) {
            if (selectionCell.cardinality() == 1) {
                // Starting at bit 1 skips bit 0, since digits are 1-based.
                int digit = selectionCell.nextSetBit(1);
                game.addComplexChange(column, row, notEditMode, true, digit, asGiven, false, null, autoErase, autoPencil);
                updateCompletedDigits();
            } else {
                // no digit selected
                applyAutoInput(cell, notEditMode, autoMode);
            }
        } else if (selection.getAutoPencilMode() != AutoPencilMode.AUTO_SET) {
            // multiple digits selected
            game.addComplexChange(column, row, notEditMode, false, 0, asGiven, true, selectionCell, autoErase, autoPencil);
            updateCompletedDigits();
        }
    }

    @Override
    protected void applyColorInput(Cell cell, boolean pencil, boolean notEditMode) {
        if (pencil) {
            ColorPair pair = selection.getColorSelection();
            if (pair == null)
                return;

            // Only digits already among the cell's pencil marks get colored; the cell value is not
            // included.
            BitSet selection = this.selection.getSelectedDigits();
            BitSet digits = selectionFor(cell, false);
            digits.and(selection);

            HashMap<Integer, Color2> colorMap = new HashMap<>();
            Color2 color = pair.getSelectedColor();
            BitSetIterator<Integer> digitIterator = new BitSetIterator<>(digits);
            while (digitIterator.hasNext()) {
                colorMap.put(digitIterator.next(), color);
            }
            game.addMapChange(notEditMode, cell.getColumn(), cell.getRow(), colorMap);

            // switch to the other color of the pair
            if (pair.hasDifferentColors()) {
                // Alternating makes the next tapped cell get the pair's other color; the model is
                // updated so the keypad shows it.
                pair.switchSelection();
                model.setColorSelection(pair);
            }
        } else {
            super.applyColorInput(cell, pencil, notEditMode);
        }
    }

    /**
     * Returns a copy of the pencil marks, so callers may change it without touching the cell. With
     * useValue, a filled cell's value is added as a bit.
     */
    protected BitSet selectionFor(Cell cell, boolean useValue) {
        BitSet cellSelection = (BitSet) cell.getPencilMarks().clone();
        if (useValue && !cell.isEmpty())
            cellSelection.set(cell.getValue());
        return cellSelection;
    }


    // // // // // // // // // // // // // // // // // // // // // // // // // //
    // EVENTS

    @Override
    public void onImageAction(KeypadAction action, KeypadImageButton button) {
        BitSet selection = this.selection.getSelectedDigits();
        // Actions are matched by ordinal: one clears the whole selection, the other toggles the
        // digit of the pressed color-pencil button.
        switch (action.ordinal()) {
            case 9:
                selection.clear();
                break;
            case 15:
                int digit = buttons.getColorPencilNumber(button);
                if (selection.get(digit)) {
                    selection.clear(digit);
                } else {
                    selection.set(digit);
                }
                break;
        }
        // The changed set is stored before the base handler runs, so the base handler sees the
        // updated selection.
        model.setSelectedDigits(selection);
        super.onImageAction(action, button);
    }

    @Override
    public void onDigitAction(KeypadAction action, KeypadDigitButton button) {
        // toggle the button's digit
        int digit = getButtonDigit(button);

        // Each digit press toggles that digit in the multi-digit selection.
        BitSet selection = this.selection.getSelectedDigits();
        if (selection.get(digit)) {
            selection.clear(digit);
        } else {
            selection.set(digit);
        }
        model.setSelectedDigits(selection);

        super.onDigitAction(action, button);
    }

}
