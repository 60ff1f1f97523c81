/*
 * Draws a 9×9 sudoku grid as an Android view and turns touch and key input into calls on a game
 * controller. onMeasure fills eight float arrays with the pixel bounds of every cell and of every
 * column or row band including its grid lines, and every drawing and hit-testing method reads
 * those arrays. attach connects the controller's state, the grid and their listeners; until it
 * runs, boardHolder is null and onDraw draws none of the grid. onDraw paints its layers in a fixed
 * order: backgrounds and region tints, hint shapes, then digits or hint overlays, touch lines and
 * borders. Callbacks from the controller and the grid mostly clear a pending check highlight and
 * request a redraw, and hint callbacks drive the hint paging buttons.
 */
package com.onegravity.sudoku.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.onegravity.sudoku.StyleableAttrs;
import com.onegravity.sudoku.game.input.InputMode;
import com.onegravity.sudoku.setting.DigitFontSize;
import com.onegravity.sudoku.setting.FontFamily;
import com.onegravity.sudoku.setting.FontStyle;
import com.onegravity.sudoku.setting.GridLineWidth;
import com.onegravity.sudoku.setting.PencilMarkFontSize;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.engine.game.Board;
import com.soltevik.game.BoardRules;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import com.soltevik.game.SudokuGame;
import com.soltevik.game.SudokuGame.GameType;
import com.app.core.game.GameController;
import com.app.core.game.CellPosition;
import com.app.core.game.CellState;
import com.app.core.game.ColorPair;
import com.app.core.game.ColoringMode;
import com.app.core.game.GameListenerAdapter;
import com.app.core.game.GameMode;
import com.app.core.game.GameState;
import com.app.core.game.HighlightMode;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.FixedCandidateTracker;
import com.dravorio.app.solver.PuzzleTracker;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.util.CellDigitPair;
import com.a.a.sudoku.Block;
import com.a.a.sudoku.Column;
import com.a.a.sudoku.ExtraRegion;
import com.a.a.sudoku.ExtraRegionSets;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.Point;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.RegionShape;
import com.a.a.sudoku.RowRegion;
import com.soltevik.util.BitSetIterator;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.onegravity.sudoku.setting.PreferenceKey.*;
import static com.onegravity.sudoku.setting.SettingsManager.getBoolean;
import static com.onegravity.sudoku.setting.SettingsManager.getColorAlpha;
import static com.onegravity.sudoku.setting.SettingsManager.getColorRgb;
import static com.onegravity.sudoku.setting.SettingsManager.getEnum;
import static com.dravorio.engine.helper.PositionUtils.gridPosition;

/**
 * A custom view with no child views. Its state is split between layout results from onMeasure,
 * game references set in attach, and transient touch state (selectedCell for the finger position,
 * focusedCell for the chosen cell, and pressed/wasPressed for click-button mode).
 */
@SuppressLint("FloatMath")
public class SudokuBoard extends View {

    // colors for the extra regions of color puzzles
    private static final int[] COLORING_PALETTE = new int[]{0x70FF0000, 0x60000000, 0x7000FF00, 0x60888888,
            0x6000FFFF, 0x700000FF, 0x70FFFF00, 0x60FF00FF, 0x60FFFFFF};

    /**
     * Passing null attributes means no size limits are read, so minSize and maxSize stay 0 and
     * onMeasure treats them as unset.
     */
    public SudokuBoard(Context context) {
        this(context, null);
    }

    /**
     * Reads optional size limits from XML, builds every Paint from the user's look-and-feel
     * preferences, and picks typefaces. Text sizes are not set here; onMeasure sets them once the
     * cell size is known.
     */
    public SudokuBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        /////////////////////////////////////////////////////////////////////////////////
        // Custom XML attributes for SudokuPick
        /////////////////////////////////////////////////////////////////////////////////
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SudokuBoard);
        // Index 1 of the styled array holds the minimum size and index 0 the maximum. Either may
        // be absent, in which case the field keeps its default of 0.
        String minSizeStr = a.getString(1);
        String maxSizeStr = a.getString(0);
        try {
            if (minSizeStr != null) {
                Matcher m = DIMENSION_PATTERN.matcher(minSizeStr);
                // DIMENSION_PATTERN splits a string such as "120dp" into "120" and "dp". Only the
                // numeric group is parsed, so the unit suffix is dropped and 120 is stored as is.
                // A string that does not match leaves the field untouched, and a number that does
                // not parse ends up in the catch.
                if (m.matches()) minSize = Math.round(Float.parseFloat(m.group(1)));
            }

            if (maxSizeStr != null) {
                Matcher m = DIMENSION_PATTERN.matcher(maxSizeStr);
                if (m.matches()) maxSize = Math.round(Float.parseFloat(m.group(1)));
            }
        } catch (Exception ignored) {
            // ignore incorrect dimensions
        }
        // The TypedArray must be recycled after use; every value needed from it has already been
        // copied into minSize and maxSize.
        a.recycle();
        /////////////////////////////////////////////////////////////////////////////////

        hintsVisible = true;
        // A null checkHighlight means no check result is on screen. drawCells then uses the error
        // highlight setting from the game instead.
        checkHighlight = null;

        // enable focus
        setFocusable(true);
        // Without focus in touch mode, the view would lose key focus after a touch, and D-pad and
        // digit keys would stop reaching onKeyDown.
        setFocusableInTouchMode(true);

        density = getContext().getResources().getDisplayMetrics().density;

        // arcRadius and arcOffset are declared in dp-like units (10 and 6.6). Multiplying by
        // density converts them to pixels for the arrow heads in drawHintOverlays, so on a
        // density-2 screen the radius becomes 20 px.
        arcRadius *= density;
        arcOffset *= density;

        solvedPaint = createPaint(LNF_DIGIT_FONT_COLOR_SOLVED);
        solvedPaint.setAntiAlias(true);

        givenPaint = createPaint(LNF_DIGIT_FONT_COLOR_GIVEN);
        givenPaint.setAntiAlias(true);

        wrongPaint = createPaint(LNF_DIGIT_FONT_COLOR_WRONG);
        wrongPaint.setAntiAlias(true);

        // The copy shares wrongPaint's color and alpha; it differs only by the givens typeface set
        // below, so wrong givens keep the givens font in the error color.
        wrongGivenPaint = new Paint(wrongPaint);

        pencilPaint = createPaint(LNF_PENCIL_MARKS_FONT_COLOR);
        pencilPaint.setAntiAlias(true);

        pencilWrongPaint = createPaint(LNF_DIGIT_FONT_COLOR_WRONG);
        pencilWrongPaint.setAntiAlias(true);

        givenCellPaint = createPaint(LNF_CELL_GIVEN_COLOR);

        selectedCellPaint = createPaint(LNF_CELL_SELECTED_COLOR);

        highlightPaint = createPaint(LNF_CELL_HIGHLIGHTED_COLOR);

        // When the color-change option is off, both fields point at the same Paint, so pencil mode
        // and normal mode highlight digits identically.
        if (getBoolean(LNF_HIGHLIGHT_COLORCHANGE)) {
            alternateHighlightPaint = createPaint(LNF_CELL_ALTERNATE_HIGHLIGHTED_COLOR);
        } else {
            alternateHighlightPaint = highlightPaint;
        }

        touchHighlightPaint = createPaint(HIGHLIGHT_CELL_ON_TOUCH_COLOR);

        gridPaint = createPaint(LNF_GRID_COLOR);

        if (getBoolean(LNF_SECONDARY_GRID)) {
            secondaryGridPaint = createPaint(LNF_SECONDARY_GRID_COLOR);
        } else {
            // An int color of 0 is fully transparent, so the block shading drawn in
            // drawGridBackground becomes invisible while the code path stays the same.
            secondaryGridPaint = new Paint();
            secondaryGridPaint.setColor(0);
        }

        extraRegion1Paint = createPaint(LNF_EXTRA_REGIONS_COLOR_1);
        extraRegion2Paint = createPaint(LNF_EXTRA_REGIONS_COLOR_2);
        extraRegion3Paint = createPaint(LNF_EXTRA_REGIONS_COLOR_3);
        extraRegion4Paint = createPaint(LNF_EXTRA_REGIONS_COLOR_4);

        selectedGridPaint = createPaint(LNF_SELECTED_GRID_COLOR);

        hintPaint1 = createPaint(LNF_HINT_HIGHLIGHT_COLOR_1);
        hintPaint2 = createPaint(LNF_HINT_HIGHLIGHT_COLOR_2);
        hintPaint3 = createPaint(LNF_HINT_HIGHLIGHT_COLOR_3);

        hintRegionPaint1 = createPaint(LNF_HINT_REGION_COLOR_1);
        hintRegionPaint2 = createPaint(LNF_HINT_REGION_COLOR_2);
        hintRegionPaint3 = createPaint(LNF_HINT_REGION_COLOR_3);
        // drawHintShapes indexes this array with a slot number handed out per region kind, so its
        // length of three is the number of distinct region kinds it can tint.
        hintRegionPaints = new Paint[]{hintRegionPaint1, hintRegionPaint2, hintRegionPaint3};

        removedPaint = createPaint(LNF_HINT_REMOVED_COLOR);
        // Stroke widths only matter for the line drawing done with these paints (crossing out
        // removed digits and drawing links); they are scaled by density to keep the same physical
        // thickness on every screen.
        removedPaint.setStrokeWidth(density * 2f);

        removedThinPaint = createPaint(LNF_HINT_REMOVED_COLOR);
        removedThinPaint.setStrokeWidth(density * 1.5f);

        linkPaint = createPaint(LNF_HINT_LINK_COLOR);
        linkPaint.setStrokeWidth(density * 2f);
        linkPaint.setStrokeJoin(Paint.Join.ROUND);
        linkPaint.setStrokeCap(Paint.Cap.ROUND);

        coloringPaint1 = createPaint(LNF_COLORING_COLOR_1);
        coloringPaint2 = createPaint(LNF_COLORING_COLOR_2);
        coloringPaint3 = createPaint(LNF_COLORING_COLOR_3);
        coloringPaint4 = createPaint(LNF_COLORING_COLOR_4);
        coloringPaint5 = createPaint(LNF_COLORING_COLOR_5);

        // init fonts
        FontFamily fontFamily = (FontFamily) getEnum(LNF_DIGIT_FONT_TYPE);
        FontStyle fontStyle = (FontStyle) getEnum(LNF_DIGIT_FONT_STYLE);
        FontStyle fontStyleGivens = (FontStyle) getEnum(LNF_DIGIT_FONT_STYLE_GIVENS);
        // The same family is combined with two styles, so filled digits and givens can differ in
        // weight while sharing one font family.
        Typeface font = Typeface.create(fontFamily.getTypeface(), fontStyle.getStyle());
        Typeface fontGivens = Typeface.create(fontFamily.getTypeface(), fontStyleGivens.getStyle());
        solvedPaint.setTypeface(font);
        givenPaint.setTypeface(fontGivens);
        wrongPaint.setTypeface(font);
        wrongGivenPaint.setTypeface(fontGivens);

        FontFamily fontFamilyPencils = (FontFamily) getEnum(LNF_PENCIL_MARKS_FONT_TYPE);
        FontStyle fontStylePencils = (FontStyle) getEnum(LNF_PENCIL_MARKS_FONT_STYLE);
        Typeface fontPencils = Typeface.create(fontFamilyPencils.getTypeface(), fontStylePencils.getStyle());
        pencilPaint.setTypeface(fontPencils);
        pencilWrongPaint.setTypeface(fontPencils);

        // The grid styles only store base widths here; onMeasure scales them by board size and
        // density.
        outerGridStyle = (GridLineWidth) getEnum(LNF_OUTER_GRID_LINES);
        innerGridStyle = (GridLineWidth) getEnum(LNF_INNER_GRID_LINES);

        innerGridLinePaint = createPaint(LNF_INNER_GRID_COLOR);
        outerGridLinePaint = createPaint(LNF_OUTER_GRID_COLOR);
    }

    /*
     * Events
     */

    /**
     * Connects the board to the controller that receives its input and to the game whose
     * grid it shows.
     *
     * @param gameController  the controller of the game
     * @param boardHolder the game holding the grid to draw
     * @param orientation Landscape or Portrait
     */
    public void attach(GameController gameController, SudokuGame boardHolder, Orientation orientation) {
        // Must be called after the view sits in a FrameLayout parent. In PLAY mode the navigation
        // buttons are looked up there, and gestureDetector is created here, so touch handling
        // relies on attach having run.
        controller = gameController;
        gameController.addListener(gameEventListener);
        game = gameController.getState();
        // Detaching the listener from the previously attached grid keeps an old grid's changes
        // from clearing highlights or redrawing this board after a new game is attached.
        if (this.boardHolder != null) {
            this.boardHolder.getGrid().removeListener(gameChangeListener);
        }
        this.boardHolder = boardHolder;
        final Board holderGame = boardHolder.getGrid();
        holderGame.addListener(gameChangeListener);
        // In every mode except READ, the focused cell starts at the game's selected cell, or at
        // column 0, row 0 when nothing is selected. Cells are fetched with column first, then row.
        if (game.getGameMode() != GameMode.READ) {
            CellPosition sel = game.getSelectedCell();
            if (sel == null) {
                focusedCell = holderGame.getCell(0, 0);
            } else focusedCell = holderGame.getCell(sel.getColumn(), sel.getRow());
        }
        boardOrientation = orientation;
        showGridMargin = getBoolean(LNF_SHOW_GRID_MARGIN);
        leftyPlayer = getBoolean(LEFTY_PLAYER);
        // Starts with one hint page shown. onHintChanged later sets the real page count from the
        // hint.
        numberOfHints = 1;
        pageIndex = 1;
        // The six paging buttons exist only in PLAY mode. In other modes they stay null, which
        // updateNavigationButtons checks before touching any of them.
        if (game.getGameMode() == GameMode.PLAY) {
            nextView2Button = (ImageButton) ((FrameLayout) getParent()).findViewById(R.id.next_view_2);
            nextView2Button.setOnClickListener(navigationClickListener);
            nextView3Button = (ImageButton) ((FrameLayout) getParent()).findViewById(R.id.next_view_3);
            nextView3Button.setOnClickListener(navigationClickListener);
            nextView4Button = (ImageButton) ((FrameLayout) getParent()).findViewById(R.id.next_view_4);
            nextView4Button.setOnClickListener(navigationClickListener);
            previousView1Button = (ImageButton) ((FrameLayout) getParent()).findViewById(R.id.previous_view_1);
            previousView1Button.setOnClickListener(navigationClickListener);
            previousView2Button = (ImageButton) ((FrameLayout) getParent()).findViewById(R.id.previous_view_2);
            previousView2Button.setOnClickListener(navigationClickListener);
            previousView3Button = (ImageButton) ((FrameLayout) getParent()).findViewById(R.id.previous_view_3);
            previousView3Button.setOnClickListener(navigationClickListener);
        }

        setTag("SudokuBoardTag");

        // The double-tap option is fixed when attach runs. With it, a single tap only clears the
        // touch highlight and a double tap selects; without it, a single tap selects at once.
        gestureDetector = new GestureDetector(getContext(),
                game.isDoubleTap() ? new SimpleGestureListener() : new BasicGestureListener());
        gestureDetector.setIsLongpressEnabled(true);

        postInvalidate();
    }

    /**
     * Each button jumps straight to a fixed page instead of stepping, so the page number follows
     * the button id. The view is then redrawn and the button set refreshed for the new page.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.previous_view_1) {
                pageIndex = 1;
            } else if (v.getId() == R.id.previous_view_2) {
                pageIndex = 2;
            } else if (v.getId() == R.id.previous_view_3) {
                pageIndex = 3;
            } else if (v.getId() == R.id.next_view_2) {
                pageIndex = 2;
            } else if (v.getId() == R.id.next_view_3) {
                pageIndex = 3;
            } else if (v.getId() == R.id.next_view_4) {
                pageIndex = 4;
            }
            postInvalidate();
            updateNavigationButtons(SudokuBoard.this);
        }
    };

    /**
     * Hides all six buttons, then shows at most two: a previous button for the page before and a
     * next button when more pages exist. For example, with numberOfHints 3 on page 2,
     * previous_view_1 and next_view_3 show; on page 3 only previous_view_2 shows, because 3 is not
     * greater than 3.
     */
    static void updateNavigationButtons(SudokuBoard view) {
        PuzzleTracker hint = view.game == null ? null : view.game.getHint();
        // Without a current hint, the count and page are reset so the next hint starts on page 1
        // and no buttons appear.
        if (hint == null) {
            view.numberOfHints = 0;
            view.pageIndex = 1;
        }
        // All six buttons are assigned together in attach, so checking one of them covers the
        // rest.
        if (view.nextView2Button != null) {
            view.nextView2Button.setVisibility(View.INVISIBLE);
            view.nextView3Button.setVisibility(View.INVISIBLE);
            view.nextView4Button.setVisibility(View.INVISIBLE);
            view.previousView1Button.setVisibility(View.INVISIBLE);
            view.previousView2Button.setVisibility(View.INVISIBLE);
            view.previousView3Button.setVisibility(View.INVISIBLE);
            if (view.game.getGameMode() == GameMode.PLAY && view.game.isHintMode() && view.numberOfHints > 1) {
                if (view.pageIndex == 1) {
                    view.nextView2Button.setVisibility(View.VISIBLE);
                } else if (view.pageIndex == 2) {
                    view.previousView1Button.setVisibility(View.VISIBLE);
                    if (view.numberOfHints > 2) view.nextView3Button.setVisibility(View.VISIBLE);
                } else if (view.pageIndex == 3) {
                    view.previousView2Button.setVisibility(View.VISIBLE);
                    if (view.numberOfHints > 3) view.nextView4Button.setVisibility(View.VISIBLE);
                } else if (view.pageIndex == 4) {
                    view.previousView3Button.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Used when the double-tap option is on. Touching down marks the cell under the finger for the
     * row and column guide lines, a confirmed single tap or plain tap-up clears that mark, and
     * only a double tap selects the cell.
     */
    private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        SimpleGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent me) {
            hoverCell(SudokuBoard.this, me);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent me) {
            clearSelection();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent me) {
            clearSelection();
            // The touch highlight is cleared before the controller acts on the long press, so the
            // guide lines never stay visible behind whatever the controller shows.
            controller.onLongPress(SudokuBoard.this);
        }

        @Override
        public boolean onDoubleTap(MotionEvent me) {
            selectCellAt(SudokuBoard.this, me);
            return true;
        }

        /**
         * Tap-up of a possible double tap also clears the touch guide. The double tap itself is
         * still reported through onDoubleTap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            clearSelection();
            return true;
        }
    }

    /**
     * Used when the double-tap option is off. A single tap-up selects the cell at once, and scroll
     * and fling are declined by returning false.
     */
    private class BasicGestureListener implements GestureDetector.OnGestureListener {

        BasicGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent me) {
            hoverCell(SudokuBoard.this, me);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            clearSelection();
            controller.onLongPress(SudokuBoard.this);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent me) {
            selectCellAt(SudokuBoard.this, me);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Maps a view coordinate to a grid cell by scanning the row and column bands. The bands
     * include the grid lines around each cell, so a touch on a line still hits a cell. Where two
     * bands share a boundary, the lower index wins because the scan stops at the first match.
     */
    private Cell cellAt(int x, int y) {
        int row = -1;
        int col = -1;
        for (int i = 0; i < 9; ++i) {
            if (y >= rowTop[i] && y <= rowBottom[i]) {
                row = i;
                break;
            }
        }
        for (int i = 0; i < 9; ++i) {
            if (x >= columnLeft[i] && x <= columnRight[i]) {
                col = i;
                break;
            }
        }
        // Returns null for points in the padding or outside the grid. Callers treat null as "no
        // cell" and leave their state unchanged.
        if (col < 0 || col >= 9 || row < 0 || row >= 9) return null;
        return boardHolder.getGrid().getCell(col, row);
    }

    /**
     * Only redraws when the finger is over a different cell than before, which avoids invalidating
     * on every down event over the same cell.
     */
    static void hoverCell(SudokuBoard board, MotionEvent me) {
        Cell hoverCell = board.cellAt((int) me.getX(), (int) me.getY());
        if (hoverCell != null && !hoverCell.equals(board.selectedCell)) {
            board.selectedCell = hoverCell;
            board.invalidate();
        }
    }

    private void clearSelection() {
        selectedCell = null;
        invalidate();
    }

    /**
     * Clears the hover highlight first, then focuses the tapped cell. The controller is told of
     * the selection before the tap so that its tap handling sees the new selection. A tap outside
     * the grid leaves focusedCell null and the controller is not called.
     */
    static void selectCellAt(SudokuBoard board, MotionEvent me) {
        board.selectedCell = null;
        board.invalidate();
        board.focusedCell = board.cellAt((int) me.getX(), (int) me.getY());
        if (board.focusedCell != null) {
            board.controller.selectCell(board.focusedCell);
            board.controller.tapCell(board.focusedCell);
        }
    }

    /*
     * Drawing
     */

    @Override
	protected void onDraw(Canvas canvas) {
        // Locks the view's monitor while reading shared fields such as pressed, focusedCell and
        // the layout arrays.
        synchronized (this) {
            super.onDraw(canvas);
            GameMode gameMode = game == null ? GameMode.READ : game.getGameMode();
            boolean isPaused = game == null ? false : game.isPausedGame();
            // Digits are replaced by "?" only in a paused game outside READ mode, and only while
            // hintsVisible is true. onGameReset sets hintsVisible to false and onAutoPencilChanged
            // sets it from the switch.
            boolean isHideDigits = isPaused && hintsVisible && gameMode != GameMode.READ;
            int selectedDigit = game == null ? -1 : game.getSelectedDigit();

            // Hint mode needs both the flag and an actual hint, so switching hint mode on before a
            // hint exists still draws the normal cells.
            boolean hintMode = game != null && game.isHintMode() && game.getHint() != null;
            final PuzzleTracker currentHint = game == null ? null : game.getHint();
            final HintLevel level = game == null ? null : game.getHintType();

            // paint the board
            boolean showPencilMarks = game == null ? true : game.isShowPencilMarks();
            if (boardHolder != null) {
                GameType type = boardHolder.getType();
                Board board = boardHolder.getGrid();
                drawGridBackground(canvas, type);

                // given cells are highlighted
                drawMarkedCells(canvas, board, type);

                drawExtraRegions(canvas, type);

                // Only plain jigsaw puzzles get per-block fill colors; variant jigsaws get
                // given-cell shading from drawMarkedCells instead.
                if (type.isJigsaw() && !type.isVariant()) drawColoring(canvas, board);

                if (hintMode) drawHintShapes(canvas, currentHint, level);

                // a pressed board (used as a button) is drawn with a highlight
                if (pressed) {
                    // The pressed overlay covers the cells from the first to the last, excluding
                    // the outer border, and is drawn before digits so the digits stay readable on
                    // top.
                    canvas.drawRect(cellLeft[0], cellTop[0], cellRight[8], cellBottom[8], selectedGridPaint);
                }

                // Records whether the pressed overlay was actually drawn. The delayed redraw in
                // onTouchEvent and the release handling read this to avoid needless redraws.
                wasPressed = pressed;

                if (hintMode) {
                    drawHintOverlays(canvas, board, currentHint, level, gameMode, isHideDigits);
                } else { // no hint mode
                    drawCells(canvas, board, gameMode, selectedDigit, isHideDigits, showPencilMarks);
                }
                // Guide lines follow the finger only outside hint mode and only when the
                // touch-highlight preference is on.
                if (getBoolean(HIGHLIGHT_CELL_ON_TOUCH) && !hintMode) drawSelectionLines(canvas);
                // Borders are drawn last so grid lines and jigsaw block edges sit on top of every
                // fill and digit.
                drawBorders(canvas, board);
            }
        }
    }

    /**
     * The first rectangle spans the full grid bands, including outer margins, in the grid color;
     * the cell fills and lines drawn later sit on top of it.
     */
    private void drawGridBackground(Canvas canvas, GameType type) {
        canvas.drawRect(columnLeft[0], rowTop[0], columnRight[8], rowBottom[8], gridPaint);
        if (!type.isJigsaw() && !type.isColor()) {
            // For standard layouts the four edge-middle 3×3 blocks (top, left, right and bottom
            // middle) get the secondary shade, giving a checkerboard around the centre block.
            canvas.drawRect(columnLeft[3], rowTop[0], columnRight[5], rowBottom[2], secondaryGridPaint);
            canvas.drawRect(columnLeft[0], rowTop[3], columnRight[2], rowBottom[5], secondaryGridPaint);
            canvas.drawRect(columnLeft[6], rowTop[3], columnRight[8], rowBottom[5], secondaryGridPaint);
            canvas.drawRect(columnLeft[3], rowTop[6], columnRight[5], rowBottom[8], secondaryGridPaint);
        }
    }

    /**
     * Fills the sub-square of each candidate digit, with the cell split into a 3×3 pad. For
     * example, digit 6 becomes index 5, column 5 % 3 = 2 and row 5 / 3 = 1, which is the middle of
     * the right column.
     */
    private void drawCandidateRects(Canvas canvas, int col, int row, BitSet candidates, Paint paint) {
        float cellWidth = (cellRight[col] - cellLeft[col]) / 3f;
        float cellHeight = (cellBottom[row] - cellTop[row]) / 3f;
        // bitIterator is a single shared instance, so this method must not be called while another
        // loop is still iterating it; every caller here finishes its own loop first.
        synchronized (bitIterator) {
            bitIterator.reset(candidates);
            while (bitIterator.hasNext()) {
                int digit = bitIterator.next() - 1;
                canvas.drawRect(cellLeft[col] + (digit % 3) * cellWidth,
                        cellTop[row] + (digit / 3) * cellHeight,
                        cellLeft[col] + ((digit % 3) + 1) * cellWidth,
                        cellTop[row] + ((digit / 3) + 1) * cellHeight, paint);
            }
        }
    }

    /**
     * The cell type here differs from the game's Cell used elsewhere; only its column and row are
     * read.
     */
    private void drawCellFill(Canvas canvas, com.a.a.sudoku.Cell cell, Paint paint) {
        int col = cell.getColumn();
        int row = cell.getRow();
        canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row], paint);
    }

    /**
     * Draws every cell outside hint mode: focus and digit highlights, coloring fills, the value or
     * pencil marks with error colors, and the missing-solution marker. The highlight flags are all
     * computed once before the loop.
     */
    private void drawCells(Canvas canvas, Board board, GameMode mode, int selectedDigit, boolean hideDigits, boolean showPencilMarks) {
        final boolean pencilMode = (game == null) ? false : game.isPencilChecked();
        // Coloring replaces the normal highlights, and it is shown only in PLAY mode, with no
        // check result pending and digits visible.
        final boolean coloringEnabled = game.getColoringMode().isEnabled() && checkHighlight == null && mode == GameMode.PLAY && !hideDigits;
        final HighlightMode selCellMode = coloringEnabled ? HighlightMode.DISABLED : (game == null ? HighlightMode.SEPARATE : game.getHighlightMode());
        // A check result in checkHighlight overrides the error highlight setting until an event
        // clears it.
        final CellState highlightInvalid = checkHighlight != null ? checkHighlight : ((game == null || coloringEnabled) ? CellState.DISABLED : game.getErrorHighlightMode());
        final boolean highlightInvalids = mode != GameMode.READ && highlightInvalid != CellState.DISABLED;
        // Only an INCORRECT check in PLAY mode turns on the missing-solution marker drawn at the
        // end of each cell.
        final boolean checkInvalids = checkHighlight != null && highlightInvalid == CellState.INCORRECT && mode == GameMode.PLAY;
        final boolean enableCellHighlights = mode != GameMode.READ && checkHighlight == null && !hideDigits;
        // Whole-digit highlighting: TOGETHER and ADDITIONAL always highlight matching filled
        // digits, while SEPARATE does so only outside pencil mode. For example, SEPARATE with
        // pencil mode on highlights only the matching pencil marks, through
        // enablePencilHighlights.
        final boolean enableDigitHighlights = enableCellHighlights && !coloringEnabled && (
                selCellMode == HighlightMode.TOGETHER || selCellMode == HighlightMode.ADDITIONAL || selCellMode == HighlightMode.SEPARATE && !pencilMode);
        // Pencil-mark highlighting: TOGETHER always, ADDITIONAL and SEPARATE only in pencil mode.
        // It is never shown in EDIT mode or when pencil marks are hidden.
        final boolean enablePencilHighlights = enableCellHighlights && !coloringEnabled && (mode != GameMode.EDIT && showPencilMarks) && (
                selCellMode == HighlightMode.TOGETHER || selCellMode == HighlightMode.ADDITIONAL && pencilMode || selCellMode == HighlightMode.SEPARATE && pencilMode);

        // This local shadows the field so the loop below uses the alternate color in pencil mode.
        // The two are the same Paint unless the color-change option was on at construction.
        final Paint highlightPaint = game.isPencilChecked() ? alternateHighlightPaint : SudokuBoard.this.highlightPaint;
        final float solvedHeight = getTextHeight(solvedPaint);
        final float pencilHeight = getTextHeight(pencilPaint);

        // One BitSet is reused for each cell's missing-solution marker; it is cleared before each
        // use so only a single digit is ever set.
        final BitSet solvedIssues = new BitSet();

        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                // get digit value, given status, etc.
                Cell cell = board.getCell(j, i);
                int value = cell.getValue();

                float cellWidth = (cellRight[j] - cellLeft[j]) / 3f;
                float cellHeight = (cellBottom[i] - cellTop[i]) / 3f;
                // To center text vertically, we work out how much over the space
                // the text is, allow that space above, and calculate a relative offset
                float extraPencilSpace = Math.round((cellHeight - pencilHeight) / 2f);

                // highlight the focused cell
                if (enableCellHighlights && focusedCell != null && focusedCell.equals(cell)) {
                    canvas.drawRect(cellLeft[j], cellTop[i], cellRight[j], cellBottom[i], selectedCellPaint);
                }
                // selectedDigit is -1 when no game is attached, so no filled cell matches then.
                if (enableDigitHighlights && !cell.isEmpty() && value == selectedDigit) {
                    //highlight the entire cell
                    canvas.drawRect(cellLeft[j], cellTop[i], cellRight[j], cellBottom[i], highlightPaint);
                }

                // Cell-level color fills come before the value or marks are drawn, so the text
                // stays above the tint.
                if (coloringEnabled) {
                    Paint highlight = getHintPaint(cell.getColor());
                    if (highlight != null) {
                        canvas.drawRect(cellLeft[j], cellTop[i], cellRight[j], cellBottom[i], highlight);
                    }
                }

                // stays true unless the solution digit is among the pencil marks
                boolean solutionMissing;
                if (!cell.isEmpty()) {
                    boolean invalid = highlightInvalids && !board.isCellValid(cell, highlightInvalid);
                    // Paint priority: a wrong given, then any wrong value, then a plain given,
                    // then a solved value. The error check runs only when highlightInvalids is
                    // true, otherwise invalid stays false.
                    Paint cellPaint = cell.isGiven() & invalid ? wrongGivenPaint : invalid ? wrongPaint : cell.isGiven() ? givenPaint : solvedPaint;
                    // The digit's x and y offsets come from onMeasure and center a "9" in the
                    // cell; adding solvedHeight moves the baseline below the cell's top.
                    canvas.drawText(hideDigits ? "?" : Integer.toString(value), cellLeft[j] + digitOffsetX, cellTop[i] + digitOffsetY + solvedHeight, cellPaint);
                    solutionMissing = true;
                } else if (showPencilMarks && cell.hasPencilMarks() && mode != GameMode.EDIT) {
                    // With assistance and the full-cell option both on, a matching pencil mark
                    // highlights the whole cell instead of just its sub-square.
                    boolean assisted = getBoolean(ASSISTANCE) && getBoolean(HIGHLIGHT_FULLCELL_4_PENCILMARKS);
                    BitSet allCandidates = cell.getPencilMarks();
                    bitIterator.reset(allCandidates);
                    solutionMissing = true;
                    while (bitIterator.hasNext()) {
                        int candidate = bitIterator.next();
                        // The marks are scanned against the solution only when the board has
                        // solution data; otherwise solutionMissing stays true, but the marker
                        // below also requires solution data and so stays off.
                        if (board.hasSolutionData() && board.getSolutionValue(j, i) == candidate) {
                            solutionMissing = false;
                        }
                        int x = (candidate - 1) % 3;
                        int y = (candidate - 1) / 3;

                        // Highlights are painted in a first pass over the marks and the text in a
                        // second pass, so no later highlight rectangle covers an already drawn
                        // digit.
                        if (enablePencilHighlights && selectedDigit == candidate) {
                            if (assisted) {
                                canvas.drawRect(cellLeft[j], cellTop[i], cellRight[j], cellBottom[i], highlightPaint);
                            } else {
                                canvas.drawRect(cellLeft[j] + x * cellWidth, cellTop[i] + y * cellHeight,
                                        cellLeft[j] + (x + 1) * cellWidth, cellTop[i] + (y + 1) * cellHeight,
                                        highlightPaint);
                            }
                        }
                        if (coloringEnabled) {
                            Paint highlight = getHintPaint(cell.getMarkColor(candidate));
                            if (highlight != null) {
                                canvas.drawRect(cellLeft[j] + x * cellWidth, cellTop[i] + y * cellHeight,
                                        cellLeft[j] + (x + 1) * cellWidth, cellTop[i] + (y + 1) * cellHeight, highlight);
                            }
                        }
                    }

                    // The shared iterator has to be reset because the first pass left it
                    // exhausted.
                    bitIterator.reset(allCandidates);
                    while (bitIterator.hasNext()) {
                        int candidate = bitIterator.next();
                        int digitOffsetX = (candidate - 1) % 3;
                        int digitOffsetY = (candidate - 1) / 3;
                        String drawText = hideDigits ? "?" : Integer.toString(candidate);
                        // A mark turns to the error color when it conflicts with the board, and
                        // only while invalid highlighting is active.
                        Paint digitPaint = highlightInvalids && !board.isCandidateAllowed(cell, candidate)
                                ? pencilWrongPaint : pencilPaint;
                        canvas.drawText(drawText,
                                gridPosition(digitOffsetX, cellWidth, cellLeft[j], 2),
                                cellTop[i] + extraPencilSpace + pencilHeight + digitOffsetY * cellHeight,
                                digitPaint);
                    }
                } else {
                    solutionMissing = true;
                }
                // All six conditions are needed: an empty cell with marks, an INCORRECT check, the
                // solution digit absent from the marks, pencil marks shown, and solution data
                // present.
                if (showPencilMarks && checkInvalids && solutionMissing && cell.isEmpty() &&
                        cell.hasPencilMarks() && board.hasSolutionData()) {
                    // the solution is missing from the pencil marks, so show it highlighted
                    int solutionDigit = board.getSolutionValue(j, i);
                    // The solution digit gets the strongest hint tint in its sub-square, and then
                    // the digit itself is written over it in normal pencil color.
                    solvedIssues.clear();
                    solvedIssues.set(solutionDigit);
                    drawCandidateRects(canvas, j, i, solvedIssues, hintPaint1);
                    int x = (solutionDigit - 1) % 3;
                    int y = (solutionDigit - 1) / 3;
                    String drawText = hideDigits ? "?" : Integer.toString(solutionDigit);
                    canvas.drawText(drawText,
                            gridPosition(x, cellWidth, cellLeft[j], 2),
                            cellTop[i] + extraPencilSpace + pencilHeight + y * cellHeight,
                            pencilPaint);
                }
            }
        }
    }

    /**
     * Draws hint mode: target cells, candidate tints for the current page, all digits and merged
     * candidates, then links with arrow heads, crossed-out digits and crossed-out candidates.
     * Pages are passed to the tracker zero-based, so pageIndex 1 asks for page 0.
     */
    @SuppressLint("UseSparseArrays")
    private void drawHintOverlays(Canvas canvas, Board board, PuzzleTracker currentHint, HintLevel level, GameMode mode, boolean hideDigits) {
        final float solvedHeight = getTextHeight(solvedPaint);
        final float pencilHeight = getTextHeight(pencilPaint);

        // A single focus cell gets the strongest tint and any further cells the second tint. Both
        // fills come before candidate tints so those sit on top.
        com.a.a.sudoku.Cell cell = currentHint.getCell(level);
        if (cell != null) {
            drawCellFill(canvas, cell, hintPaint1);
        }
        Collection<com.a.a.sudoku.Cell> cells = currentHint.getCells(level);
        if (cells != null) for (com.a.a.sudoku.Cell bigCell : cells) drawCellFill(canvas, bigCell, hintPaint2);
        // Collects every candidate the hint marks, keyed by cell. The text pass below can then
        // show hinted candidates even where the player has no pencil mark.
        HashMap<Integer, BitSet> candidates = new HashMap<Integer, BitSet>();
        // The three candidate maps use tints 2, 3 and 1 in that order, so where maps overlap on a
        // sub-square the later paint is drawn on top.
        Map<com.a.a.sudoku.Cell, BitSet> nakedMarks = currentHint.getCandidates(level, pageIndex - 1);
        if (nakedMarks != null) {
            for (com.a.a.sudoku.Cell key : nakedMarks.keySet()) {
                BitSet nakedSingle = nakedMarks.get(key);
                mergeCandidates(candidates, key.getColumn(), key.getRow(), nakedSingle);
                drawCandidateRects(canvas, key.getColumn(), key.getRow(), nakedSingle, hintPaint2);
            }
        }
        Map<com.a.a.sudoku.Cell, BitSet> lockedMarks = currentHint.getCellMarks(level, pageIndex - 1);
        if (lockedMarks != null) {
            for (com.a.a.sudoku.Cell key : lockedMarks.keySet()) {
                BitSet lockedCandidates = lockedMarks.get(key);
                mergeCandidates(candidates, key.getColumn(), key.getRow(), lockedCandidates);
                drawCandidateRects(canvas, key.getColumn(), key.getRow(), lockedCandidates, hintPaint3);
            }
        }
        Map<com.a.a.sudoku.Cell, BitSet> cellMarks = currentHint.getCandidateMap(level, pageIndex - 1);
        if (cellMarks != null) {
            for (com.a.a.sudoku.Cell key : cellMarks.keySet()) {
                BitSet markedCandidates = cellMarks.get(key);
                drawCandidateRects(canvas, key.getColumn(), key.getRow(), markedCandidates, hintPaint1);
                mergeCandidates(candidates, key.getColumn(), key.getRow(), markedCandidates);
            }
        }
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                // get digit value, given status, etc.
                Cell boardCell = board.getCell(j, i);
                int value = boardCell.getValue();

                float cellWidth = (cellRight[j] - cellLeft[j]) / 3f;
                float cellHeight = (cellBottom[i] - cellTop[i]) / 3f;
                // To center text vertically, we work out how much over the space
                // the text is, allow that space above, and calculate a relative offset
                float extraPencilSpace = Math.round((cellHeight - pencilHeight) / 2f);

                if (!boardCell.isEmpty()) {
                    Paint cellPaint = boardCell.isGiven() ? givenPaint : solvedPaint;
                    canvas.drawText(Integer.toString(value),
                            cellLeft[j] + digitOffsetX,
                            cellTop[i] + digitOffsetY + solvedHeight, cellPaint);
                } else if (mode != GameMode.EDIT) {
                    BitSet foundCandidates = getCandidates(candidates, j, i);
                    // The pencil marks are cloned before the OR, so the hinted candidates never
                    // end up in the cell's own marks.
                    BitSet allCandidates = (BitSet) boardCell.getPencilMarks().clone();
                    allCandidates.or(foundCandidates);
                    bitIterator.reset(allCandidates);
                    while (bitIterator.hasNext()) {
                        int candidate = bitIterator.next();
                        int digitOffsetX = (candidate - 1) % 3;
                        int digitOffsetY = (candidate - 1) / 3;
                        String drawText = hideDigits ? "?" : Integer.toString(candidate);
                        canvas.drawText(drawText,
                                gridPosition(digitOffsetX, cellWidth, cellLeft[j], 2),
                                cellTop[i] + extraPencilSpace + pencilHeight + digitOffsetY * cellHeight,
                                pencilPaint);
                    }
                }
            }
        }
        // For each suggested pair, a line runs from the centre of one candidate's sub-square to
        // another. When the second digit is nonzero it is a link and both ends are pulled in and
        // an arrow head drawn; otherwise the line ends at the cell centre without an arrow.
        if (currentHint instanceof CandidateTracker) {
            Collection<CellDigitPair> suggested = ((CandidateTracker) currentHint).getSuggestions(level, pageIndex - 1);
            if (suggested != null) for (CellDigitPair link : suggested) {
                int i = link.getFirstRow();
                int j = link.getFirstCol();
                int digit = link.getFirstDigit();
                // Digit 0 means the whole cell, so index 4, the middle of the 3×3 pad, is used to
                // point at the cell centre. Otherwise digits 1 to 9 become indices 0 to 8.
                if (digit == 0) digit = 4;
                else digit -= 1;
                float gap = (cellRight[j] - cellLeft[j]) / 3f;
                float highlightSize = (cellBottom[i] - cellTop[i]) / 3f;
                // Sub-square centre: for index 6 the position is (0 + 0.5)·gap from the left and
                // (2 + 0.5)·height from the top, which is the bottom-left candidate's centre.
                float xPos = (digit % 3 + .5f) * gap + cellLeft[j];
                float yPos = (digit / 3 + .5f) * highlightSize + cellTop[i];
                i = link.getSecondRow();
                j = link.getSecondCol();
                digit = link.getSecondDigit();
                boolean isLink = digit != 0;
                if (isLink) digit -= 1;
                else digit = 4;
                float gap2 = (cellRight[j] - cellLeft[j]) / 3f;
                float highlightSize2 = (cellBottom[i] - cellTop[i]) / 3f;
                float xPos2 = (digit % 3 + .5f) * gap2 + cellLeft[j];
                float yPos2 = (digit / 3 + .5f) * highlightSize2 + cellTop[i];
                int xPosA = Math.round(xPos);
                int yPosA = Math.round(yPos);
                int xPosB = Math.round(xPos2);
                int yPosB = Math.round(yPos2);
                if (isLink) {
                    // move both ends half a candidate towards each other
                    int signX = xPosB > xPosA ? 1 : xPosB < xPosA ? -1 : 0;
                    int signY = yPosB > yPosA ? 1 : yPosB < yPosA ? -1 : 0;
                    // Each end moves half a sub-square toward the other on each axis where they
                    // differ. For example, with A at (50,50), B at (150,50) and gap 30, A's x
                    // becomes 65 and B's x becomes 135 while y stays 50, so the line stops at the
                    // edges of the digits.
                    xPosA = (int) (gap * signX * 0.5f + xPosA);
                    yPosA = (int) (highlightSize * signY * 0.5f + yPosA);
                    xPosB = (int) (xPosB - signX * gap2 * 0.5f);
                    yPosB = (int) (yPosB - signY * highlightSize2 * 0.5f);
                }
                float endX = xPosB;
                float endY = yPosB;
                canvas.drawLine(xPosA, yPosA, endX, endY, linkPaint);
                if (isLink) {
                    // arrow head: the points at distance arcRadius from the end of the link
                    // and arcOffset from the point arcRadius back along the link
                    int dx = xPosA - xPosB;
                    int dy = yPosA - yPosB;
                    // scale is arcRadius divided by the link length, so (x, y) lies arcRadius back
                    // from the end toward the start. For A (65,50) and end (135,50) with radius
                    // 10, (x, y) = (125,50).
                    double radius2 = Math.pow(arcRadius, 2.0);
                    double dx2 = Math.pow(dx, 2.0);
                    float scale = (float) Math.sqrt(radius2 / (Math.pow(dy, 2.0) + dx2));
                    double xc = xPosB;
                    double yc = yPosB;
                    double r = arcRadius;
                    double x = dx * scale + endX;
                    double y = scale * dy + endY;
                    double a = arcOffset;
                    double x1, y1, x2, y2;
                    // Horizontal link: both arrow points lie on the vertical line x = xb, where
                    // the circle of radius r around the end meets the circle of radius a around
                    // (x, y). Continuing the example with a = 6.6: xb = (43.56 − 100 + 18225 −
                    // 15625) / 20 ≈ 127.18, disc = 100 − 7.82² ≈ 38.8, so the points are about
                    // (127.18, 56.23) and (127.18, 43.77).
                    if (yc == y && x != xc) {
                        double r2 = r * r;
                        double xc2 = xc * xc;
                        double xcb = xc * 2.0;
                        double xb = (a * a - r2 + xc2 - x * x) / (xcb - x * 2.0);
                        double yc2 = yc * yc;
                        double disc = yc2 - (xb * xb + (yc2 - r2) - xcb * xb + xc2);
                        y1 = Math.sqrt(disc) + yc;
                        y2 = yc - Math.sqrt(disc);
                        x1 = xb;
                        x2 = xb;
                    } else if (x == xc && y != yc) {
                        double r2 = r * r;
                        double yc2 = yc * yc;
                        double ycb = yc * 2.0;
                        double yb = (a * a - r2 + yc2 - y * y) / (ycb - y * 2.0);
                        double xc2 = xc * xc;
                        double disc = xc2 - (yb * yb + xc2 - ycb * yb + yc2 - r2);
                        x1 = Math.sqrt(disc) + xc;
                        x2 = xc - Math.sqrt(disc);
                        y1 = yb;
                        y2 = yb;
                    } else if (x == xc && y == yc) {
                        y1 = 0.0;
                        x2 = 0.0;
                        y2 = 0.0;
                        x1 = 0.0;
                    } else {
                        // General direction: the two circle intersections are found by solving a
                        // quadratic along the line through both intersection points, expressed
                        // using slope and constant, then mapping each x root back to its y.
                        double sum1 = Math.pow(r, 2.0) - Math.pow(a, 2.0) - Math.pow(xc, 2.0);
                        double sum2 = Math.pow(x, 2.0) + sum1 - Math.pow(yc, 2.0);
                        double sum3 = Math.pow(y, 2.0) + sum2;
                        double xcb = xc * 2.0;
                        double constant = sum3 / (x * 2.0 - xcb);
                        double slope = (yc - y) / (x - xc);
                        double qa = 1.0 / Math.pow(slope, 2.0) + 1.0;
                        double ycb = yc * 2.0;
                        double qb = constant * 2.0 / Math.pow(slope, 2.0) + (ycb / slope + xcb);
                        double xc2 = Math.pow(xc, 2.0);
                        double qcPart = ycb * constant / slope + (Math.pow(constant, 2.0) / Math.pow(slope, 2.0) + xc2);
                        double qc = Math.pow(yc, 2.0) + qcPart - Math.pow(r, 2.0);
                        double p = qb / qa;
                        double half = p / 2.0;
                        double quarter = Math.pow(p, 2.0) / 4.0;
                        double q = qc / qa;
                        x1 = Math.sqrt(quarter - q) + half;
                        x2 = half - Math.sqrt(Math.pow(p, 2.0) / 4.0 - q);
                        double invSlope = 1.0 / slope;
                        double offset = constant / slope;
                        y2 = invSlope * x2 - offset;
                        y1 = invSlope * x1 - offset;
                    }
                    // The two short strokes from the link end to the intersection points form the
                    // arrow head.
                    canvas.drawLine(endX, endY, (float) x1, (float) y1, linkPaint);
                    canvas.drawLine(endX, endY, (float) x2, (float) y2, linkPaint);
                }
            }
        }
        // Digits the hint reports for removal are drawn in the error color with an X across the
        // whole cell. Entries with value 0 are skipped.
        if (currentHint instanceof FixedCandidateTracker) {
            Collection<CellSnapshot> hiddenCells = ((FixedCandidateTracker) currentHint).getPendingKeys(level);
            if (hiddenCells != null) for (com.a.a.sudoku.Cell pendingCell : hiddenCells) {
                int value = pendingCell.getValue();
                if (value > 0) {
                    int j = pendingCell.getColumn();
                    int i = pendingCell.getRow();
                    canvas.drawText(Integer.toString(value),
                            cellLeft[j] + digitOffsetX,
                            cellTop[i] + digitOffsetY + solvedHeight, wrongPaint);
                    canvas.drawLine(cellLeft[j], cellTop[i],
                            cellRight[j], cellBottom[i], removedPaint);
                    canvas.drawLine(cellLeft[j], cellBottom[i],
                            cellRight[j], cellTop[i], removedPaint);
                }
            }
        }
        // Candidates the hint eliminates are written in pencil color and crossed with a thin X
        // confined to their own sub-square.
        if (currentHint instanceof CandidateTracker) {
            Map<CellSnapshot, BitSet> outsts = ((CandidateTracker) currentHint).getKeyedCandidates(level);
            if (outsts != null) for (com.a.a.sudoku.Cell pendingCell : outsts.keySet()) {
                int j = pendingCell.getColumn();
                int i = pendingCell.getRow();
                float cellWidth = (cellRight[j] - cellLeft[j]) / 3f;
                float cellHeight = (cellBottom[i] - cellTop[i]) / 3f;
                // To center text vertically, we work out how much over the space
                // the text is, allow that space above, and calculate a relative offset
                float extraPencilSpace = Math.round((cellHeight - pencilHeight) / 2f);
                BitSet outstCandidates = outsts.get(pendingCell);
                bitIterator.reset(outstCandidates);
                while (bitIterator.hasNext()) {
                    // Converts to a zero-based index for the 3×3 pad; the printed label adds 1
                    // back.
                    int candidate = bitIterator.next() - 1;
                    int digitOffsetX = candidate % 3;
                    int digitOffsetY = candidate / 3;
                    String drawText = hideDigits ? "?" : Integer.toString(candidate + 1);
                    canvas.drawText(drawText,
                            cellLeft[j] + digitOffsetX * cellWidth + 2,
                            cellTop[i] + extraPencilSpace + pencilHeight + digitOffsetY * cellHeight,
                            pencilPaint);
                    canvas.drawLine(cellLeft[j] + digitOffsetX * cellWidth,
                            cellTop[i] + digitOffsetY * cellHeight,
                            cellLeft[j] + (digitOffsetX + 1) * cellWidth,
                            cellTop[i] + (digitOffsetY + 1) * cellHeight,
                            removedThinPaint);
                    canvas.drawLine(cellLeft[j] + digitOffsetX * cellWidth,
                            cellTop[i] + (digitOffsetY + 1) * cellHeight,
                            cellLeft[j] + (digitOffsetX + 1) * cellWidth,
                            cellTop[i] + digitOffsetY * cellHeight,
                            removedThinPaint);
                }
            }
        }
    }

    /**
     * Tints the full column and the full row of the cell under the finger, stopping at the outer
     * cell edges; their crossing gets the tint twice.
     */
    private void drawSelectionLines(Canvas canvas) {
        if (selectedCell != null) {
            int col = selectedCell.getColumn();
            int row = selectedCell.getRow();
            canvas.drawRect(cellLeft[col], cellTop[0], cellRight[col], cellBottom[8], touchHighlightPaint);
            canvas.drawRect(cellLeft[0], cellTop[row], cellRight[8], cellBottom[row], touchHighlightPaint);
        }
    }

    /**
     * Color puzzles give each region shape its own palette color from a fresh Paint; other types
     * use the first extra-region paint for every shape.
     */
    private void drawExtraRegions(Canvas canvas, GameType type) {
        boolean drawingColor = type.isColor();
        Paint extraRegionPaint = drawingColor ? new Paint() : extraRegion1Paint;
        int coloringIndex = 0;
        for (RegionShape set : ExtraRegionSets.getExtraRegions(type.getMarkType())) {
            if (drawingColor) {
                // The palette index wraps, so with nine colors the tenth region reuses the first
                // color.
                extraRegionPaint.setColor(COLORING_PALETTE[coloringIndex++]);
                coloringIndex %= COLORING_PALETTE.length;
            }
            for (Point point : set.getPoints()) {
                int col = point.getColumn();
                int row = point.getRow();
                canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row], extraRegionPaint);
            }
        }
    }

    /**
     * Shades given cells only on boards without per-block coloring: standard puzzles and variant
     * jigsaws, but not color puzzles.
     */
    private void drawMarkedCells(Canvas canvas, Board board, GameType type) {
        boolean drawingMarks = (!type.isJigsaw() || type.isVariant()) && !type.isColor();
        if (drawingMarks) for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                Cell cell = board.getCell(col, row);
                if (cell.isEmpty() || !cell.isGiven()) continue;
                canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row], givenCellPaint);
            }
        }
    }

    /**
     * Paints inner lines first, then the outer frame edges chosen to match the margins reserved in
     * onMeasure, then thick jigsaw block edges on top.
     */
    private void drawBorders(Canvas canvas, Board board) {
        boolean drawingJigsaw = board.getContext().isJigsaw();
        // The rectangle from columnLeft[i] to cellLeft[i] is exactly the gap before column i,
        // whether a thin line or a block gap, so one loop draws every inner vertical and
        // horizontal line.
        for (int i = 1; i <= 8; ++i) {
            canvas.drawRect(columnLeft[i], rowTop[0], cellLeft[i], rowBottom[8], innerGridLinePaint);
            canvas.drawRect(cellLeft[0], rowTop[i], cellRight[8], cellTop[i], innerGridLinePaint);
        }
        boolean drawLeft, drawRight, drawTop, drawBottom;
        // These choices mirror the add1 margins in onMeasure: an edge is drawn only where a margin
        // was reserved for it. For example, a portrait board at full width gets neither side edge,
        // matching add1left = add1right = 0.
        if (noPadding || !showGridMargin) {
            switch (boardOrientation) {
                case Portrait:
                    drawLeft = !fullWidth;
                    drawRight = !fullWidth;
                    drawTop = false;
                    drawBottom = true;
                    break;
                case Landscape:
                    drawLeft = leftyPlayer;
                    drawRight = !leftyPlayer;
                    drawTop = false;
                    drawBottom = !fullHeight;
                    break;
                default:
                    drawLeft = true;
                    drawRight = true;
                    drawTop = true;
                    drawBottom = true;
            }
        } else {
            drawLeft = true;
            drawRight = true;
            drawTop = true;
            drawBottom = true;
        }
        if (drawTop) {
            canvas.drawRect(cellLeft[0], rowTop[0], cellRight[8], cellTop[0], outerGridLinePaint);
        }
        if (drawLeft) {
            canvas.drawRect(columnLeft[0], rowTop[0], cellLeft[0], rowBottom[8], outerGridLinePaint);
        }
        if (drawRight) {
            canvas.drawRect(cellRight[8], rowTop[0], columnRight[8], rowBottom[8], outerGridLinePaint);
        }
        if (drawBottom) {
            canvas.drawRect(cellLeft[0], cellBottom[8], cellRight[8], rowBottom[8], outerGridLinePaint);
        }
        if (drawingJigsaw) {
            // thick lines between the jigsaw blocks
            int halfWidth = thickLineWidth - blockGap >> 1;
            // halfWidth is (thickLineWidth − blockGap) / 2, since subtraction binds before the
            // shift; for example 5 and 1 give 2. Jigsaw boards use the thin gap everywhere, so
            // each thick edge reaches halfWidth past the gap on both sides.
            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    int blockCode = board.getBlockCode(j, i);
                    // An edge is drawn only between neighbours with different block codes,
                    // checking the right and lower neighbour, so each shared edge is drawn once.
                    if (j < 8 && blockCode != board.getBlockCode(j + 1, i)) {
                        canvas.drawRect(cellRight[j] - halfWidth, rowTop[i],
                                columnRight[j] + halfWidth, rowBottom[i], outerGridLinePaint);
                    }
                    if (i < 8 && blockCode != board.getBlockCode(j, i + 1)) {
                        canvas.drawRect(columnLeft[j], cellBottom[i] - halfWidth,
                                columnRight[j], rowBottom[i] + halfWidth, outerGridLinePaint);
                    }
                }
            }
        }
    }

    /**
     * Tints each region the hint names with one of three paints. Each kind of region (extra,
     * block, row, column) takes the lowest free slot the first time it appears and keeps it. For
     * example, shapes [row, block, row] give rows slot 0 and the block slot 1.
     */
    private void drawHintShapes(Canvas canvas, PuzzleTracker currentHint, HintLevel level) {
        Region[] shapes = currentHint.getBoards(level);
        if (shapes != null) {
            BitSet sectionsUsed = new BitSet();
            int extraIndex = -1;
            int blockIndex = -1;
            int rowIndex = -1;
            int columnIndex = -1;
            for (Region shape : shapes) if (shape != null) {
                if (shape instanceof ExtraRegion) {
                    if (extraIndex == -1) extraIndex = sectionsUsed.nextClearBit(0);
                    sectionsUsed.set(extraIndex);
                    for (com.a.a.sudoku.Cell point : ((ExtraRegion) shape).getCells()) {
                        int j = point.getColumn();
                        int i = point.getRow();
                        canvas.drawRect(cellLeft[j], cellTop[i], cellRight[j], cellBottom[i], hintRegionPaints[extraIndex]);
                    }
                } else if (shape instanceof Block) {
                    if (blockIndex == -1) blockIndex = sectionsUsed.nextClearBit(0);
                    sectionsUsed.set(blockIndex);
                    for (com.a.a.sudoku.Cell point : ((Block) shape).getCells()) {
                        int j = point.getColumn();
                        int i = point.getRow();
                        canvas.drawRect(cellLeft[j], cellTop[i], cellRight[j], cellBottom[i], hintRegionPaints[blockIndex]);
                    }
                } else if (shape instanceof RowRegion) {
                    int row = ((RowRegion) shape).getIndex();
                    if (rowIndex == -1) rowIndex = sectionsUsed.nextClearBit(0);
                    sectionsUsed.set(rowIndex);
                    canvas.drawRect(cellLeft[0], cellTop[row], cellRight[8], cellBottom[row], hintRegionPaints[rowIndex]);
                } else if (shape instanceof Column) {
                    int column = ((Column) shape).getColumn();
                    if (columnIndex == -1) columnIndex = sectionsUsed.nextClearBit(0);
                    sectionsUsed.set(columnIndex);
                    canvas.drawRect(cellLeft[column], cellTop[0], cellRight[column], cellBottom[8], hintRegionPaints[columnIndex]);
                }
            }
        }
    }

    /**
     * Each cell's group value modulo 4 picks one of four paints; group 6, for example, selects
     * extraRegion3Paint.
     */
    private void drawColoring(Canvas canvas, Board board) {
        Paint[] fills = {extraRegion1Paint, extraRegion2Paint, extraRegion3Paint, extraRegion4Paint};
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                Paint paint = fills[board.getGroupValue(col, row) % 4];
                if (paint == null) continue;
                canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row], paint);
            }
        }
    }

    /*
     * Board Movement
     */

    /**
     * Moves the focus relative to the currently focused cell.
     *
     * @param col column shift from currently focused cell
     * @param row row shift from currently focused cell
     * @return true if the target cell is on the board
     */
    private boolean moveSelection(int col, int row) {
        // With no focused cell, the target is (0,0) whatever shift was requested, so the first
        // arrow press lands on the top-left cell.
        int newxpos = focusedCell == null ? 0 : focusedCell.getColumn() + col;
        int newypos = focusedCell == null ? 0 : focusedCell.getRow() + row;
        return selectCell(newxpos, newypos);
    }

    /**
     * Select the given cell. If selection is valid, schedule a board refresh.
     *
     * @param col column of target cell
     * @param row row of target cell
     * @return true if selection is valid
     */
    private boolean selectCell(int col, int row) {
        // Indices outside 0–8 are rejected without changing focus, and callers use the false
        // result to wrap around.
        if (row < 0 || row >= 9 || col < 0 || col >= 9) return false;
        focusedCell = boardHolder.getGrid().getCell(col, row);
        controller.selectCell(focusedCell);
        postInvalidate();
        return true;
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Space, and Back while in hint mode, are forwarded to the controller even when editing is
        // not allowed. Their handling then continues below.
        if (keyCode == KeyEvent.KEYCODE_SPACE || (game != null && game.isHintMode() && keyCode == KeyEvent.KEYCODE_BACK)) {
            controller.enterDigit(keyCode);
        }
        // Editing keys are handled only in an active, non-read game outside hint mode; otherwise
        // the method returns false and the key goes unhandled.
        boolean canEdit = game != null && game.getGameMode() != GameMode.READ && !game.isInactive() && !game.isHintMode();
        if (canEdit) switch (keyCode) {
            case KeyEvent.KEYCODE_R: // fall through
            case KeyEvent.KEYCODE_U: // fall through
            case KeyEvent.KEYCODE_DEL: // fall through
            case KeyEvent.KEYCODE_1: // fall through
            case KeyEvent.KEYCODE_2: // fall through
            case KeyEvent.KEYCODE_3: // fall through
            case KeyEvent.KEYCODE_4: // fall through
            case KeyEvent.KEYCODE_5: // fall through
            case KeyEvent.KEYCODE_6: // fall through
            case KeyEvent.KEYCODE_7: // fall through
            case KeyEvent.KEYCODE_8: // fall through
            case KeyEvent.KEYCODE_9:
                controller.enterDigit(keyCode);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // At the top edge, Up wraps to the bottom of the previous column. For example,
                // (4,0) goes to (3,8), and (0,0), which has no previous column, goes to (8,8).
                if (!moveSelection(0, -1)) {
                    if (!selectCell(focusedCell.getColumn() - 1, 8)) {
                        selectCell(8, 8);
                    }
                }
                postInvalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // At the bottom edge, Down wraps to the top of the next column, and (8,8) wraps to
                // (0,0).
                if (!moveSelection(0, 1)) {
                    if (!selectCell(focusedCell.getColumn() + 1, 0)) {
                        selectCell(0, 0);
                    }
                }
                postInvalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At the left edge, Left wraps to the end of the previous row, and (0,0) wraps to
                // (8,8).
                if (!moveSelection(-1, 0)) {
                    if (!selectCell(8, focusedCell.getRow() - 1)) {
                        selectCell(8, 8);
                    }
                }
                postInvalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // At the right edge, Right wraps to the start of the next row, and (8,8) wraps to
                // (0,0).
                if (!moveSelection(1, 0)) {
                    if (!selectCell(0, focusedCell.getRow() + 1)) {
                        selectCell(0, 0);
                    }
                }
                postInvalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (focusedCell != null) {
                    controller.tapCell(focusedCell);
                }
                return true;

            default:
                // Other keys that type a decimal digit character are mapped to the matching
                // KEYCODE_0..KEYCODE_9 code, which Android numbers consecutively, so "7" becomes
                // KEYCODE_0 + 7.
                int fromKey = Character.digit(event.getUnicodeChar(), 10);
                if (fromKey >= 0 && fromKey <= 9) {
                    controller.enterDigit(KeyEvent.KEYCODE_0 + fromKey);
                }
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /*
     * Board Drawing
     */

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures a board whose width equals its size, then lays out every cell and grid line
        // into the bound arrays and sizes the fonts to the cell height. Every drawing method and
        // cellAt read what is computed here.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 100;
        int size = 100;
        if (widthMode == MeasureSpec.EXACTLY || (widthMode == MeasureSpec.AT_MOST && width < widthSize)) {
            width = widthSize;
        }
        // The board's size starts from the height offer; the width offer caps it a few lines
        // below.
        if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && size < heightSize)) {
            size = heightSize;
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            if (minSize > 0) width = Math.max(width, minSize);
            if (maxSize > 0) Math.min(width, maxSize);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            if (minSize > 0) size = Math.max(size, minSize);
            if (maxSize > 0) size = Math.min(size, maxSize);
        }
        // Capping by the width offer keeps the board inside its width. For example, an exact offer
        // of 1080×1500 gives size 1500, which is capped to 1080, and height becomes min(1080,
        // 1500) = 1080.
        if (widthSize != 0) {
            size = Math.min(size, widthSize);
        }
        int height = heightSize == 0 ? size : Math.min(size, heightSize);
        setMeasuredDimension(size, height);

        float innerWidth, outerWidth, minDimen;

        // Line widths grow with the board's size in dp. Above 600 the two steps combine to 1.7 ×
        // 1.5 = 2.55, above 400 to 1.6 × 1.5 = 2.4, above 150 only 1.5 applies, and at 150 or
        // below the base widths stay.
        minDimen = Math.min(size, height) / density;
        outerWidth = outerGridStyle.getWidth();
        innerWidth = innerGridStyle.getSpacing();
        if (minDimen > 600) {
            outerWidth *= 1.7f;
            innerWidth *= 1.7f;
        } else if (minDimen > 400) {
            outerWidth *= 1.6f;
            innerWidth *= 1.6f;
        }
        if (minDimen > 150) {
            outerWidth *= 1.5f;
            innerWidth *= 1.5f;
        }
        lineGap = (int) (innerWidth * density); // Standard line width
        outerLineWidth = (int) (outerWidth * density);
        // outerLineWidth holds the outer line thickness in pixels and sets the outer margins below.
        // thickLineWidth is 1.35 times it and is only used for the thick jigsaw lines.
        thickLineWidth = (int)(outerLineWidth*1.35); // Thick line width
        boolean drawingJigsaw = boardHolder != null && boardHolder.getType().isJigsaw();
        // Jigsaw boards use thin gaps between all cells because their block edges are drawn
        // separately in drawBorders; standard boards use the outer width for the 3×3 block gaps.
        blockGap = drawingJigsaw ? lineGap : outerLineWidth;

        float paddingLeft = getPaddingLeft();
        float paddingRight = getPaddingRight();
        float paddingTop = getPaddingTop();
        float paddingBottom = getPaddingBottom();

        // determine if the board (this View) takes the largest size offered so far
        maxWidthSeen = Math.max(maxWidthSeen, widthSize);
        maxHeightSeen = Math.max(maxHeightSeen, heightSize);
        // fullWidth and fullHeight are true when this measure got the largest width or height
        // offered so far, which decides below whether the side or bottom margins can be dropped.
        fullWidth = size == maxWidthSeen;
        fullHeight = height == maxHeightSeen;

        // Non-short-circuit & is used, but all four checks are simple comparisons, so the result
        // is the same as with &&.
        noPadding = paddingLeft == 0 & paddingRight == 0 & paddingTop == 0 & paddingBottom == 0;
        float add1top, add1right, add1bottom, add1left;
        // With padding and the margin option, every side keeps a full outer-line margin. Otherwise
        // the margins depend on orientation and the padding is ignored entirely.
        if (!noPadding && showGridMargin) {
            add1top = add1right = add1bottom = add1left = 1;
        } else {
            // Portrait drops the top margin, and also the side margins when at full width.
            // Landscape drops the top margin and keeps the side away from the player's hand (the
            // left for lefty players), and at full height drops the bottom as well.
            switch (boardOrientation) {
                case Portrait:
                    add1top = 0;
                    add1bottom = 1;
                    add1left = 1;
                    add1right = 1;
                    if (fullWidth) {
                        add1left = 0;
                        add1right = 0;
                    }
                    break;
                case Landscape:
                    add1top = 0;
                    add1bottom = 1;
                    add1left = leftyPlayer ? 1 : 0;
                    add1right = leftyPlayer ? 0 : 1;
                    if (fullHeight) {
                        add1top = 0;
                        add1bottom = 0;
                    }
                    break;
                default:
                    add1left = add1right = add1bottom = add1top = 1;
            }
            paddingTop = paddingLeft = paddingRight = paddingBottom = 0;
        }
        float add1x = add1left + add1right;
        float horizontalSpace = size - paddingLeft - paddingRight;
        // Subtracts the outer margins, two block gaps and six line gaps, then divides by 9. For
        // example, 900 px wide with both margins, outer width 4, block gap 4 and line gap 1 gives
        // (900 − 8 − 8 − 6) / 9 ≈ 97.6 px.
        cellWidth = (horizontalSpace - add1x * outerLineWidth - blockGap * 2f - lineGap * 6f) / 9f;
        float add1y = add1top + add1bottom;
        float verticalSpace = height - paddingTop - paddingBottom;
        cellHeight = (verticalSpace - add1y * outerLineWidth - blockGap * 2f - lineGap * 6f) / 9f;
        float leftMargin = add1left * outerLineWidth;
        float topMargin = add1top * outerLineWidth;

        cellLeft = new float[9];
        cellRight = new float[9];
        for (int i = 0; i < 9; ++i) {
            // Column i is preceded by i / 3 block gaps and the remaining i − i / 3 thin gaps.
            // Column 4, for example, has one block gap (between 2 and 3) and three thin gaps.
            int blocks = i / 3;
            int lines = i - blocks;
            cellLeft[i] = gridPosition(cellWidth, i, paddingLeft, leftMargin) + blockGap * blocks + lineGap * lines;
            cellRight[i] = gridPosition(cellWidth, i + 1, paddingLeft, leftMargin) + blockGap * blocks + lineGap * lines;
        }
        // a column reaches from the end of the previous cell to the start of the next one
        columnLeft = new float[9];
        // Column bands run from the end of one cell to the start of the next, so the bands cover
        // the whole board without holes. That lets cellAt map touches on lines, and lets
        // drawBorders fill the gaps.
        columnLeft[0] = paddingLeft;
        for (int i = 1; i < 9; ++i) {
            columnLeft[i] = cellRight[i - 1];
        }
        columnRight = new float[9];
        for (int i = 0; i < 8; ++i) {
            columnRight[i] = cellLeft[i + 1];
        }
        // The last column band also takes in the right margin, if one was reserved.
        columnRight[8] = cellRight[8] + add1right * outerLineWidth;

        cellTop = new float[9];
        cellBottom = new float[9];
        for (int i = 0; i < 9; ++i) {
            int blocks = i / 3;
            int lines = i - blocks;
            cellTop[i] = gridPosition(cellHeight, i, paddingTop, topMargin) + blockGap * blocks + lineGap * lines;
            cellBottom[i] = gridPosition(cellHeight, i + 1, paddingTop, topMargin) + blockGap * blocks + lineGap * lines;
        }
        rowTop = new float[9];
        rowTop[0] = paddingTop;
        for (int i = 1; i < 9; ++i) {
            rowTop[i] = cellBottom[i - 1];
        }
        rowBottom = new float[9];
        for (int i = 0; i < 8; ++i) {
            rowBottom[i] = cellTop[i + 1];
        }
        // The last row band takes in the bottom margin, which is zero when onMeasure dropped it.
        rowBottom[8] = cellBottom[8] + add1bottom * outerLineWidth;

        DigitFontSize dfs = (DigitFontSize) getEnum(LNF_DIGIT_FONT_SIZE);
        // The preference gives the digit size as a fraction of the cell height; pencil marks below
        // use a third of the height because each occupies one row of the 3×3 pad.
        float fontSize = dfs.getSize() * cellHeight;
        measurePaint.set(solvedPaint);
        measurePaint.setTextSize(fontSize);
        float textHeight = getTextHeight(measurePaint);
        // Rescales so the measured text height hits the target. For example, a target of 60 that
        // measures 45 tall becomes 60 · 60 / 45 = 80, whose height is about 60 if height grows in
        // proportion to the size.
        fontSize = fontSize * fontSize / textHeight;
        solvedPaint.setTextSize(fontSize);
        givenPaint.setTextSize(fontSize);
        wrongPaint.setTextSize(fontSize);
        wrongGivenPaint.setTextSize(fontSize);
        PencilMarkFontSize dpms = (PencilMarkFontSize) getEnum(LNF_PENCIL_MARKS_FONT_SIZE);
        fontSize = dpms.getSize() * cellHeight / 3f;
        measurePaint.set(pencilPaint);
        measurePaint.setTextSize(fontSize);
        textHeight = getTextHeight(measurePaint);
        fontSize = fontSize * fontSize / textHeight;
        pencilPaint.setTextSize(fontSize);
        pencilWrongPaint.setTextSize(fontSize);
        // Offsets for centering a wide digit ("9") in a cell; drawCells and drawHintOverlays add
        // them to every value they draw.
        digitOffsetX = Math.round((cellWidth - solvedPaint.measureText("9")) / 2f);
        digitOffsetY = Math.round((float) Math.floor((cellHeight - getTextHeight(solvedPaint)) / 2f));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // When editing, touches drive cell selection. Otherwise the whole board acts as a button,
        // and only when a click listener has been set.
        boolean canEdit = game != null && game.getGameMode() != GameMode.READ && !game.isInactive() && !game.isHintMode();
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down and up events go to the gesture detector; moves are handled in the
                // case below instead.
                if (canEdit) return gestureDetector.onTouchEvent(me);
                if (clickListener == null) return false;
                pressed = true;
                // A background thread waits 100 ms before showing the pressed overlay, so a quick
                // tap that is released first causes no flash. postInvalidate is allowed from that
                // thread.
                Thread bufferedUpdater = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        // Redraws only if the press is still held and the overlay is not yet
                        // drawn; wasPressed is set in onDraw.
                        if (pressed && !wasPressed) postInvalidate();
                    }
                });
                bufferedUpdater.start();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging moves the touch guide only after a down event has already marked a
                // cell, so dragging in from outside does nothing.
                if (!canEdit || selectedCell == null) return false;
                Cell hoverCell = cellAt((int) me.getX(), (int) me.getY());
                if (hoverCell == null || selectedCell == hoverCell) return false;
                selectedCell = hoverCell;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (canEdit) {
                    // If the detector did not consume the up event, the touch guide is cleared so
                    // it does not linger after the finger lifts.
                    boolean didSomething = gestureDetector.onTouchEvent(me);
                    if (didSomething) return true;
                    else clearSelection();
                } else {
                    // On release the overlay is removed before the listener runs, and a redraw
                    // happens only if the overlay was actually drawn.
                    if (clickListener == null) return false;
                    pressed = false;
                    if (wasPressed) invalidate();
                    clickListener.onClick(this);
                }
                break;
            // Cancel and other actions clear the guide in edit mode and drop the pressed state in
            // button mode.
            default:
                if (canEdit) clearSelection();
                else if (clickListener != null) {
                    pressed = false;
                    if (wasPressed) invalidate();
                }
        }
        return true;
    }

    /**
     * Keeps the listener so that touch handling can call it directly.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is also kept locally because onTouchEvent consumes the events itself and
        // calls the listener directly on release.
        clickListener = l;
        super.setOnClickListener(l);
    }

    /**
     * @return the minimum size given in the layout attributes
     */
    public int getMinSize() {
        return minSize;
    }

    /*
     * Listeners
     */

    /**
     * Redraws the board on game events and drops the check highlighting where needed.
     */
    private GameListenerAdapter gameEventListener = new GameListenerAdapter() {
        @Override
        public void onTappedCell(CellPosition cell) {
            // Most callbacks end a check result. Some redraw only when a result was showing, which
            // avoids redraws for frequent events like taps and cell changes.
            if (checkHighlight != null) {
                checkHighlight = null;
                postInvalidate();
            }
        }

        @Override
        public void onSelectedDigitChanged(int digit) {
            checkHighlight = null;
            postInvalidate();
        }

        @Override
        public void onColoringChanged(ColoringMode mode) {
            checkHighlight = null;
            postInvalidate();
        }

        @Override
        public void onAssistanceChanged(boolean isAssisted) {
            checkHighlight = null;
            postInvalidate();
        }

        @Override
        public void onColorPairChanged(ColorPair colors) {
            if (checkHighlight != null) {
                checkHighlight = null;
                postInvalidate();
            }
        }

        @Override
        public void onCheckFunctionChanged(CellState check) {
            // The only place a check result is set; drawCells uses it in place of the error
            // highlight setting until one of the other events clears it.
            checkHighlight = check;
            postInvalidate();
        }

        @Override
        public void onGameReset() {
            // After a reset, digits are no longer hidden while paused, since isHideDigits requires
            // hintsVisible.
            hintsVisible = false;
            checkHighlight = null;
            postInvalidate();
        }

        @Override
        public void onHintModeChanged(boolean isOn) {
            checkHighlight = null;
            postInvalidate();
            updateNavigationButtons(SudokuBoard.this);
        }

        @Override
        public void onSelectedCellChanged(CellPosition cell) {
            if (checkHighlight != null) {
                checkHighlight = null;
                postInvalidate();
            }
        }

        @Override
        public void onDigitChanged(int keyCode) {
            if (checkHighlight != null) {
                checkHighlight = null;
                postInvalidate();
            }
        }

        @Override
        public void onInputMethodChanged(InputMode aInputMethod) {
            checkHighlight = null;
            postInvalidate();
        }

        @Override
        public void onUndo() {
            checkHighlight = null;
            postInvalidate();
        }

        @Override
        public void onGameResumed() {
            checkHighlight = null;
            postInvalidate();
        }

        @Override
        public void onGamePaused() {
            // paused digits are drawn hidden
            postInvalidate();
        }

        @Override
        public void onHintChanged(PuzzleTracker hint, HintLevel level) {
            if (hint != null) {
                // The hint's weight for the level sets how many pages the paging buttons offer,
                // and a new hint always starts at page 1. A null hint leaves the count alone;
                // updateNavigationButtons then zeroes it if the game has no hint.
                numberOfHints = hint.getWeight(level);
                pageIndex = 1;
            }
            postInvalidate();
            updateNavigationButtons(SudokuBoard.this);
        }

        @Override
        public void onGameStarted() {
            checkHighlight = null;
            postInvalidate();
        }

        @Override
        public void onPencilModeChanged(boolean isPencilMode) {
            postInvalidate();
        }

        @Override
        public void onAutoPencilChanged(boolean isChecked) {
            // Turning the switch on always redraws; turning it off redraws only if a check result
            // needs clearing.
            hintsVisible = isChecked;
            if (checkHighlight != null || isChecked) {
                checkHighlight = null;
                postInvalidate();
            }
        }

        @Override
        public void onGameModeChanged(GameMode aMode) {
            checkHighlight = null;
            postInvalidate();
        }

    };

    /**
     * Redraws the board when the grid changes.
     */
    private BoardRules gameChangeListener = new BoardRules() {
        @Override
        public void onBoardChanged() {
            // Any change to the grid ends a check result, because the result no longer matches the
            // board.
            checkHighlight = null;
            postInvalidate();
        }
    };

    /*
     * Measurements
     */

    private Paint createPaint(PreferenceKey preference) {
        // Alpha is applied after the color, since setColor also replaces the alpha with the
        // color's own.
        Paint paint = new Paint();
        paint.setColor(getColorRgb(preference));
        paint.setAlpha(getColorAlpha(preference));
        return paint;
    }

    private Paint getHintPaint(Color2 color) {
        if (color == null) return null;
        // Ordinals 1 to 5 map to the five coloring paints. Ordinal 0, ordinals above 5 and null
        // give null, and callers then draw no fill.
        switch (color.ordinal()) {
            case 1:
                return coloringPaint1;
            case 2:
                return coloringPaint2;
            case 3:
                return coloringPaint3;
            case 4:
                return coloringPaint4;
            case 5:
                return coloringPaint5;
        }
        return null;
    }

    /**
     * Calculate majority of text height for a given paint
     *
     * @param paint paint to consider
     * @return height of text as it will be drawn
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The top metric is negative above the baseline and bottom is positive below it, so this
        // is the height above the baseline minus the depth below it.
        return -fontMetrics.top - fontMetrics.bottom;
    }

    /**
     * Returns the candidates stored for a cell, or an empty set if there are none.
     *
     * @param candidates HashMap where all known Candidates are held
     * @param col        column of interest
     * @param row        row of interest
     * @return the stored set or an empty one
     */
    private BitSet getCandidates(HashMap<Integer, BitSet> candidates, int col, int row) {
        // Packs column and row into one key; column 3, row 5 gives 3 · 256 + 5 = 773. It is unique
        // because rows stay below 256. A missing key yields a new empty set that is not stored in
        // the map.
        int key = (col << 8) + row;
        BitSet data = candidates.get(key);
        return data == null ? new BitSet() : data;
    }

    /**
     * Stores the union back under the same key, so candidates from several hint maps add up for
     * one cell.
     */
    private void mergeCandidates(HashMap<Integer, BitSet> candidates, int col, int row, BitSet data) {
        BitSet current = getCandidates(candidates, col, row);
        current.or(data);
        int key = (col << 8) + row;
        candidates.put(key, current);
    }

    /**
     * The controller's game state; null until attach, and every reader outside drawCells checks
     * for that.
     */
    private GameState game;
    private Cell selectedCell;
    private Cell focusedCell;
    private SudokuGame boardHolder;
    private GameController controller;
    /**
     * One iterator shared by all drawing code to avoid allocation per cell; it must be reset
     * before each loop.
     */
    private BitSetIterator<Integer> bitIterator = new BitSetIterator<Integer>();
    private View.OnClickListener clickListener;
    private GestureDetector gestureDetector;
    private int digitOffsetX;
    private int digitOffsetY;
    private int lineGap;
    private int blockGap;
    private int thickLineWidth;
    private int outerLineWidth;
    private int maxWidthSeen;
    private int maxHeightSeen;
    /**
     * column and row arrays bound each band including its grid lines and margins; cell arrays
     * bound only the cell's interior. onMeasure fills them all.
     */
    private float[] columnLeft;
    private float[] cellLeft;
    private float[] cellRight;
    private float[] columnRight;
    private float[] rowTop;
    private float[] cellTop;
    private float[] cellBottom;
    private float[] rowBottom;
    private float cellWidth;
    private float cellHeight;
    /**
     * Package-visible and read by the delayed redraw thread: pressed tracks the finger, and
     * wasPressed tracks whether the overlay was drawn.
     */
    boolean pressed = false;
    boolean wasPressed = false;
    /**
     * In dp until the constructor multiplies by density, then in pixels; they size the arrow heads
     * on hint links.
     */
    private double arcRadius = 10;
    private double arcOffset = 6.6f;
    private Paint measurePaint = new Paint();
    private boolean showGridMargin = true;
    private boolean leftyPlayer = false;
    /**
     * Set in onMeasure and read in drawBorders so the frame edges match the reserved margins.
     */
    private boolean fullWidth = false;
    private boolean fullHeight = false;
    private boolean noPadding = false;
    private Orientation boardOrientation = Orientation.Undefined;
    /**
     * Pixel limits read from XML; 0 means unset and onMeasure skips them.
     */
    private int minSize, maxSize;
    private float density;
    /**
     * numberOfHints is the page count of the current hint and pageIndex the one-based page shown.
     */
    private int numberOfHints, pageIndex;
    private ImageButton nextView2Button, nextView3Button, nextView4Button, previousView1Button, previousView2Button, previousView3Button;

    /**
     * Group 1 takes the leading digits and dots, and group 2 takes the rest, as long as it
     * contains no digits or dots.
     */
    private static final Pattern DIMENSION_PATTERN = Pattern.compile("([\\d\\.]*)([^.\\d]*)");

    /**
     * Gates the "?" masking of digits while paused; set in the constructor, reset on game reset
     * and set by the auto-pencil switch.
     */
    private boolean hintsVisible;
    /**
     * A check result set by the controller, or null when none is showing.
     */
    private CellState checkHighlight;
    private GridLineWidth outerGridStyle = GridLineWidth.REGULAR,
            innerGridStyle = GridLineWidth.REGULAR;

    /**
     * Paints for digits, pencil marks, cell backgrounds, hints and grid lines.
     */
    private Paint solvedPaint;
    private Paint givenPaint;
    private Paint wrongPaint;
    private Paint wrongGivenPaint;
    private Paint pencilPaint;
    private Paint pencilWrongPaint;
    private Paint givenCellPaint;
    private Paint selectedCellPaint;
    private Paint highlightPaint;
    private Paint alternateHighlightPaint;
    private Paint touchHighlightPaint;
    private Paint gridPaint;
    private Paint secondaryGridPaint;
    private Paint extraRegion1Paint;
    private Paint extraRegion2Paint;
    private Paint extraRegion3Paint;
    private Paint extraRegion4Paint;
    private Paint selectedGridPaint;
    private Paint hintPaint1;
    private Paint hintPaint2;
    private Paint hintPaint3;
    private Paint hintRegionPaint1;
    private Paint hintRegionPaint2;
    private Paint hintRegionPaint3;
    private Paint[] hintRegionPaints;
    private Paint removedPaint;
    private Paint removedThinPaint;
    private Paint linkPaint;
    private Paint coloringPaint1;
    private Paint coloringPaint2;
    private Paint coloringPaint3;
    private Paint coloringPaint4;
    private Paint coloringPaint5;
    private Paint innerGridLinePaint;
    private Paint outerGridLinePaint;

    /**
     * Undefined takes the default branches in onMeasure and drawBorders, which keep margins and
     * frame lines on all four sides.
     */
    public enum Orientation {Portrait, Landscape, Undefined}
}
