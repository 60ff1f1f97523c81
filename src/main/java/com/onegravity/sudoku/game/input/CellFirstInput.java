package com.onegravity.sudoku.game.input;

import android.app.Activity;

import com.onegravity.sudoku.game.input.KeypadListener.KeypadAction;
import com.soltevik.game.Cell;
import com.soltevik.game.SudokuGame;
import com.app.core.game.GameController;
import com.app.core.game.CellPosition;

/**
 * Cell first mode:
 * <p>
 * - select the cell you'd like to enter the digit(s) in
 * - tap the buttons on the digit pad that represent the digits you'd like to be inserted into the cell.
 * <p>
 */
public class CellFirstInput extends KeypadController {

    public CellFirstInput(Activity activity, GameController controller, Keypad buttons, SudokuGame game) {
        super(activity, controller, buttons, game);
    }

    @Override
    protected boolean allowsPencilMarks() {
        return false;
    }

    @Override
    protected boolean allowsColorMarks() {
        return true;
    }

    @Override
    protected boolean isPlayMode() {
        return false;
    }

    /**
     * Only a filled cell changes the keypad digit; an empty cell keeps the previous selection.
     */
    @Override
    public void onSelectedCellChanged(CellPosition cp) {
        // in cell first mode the digit in the cell is used as initial digit in the keypad
        Cell cell = game.getCell(cp.getColumn(), cp.getRow());
        if (!cell.isEmpty())
            model.setSelectedDigit(cell.getValue());
    }


    // // // // // // // // // // // // // // // // // // // // // // // // // //
    // EVENTS

    @Override
    public void onImageAction(KeypadAction action, KeypadImageButton button) {
        // The base handler runs first, so the model reflects the action before it is applied to
        // the cell.
        super.onImageAction(action, button);

        // ERASE -> input is applied immediately
        switch (action) {
            // Erasing all colors must not also apply input to the selected cell.
            case COLOR_ERASE_ALL:
                return;
            case ERASE:
            case COLORS: case PENCILCOLORS:
                // Erase and color actions apply to the selected cell at once; other actions only
                // change the selection.
                applyCellInput();
        }
    }

    @Override
    public void onDigitAction(KeypadAction action, KeypadDigitButton button) {
        super.onDigitAction(action, button);
        // Every digit press is applied immediately to the currently selected cell.
        applyCellInput();
    }

}
