package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dravorio.app.util.ActivityUtils;
import com.onegravity.sudoku4ever.free.R;

/**
 * Base class of the control areas holding the sudoku keypad and the hint area.
 * <p/>
 * The subclasses define the ratio between the height and the width of the group.
 */
public abstract class SudokuPlayLayout_ControlArea extends FrameLayout {

    public SudokuPlayLayout_ControlArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // calculate padding
        int availWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int availHeight = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // determine group height
        float hRatio = ActivityUtils.isPortrait() ?
                (isWide() ? 2f / 7f : 3/5f) :
                (isExtended() ? 3f / 2f: 5f / 3f);    // height vs. width
        // The group height is capped at availWidth * hRatio. For example, in portrait Basic with
        // availWidth 500 the cap is 300, so an availHeight of 800 gives 300 and an availHeight of
        // 200 stays 200.
        int groupHeight = availHeight > availWidth * hRatio ? Math.round(availWidth * hRatio) : availHeight;

        // Both children must exist in the inflated layout; a missing id fails on the measure()
        // call below.
        View sudokuKeypad = findViewById(R.id.sudoku_keypad);
        View hintArea = findViewById(R.id.sudoku_hint_area);

        // measure the sudoku keypad
        int width1 = availWidth;
        int height1 = groupHeight;
        sudokuKeypad.measure(
                View.MeasureSpec.makeMeasureSpec(width1, widthMode),
                View.MeasureSpec.makeMeasureSpec(height1, heightMode));
        width1 = sudokuKeypad.getMeasuredWidth();
        height1 = sudokuKeypad.getMeasuredHeight();

        // measure the hint area
        int width2 = width1;
        // The extended variant keeps the hint area at keypad height. Otherwise an exact parent
        // height lets it fill the whole availHeight.
        int height2 = isExtended() ?
                height1 :
                heightMode == View.MeasureSpec.EXACTLY ? availHeight : height1;
        hintArea.measure(
                View.MeasureSpec.makeMeasureSpec(width2, widthMode),
                View.MeasureSpec.makeMeasureSpec(height2, View.MeasureSpec.EXACTLY));
        width2 = hintArea.getMeasuredWidth();
        height2 = hintArea.getMeasuredHeight();

        // calculate the group size and take the padding into account
        int width = Math.max(width1, width2);
        width += getPaddingLeft();
        width += getPaddingRight();
        int height = Math.max(height1, height2);
        height += getPaddingTop();
        height += getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    /**
     * isWide and isExtended only select the height/width ratio and how tall the hint area is.
     */
    public abstract boolean isWide();
    public abstract boolean isExtended();

}
