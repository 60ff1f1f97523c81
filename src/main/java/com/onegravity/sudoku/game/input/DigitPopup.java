/*
 * Shows a dialog of nine digit buttons plus erase and close, and passes each tap back to the
 * PopupInput that owns it. PopupInput calls updateDigits when a cell is selected, which presets
 * the button checks and shows the dialog. With pencil on in the shared GameState, digit taps
 * toggle buttons and the checked set is applied to the cell while the dialog stays open. Otherwise
 * a tap applies one digit and cancels the dialog, and erase selects digit 0 and applies it.
 */
package com.onegravity.sudoku.game.input;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.onegravity.sudoku.game.input.Keypad.ButtonTag;
import com.onegravity.sudoku4ever.free.R;
import com.app.core.game.GameState;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class DigitPopup extends Dialog {

    /**
     * Owner whose model and applyCellInput receive every tap.
     */
    private PopupInput input;

    /**
     * Read on each tap to choose between pencil toggling and single-digit entry.
     */
    private GameState state;

    private Map<ButtonTag, KeypadDigitButton> digitButtons;

    private Button eraseButton;
    private Button closeButton;

    public DigitPopup(Context context, PopupInput input, GameState state) {
        super(context);

        this.input = input;
        this.state = state;

        // initialize dialog
        TextView title = findViewById(android.R.id.title);
        title.setVisibility(View.GONE);

        setContentView(R.layout.popup_digits);

        // store digit buttons
        digitButtons = new HashMap<>();
        digitButtons.put(ButtonTag.digit1, findViewById(R.id.button_1));
        digitButtons.put(ButtonTag.digit2, findViewById(R.id.button_2));
        digitButtons.put(ButtonTag.digit3, findViewById(R.id.button_3));
        digitButtons.put(ButtonTag.digit4, findViewById(R.id.button_4));
        digitButtons.put(ButtonTag.digit5, findViewById(R.id.button_5));
        digitButtons.put(ButtonTag.digit6, findViewById(R.id.button_6));
        digitButtons.put(ButtonTag.digit7, findViewById(R.id.button_7));
        digitButtons.put(ButtonTag.digit8, findViewById(R.id.button_8));
        digitButtons.put(ButtonTag.digit9, findViewById(R.id.button_9));

        // The click listener and selectedDigits learn each button's digit from its tag, so the
        // tags must be set before any tap.
        for (ButtonTag buttonTag : digitButtons.keySet()) {
            Button b = digitButtons.get(buttonTag);
            b.setTag(buttonTag);
            b.setOnClickListener(digitListener);
        }

        // erase & close button
        eraseButton = findViewById(R.id.popup_erase);
        eraseButton.setTag(ButtonTag.erase);
        eraseButton.setOnClickListener(digitListener);
        closeButton = findViewById(R.id.popup_close);
        closeButton.setTag(ButtonTag.close);
        closeButton.setOnClickListener(digitListener);
    }

    private View.OnClickListener digitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonTag buttonTag = (ButtonTag) v.getTag();
            int digit = buttonTag.getValue();

            int id = v.getId();
            // Digit buttons are recognized by a tag value from 1 to 9; erase and close fall
            // through to the view id checks.
            if (digit >= 1 && digit <= 9) {
                if (state.isPencilChecked()) {
                    KeypadDigitButton btn = (KeypadDigitButton) v;
                    // Toggling comes first so selectedDigits below sees this button's new state:
                    // with 2 and 6 checked, tapping 6 leaves {2}, which becomes the model's
                    // selection and is applied to the cell.
                    btn.setChecked(!btn.isChecked());
                    input.applyDigitButton(btn, false);

                    BitSet pencilMarks = selectedDigits(DigitPopup.this);
                    input.model.setSelectedDigits(pencilMarks);
                    input.applyCellInput();
                } else {
                    // forceApply true writes the digit at once, and then the dialog closes.
                    input.applyDigitButton((Button) v, true);
                    DigitPopup.this.cancel();
                }

            } else if (id == R.id.popup_erase) {
                // Erase is passed on by selecting digit 0 before applyCellInput.
                input.model.setSelectedDigit(0);
                input.applyCellInput();

                DigitPopup.this.cancel();

            } else if (id == R.id.popup_close) {
                DigitPopup.this.cancel();
            }
        }
    };

    /**
     * Builds the set from checked buttons only, keyed by tag value; with none checked the set is
     * empty.
     */
    static BitSet selectedDigits(DigitPopup dialog) {
        BitSet bs = new BitSet();
        for (KeypadDigitButton b : dialog.digitButtons.values()) {
            if (b.isChecked()) {
                ButtonTag buttonTag = (ButtonTag) b.getTag();
                int digit = buttonTag.getValue();
                bs.set(digit);
            }
        }
        return bs;
    }

    void updateDigits(BitSet digits, boolean isPencilMode) {
        for (KeypadDigitButton b : digitButtons.values()) {
            ButtonTag buttonTag = (ButtonTag) b.getTag();
            int digit = buttonTag.getValue();
            // Outside pencil mode every button is cleared; in pencil mode, marks {3,8} check
            // buttons 3 and 8.
            b.setChecked(isPencilMode && digits.get(digit));
        }
        show();
    }

}
