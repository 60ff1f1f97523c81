/*
 * Control area that reports extended, so in landscape its height is three halves of its width and
 * the hint area matches the keypad.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;

public class SudokuPlayLayout_ControlArea_Extended extends SudokuPlayLayout_ControlArea {

    public SudokuPlayLayout_ControlArea_Extended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isWide() {
        return false;
    }

    @Override
    public boolean isExtended() {
        return true;
    }

}
