/*
 * Connects the on-screen keypad to the game state and turns button presses into changes on the
 * Board. It registers as a listener with the GameController for state changes and with the Keypad
 * for presses. onDigitAction and onImageAction update the selection through the model.
 * applyCellInput then reads the shared GameState for the selected cell and routes to color, eraser
 * or number handling. Most state callbacks end in updateKeypad, which recomputes enabled, checked
 * and visible flags for every button group from that same state. Subclasses set the play-mode,
 * pencil-mark and color-mark rules through the abstract hooks.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.onegravity.sudoku.game.ColorButtonDrawable;
import com.onegravity.sudoku.game.input.Keypad.ButtonTag;
import com.onegravity.sudoku.game.input.KeypadListener.KeypadAction;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.SudokuGame;
import com.app.core.game.AutoPencilMode;
import com.app.core.game.GameController;
import com.app.core.game.CellPosition;
import com.app.core.game.CellState;
import com.app.core.game.ColorPair;
import com.app.core.game.ColoringMode;
import com.app.core.game.GameListenerAdapter;
import com.app.core.game.GameMode;
import com.app.core.game.GameState;

import java.util.BitSet;
import java.util.Collection;

public abstract class KeypadController extends GameListenerAdapter
        implements KeypadListener {

    /**
     * Controller this object listens to; all selection changes (digit, digit set, pencil flag,
     * color pair) are made through its setters.
     */
    protected GameController model;

    /**
     * Grid taken from the SudokuGame; every cell read and every board edit goes through it.
     */
    protected Board game;

    /**
     * State object fetched once in the constructor from model.getState() and never fetched again,
     * so all later reads use this same object.
     */
    protected GameState selection;

    /**
     * Keypad whose button groups are looked up again on every update, instead of being cached
     * here.
     */
    protected Keypad buttons;

    /**
     * Registers with both the model and the keypad before the first updateKeypad(true), which sets
     * every button state and the completed-digit marks.
     */
    public KeypadController(
            final Activity activity,
            GameController model,
            Keypad buttons,
            SudokuGame sudokuGame) {

        this.model = model;
        this.buttons = buttons;
        game = sudokuGame.getGrid();

        selection = model.getState();

        model.addListener(this);
        buttons.addListener(this);

        // Outside edit mode the color drawables are built on a background thread, and updateKeypad
        // below runs without waiting for them, so color buttons can briefly lack their images.
        if (selection.getGameMode() != GameMode.EDIT) {

            // set the colored buttons
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    Collection<KeypadImageButton> colorButtons = buttons.getColorButtons();
                    for (final KeypadImageButton button : colorButtons) {
                        ButtonTag tag = (ButtonTag) button.getTag();
                        // The color7 button keeps its own image. In applyCellInput that tag calls
                        // addClearCellColors instead of applying a color.
                        if (tag != ButtonTag.color7) {
                            ColorPair colors = buttons.getColorPair(tag);

                            // Plain color buttons pass -1 where the pencil color buttons below
                            // pass their own pencil number.
                            final ColorButtonDrawable drawable =
                                new ColorButtonDrawable(colors, activity, -1);
                            // Bounds at the intrinsic size plus the CENTER scale type keep the
                            // drawable at its natural size inside the button.
                            drawable.setBounds(
                                0,
                                0,
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                            // Android views may only be changed on the UI thread, so each button
                            // is updated through runOnUiThread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    button.setScaleType(ImageView.ScaleType.CENTER);
                                    button.setImageDrawable(drawable);
                                }
                            });
                        }
                    }

                    Collection<KeypadImageButton> colorPencilButtons = buttons
                        .getColorPencilButtons();
                    for (final KeypadImageButton button : colorPencilButtons) {
                        int pencilNo = buttons.getColorPencilNumber(button);

                        // Every pencil color button is given the current color selection rather
                        // than a pair of its own; onColorPairChanged later retints them all
                        // together.
                        ColorPair colors = selection.getColorSelection();

                        final ColorButtonDrawable drawable =
                            new ColorButtonDrawable(colors, activity, pencilNo);
                        drawable.setBounds(
                            0,
                            0,
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                button.setScaleType(ImageView.ScaleType.CENTER);
                                button.setImageDrawable(drawable);
                            }
                        });
                    }
                }
            });
            th.start();
        }

        updateKeypad(true);
    }

    /**
     * Returns the first color button whose configured pair matches the current color selection.
     * Returns null when no color is selected or no pair matches, and skips buttons that have no
     * pair.
     */
    private KeypadImageButton findSelectedButton() {
        final ColorPair selection = this.selection.getColorSelection();
        if (selection == null) {
            return null;
        }

        // iterate the color buttons and find the selected one
        Collection<KeypadImageButton> colorButtons = buttons.getColorButtons();
        for (KeypadImageButton button : colorButtons) {
            ButtonTag tag = (ButtonTag) button.getTag();
            ColorPair colors = buttons.getColorPair(tag);
            if (colors != null && colors.matches(selection)) {
                return button;
            }
        }

        return null;
    }

    /**
     * Undoes both registrations made in the constructor; until this is called the controller keeps
     * receiving model and keypad callbacks.
     */
    public void unregisterListeners() {
        model.removeListener(this);
        buttons.removeListener(this);
    }

    /**
     * Reads the digit stored in the button's ButtonTag; a button whose tag is not a ButtonTag
     * fails the cast.
     */
    protected int getButtonDigit(Button b) {
        return ((ButtonTag) b.getTag()).getValue();
    }

    /**
     * True when digit and pencil checks should follow the multi-digit selection set instead of the
     * single selected digit.
     */
    protected abstract boolean isPlayMode();

    /**
     * When true, updateKeypad disables every keypad button except the pencil tool, which uses
     * colorDisabled instead.
     */
    protected abstract boolean allowsPencilMarks();

    /**
     * Defaults to the color-mark rule; when it returns true, updateKeypad shows no color button as
     * checked.
     */
    protected boolean allowsEraseAll() {
        // reuse allowsColorMarks() behavior
        return allowsColorMarks();
    }

    /**
     * When true, updateKeypad unchecks every digit, pencil and pencil color button and the erase
     * tool.
     */
    protected abstract boolean allowsColorMarks();

    /**
     * Recomputes every button from the current GameState. Passing true also rescans all 81 cells
     * for completed digits; the lighter state callbacks pass false and skip that scan.
     */
    protected void updateKeypad(boolean updateCompleted) {
        // coloring is true only for ColoringMode.COLORS, while notColored below asks the mode's
        // isEnabled().
        final ColoringMode coloringMode = selection.getColoringMode();
        final boolean beginnerMode = selection.isBeginnerMode();
        final boolean coloring = coloringMode == ColoringMode.COLORS;
        final int digit = selection.getSelectedDigit();
        final boolean pencil = selection.isPencilChecked();
        final boolean disabled = allowsPencilMarks()
            || selection.isPausedGame()
            || selection.getGameMode() == GameMode.READ;
        // Unlike disabled, this flag ignores allowsPencilMarks(), so the pencil tool stays usable
        // whenever the game is neither paused nor in read mode.
        final boolean colorDisabled = selection.isPausedGame()
            || selection.getGameMode() == GameMode.READ;

        // In each coloring mode one number-style group and one pencil-style group exist; pencil
        // mode picks one of them and beginner mode shows both. Example: coloring off, pencil on,
        // beginner off gives digitsVisible false and pencilsVisible true; turning beginner on
        // makes both true.
        final boolean digitsVisible = !coloring && (!pencil || beginnerMode);
        final boolean pencilsVisible = !coloring && (beginnerMode || pencil);
        final boolean digitColorsVisible = coloring && (!pencil || beginnerMode);
        final boolean pencilColorsVisible = coloring && (pencil || beginnerMode);
        final boolean notColored = !coloringMode.isEnabled();
        final boolean coloredMarks = allowsColorMarks();
        final boolean eraseAll = allowsEraseAll();

        final boolean playMode = isPlayMode();
        final ColorPair colorSelection = selection.getColorSelection();
        final BitSet selectedDigits = selection.getSelectedDigits();

        // Digit Buttons
        Collection<KeypadDigitButton> digitButtons = buttons.getDigitButtons();
        for (final KeypadDigitButton button : digitButtons) {
            button.setEnabled(!disabled);

            // set the button's checked state
            int buttonDigit = getButtonDigit(button);
            // In play mode every digit in the selected set is checked, so several can be checked
            // at once; otherwise only the single selected digit is. Number buttons then stay
            // unchecked in pencil mode, and pencil buttons outside it.
            boolean checked = playMode
                ? selectedDigits.get(buttonDigit)
                : buttonDigit == digit;
            checked = checked && !pencil;
            checked = checked && !coloredMarks;
            button.setChecked(checked);

            button.setVisibility(digitsVisible ? View.VISIBLE : View.GONE);
        }

        // Pencil Buttons
        Collection<KeypadDigitButton> pencilButtons = buttons.getPencilButtons();
        for (final KeypadDigitButton button : pencilButtons) {
            button.setEnabled(!disabled);

            // set the button's checked state
            int buttonDigit = getButtonDigit(button);
            boolean checked = playMode
                ? selectedDigits.get(buttonDigit)
                : buttonDigit == digit;
            checked = checked && pencil;
            checked = checked && !coloredMarks;
            button.setChecked(checked);

            button.setVisibility(pencilsVisible ? View.VISIBLE : View.GONE);
        }

        // Color Buttons
        Collection<KeypadImageButton> colorButtons = buttons.getColorButtons();
        for (final KeypadImageButton button : colorButtons) {
            button.setEnabled(!disabled);

            // check the button of the selected color
            ButtonTag tag = (ButtonTag) button.getTag();
            ColorPair color = buttons.getColorPair(tag);
            // A color button is checked only when its own pair matches the selection and erase-all
            // is not allowed; a null selection or a null pair leaves it unchecked.
            boolean checked =
                !eraseAll && colorSelection != null && color != null
                    && color.matches(colorSelection);
            button.setChecked(checked);

            button.setVisibility(digitColorsVisible ? View.VISIBLE : View.GONE);
        }

        // Pencil Color Buttons
        Collection<KeypadImageButton> colorPencilButtons = buttons.getColorPencilButtons();
        for (final KeypadImageButton button : colorPencilButtons) {
            button.setEnabled(!disabled);

            int pencilNo = buttons.getColorPencilNumber(button);

            // A negative pencil number skips the BitSet lookup, which throws on a negative index,
            // and falls back to comparing with the selected digit in pencil mode.
            boolean checked = playMode && pencilNo >= 0
                ? selectedDigits.get(pencilNo)
                : (pencilNo == digit && pencil);
            checked = checked && !coloredMarks;
            button.setChecked(checked);

            button.setVisibility(pencilColorsVisible ? View.VISIBLE : View.GONE);
        }

        // Color Erase All Button
        ImageButton colorEraseAllButton = buttons
            .getActionButton(KeypadAction.COLOR_ERASE_ALL);
        colorEraseAllButton.setEnabled(!disabled);
        colorEraseAllButton.setVisibility(digitColorsVisible ? View.VISIBLE
            : View.GONE);

        // Erase Buttons
        KeypadImageButton eraseButton = buttons.getToolButton(KeypadAction.ERASE);
        eraseButton.setEnabled(!disabled);
        // Selected digit 0 means the eraser is active, because the eraser action sets the digit to
        // 0.
        eraseButton.setChecked(coloredMarks ? false : digit == 0);
        eraseButton.setVisibility(notColored ? View.VISIBLE : View.GONE);

        // Pencil Buttons
        KeypadImageButton pencilButton = buttons.getToolButton(KeypadAction.PENCIL);
        pencilButton.setEnabled(!colorDisabled);
        pencilButton.setChecked(pencil);
        Throwable error = null;
        int resource = coloring
            ? R.drawable.color_pencil
            : R.drawable.pencil;
        // Loading the icon can throw, for example an OutOfMemoryError. The first failure requests
        // a garbage collection and retries once, and a second failure is swallowed.
        try {
            pencilButton.setImageResource(resource);
        } catch (Throwable th) {
            // try again
            error = th;
        }
        if (error != null) {
            System.gc();
            try {
                pencilButton.setImageResource(resource);
            } catch (Throwable th) {
                // nothing we can do here
            }
        }

        if (updateCompleted) {
            // this looks for all completed numbers and marks their buttons
            updateCompletedDigits();
        }
    }

    public void refreshKeypad() {
        updateKeypad(true);
    }

    /**
     * Make actual change to the cell
     */
    protected void applyCellInput() {
        // Color mode needs both a non-edit game mode and ColoringMode.COLORS, so in edit mode
        // input always goes to the number path.
        final boolean notEditMode = selection.getGameMode() != GameMode.EDIT;
        final boolean colorMode = notEditMode
            && selection.getColoringMode() == ColoringMode.COLORS;
        final CellPosition cellPos = selection.getSelectedCell();
        final AutoPencilMode autoPencilMode = selection.getAutoPencilMode();
        final boolean pencil = selection.isPencilChecked();
        final boolean protectCells = selection.isProtectCells();

        // get hold of the relevant model objects: cell, game
        final Cell cell = cellPos == null
            ? null
            : game.getCell(cellPos.getColumn(), cellPos.getRow());
        // Nothing happens when no cell is selected or the board returns no cell for the position.
        if (cell == null) {
            // no Cell selected
            return;
        }

        // adjust model
        if (colorMode) {
            // find the selected button
            ImageButton selectedButton = findSelectedButton();
            if (selectedButton == null) {
                return;
            }

            // Eraser functions or color user defined markup
            final ButtonTag tag = (ButtonTag) selectedButton.getTag();
            if (tag.equals(ButtonTag.color7)) {
                game
                    .addClearCellColors(
                        notEditMode,
                        cell.getColumn(),
                        cell.getRow());
            } else {
                applyColorInput(cell, pencil, notEditMode);
            }
        } else {
            // number/pencil mode
            if (cell.isGiven() && selection.getGameMode() != GameMode.EDIT) {
                // if the cell is a given number then don't accept any input
                return;
            }

            // Digit 0 goes to applyAutoInput. Every other digit goes to applyNumberInput, which
            // ignores values outside 1..9 when not in pencil mode.
            if (selection.getSelectedDigit() == 0) { // Trash button
                applyAutoInput(cell, notEditMode, autoPencilMode);
            } else {
                applyNumberInput(
                    cell,
                    pencil,
                    notEditMode,
                    autoPencilMode, protectCells);
            }
        }
    }

    /**
     * In pencil mode the digit's mark is toggled, unless auto-set pencil mode is on, in which case
     * pencil input is ignored. Otherwise, pressing the digit already in the cell clears it, a
     * filled cell is left unchanged when protectCells is set, and any other case sets the digit.
     * Example: the cell holds 4; pressing 4 clears it, and pressing 7 replaces it unless cells are
     * protected. Every branch that changes the board recounts completed digits.
     */
    protected void applyNumberInput(Cell cell, boolean pencil, boolean notEditMode,
        AutoPencilMode autoPencilMode,
        boolean protectCells) {
        final int col = cell.getColumn();
        final int row = cell.getRow();
        final int digit = selection.getSelectedDigit();

        if (pencil) {
            // Pencil Marks and Eraser Tool
            if (selection.getAutoPencilMode() != AutoPencilMode.AUTO_SET) {
                // automatic set is off: change the pencil cells
                game.addTogglePencilmark(col, row, digit, notEditMode);
                updateCompletedDigits();
            }
        } else {
            // Number and Pencil Tool

            // Check whether the number to set is the same as the number already
            // in the cell
            if (digit >= 1 && digit <= 9) {
                if (cell.getValue() == digit) {
                    // Case number is in [1..9]: clear digit (make
                    // undoable)
                    game.addClearValue(col, row,
                        notEditMode,
                        autoPencilMode == AutoPencilMode.AUTO_ERASE,
                        autoPencilMode == AutoPencilMode.AUTO_SET);
                    updateCompletedDigits();
                } else if (!cell.isEmpty() && protectCells) {
                    // ignore digit: protect cells
                } else {
                    // Case digit is in [1..9]: set digit (make undoable)
                    game.addValueChange(col, row, digit,
                        selection.getGameMode() == GameMode.EDIT,
                        notEditMode,
                        autoPencilMode == AutoPencilMode.AUTO_ERASE,
                        autoPencilMode == AutoPencilMode.AUTO_SET);
                    updateCompletedDigits();
                }
            }
        }
    }

    /**
     * Colors either a pencil mark (pencil mode, and only when the cell allows the digit) or the
     * whole cell with the pair's active color. It then switches which of the two colors is active,
     * so consecutive taps alternate between them. Only one of the two branches can run, so the
     * pair switches at most once per input. The switched pair is passed back to the model only
     * when its two colors differ.
     */
    protected void applyColorInput(Cell cell, boolean pencil, boolean notEditMode) {
        ColorPair colorPair = selection.getColorSelection();
        if (colorPair == null) {
            return;
        }
        int col = cell.getColumn();
        int row = cell.getRow();
        int digit = selection.getSelectedDigit();

        // do pencil
        if (pencil && cell.allowsValue(digit)) {
            game.addCellMark(notEditMode, col, row, digit, colorPair
                .getSelectedColor());
            colorPair.switchSelection();
        }

        // do number
        if (!pencil) {
            game.addFieldChange(notEditMode, col, row, colorPair
                .getSelectedColor());
            colorPair.switchSelection();
        }

        if (colorPair.hasDifferentColors()) {
            model.setColorSelection(colorPair);
        }
    }

    /**
     * Most state callbacks refresh the buttons without the completed-digit recount; only
     * hint-mode, start, pause and game-mode changes pass true.
     */
    @Override
    public void onPencilMarksChanged(BitSet refresh) {
        updateKeypad(false);
    }

    @Override
    public void onSelectedDigitChanged(int newSelectedDigit) {
        updateKeypad(false);
    }

    @Override
    public void onColoringChanged(ColoringMode colorMode) {
        updateKeypad(false);
    }

    @Override
    public void onAssistanceChanged(boolean enabled) {
        updateKeypad(false);
    }

    /**
     * Ignores a null pair, and edit mode, where no color drawables were installed. Retints the
     * matching color button only when that button's own pair has two different colors. Every
     * pencil color button that already holds a ColorButtonDrawable is retinted. The keypad is
     * refreshed afterwards.
     */
    @Override
    public void onColorPairChanged(ColorPair colorPair) {
        if (colorPair == null || selection.getGameMode() == GameMode.EDIT) {
            return;
        }

        // Only buttons that already hold the drawables set by the constructor's thread are
        // updated. The color7 button is left out because it was never given one.
        ImageButton selectedButton = findSelectedButton();
        // A pair that matches no color button leaves tag and colors null.
        ButtonTag tag = selectedButton == null ? null : (ButtonTag) selectedButton.getTag();
        ColorPair colors = tag == null ? null : buttons.getColorPair(tag);
        if (tag != ButtonTag.color7 && colors != null && colors.hasDifferentColors()
                && selectedButton.getDrawable() instanceof ColorButtonDrawable) {
            ColorButtonDrawable d = (ColorButtonDrawable) selectedButton.getDrawable();
            d.setColorPair(colorPair);
        }

        Collection<KeypadImageButton> colorPencilButtons = buttons.getColorPencilButtons();
        for (final KeypadImageButton button : colorPencilButtons) {
            if (!(button.getDrawable() instanceof ColorButtonDrawable)) continue;
            ColorButtonDrawable d = (ColorButtonDrawable) button.getDrawable();
            d.setColorPair(colorPair);
        }

        updateKeypad(false);
    }

    @Override
    public void onGameReset() {
        updateKeypad(false);
    }

    @Override
    public void onHintModeChanged(boolean enabled) {
        updateKeypad(true);
    }


    @Override
    public void onGameStarted() {
        updateKeypad(true);
    }

    @Override
    public void onGamePaused() {
        updateKeypad(true);
    }

    /**
     * Switches on the action's ordinal, so each case number depends on the declaration order of
     * KeypadAction; reordering that enum changes which branch runs. Apart from the clear-all board
     * change, this only changes the selection; applying it to a cell is left to subclasses.
     */
    @Override
    public void onImageAction(KeypadAction action, KeypadImageButton button) {
        switch (action.ordinal()) {
        case 8:
            // clear all
            boolean notEditMode = selection.getGameMode() != GameMode.EDIT;
            game.addClearAll(notEditMode);
            break;
        case 10:
            // toggle pencil mode
            model.setPencilChecked(!selection.isPencilChecked());
            break;
        case 9:
            // select the eraser
            model.setSelectedDigit(0);
            break;
        case 15:
            // select a color pencil digit
            if (selection.isBeginnerMode()) {
                model.setPencilChecked(true);
            }
            int n = buttons.getColorPencilNumber(button);
            model.setSelectedDigit(n);
            break;
        case 14:
            // select a color
            if (selection.isBeginnerMode()) {
                model.setPencilChecked(false);
            }

            ColorPair colorPair = buttons.getColorPair(
                (ButtonTag) button.getTag());
            model.setColorSelection(colorPair);
            break;
        default:
            break;
        }
    }

    @Override
    public void onAutoPencilChanged(boolean autoPencil) {
        updateKeypad(false);
    }

    @Override
    public void onGameModeChanged(GameMode gameMode) {
        updateKeypad(true);
    }

    /**
     * In beginner mode the pencil flag is set from which button group was pressed, before the
     * digit is selected, so later input reads the matching mode.
     */
    @Override
    public void onDigitAction(KeypadAction action, KeypadDigitButton button) {
        if (selection.isBeginnerMode()) {
            // in beginner's mode the pressed button decides between number
            // and pencil mode
            boolean pencil = (action == KeypadAction.PENCILDIGIT);
            model.setPencilChecked(pencil);
        }

        model.setSelectedDigit(getButtonDigit(button));
    }

    /**
     * Marks the digits that appear nine times on the board as completed if
     * highlighting of completed digits is enabled.
     */
    protected void updateCompletedDigits() {
        // When highlighting is off nothing is touched, so the completed marks set by an earlier
        // pass stay as they are.
        if (selection.isHighlightCompleted()) {
            final CellState checkMode = selection.getCheckFunctionMode();

            // count the occurrences of each digit that pass the check
            int[] counter = new int[9];
            // Counts only filled cells that pass the board's validity check for the current check
            // mode; values must be 1..9 because they index counter[value - 1].
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    Cell cell = game.getCell(col, row);
                    int value = cell.getValue();
                    if (!cell.isEmpty() && game.isCellValid(cell, checkMode)) {
                        counter[value - 1]++;
                    }
                }
            }

            for (int i = 1; i <= 9; i++) {
                // A digit counts as completed only with exactly nine valid occurrences. Example:
                // eight valid 5s plus one invalid 5 gives a count of 8, so the 5 buttons are not
                // marked.
                boolean completed = counter[i - 1] == 9;

                // A digit may have no button in any of the three groups, hence the null checks;
                // when a button exists, its completed mark is set or cleared.
                KeypadDigitButton numericButton = buttons.getDigitButton(i);
                if (numericButton != null) {
                    numericButton.setCompleted(completed);
                }
                KeypadDigitButton pencilButton = buttons.getPencilButton(i);
                if (pencilButton != null) {
                    pencilButton.setCompleted(completed);
                }
                KeypadImageButton colorPencilButton = buttons.getColorPencilButton(i);
                if (colorPencilButton != null) {
                    colorPencilButton.setCompleted(completed);
                }
            }
        }
    }

    /**
     * Without auto-set the whole cell is cleared, so the auto-set flag passed on is always false
     * in that branch. With auto-set, only a filled cell's value is cleared, with the flag always
     * true, and an empty cell is left alone.
     */
    protected void applyAutoInput(Cell cell, boolean notEditMode,
        AutoPencilMode autoPencilMode) {
        int c = cell.getColumn();
        int r = cell.getRow();

        if (autoPencilMode != AutoPencilMode.AUTO_SET) {
            // Digit = 0: clear cell (make undoable)
            game.addClearCell(c, r, notEditMode,
                autoPencilMode == AutoPencilMode.AUTO_ERASE,
                autoPencilMode == AutoPencilMode.AUTO_SET);
        } else if (!cell.isEmpty()) {
            // Digit = 0 and auto pencil is active: clear digit (make undoable)
            game.addClearValue(c, r, notEditMode,
                autoPencilMode == AutoPencilMode.AUTO_ERASE,
                autoPencilMode == AutoPencilMode.AUTO_SET);
        }

        updateCompletedDigits();
    }
}
