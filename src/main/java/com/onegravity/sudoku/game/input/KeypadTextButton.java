/*
 * Text button that carries the same checked and completed drawable states as the other keypad
 * buttons. Unlike the digit button, it has no automatic text sizing and no isChecked getter.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.onegravity.sudoku.StyleableAttrs;
import com.onegravity.sudoku4ever.free.R;

public class KeypadTextButton extends Button {

    private static final int[] checkedStateAttrs = { R.attr.state_checked };
    private static final int[] completedStateAttrs = { R.attr.state_completed };

    private boolean checked, completed;

    public KeypadTextButton(Context context) {
        this(context, null);
    }

    public KeypadTextButton(Context context, AttributeSet attrs) {
        // Shares the digitButton default style attribute with KeypadDigitButton.
        this(context, attrs, R.attr.digitButton);
    }

    public KeypadTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without layout attributes both flags start false.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.KeypadButton);

            checked = a.getBoolean(0, false);
            completed = a.getBoolean(1, false);

            a.recycle();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + checkedStateAttrs.length + completedStateAttrs.length);
        if (checked) {
            mergeDrawableStates(drawableState, checkedStateAttrs);
        }
        if (completed) {
            mergeDrawableStates(drawableState, completedStateAttrs);
        }
        return drawableState;
    }

    /**
     * Setters refresh the drawable state only when the value changes.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void setCompleted(boolean completed) {
        if (this.completed != completed) {
            this.completed = completed;
            refreshDrawableState();
        }
    }

}
