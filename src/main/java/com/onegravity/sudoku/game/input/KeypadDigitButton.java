/*
 * Digit button that adds two custom drawable states, checked and completed, for state-list
 * resources to style. It sizes its own text from its height while drawing. Both flags can start
 * from layout attributes. The setters refresh the drawable state only when a flag actually
 * changes.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.onegravity.sudoku.StyleableAttrs;
import com.onegravity.sudoku4ever.free.R;

public class KeypadDigitButton extends Button {

    /**
     * Custom state attributes merged into the drawable state when the matching flag is set.
     */
    private static final int[] checkedStateAttrs = { R.attr.state_checked };
    private static final int[] completedStateAttrs = { R.attr.state_completed };

    private float density;
    private boolean checked, completed;
    private boolean smallText;
    private boolean autoSizeDisabled;

    public KeypadDigitButton(Context context) {
        this(context, null);
    }

    public KeypadDigitButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.digitButton);
    }

    public KeypadDigitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Indexes 0 to 3 of StyleableAttrs.KeypadButton are read as checked, completed,
            // smallText and autoSizeDisabled, so their order must match that array.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.KeypadButton);

            checked = a.getBoolean(0, false);
            completed = a.getBoolean(1, false);
            smallText = a.getBoolean(2, false);
            autoSizeDisabled = a.getBoolean(3, false);

            a.recycle();
        }

        // Display density converts the pixel height into the scaled units that setTextSize
        // expects.
        density = context.getResources().getDisplayMetrics().density;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved so that both custom states fit when merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + checkedStateAttrs.length + completedStateAttrs.length);
        if (checked) {
            mergeDrawableStates(drawableState, checkedStateAttrs);
        }
        if (completed) {
            mergeDrawableStates(drawableState, completedStateAttrs);
        }
        return drawableState;
    }

    private float lastHeight;
    private float textSize;
    @Override
    public void onDraw(Canvas canvas) {
        if (!autoSizeDisabled) {
            float height = getHeight();
            // The text size is recomputed only when the height changes, which avoids calling
            // setTextSize on every frame. Example: a height of 120 px at density 2 with normal
            // text gives 120 / 2 × 0.5 = 30.
            if (height != lastHeight) {
                lastHeight = height;
                float ratio = smallText ? 0.35f : 0.5f;
                textSize = height / density * ratio; // make text a bit smaller than the button
                setTextSize(textSize);
            }
        }

        super.onDraw(canvas);
    }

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
