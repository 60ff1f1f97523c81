/*
 * Control area that is neither wide nor extended: its height is three fifths of its width in
 * portrait and five thirds in landscape.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;

public class SudokuPlayLayout_ControlArea_Basic extends SudokuPlayLayout_ControlArea {

    public SudokuPlayLayout_ControlArea_Basic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isWide() {
        return false;
    }

    @Override
    public boolean isExtended() {
        return false;
    }

}
