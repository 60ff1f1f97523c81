package com.onegravity.sudoku.game.input;

/**
 * Input modes:
 * <p>
 * Digit first mode:
 * - select the digits you'd like to enter and mark it in the pad
 * - tap cell by cell to insert the selected digits.
 * <p>
 * Popup mode:
 * A Dialog with digit pad is used for entering the digits and pencil marks
 * <p>
 * Cell first mode:
 * - select the cell you'd like to enter the digit(s) in
 * - tap the buttons on the digit pad that represent the digits you'd like to be inserted into the cell.
 */
public enum InputMode {MIXED, DIGIT_FIRST, CELL_FIRST, POPUP, ANDOKU_DIGIT_FIRST, ANDOKU_CELL_FIRST}
