/*
 * Image button with the same checked and completed drawable states as the digit button, but
 * without text sizing. Both flags can start from the first two KeypadButton attributes. The
 * controller sets them on the color, pencil color and tool buttons.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.onegravity.sudoku.StyleableAttrs;
import com.onegravity.sudoku4ever.free.R;

public class KeypadImageButton extends ImageButton {

    private static final int[] checkedStateAttrs = { R.attr.state_checked };
    private static final int[] completedStateAttrs = { R.attr.state_completed };

    private boolean checked, completed;

    public KeypadImageButton(Context context) {
        this(context, null);
    }

    public KeypadImageButton(Context context, AttributeSet attrs) {
        // Uses the imageButton theme attribute as its default style when built from a layout.
        this(context, attrs, R.attr.imageButton);
    }

    public KeypadImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.KeypadButton);

            checked = a.getBoolean(0, false);
            completed = a.getBoolean(1, false);

            a.recycle();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Two slots are reserved so that both custom states can be merged into the array.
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
     * The drawable state is refreshed only on a real change, so repeated updateKeypad passes cost
     * nothing when nothing changed.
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
