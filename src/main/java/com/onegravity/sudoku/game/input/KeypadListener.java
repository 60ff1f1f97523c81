package com.onegravity.sudoku.game.input;

/**
 * Receives the actions triggered by keypad buttons.
 */
public interface KeypadListener {

    void onImageAction(final KeypadAction action, final KeypadImageButton button);

    void onDigitAction(final KeypadAction action, final KeypadDigitButton button);

    /**
     * DIGIT and PENCILDIGIT arrive through onDigitAction; the other actions Keypad
     * sends arrive through onImageAction.
     */
    enum KeypadAction {
        DIGIT, PENCILDIGIT, CHECK, HINT, UNDO, REDO, SAVE, CANCEL,
        COLOR_ERASE_ALL, ERASE, PENCIL, PAUSE, MENU, COLOR_TOGGLE, COLORS, PENCILCOLORS
    }
}
