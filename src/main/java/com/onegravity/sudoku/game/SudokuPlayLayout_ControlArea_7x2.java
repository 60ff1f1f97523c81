/*
 * Control area that reports wide and not extended, so in portrait the base measuring makes its
 * height two sevenths of its width.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;

public class SudokuPlayLayout_ControlArea_7x2 extends SudokuPlayLayout_ControlArea {

    public SudokuPlayLayout_ControlArea_7x2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isWide() {
        return true;
    }

    @Override
    public boolean isExtended() {
        return false;
    }

}
