package com.onegravity.sudoku;

import com.onegravity.sudoku4ever.free.R;

/**
 * Attribute sets read by the custom views of the play screen.
 */
public class StyleableAttrs {

    /**
     * 0 checked, 1 completed, 2 small text, 3 auto size disabled.
     */
    public static final int[] KeypadButton = R.styleable.KeypadButton;

    /**
     * 0 maximum size, 1 minimum size.
     */
    public static final int[] SudokuBoard = R.styleable.SudokuBoard;

}
