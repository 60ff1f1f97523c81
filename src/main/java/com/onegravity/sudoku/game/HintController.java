package com.onegravity.sudoku.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.PuzzleTask;
import com.dravorio.app.solver.PuzzleTracker;
import com.soltevik.util.FeatureFlags;
import com.soltevik.engine.game.Board;
import com.soltevik.game.SudokuGame;
import com.soltevik.app.hint.AppContext;
import com.soltevik.engine.hint.HintFinder;
import com.soltevik.engine.hint.HintFinderListener;
import com.soltevik.app.hint.HintLevel;
import com.app.core.game.GameController;
import com.app.core.game.GameListenerAdapter;
import com.app.core.game.GameMode;
import com.app.core.game.GameState;
import com.dravorio.app.util.ActivityUtils;
import com.dravorio.app.util.DebugLog;
import com.dravorio.app.util.BackgroundSolver;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Listens to the board controller's game events (registered in bindViews) and drives the hint
 * area: it runs a HintFinder, shows its clues in a WebView and lets the player step through clue
 * levels and apply them. Transient fields are rebuilt by bindViews; hintApplied, doAnalysis and
 * difficulty are what saveState keeps.
 */
public class HintController extends GameListenerAdapter
{
    private static final String LOG_TAG = "HintController";

    private transient boolean hintVisible;

    private transient GameState gameState;      // data model

    private transient GameController playController; // controller / presenter

    private transient Board sudoku;             // sudoku grid

    private transient ViewGroup hintArea;       // whole hint area

    private transient AppContext hintState;      // hint plugin data model

    private transient HintFinder hintFinder;     // the hint plugin

    private boolean hintApplied;          // true when a hint was applied to the grid

    private boolean doAnalysis;           // true when a hint was requested by analyzing the board
    private transient Handler handler;           // handler as callback from the hint analysis thread

    private SudokuGame.Difficulty difficulty;          // board difficulty (used for night mare check)
    private transient WebView hintWebView;       // view displaying the hints

    private transient View progressView;        // view displaying the progress bar

    private transient TextView progressText;      // text displayed in the progress view

    private transient ImageButton buttonDone; // the buttons to navigate the hints and apply them
    private transient ImageButton buttonLess;
    private transient ImageButton buttonMore;
    private transient ImageButton buttonNext;
    private transient ImageButton buttonPrevious;

    // HINT MODE
    @Override
    public void onHintModeChanged(boolean isHintMode) {
        // Leaving hint mode hides the area and stops any clue search that is still running.
        if (!isHintMode) {
            hintArea.setVisibility(View.INVISIBLE);
            cancelAnalysis();
            hintWebView.clearView();
        }
    }

    // DIGITS
    @Override
    public void onDigitChanged(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            playController.setHintMode(false);
        }
    }

    // RESUME
    @Override
    public void onGameResumed() {
        // Without a stored hint, hint mode is switched off. Otherwise the stored hint is shown
        // again, and newly found clues do not replace it.
        if (gameState.getHint() == null){
            playController.setHintMode(false);
        }
        else if (gameState.isHintMode()) {
            // switch to last hint
            showHint(gameState.getHintType(), false);
        }
    }

    // UNDO
    @Override
    public void onUndo() {
        // An undo changes the board, so a search over the old board is stopped.
        cancelAnalysis();
    }

    /* HINT HANDLER */

    private class HintHandlerCallback implements Handler.Callback, Serializable
    {
        private static final long serialVersionUID = 3760587557195227633L;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Any exception is ignored and the buttons keep their current state.
                        PuzzleTracker hint = gameState.getHint();
                        buttonNext.setEnabled(hintFinder.hasNext(hint));
                        buttonPrevious.setEnabled(hintFinder.hasPrevious(hint));
                    } catch (Exception ignore){}
                    return true;
                case 1:
                    // hintVisible is true only from prepareHint until displayClue. Progress text
                    // that arrives after a clue is shown is dropped, so it cannot clear the clue.
                    if (hintVisible) {
                        try {
                            String text = (String) msg.obj;
                            // display the progress text
                            progressText.setText(text);
                            hintWebView.clearView();
                            progressText.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.VISIBLE);
                        } catch (Exception ignored){}
                    }
                    return true;
                case 2:

                    try {
                        HintLevel level = HintLevel.HINT;
                        // arg1 0 maps to SMALL_CLUE and 1 to BIG_CLUE; any other value keeps HINT.
                        switch (msg.arg1) {
                            case 0:
                                level = HintLevel.SMALL_CLUE;
                                break;
                            case 1:
                                level = HintLevel.BIG_CLUE;
                                break;
                        }
                        PuzzleTracker hint = (PuzzleTracker) msg.obj;
                        displayClue(level, hint);
                    } catch (Exception e) {
                        DebugLog.logError(LOG_TAG, e.getMessage(), e);
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    }

    /* HINT STUFF */

    private void prepareHint(final HintLevel level) {
        // allow the progress text to be displayed while computing a hint
        hintVisible = true;
        // Snapshots the board into the hint grid and makes sure a solved grid exists before
        // showHint starts the search.
        hintApplied = false;
        final SudokuGame.GameType type = sudoku.getContext();
        final com.a.a.sudoku.Board initialBoard = new com.a.a.sudoku.Board(type.getMarkType(), type.isJigsaw(), sudoku.getGrid());
        gameState.setHintGrid(initialBoard);

        // With no solved grid and no solution data on the board, the solution is computed first.
        // showHint runs from the callback even on cancel, and the solved grid then stays null.
        if (gameState.getSolvedHintGrid() == null && !sudoku.hasSolutionData()) {
            handler.obtainMessage(1, 0, 0, SudokuApplication.getAppContext().getString(R.string.hint_computing_solution)).sendToTarget();
            BackgroundSolver.analyzePuzzle(null, sudoku, difficulty, true, false, false, false, 0, 0, 0, null, null, false, new BackgroundSolver.SolveCallback() {
                @Override
                public void onSolved(Board board, int action) {
                    if (action == 1) {
                        // Only action 1 stores the board as the solved grid.
                        gameState.setSolvedHintGrid(new com.a.a.sudoku.Board(type.getMarkType(), type.isJigsaw(), sudoku.getGrid()));
                        ActivityUtils.copyCandidates(sudoku, gameState.getSolvedHintGrid(), true);
                    }
                    showHint(level, true);
                }

                @Override
                public void onCancelled() {
                    showHint(level, true);
                }
            });
        }
        else {
            // The board already has solution data, so it becomes the solved grid at once and the
            // search starts without waiting.
            if (gameState.getSolvedHintGrid() == null && sudoku.hasSolutionData()) {
                gameState.setSolvedHintGrid(new com.a.a.sudoku.Board(type.getMarkType(), type.isJigsaw(), sudoku.getGrid()));
                ActivityUtils.copyCandidates(sudoku, gameState.getSolvedHintGrid(), true);
            }
            showHint(level, true);
        }
    }

    /**
     * Starts a new HintFinder over the current board. With display false (resume), the stored hint
     * is shown at once and found clues only update the navigation buttons.
     */
    private void showHint(final HintLevel hintLevel, final boolean display) {
        // in case we're already running a thread we have to cancel it
        cancelAnalysis();

        // copy the current board (with candidates) into the hint grid
        ActivityUtils.copyCandidates(sudoku, gameState.getHintGrid(), false);

        hintState = new AppContext(gameState.getSolvingTechniques(), gameState.getHintGrid(),
                difficulty != null && difficulty.isBeyondNightmare(), gameState.getSolvedHintGrid());

        // display the last hint right away if there is one
        PuzzleTracker hint = gameState.getHint();
        if (!display && hint != null) {
            handler.obtainMessage(2, hintLevel.getLevel(), 0, hint).sendToTarget();
        }

        final boolean hasHint = hint != null;
        hintFinder = new HintFinder(hintState, new HintFinderListener() {
            // Only the first clue found is displayed, and only when display is true or no hint was
            // stored. Later clues just refresh next/previous.
            private boolean pendingClue = display || !hasHint;

            @Override
            public void onClueChanged(PuzzleTracker puzzle) {
                handler.obtainMessage(0).sendToTarget();
                if (pendingClue) {
                    handler.obtainMessage(2, hintLevel.getLevel(), 0, puzzle).sendToTarget();
                    pendingClue = false;
                }
            }

            @Override
            public void onTaskStarted(PuzzleTask worker) {
                String message = worker.getName();
                // The worker's name becomes the progress text; a null or empty name shows nothing.
                if (message != null && message.length() > 0) {
                    DebugLog.logInfo(LOG_TAG, message);
                    handler.obtainMessage(1, 0, 0, message).sendToTarget();
                }
            }
        }, doAnalysis, true, 20);
        hintFinder.start();

        // now I know if a next/prev button has to be enabled
        handler.obtainMessage(0).sendToTarget();
    }

    /**
     * Set this clue as current hint.
     */
    private void displayClue(HintLevel level, PuzzleTracker next) {
        // Does nothing outside hint mode, for a null clue, or while isShowHints is set.
        if (gameState.isHintMode()
         && next != null
         && !gameState.isShowHints()) {
            // Progress messages are ignored from here until the next prepareHint.
            hintVisible = false;

            // remove the progress bar
            progressView.setVisibility(View.GONE);

            // display the clue
            next.increment(level);
            playController.showClue(next, level);

            // display the hint
            String baseURL = SudokuApplication.getAppContext().getString(R.string.app_website);
            String label = next.getLabel(level);

            // With this setting the label is loaded without a base URL. Otherwise relative links
            // in it resolve against the app website.
            if (SettingsManager.getBoolean(PreferenceKey.ASUS_WORKAROUND)) {
                hintWebView.loadData(label, "text/html", "utf-8");
            }
            else {
                hintWebView.loadDataWithBaseURL(baseURL, label, "text/html", "UTF-8", null);
            }

            boolean imageHint = (next instanceof ImageInfo);
            // Less works only for image hints above SMALL_CLUE. More is blocked at the level's
            // size limit and after a hint was applied. After applying, Next stays enabled because
            // navigate then restarts the search.
            buttonLess.setEnabled(level != HintLevel.SMALL_CLUE && imageHint);
            buttonMore.setEnabled(!isBelowLimit(next, level) && !hintApplied);
            buttonPrevious.setEnabled(!hintApplied && hintFinder != null && hintFinder.hasPrevious(next));
            buttonNext.setEnabled(hintApplied || (hintFinder != null && hintFinder.hasNext(next)));
        }
    }

    /**
     * True when the clue's size is under the limit for the level: 2 for SMALL_CLUE, 3 for
     * BIG_CLUE, 4 otherwise. A size 3 clue is below the limit only at HINT, so More stays enabled
     * at SMALL_CLUE and BIG_CLUE.
     */
    private boolean isBelowLimit(PuzzleTracker hint, HintLevel level) {
        int size = hint.getSize();

        switch (level) {
            case SMALL_CLUE:
                return size < 2;
            case BIG_CLUE:
                return size < 3;
            default:
                return size < 4;
        }
    }

    /**
     * Navigate through pre-calculated clues. When a hint was applied the clue search
     * starts again.
     */
    private void navigate(PuzzleTracker hint, boolean next) {
        if (hint == null) {
            // no hint to display
            return;
        }

        // Navigation always shows clues at the smallest level.
        HintLevel hintLevel = HintLevel.SMALL_CLUE;

        // An applied hint has changed the board, so the search starts over instead of stepping.
        if (hintApplied) {
            prepareHint(hintLevel);
        } else if (next) {
            hint = hintFinder.nextClue(hint);
            // A null result means no further clue; the current clue stays on screen.
            if (hint != null) {
                displayClue(hintLevel, hint);
            }
        } else {
            hint = hintFinder.previousClue(hint);
            if (hint != null) {
                displayClue(hintLevel, hint);
            }
        }
    }

    private synchronized void cancelAnalysis() {
        if (hintFinder != null) {
            hintFinder.stop();
        }
    }

    /**
     * Apply the hint to the board.
     *
     * @param level Defines the level of detail for the hint.
     */
    private void applyHint(PuzzleTracker hint, HintLevel level) {
        // Only a clue whose size is under the limit for this level is applied. For example, size 2
        // applies at BIG_CLUE (2 < 3) but not at SMALL_CLUE.
        if (!isBelowLimit(hint, level)) {
            return;
        }

        cancelAnalysis();

        // put the hint into the game fields
        com.a.a.sudoku.Board board;
        // The current hint grid object is locked while it is replaced by the clue's puzzle.
        synchronized (gameState.getHintGrid()) {
            board = hint.getPuzzle();
            gameState.setHintGrid(board);
        }

        // Puts the puzzle's marks on the board, passing whether the game is in PLAY mode, then
        // copies its candidates onto the board.
        sudoku.addApplyHint(gameState.getGameMode() == GameMode.PLAY, board);
        ActivityUtils.copyCandidates(sudoku, board, false);
        hintApplied = true;
    }

    /**
     * Enters hint mode with board analysis; doAnalysis is passed on to the HintFinder.
     */
    public void startAnalysis() {
        // analyze the board
        doAnalysis = true;

        // erase current tip / hint
        playController.showClue(null, null);
        // Clearing both grids makes prepareHint rebuild them from the current board.
        gameState.setHintGrid(null);
        gameState.setSolvedHintGrid(null);

        // set the hint flag //
        playController.setHintMode(true);

        // disable the navigation buttons
        buttonPrevious.setEnabled(false);
        buttonLess.setEnabled(false);
        buttonMore.setEnabled(false);
        buttonNext.setEnabled(false);

        // remove the progress bar
        progressView.setVisibility(View.GONE);

        // make the hint area visible
        hintArea.setVisibility(View.VISIBLE);

        // Posted before prepareHint sets hintVisible. The text is shown only if hintVisible is
        // true when the handler processes the message.
        handler.obtainMessage(1, 0, 0, SudokuApplication.getAppContext().getString(R.string.hint_analyzing)).sendToTarget();

        // start the clue search thread
        prepareHint(HintLevel.SMALL_CLUE);
    }

    /**
     * Same steps as startAnalysis, but without analysis and without the analyzing message; the
     * search starts at the given level.
     */
    public void requestHintLevel(HintLevel level) {
        // request a hint without analyzing the board
        doAnalysis = false;

        // erase current tip / hint
        playController.showClue(null, null);
        gameState.setHintGrid(null);
        gameState.setSolvedHintGrid(null);

        // set the hint flag
        playController.setHintMode(true);

        // disable the navigation buttons
        buttonPrevious.setEnabled(false);
        buttonLess.setEnabled(false);
        buttonMore.setEnabled(false);
        buttonNext.setEnabled(false);

        // remove the progress bar
        progressView.setVisibility(View.GONE);

        // make the hint area visible
        hintArea.setVisibility(View.VISIBLE);

        prepareHint(level);
    }

    HintController(final Activity activity, final GameController playController, final SudokuGame sudokuGame) {
        bindViews(activity, playController, sudokuGame);
    }

    /**
     * Restores what saveState wrote. If the keys are missing (saveState skips outside hint mode),
     * hintApplied and doAnalysis are false and difficulty keeps the value bindViews read.
     */
    HintController(Activity activity, GameController playController, SudokuGame sudokuGame, Bundle bundle) {
        bindViews(activity, playController, sudokuGame);

        String key = HintController.class.getSimpleName() + "_";
        hintApplied = bundle.getBoolean(key + "hintApplied");
        doAnalysis = bundle.getBoolean(key + "doAnalysis", false);
        difficulty = SudokuGame.Difficulty.fromLevel(bundle.getInt(key + "level", difficulty.getLevel()));

        if (gameState.getHint() == null) {
            playController.setHintMode(false);
        } else if (gameState.isHintMode()) {
            // switch to last hint
            showHint(gameState.getHintType(), false);
        }
    }

    private void bindViews(final Activity activity, final GameController playController, final SudokuGame sudokuGame) {
        // The WebView client holds the activity only weakly, so the client does not keep it alive.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        // attach to the controller / presenter
        this.playController = playController;

        // attach to the data model
        gameState = playController.getState();
        sudoku = sudokuGame.getGrid();
        difficulty = sudokuGame.getDifficulty();

        // handler as callback from the hint search algorithm
        handler = new Handler(new HintHandlerCallback());
        playController.addListener(this);

        FeatureFlags.setEnabled(true);

        // reference to the layout views
        hintArea = (ViewGroup) activityRef.get().findViewById(R.id.sudoku_hint_area);
        progressView = hintArea.findViewById(R.id.sudoku_hint_progress);
        progressView.setVisibility(View.GONE);
        progressText = hintArea.findViewById(R.id.sudoku_hint_progress_text);
        hintVisible = false;

        // The layout's placeholder view is swapped for a WebView at the same child index, so the
        // WebView keeps its position.
        ViewGroup hintView = hintArea.findViewById(R.id.sudoku_hint_view);
        View oldHintView = hintView.findViewById(R.id.sudoku_hint_html);
        int index = hintView.indexOfChild(oldHintView);
        hintWebView = new WebView(SudokuApplication.getAppContext());
        hintView.removeView(oldHintView);
        hintView.addView(hintWebView, index);

        hintWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Lowercased with a fixed locale so the scheme check does not depend on the device
                // language. "http" also matches "https".
                String _url = url != null ? url.toLowerCase(Locale.ENGLISH).trim() : "";
                if ( _url.startsWith("market")
                || _url.startsWith("http")
                || _url.startsWith("mailto")) {
                    // open the external app that handles market/http/mailto
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        // Returning true stops the WebView from loading the URL itself. If
                        // starting the activity throws, false lets the WebView load it.
                        activityRef.get().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                return super.shouldOverrideUrlLoading(hintWebView, url);
            }
        });
        hintWebView.clearView();

        // button click events
        HintClickListener hintClickListener = new HintClickListener();
        buttonDone = hintArea.findViewById(R.id.sudoku_hint_button_done);
        buttonDone.setOnClickListener(hintClickListener);
        buttonLess = hintArea.findViewById(R.id.sudoku_hint_button_less);
        buttonLess.setOnClickListener(hintClickListener);
        buttonMore = hintArea.findViewById(R.id.sudoku_hint_button_more);
        buttonMore.setOnClickListener(hintClickListener);
        buttonNext = hintArea.findViewById(R.id.sudoku_hint_button_next);
        buttonNext.setOnClickListener(hintClickListener);
        buttonPrevious = hintArea.findViewById(R.id.sudoku_hint_button_previous);
        buttonPrevious.setOnClickListener(hintClickListener);

        // set visibility of the hint area depending on the state the hint engine is in
        hintArea.setVisibility(gameState.isHintMode() ? View.VISIBLE : View.INVISIBLE);
    }

    void saveState(Bundle bundle) {
        // Writes nothing outside hint mode. Keys are the class name plus "_" and must match those
        // the bundle constructor reads.
        if (!gameState.isHintMode()) {
            return; // nothing to save at this stage
        }

        String key = HintController.class.getSimpleName() + "_";
        bundle.putBoolean(key + "hintApplied", hintApplied);
        bundle.putBoolean(key + "doAnalysis", doAnalysis);
        bundle.putInt(key + "level", difficulty.getLevel());
    }

    /* INNER CLASSES */

    private class HintClickListener implements View.OnClickListener, Serializable {
        private static final long serialVersionUID = -8324324808849839540L;

        @Override
        public void onClick(View button) {
            // Falls back to BIG_CLUE when no case below sets the level.
            HintLevel level = HintLevel.BIG_CLUE;
            PuzzleTracker next = gameState.getHint();
            HintLevel lastType = gameState.getHintType();

            if (button.getId() == R.id.sudoku_hint_button_less) {
                // "less" - one step back to a smaller clue
                if (next != null) {
                    // After an applied hint, the search is stopped, the hint is undone on the board
                    // and its candidates are copied back into the hint grid before hintApplied is
                    // cleared.
                    if (hintApplied) {
                        // cancel any running clue search
                        cancelAnalysis();
                        sudoku.undo(gameState.getGameMode() == GameMode.PLAY, false);
                        ActivityUtils.copyCandidates(sudoku, gameState.getHintGrid(), false);
                        hintApplied = false;
                    }

                    // Steps down one level: BIG_CLUE to SMALL_CLUE, HINT to BIG_CLUE. SMALL_CLUE
                    // is the lowest.
                    switch (lastType) {
                        case BIG_CLUE:
                            displayClue(HintLevel.SMALL_CLUE, next);
                            break;
                        case HINT:
                            level = HintLevel.BIG_CLUE;
                            displayClue(level, next);
                            break;
                        case SMALL_CLUE:
                        default:
                            break;
                    }
                }
            } else if (button.getId() == R.id.sudoku_hint_button_more) {
                // "more" - one step forward to a bigger clue
                if (next != null) {
                    // Steps up one level: SMALL_CLUE to BIG_CLUE, BIG_CLUE to HINT. applyHint runs
                    // first, so displayClue sets the buttons with hintApplied already set when the
                    // clue was applied.
                    switch (lastType) {
                        case BIG_CLUE:
                            level = HintLevel.HINT;
                            applyHint(next, level);
                            displayClue(level, next);
                            break;
                        case SMALL_CLUE:
                            level = HintLevel.BIG_CLUE;
                            applyHint(next, level);
                            displayClue(level, next);
                            break;
                        case HINT:
                        default:
                            break;
                    }
                }
            } else if (button.getId() == R.id.sudoku_hint_button_next) {
                // "next" - next topic / next clue
                navigate(next, true);
            } else if (button.getId() == R.id.sudoku_hint_button_previous) {
                // "previous" - previous topic / previous clue
                navigate(next, false);
            } else if (button.getId() == R.id.sudoku_hint_button_done) {
                // "done" - hide the hint area
                playController.setHintMode(false);
            }
        }
    }
}
