package com.onegravity.sudoku.game.input;

import android.app.Activity;
import android.widget.Button;

import com.onegravity.sudoku.game.input.KeypadListener.KeypadAction;
import com.soltevik.game.Cell;
import com.soltevik.game.SudokuGame;
import com.app.core.game.AutoPencilMode;
import com.app.core.game.GameController;
import com.app.core.game.CellPosition;
import com.app.core.game.GameMode;

import java.util.BitSet;

/**
 * Popup mode:
 * A Dialog with digit pad is used for entering the digits and pencil marks
 */
public class PopupInput extends KeypadController {

    /**
     * Created once and reused; each cell selection refills and shows it.
     */
    private DigitPopup popup;

    public PopupInput(Activity activity, GameController controller, Keypad buttons, SudokuGame game) {
        super(activity, controller, buttons, game);

        // cancel on touch outside of digit pad
        popup = new DigitPopup(activity, this, selection);
        popup.setCancelable(true);
        popup.setCanceledOnTouchOutside(true);
    }

    @Override
    protected boolean isPlayMode() {
        return false;
    }

    @Override
    protected void applyNumberInput(Cell cell, boolean pencil, boolean notEditMode, AutoPencilMode autoMode, boolean skipFilled) {
        // In pencil mode the whole selected set is applied as one multi-digit input; otherwise the
        // base class handles it.
        if (pencil) {
            BitSet selection = this.selection.getSelectedDigits();
            if (selection.cardinality() == 0) {
                applyAutoInput(cell, notEditMode, autoMode);
                return;
            }

            // In edit mode a set value becomes a given.
            boolean asGiven = this.selection.getGameMode() == GameMode.EDIT;
            boolean autoPencil = autoMode == AutoPencilMode.AUTO_SET;
            boolean autoErase = autoMode == AutoPencilMode.AUTO_ERASE;

            // don't overwrite already filled cells
            if (!cell.isEmpty() && skipFilled) {
                return;
            }

            // No input is applied while auto pencil mode is AUTO_SET.
            if (this.selection.getAutoPencilMode() != AutoPencilMode.AUTO_SET) {
                game.addComplexChange(cell.getColumn(), cell.getRow(), notEditMode, false, 0, asGiven, true, selection, autoErase, autoPencil);
                updateCompletedDigits();
            }
        } else {
            super.applyNumberInput(cell, pencil, notEditMode, autoMode, skipFilled);
        }
    }


    // // // // // // // // // // // // // // // // // // // // // // // // // //
    // EVENTS

    void applyDigitButton(Button button, boolean forceApply) {
        // Only tags 1..9 change the selected digit; erase and close leave it. forceApply also
        // applies it to the selected cell.
        int digit = getButtonDigit(button);
        if (digit >= 1 && digit <= 9) {
            model.setSelectedDigit(digit);
        }
        if (forceApply) {
            applyCellInput();
        }
    }

    @Override
    public void onSelectedCellChanged(CellPosition cp) {
        Cell cell = game.getCell(cp.getColumn(), cp.getRow());

        // in popup mode the digit in a cell is used as initial digit in the keypad
        if (!cell.isEmpty())
            model.setSelectedDigit(cell.getValue());

        // The popup is not shown for a given cell in play mode. It is also not shown in pencil
        // mode with auto pencil set.
        if (selection.getGameMode() != GameMode.PLAY || !cell.isGiven()) {
            // the popup isn't shown in pencil mode with auto pencil set
            if (!selection.isPencilChecked() || selection.getAutoPencilMode() != AutoPencilMode.AUTO_SET) {
                // Buttons start checked from the cell's pencil marks only in pencil mode;
                // updateDigits also shows the dialog.
                popup.updateDigits(cell.getPencilMarks(), selection.isPencilChecked());
            }
        }
    }

    @Override
    public void onUndo() {
        // Exceptions are ignored so undo proceeds even if the dialog cannot be dismissed.
        try {
            popup.dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onImageAction(KeypadAction action, KeypadImageButton button) {
        // Only one image action (matched by ordinal) reaches the base handler; all others are
        // ignored in this mode.
        switch (action.ordinal()) {
            case 10:
                super.onImageAction(action, button);
        }
    }

    @Override
    protected boolean allowsPencilMarks() {
        return true;
    }

    @Override
    protected boolean allowsColorMarks() {
        return true;
    }

    /**
     * The keypad's digits are ignored; digits arrive through the popup instead.
     */
    @Override
    public void onDigitAction(KeypadAction action, KeypadDigitButton button) {
        // nothing to do here
    }

}
