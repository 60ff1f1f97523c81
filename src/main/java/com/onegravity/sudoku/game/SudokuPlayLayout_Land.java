package com.onegravity.sudoku.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.onegravity.sudoku4ever.free.R;

/**
 * Layout used in landscape mode
 * <p/>
 * The board container and the control area are placed side by side, the (optional) ad is placed either right of the
 * board or below it, whichever leaves more room for the board.
 */
public class SudokuPlayLayout_Land extends FrameLayout implements SudokuPlayLayout {

    public SudokuPlayLayout_Land(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width and height available
        final int availWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int availHeight = MeasureSpec.getSize(heightMeasureSpec);

        // determine AD container size
        int w3 = 0;
        int h3 = 0;
        final View adContainer = findViewById(R.id.ad);
        // The ad is measured at its fixed dimension-resource size. When it is absent or not
        // visible, w3 and h3 stay 0, so the board can use the full space.
        if (adContainer != null && adContainer.getVisibility() == VISIBLE) {
            float dimen = getResources().getDimension(R.dimen.admob_ad_width);
            w3 = Math.round(dimen);
            dimen = getResources().getDimension(R.dimen.admob_ad_height);
            h3 = Math.round(dimen);
            int widthSpec = MeasureSpec.makeMeasureSpec(w3, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(h3, MeasureSpec.EXACTLY);
            adContainer.measure(widthSpec, heightSpec);
        }

        // measure the board container with the ad right of it (using the full height)
        final View boardContainer = findViewById(R.id.sudoku_board_container);
        // These specs describe the ad-right layout. They are kept so the board can be measured
        // again if that layout wins.
        int widthSpec = MeasureSpec.makeMeasureSpec(availWidth - w3, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST);
        boardContainer.measure(widthSpec, heightSpec);
        int w1 = boardContainer.getMeasuredWidth();
        int h1 = boardContainer.getMeasuredHeight();

        // measure the board container with the ad below it (using the full width)
        final int h2Avail = availHeight - h3;
        boardContainer.measure(
                MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h2Avail, MeasureSpec.AT_MOST));
        // Width plus height is used as the size of the board. Measured size reflects only the last
        // measure() call, so when the ad-right layout wins the board is measured again with its
        // specs.
        if ((w1 + h1) > (boardContainer.getMeasuredWidth() + boardContainer.getMeasuredHeight())) {
            // the board container is bigger with the ad right of it
            boardContainer.measure(widthSpec, heightSpec);
            w1 = boardContainer.getMeasuredWidth();
        } else {
            // the board container is bigger with the ad below it
            w1 = boardContainer.getMeasuredWidth();
        }

        // make board the width available for the control area and measure the control area
        final View controlArea = findViewById(R.id.sudoku_control_area);
        final int w2Avail = availWidth - w1;
        // The control area is offered at least 120px of width even if the board took nearly
        // everything.
        widthSpec = MeasureSpec.makeMeasureSpec(Math.max(120, w2Avail), MeasureSpec.AT_MOST);
        heightSpec = MeasureSpec.makeMeasureSpec(h2Avail, MeasureSpec.AT_MOST);
        controlArea.measure(widthSpec, heightSpec);
        int w2 = controlArea.getMeasuredWidth();
        int h2 = controlArea.getMeasuredHeight();

        // the control area gets at least the space that's left
        widthSpec = MeasureSpec.makeMeasureSpec(Math.max(w2, w2Avail), MeasureSpec.EXACTLY);
        heightSpec = MeasureSpec.makeMeasureSpec(Math.max(h2, h2Avail), MeasureSpec.EXACTLY);
        controlArea.measure(widthSpec, heightSpec);
        w2 = controlArea.getMeasuredWidth();
        h2 = controlArea.getMeasuredHeight();
        // If the control area still needs more than the leftover width, the board is narrowed,
        // keeping its current height as the bound. The control area then gets exactly the rest.
        if (w2 > w2Avail) {
            // the control area needs more width: shrink the board container
            boardContainer.measure(
                    MeasureSpec.makeMeasureSpec(availWidth - w2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(boardContainer.getMeasuredHeight(), MeasureSpec.AT_MOST));
            w1 = boardContainer.getMeasuredWidth();
            controlArea.measure(
                    MeasureSpec.makeMeasureSpec(availWidth - w1, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h2, MeasureSpec.EXACTLY));
            w2 = controlArea.getMeasuredWidth();
        }

        // total width, take the ad into account
        // the height is always the full height
        final int width = Math.min(Math.max(w1 + w2, w3), availWidth);
        final int height = availHeight;

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean isLandscape() {
        return true;
    }

}
