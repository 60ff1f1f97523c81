/*
 * Measures a vertical stack of control area, ad and board container inside the available space.
 * The control area is measured first at full width and the ad at its fixed dimension size. The
 * board container gets the height left over, and any spare height then goes back to the control
 * area. The resulting size never exceeds the available width or height.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.onegravity.sudoku4ever.free.R;

/**
 * Layout used in portrait mode
 * <p/>
 * The board container, the control area and the (optional) ad are stacked vertically.
 */
public class SudokuPlayLayout_Portrait extends LinearLayout implements SudokuPlayLayout {

    public SudokuPlayLayout_Portrait(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width and height available
        int availWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availHeight = MeasureSpec.getSize(heightMeasureSpec);

        // width and height of control area
        final View controlArea = findViewById(R.id.sudoku_control_area);
        // This first pass gives the control area's natural height, which is taken off the height
        // left for the board.
        controlArea.measure(
                MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST));
        int w1 = controlArea.getMeasuredWidth();
        int h1 = controlArea.getMeasuredHeight();

        // AD container size
        int w2 = 0;
        int h2 = 0;
        final View adContainer = findViewById(R.id.ad);
        if (adContainer != null && adContainer.getVisibility() == VISIBLE) {
            float dimen = getResources().getDimension(R.dimen.admob_ad_width);
            w2 = Math.round(dimen);
            dimen = getResources().getDimension(R.dimen.admob_ad_height);
            h2 = Math.round(dimen);
            int widthSpec = MeasureSpec.makeMeasureSpec(w2, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(h2, MeasureSpec.EXACTLY);
            adContainer.measure(widthSpec, heightSpec);
        }

        // board size
        final View mBoardContainer = findViewById(R.id.sudoku_board_container);
        // Example: with 800 available, a control area of 300 and an ad of 50 leave the board at
        // most 450.
        int availHeightForBoardContainer = availHeight - h1 - h2;
        mBoardContainer.measure(
                MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(availHeightForBoardContainer, MeasureSpec.AT_MOST));
        int w3 = mBoardContainer.getMeasuredWidth();
        int h3 = mBoardContainer.getMeasuredHeight();

        // there is space left: it's given to the control area
        if (h3 + h1 + h2 < availHeight) {
            controlArea.measure(
                    MeasureSpec.makeMeasureSpec(w1, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availHeight - h3 - h2, MeasureSpec.EXACTLY));
            w1 = controlArea.getMeasuredWidth();
            h1 = controlArea.getMeasuredHeight();
        }

        // total width
        final int width = Math.min(Math.max(w3, Math.max(w1, w2)), availWidth);

        // total height
        final int height = Math.min(h3 + h1 + h2, availHeight);

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean isLandscape() {
        return false;
    }

}
