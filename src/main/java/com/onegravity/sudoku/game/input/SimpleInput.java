/*
 * Keypad controller that applies the current keypad input to a cell as soon as that cell is
 * selected, with pencil marks, colour marks and play mode all off; DigitFirstInput builds on it.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;

import com.soltevik.game.SudokuGame;
import com.app.core.game.GameController;
import com.app.core.game.CellPosition;

/**
 * Input is applied on cell selection.
 */
public class SimpleInput extends KeypadController {

    public SimpleInput(Activity activity, GameController controller, Keypad buttons, SudokuGame game) {
        super(activity, controller, buttons, game);
    }

    @Override
    protected boolean allowsPencilMarks() {
        return false;
    }

    @Override
    protected boolean allowsColorMarks() {
        return false;
    }

    @Override
    protected boolean isPlayMode() {
        return false;
    }


    // // // // // // // // // // // // // // // // // // // // // // // // // //
    // EVENTS

    @Override
    public void onSelectedCellChanged(CellPosition selectedCell) {
        // Every selection change writes immediately, so selecting a cell is itself the input
        // action.
        applyCellInput();
    }

}
