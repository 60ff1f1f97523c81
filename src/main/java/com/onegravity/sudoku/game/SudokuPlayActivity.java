/*
 * Runs play of one stored puzzle. onCreate sizes the window and control area from display metrics
 * and preferences, loads the game by the id in EXTRA_SUDOKU_ID, and then builds a GameController,
 * HintController, keypad, input handler and board around the shared SudokuGame and its Board
 * model. The lifecycle callbacks come in pairs: listeners added in onStart are removed in onStop,
 * the EventBus registration made in onResume ends in onPause, and onPause pauses the game and
 * saves it to the database. Dialog results arrive as main-thread EventBus events, and a chosen
 * next action is kept in nextAction and the intent until handleNextAction runs it. Keypad buttons,
 * menus and the timer text are rebuilt from the controller's GameState whenever play state
 * changes, and solver use and hints add penalty time to the game clock.
 */
package com.onegravity.sudoku.game;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.PuzzleTracker;
import com.app.core.gamedialog.CongratsDialog;
import com.app.core.gamedialog.GameChoice;
import com.app.core.gamedialog.GameChoiceEvent;
import com.app.core.gamedialog.RestartDialog;
import com.app.core.gamedialog.SolveDialog;
import com.soltevik.engine.game.Board;
import com.soltevik.game.GameListener;
import com.soltevik.game.SudokuGame;
import com.soltevik.app.hint.HintLevel;
import com.app.core.game.AutoPencilMode;
import com.app.core.game.GameController;
import com.app.core.game.CellState;
import com.app.core.game.ColoringMode;
import com.app.core.game.GameListenerAdapter;
import com.app.core.game.GameMode;
import com.app.core.game.GameState;
import com.dravorio.app.util.ActivityUtils;
import com.dravorio.app.util.DebugLog;
import com.dravorio.app.util.BackgroundSolver;
import com.dravorio.app.util.TimeFormatter;
import com.a.a.dialogs.WebViewDialogFragment;
import com.onegravity.sudoku.InterstitialActivity;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.database.SudokuDao;
import com.onegravity.sudoku.database.SudokuLibrary;
import com.onegravity.sudoku.game.input.CellFirstInput;
import com.onegravity.sudoku.game.input.DigitFirstInput;
import com.onegravity.sudoku.game.input.InputMode;
import com.onegravity.sudoku.game.input.KeypadController;
import com.onegravity.sudoku.game.input.Keypad;
import com.onegravity.sudoku.game.input.KeypadDigitButton;
import com.onegravity.sudoku.game.input.KeypadImageButton;
import com.onegravity.sudoku.game.input.KeypadListener;
import com.onegravity.sudoku.game.input.MixedInput;
import com.onegravity.sudoku.game.input.PlayKeypadController;
import com.onegravity.sudoku.game.input.PopupInput;
import com.onegravity.sudoku.game.input.SimpleInput;
import com.onegravity.sudoku.setting.LookAndFeelSettingsFragment;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;
import com.onegravity.sudoku4ever.free.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SudokuPlayActivity extends InterstitialActivity {

    /**
     * Both intent extra keys below are built from this prefix.
     */
    private static final String CANONICAL_NAME = SudokuPlayActivity.class.getCanonicalName();

    /**
     * Holds the database id of the puzzle to open. onCreate reads it with a default of 0, and
     * restartActivity relaunches this same intent, so the same id is opened again.
     */
    public static final String EXTRA_SUDOKU_ID = CANONICAL_NAME + "_sudoku_id";
    /**
     * Carries the name of a GameChoice from an event to the moment handleNextAction runs. It is
     * parsed with GameChoice.valueOf, so it must be an exact constant name.
     */
    private static final String EXTRA_NEXT_ACTION = CANONICAL_NAME + "_next__action";

    /**
     * Read from the GAME_TIME preference in onCreate. When it is false, updateTimerDisplay leaves
     * the time text blank or unchanged.
     */
    private transient boolean showTimer;
    /**
     * Points at timerText in compact mode and at timerTitleText otherwise, because compact mode
     * hides the custom title bar.
     */
    private transient TextView timerView;
    private transient TextView puzzleNumberView;
    private transient TextView difficultyView;

    /**
     * True when the window runs full screen without the custom title bar. It also decides where
     * the timer is shown and whether the timer may take the redo button's place.
     */
    private transient boolean compactScreen;

    /**
     * Created on the main thread in onCreate and used by onPause for the delayed save retry.
     */
    private transient Handler handler;

    /**
     * Chosen in onCreate from the ordinal of the input method. reloadGame asks it to refresh the
     * keypad.
     */
    private transient KeypadController inputHandler;
    private transient SudokuBoard sudokuBoard;
    private transient Keypad keypadController;
    private transient SudokuGame game;
    /**
     * The game's grid, taken from game.getGrid(). Most move, undo, candidate and bookmark
     * operations in this class go through it.
     */
    transient Board model;

    private GameController controller;
    /**
     * The GameState returned by controller.getState(). It is read throughout for pause, coloring,
     * input, check and assistance settings.
     */
    private GameState playSettings;

    private HintController hintController;

    /**
     * Set once the solver has filled in the board. It is passed to the congratulations dialog and
     * survives recreation through the saved bundle.
     */
    boolean solverWasUsed;
    /**
     * Milliseconds of penalty last charged by addSolverTime. It is saved and restored together
     * with solverWasUsed.
     */
    private long solverAddedTime;

    /**
     * Whether the control area now in the layout reports itself as extended. It is also passed to
     * both GameController constructors.
     */
    private boolean extendedControlArea;

    /**
     * Whether the control area now in the layout is the wide seven-by-two keypad variant.
     */
    private boolean sevenByTwoKeypad;

    /**
     * When true, onDestroy deletes this puzzle's row from the database. Only handleNextAction sets
     * it, just before moving to another puzzle or closing.
     */
    private boolean finishing;

    /**
     * The pending choice from a game dialog, or null. It is mirrored in the intent extra and the
     * saved bundle, so it survives an interstitial ad or recreation until handleNextAction uses
     * it.
     */
    private GameChoice nextAction;

    /**
     * Shown over the menu button at the end of onCreate and dismissed in onStop.
     */
    private MenuOverlay menuButtonHelper;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Theme and orientation are applied before setContentView below, so the inflated views use
        // that theme.
        ActivityUtils.applyThemeAndOrientation(this, true);

        handler = new Handler();

        DisplayMetrics metrics = ActivityUtils.getDisplayMetrics();
        Resources resources = getResources();
        Window w = getWindow();

        // Portrait is decided here from raw pixel sizes. The screen mode preference for that
        // orientation then chooses how the window is sized.
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        ActivityUtils.ScreenMode screenMode = SettingsManager.getEnum(isPortrait
                ? PreferenceKey.SCREENMODE_PORTRAIT : PreferenceKey.SCREENMODE_LANDSCAPE);

        boolean compactScreen = false;
        // The first screen mode constant measures the screen, the second always forces compact,
        // and any other keeps the classic layout. Example: a portrait screen 800 px tall at
        // density 2 is 400 dp. If the ad dimension converts to 50 dp, then 350 dp is at most 490
        // dp, so compact mode is chosen.
        switch (screenMode.ordinal()) {
            case 0: {
                // calculate the available screen height
                float density = metrics.density;
                float height = metrics.heightPixels / density;
                float adHeight = 0;
                // The ad height is subtracted only when both checks return false; otherwise it
                // stays 0.
                if (!MediaSessionCompat.L() && !MediaSessionCompat.Y()) {
                    adHeight = resources.getDimension(R.dimen.admob_ad_height) / density;
                }

                // switch to compact screen mode if necessary
                if (isPortrait ) {
                    compactScreen = (height - adHeight <= 337f + 153f);
                } else {
                    compactScreen = (height - adHeight <= 300f);
                }
                break;
            }
            case 1:
                compactScreen = true;
                break;
            default:
                compactScreen = false;
                break;
        }

        // requestWindowFeature must run before setContentView, so both branches drop the title
        // here. Only compact mode also goes full screen.
        if (compactScreen) {
            // full screen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            // classic screen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        this.compactScreen = compactScreen;

        // set the correct SudokuPlay Layout
        boolean isLandscape = !ActivityUtils.isPortrait();
        // This is always true in portrait, so the lefty layout and the swapped gradient are used
        // only in landscape with the LEFTY_PLAYER preference set.
        boolean rightNotLefty = !isLandscape || !SettingsManager.getBoolean(PreferenceKey.LEFTY_PLAYER);
        setContentView(rightNotLefty ? R.layout.sudoku_play : R.layout.sudoku_play_lefty);

        // set the background
        int bgGradientStart = SettingsManager.getInt(PreferenceKey.LNF_GRADIENT_START_COLOR);
        int bgGradientEnd = SettingsManager.getInt(PreferenceKey.LNF_GRADIENT_END_COLOR);
        // For lefty players the start and end colors trade places, which mirrors the left-to-right
        // gradient used in landscape.
        int[] colors = new int[] { (rightNotLefty ? bgGradientStart : bgGradientEnd), (rightNotLefty ? bgGradientEnd : bgGradientStart) };
        GradientDrawable.Orientation orientation = isLandscape ? GradientDrawable.Orientation.LEFT_RIGHT
                : GradientDrawable.Orientation.TOP_BOTTOM;
        GradientDrawable background = new GradientDrawable(orientation, colors);
        background.setDither(true);
        findViewById(R.id.root_layout).setBackgroundDrawable(background);

        // optionally hide the custom title bar
        if (compactScreen) {
            findViewById(R.id.customTitlebarLayout).setVisibility(View.GONE);
        }

        // switch to an extended layout if possible
        SudokuPlayLayout rootLayout = (SudokuPlayLayout) findViewById(R.id.sudoku_root_layout);
        ViewGroup root = (ViewGroup) rootLayout;
        SudokuPlayLayout_ControlArea controlLayout = findViewById(R.id.sudoku_control_area);
        extendedControlArea = controlLayout.isExtended();
        sevenByTwoKeypad = controlLayout.isWide();

        // figure out if we could use an extended layout for the keypad & control buttons
        resources = SudokuApplication.getAppContext().getResources();
        metrics = ActivityUtils.getDisplayMetrics();
        float density = metrics.density;
        float orientationWidth = metrics.widthPixels / density;
        float orientationHeight = metrics.heightPixels / density;

        isLandscape = !(orientationWidth < orientationHeight);
        float availableHeight = orientationHeight;
        float adHeight = 0;
        if (!MediaSessionCompat.L() && !MediaSessionCompat.Y()) {
            adHeight = resources.getDimension(R.dimen.admob_ad_height) / density;
        }
        availableHeight -= adHeight;
        float gamePanelHeight = 340f; // minimum game panel height in dp
        // Compact mode frees 45 dp, which lowers the threshold to 295 dp. Example: a landscape
        // screen with 360 dp available qualifies in either mode, while one with 300 dp qualifies
        // only in compact mode.
        if (compactScreen) {
            gamePanelHeight -= 45f;
        }
        boolean extendedAvailable = isLandscape && availableHeight >= gamePanelHeight;
        // The replacement goes in at the old control area's index, so the order of children in the
        // root layout stays the same. If inflation returns null, the original control area is
        // kept.
        if (extendedAvailable && !extendedControlArea) {
            int cap_index = root.indexOfChild(controlLayout);
            View extendedView = ActivityUtils.inflateView(this,
                    rightNotLefty ? R.layout.sudoku_play_controlarea_extended : R.layout.sudoku_play_controlarea_extended_lefty,
                    root, false, null);
            if (extendedView != null) {
                SudokuPlayLayout_ControlArea extendedLayout = (SudokuPlayLayout_ControlArea) extendedView;
                root.removeView(controlLayout);
                root.addView(extendedLayout, cap_index);
                extendedControlArea = extendedLayout.isExtended();
            }
        } else if (ActivityUtils.isPortrait() && SettingsManager.getBoolean(PreferenceKey.USE_7X2_KEYPAD)) {
            if (!sevenByTwoKeypad) {
                int cap_index = root.indexOfChild(controlLayout);
                View sevenByTwoView = ActivityUtils.inflateView(this, R.layout.sudoku_play_controlarea_7x2, root, false, null);
                if (sevenByTwoView != null) {
                    SudokuPlayLayout_ControlArea sevenByTwoLayout = (SudokuPlayLayout_ControlArea) sevenByTwoView;
                    root.removeView(controlLayout);
                    root.addView(sevenByTwoLayout, cap_index);
                    sevenByTwoKeypad = sevenByTwoLayout.isWide();
                }
            }
        }

        // create the game (from DB or bundle)
        Intent intent = getIntent();
        // A missing extra gives id 0. If no puzzle is found, the activity finishes at once;
        // Android then skips onStart through onStop and calls onDestroy, where the null check
        // stops it from touching the keypad that was never created.
        game = SudokuDao.getSudoku(intent.getLongExtra(EXTRA_SUDOKU_ID, 0));
        if (game == null) {
            ActivityUtils.setTransition(this,
                    R.anim.zoom_enter, R.anim.zoom_exit);
            finish();
            return;
        } else {
            finishing = false;
        }
        model = game.getGrid();

        // A solved puzzle opens read-only, and any other state opens for play.
        GameMode gameMode = game.getState() == SudokuGame.State.SOLVED ? GameMode.READ : GameMode.PLAY;

        String nextActionName;
        // On recreation, the controllers, solver flags and pending action come from the bundle
        // written by onSaveInstanceState. On a fresh start they come from the game mode and the
        // intent.
        if (savedInstanceState != null) {
            controller = new GameController(savedInstanceState, extendedControlArea);
            hintController = new HintController(this, controller, game, savedInstanceState);

            solverWasUsed = savedInstanceState.getBoolean("solverWasUsed", false);
            solverAddedTime = savedInstanceState.getLong("solverAddedTime", 0);

            nextActionName = savedInstanceState.getString("mNextAction");
        } else {
            controller = new GameController(gameMode, extendedControlArea);
            hintController = new HintController(this, controller, game);

            solverWasUsed = false;
            solverAddedTime = 0;

            nextActionName = intent.getStringExtra(EXTRA_NEXT_ACTION);
        }

        // The extra is removed so that restartActivity, which relaunches this same intent, does
        // not repeat the action. An empty or missing name leaves nextAction null.
        intent.removeExtra(EXTRA_NEXT_ACTION);
        nextAction = nextActionName != null && nextActionName.length() > 0 ? GameChoice.valueOf(nextActionName) : null;

        // copy settings from the controller
        playSettings = controller.getState();

        // puzzle number
        puzzleNumberView = findViewById(R.id.puzzleNrText);
        difficultyView = findViewById(R.id.difficultyText);

        // timer
        showTimer = SettingsManager.getBoolean(PreferenceKey.GAME_TIME);
        timerView = findViewById(compactScreen ? R.id.timerText : R.id.timerTitleText);
        // The timer callback fires about every 1000 ms and only redraws the time text. The
        // GameTimer object is not stored in a field.
        new GameTimer(new Handler(), controller, 1000) {
            @Override
            public void onTimerTick() {
                updateTimerDisplay();
            }
        };

        BackgroundSolver.analyzePuzzle(this, model, game.getDifficulty(), true, false, false, false, 0, 0, 0, null, null, false, null);

        // create the keypad
        ViewGroup keypadGroup = findViewById(R.id.sudoku_keypad);
        // The keypad must exist before the input handler, which is given it, and before
        // updateControls, which reads its action buttons.
        keypadController = new Keypad(this, keypadGroup, controller);
        keypadController.addListener(keypadListener);

        // switch the input handler if necessary
        InputMode inputMode = playSettings.getInputMethod();
        if (inputHandler != null) {

            inputHandler.unregisterListeners();
        }

        // The controller is told the input mode first, and the switch below reads the mode back
        // from the controller's state.
        controller.setInputMode(inputMode);

        // retrieve the new input handler
        inputHandler = null;
        // Ordinals 0 to 5 map to the six handler classes, and any other ordinal leaves
        // inputHandler null. Reordering InputMode would change which handler each mode gets.
        switch (controller.getState().getInputMethod().ordinal()) {
            case 0:
                inputHandler = new MixedInput(this, controller, keypadController, game);
                break;
            case 1:
                inputHandler = new DigitFirstInput(this, controller, keypadController, game);
                break;
            case 2:
                inputHandler = new CellFirstInput(this, controller, keypadController, game);
                break;
            case 3:
                inputHandler = new PopupInput(this, controller, keypadController, game);
                break;
            case 4:
                inputHandler = new SimpleInput(this, controller, keypadController, game);
                break;
            case 5:
                inputHandler = new PlayKeypadController(this, controller, keypadController, game);
                break;
        }

        // Popup input turns coloring off. The context menu and the options menu also leave out
        // their coloring toggles in this mode.
        if (inputMode == InputMode.POPUP) {
            controller.setColoringMode(ColoringMode.OFF);
        }

        // update controls
        updateControls();

        boolean landscape = rootLayout.isLandscape();

        // init board
        sudokuBoard = findViewById(R.id.sudoku_board);
        // The board's orientation comes from the root layout, not from the display metrics
        // measured above.
        sudokuBoard.attach(controller, game, landscape ? SudokuBoard.Orientation.Landscape : SudokuBoard.Orientation.Portrait);
        // Registering the board lets a long press on it reach onCreateContextMenu, where it
        // toggles coloring.
        registerForContextMenu(sudokuBoard);

        updateAutoSetMarks();

        // Result code 1 is returned to the caller when this activity ends.
        setResult(1);

        // menu button helper
        menuButtonHelper = new MenuOverlay();
        menuButtonHelper.show(this, findViewById(R.id.button_menu));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);

        // The keys written here must match those read in onCreate. "mNextAction" is written only
        // while an action is pending, so reading null later means no action is pending.
        controller.saveState(outState);
        hintController.saveState(outState);

        outState.putBoolean("solverWasUsed", solverWasUsed);
        outState.putLong("solverAddedTime", solverAddedTime);

        if (nextAction != null) {
            outState.putString("mNextAction", nextAction.name());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Exceptions from restoring view state are logged and swallowed. Game state does not
        // depend on this call, because onCreate has already rebuilt it from the bundle.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            // values are restored in onCreate()
            DebugLog.logError("sudoku", e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // In compact mode the full-screen flags are applied again on every resume.
        if (this.compactScreen) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        ActivityUtils.applyThemeAndOrientation(this, false);
        // Because registration happens here and unregistration in onPause, dialog events are
        // handled only while the activity is in the foreground.
        EventBus.getDefault().register(this);

        if (SettingsManager.getBoolean(PreferenceKey.STAY_AWAKE)) {
            findViewById(R.id.root_layout).setKeepScreenOn(true);
        }

        controller.onActivityResumed();

        // Runs after the controller resumes, so an action chosen before an interstitial ad is
        // carried out when the activity comes back to the foreground.
        handleNextAction();

        // When either the check function or error highlighting uses INCORRECT mode, the model's
        // cells are marked unchecked again on each resume.
        if (playSettings.getCheckFunctionMode() == CellState.INCORRECT || playSettings.getErrorHighlightMode() == CellState.INCORRECT) {
            model.markUnchecked();
        }

        // start game (timer) unless it's paused
        updatePauseState(false);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        // The game is paused before it is written to the database.
        game.pause();

        controller.onActivityPaused();

        // If the save fails, a toast is shown and one more attempt is scheduled 2000 ms later, but
        // only when the settings ask for a retry. The result of that retry is not checked.
        if (!SudokuDao.updateSudoku(game)) {
            Toast.makeText(this, R.string.toast_save_error_message, Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playSettings.shouldRetrySave()) {
                        SudokuDao.updateSudoku(game);
                    }
                }
            }, 2000);
        }

        // The keep-screen-on flag set in onResume is always cleared here.
        findViewById(R.id.root_layout).setKeepScreenOn(false);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a puzzle left through the next-puzzle or close choices in handleNextAction is
        // deleted. Restarts for theme or settings keep finishing false, so the row is kept.
        if (finishing && game != null) {
            SudokuDao.deleteSudoku(game.getId());
        }

        // Both checks matter when onCreate finished early because no puzzle was found.
        if (keypadController != null && keypadListener != null) {
            keypadController.removeListener(keypadListener);
        }

        ActivityUtils.unbindDrawables(this, R.id.root_layout);
        // Tells Android's backup service that app data changed, so it can schedule a backup.
        BackupManager b = new BackupManager(SudokuApplication.getAppContext());
        b.dataChanged();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Exceptions from the superclass start are ignored, so the listeners below are still
        // attached.
        try {
            super.onStart();
        } catch (Exception ignore) {
        }

        // Listeners added here are removed in onStop, so game and controller callbacks reach this
        // activity only while it is started.
        game.addListener(gameListener);
        controller.addListener(playListener);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        game.removeListener(gameListener);
        controller.removeListener(playListener);
        menuButtonHelper.dismiss();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Unless the player paused, the game clock runs only while the window has focus, so it
        // stops while a dialog holds focus.
        if (!playSettings.isPausedGame()) {
            if (hasFocus) {
                game.start();
            } else {
                game.pause();
            }
        }

        // In compact mode, one second after focus returns, the force-not-fullscreen flag is
        // cleared again and the root layout is asked to lay itself out anew.
        if (hasFocus && compactScreen) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                    ViewGroup root = findViewById(R.id.root_layout);
                    root.requestLayout();
                }
            }, 1000);
        }
    }

    /**
     * Carries out the pending GameChoice by ordinal and clears it once done: 0 resets the same
     * puzzle, 1 opens another puzzle, and 2 closes. Example: with ordinal 1, if findSudokuId and
     * insertNextPuzzle both return -1, nothing happens and nextAction stays set, so the next
     * onResume tries again.
     */
    private void handleNextAction() {
        if (nextAction != null) {
            switch (nextAction.ordinal()) {
                case 0:
                    nextAction = null;
                    getIntent().removeExtra(EXTRA_NEXT_ACTION);
                    reloadGame();
                    break;
                case 1:
                    // create new game object and re-init UI
                    long sudokuId = SudokuDao.findSudokuId(game);
                    if (sudokuId == -1) {
                        sudokuId = SudokuLibrary.insertNextPuzzle(game.getType(), game.getDifficulty());
                    }
                    if (sudokuId != -1) {
                        nextAction = null;
                        getIntent().removeExtra(EXTRA_NEXT_ACTION);

                        // finishing is set before finish() so that onDestroy deletes the puzzle
                        // being left. The new activity receives the next puzzle's id through
                        // EXTRA_SUDOKU_ID.
                        finishing = true;
                        Intent intent = new Intent(this, SudokuPlayActivity.class);
                        intent.putExtra(EXTRA_SUDOKU_ID, sudokuId);
                        startActivity(intent);
                        ActivityUtils.setTransition(this,
                                R.anim.zoom_enter_play, R.anim.zoom_exit_slow);
                        finish();
                    }
                    break;
                case 2:
                    // Closing this way also deletes the puzzle in onDestroy.
                    finishing = true;
                    finish();
                    break;
            }
        }
    }

    /**
     * Stores the chosen action in the field and in the intent extra. If an interstitial ad is
     * loaded, the ad is shown and the action waits for handleNextAction from onResume; otherwise
     * the action runs at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameChoiceEvent event) {
        nextAction = event.getChoice();
        Intent intent = getIntent();
        intent.putExtra(EXTRA_NEXT_ACTION, nextAction.name());
        setIntent(intent);

        if (isAdLoaded()) {
            showInterstitialAd();
        } else {
            handleNextAction();
        }
    }

    /**
     * Charges ten minutes per difficulty level, and an UNKNOWN difficulty is charged at the
     * BEYOND_NIGHTMARE level. Example: level 3 gives 3 × 10 × 60000 = 1,800,000 ms. That amount is
     * added to the played time and also stored in solverAddedTime, replacing any earlier value.
     */
    final void addSolverTime() {
        SudokuGame.Difficulty d = game.getDifficulty();
        d = d == SudokuGame.Difficulty.UNKNOWN ? SudokuGame.Difficulty.BEYOND_NIGHTMARE : d;
        // ten minutes per difficulty level, in milliseconds
        long extraPenalty = d.getLevel() * 10 * 60000;
        solverAddedTime = extraPenalty;
        game.addTimePlayed(extraPenalty);
        updateTimerDisplay();
    }

    /**
     * A confirmed solve is handled in one of three ways. With solution data that matchesSolution
     * accepts, the penalty is charged and the solution applied in one update. With data that does
     * not match, a solve result is shown through ActivityUtils.showResult. With no data, a
     * background analysis runs and reports to PlayCompletionListener, with toast strings for the
     * cases where the puzzle can't be solved.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SolveDialog.SolveConfirmedEvent event) {
        if (model.hasSolutionData()) {
            if (model.matchesSolution()) {
                addSolverTime();
                solverWasUsed = true;

                model.beginUpdate();
                model.applySolution();
                model.endUpdate(true);
            } else {
                runCheckOrSolve(true);
            }
        } else {
            BackgroundSolver.analyzePuzzle(this, model, game.getDifficulty(), false, false, false, true, 0,
                    R.string.toast_sudoku_cant_be_solved_0, R.string.toast_sudoku_cant_be_solved_n, null, null, true, new PlayCompletionListener(
                            this));
        }
    }

    /**
     * Static entry point for the keypad listener. Like runCheckOrSolve, it hands the game and
     * controller to ActivityUtils.showResult; false is passed for the check action and true for
     * solving.
     */
    static void checkFromKeypad(SudokuPlayActivity activity, boolean solve) {
        ActivityUtils.showResult(activity, activity.game, activity.controller, solve);
    }

    private void runCheckOrSolve(boolean solve) {
        ActivityUtils.showResult(this, game, controller, solve);
    }

    /**
     * Java's && binds tighter than ||, so candidates are computed either when auto-set is on and
     * the puzzle isn't solved, or when initial pencil marks are wanted and the puzzle has not been
     * played. Example: auto-set off, initial marks on and state NOT_PLAYED gives true.
     */
    private void updateAutoSetMarks() {
        if (playSettings.getAutoPencilMode() == AutoPencilMode.AUTO_SET &&
                game.getState() != SudokuGame.State.SOLVED ||
                playSettings.isInitialPencilMarks() &&
                        game.getState() == SudokuGame.State.NOT_PLAYED) {

            model.addComputeCandidates(true, false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu button opens the same menu as the options menu. On the board, a long press only
        // flips coloring between OFF and COLORS, and only when input isn't popup and
        // TOGGLE_COLORING is on; no menu items are added.
        if (view.getId() == R.id.button_menu) {
            updateMenu(menu, R.menu.menu_play_sudoku, R.menu.menu_play_sudoku_hint);
        } else if (playSettings.getInputMethod() != InputMode.POPUP && SettingsManager.getBoolean(PreferenceKey.TOGGLE_COLORING)) {
            ColoringMode colMode = playSettings.getColoringMode();
            colMode = colMode == ColoringMode.OFF ? ColoringMode.COLORS : ColoringMode.OFF;
            controller.setColoringMode(colMode);
        }
    }

    /**
     * Rebuilds the menu from scratch on each call. The local 'solved' mirrors the controller's
     * hint mode and chooses which resource is inflated, and a resource id of -1 inflates nothing.
     * Each item is then removed unless its rule holds. Many items are enabled only while playing
     * and unpaused, and a disabled item is removed rather than shown greyed.
     */
    private void updateMenu(Menu menu, int notSolvedResId, int solvedResId) {
        boolean paused = playSettings.isPausedGame();
        boolean playing = !paused && game.getState() == SudokuGame.State.PLAYING;
        boolean solveAllowed = playSettings.isAssistanceEnabled();
        boolean solved = playSettings.isHintMode();
        boolean hintButton = SettingsManager.getBoolean(PreferenceKey.HINT_BUTTON);
        boolean coloringOn = playSettings.getColoringMode().isEnabled();
        boolean pausedGame = playSettings.isPausedGame();

        MenuInflater inflater = getMenuInflater();

        if (solved) {
            menu.clear();
            if (solvedResId != -1) {
                inflater.inflate(solvedResId, menu);
            }
        } else {
            menu.clear();
            if (notSolvedResId != -1) {
                inflater.inflate(notSolvedResId, menu);
            }
        }

        // The pause item is visible only when MenuOverlay needs an onscreen menu. Then pause is
        // removed while the game is paused, and resume is removed otherwise.
        MenuItem menuItem = menu.findItem(R.id.menu_item_pause);
        if (menuItem != null) {
            menuItem.setVisible(MenuOverlay.needsOnscreenMenu());
        }

        if (pausedGame) {
            menu.removeItem(R.id.menu_item_pause);
        } else {
            menu.removeItem(R.id.menu_item_resume);
        }

        menuItem = menu.findItem(R.id.menu_item_hint);
        // The keypad action button does either a hint or a check, and the menu offers the other
        // one. Example: with HINT_BUTTON off the keypad checks, so the menu gets the hint item
        // when assistance is enabled.
        if (!hintButton && solveAllowed) {
            if (menuItem != null) {
                menuItem.setEnabled(playing && !solved);
                // remove the disabled item if the menu button is invisible
                if (!menuItem.isEnabled()) {
                    menu.removeItem(R.id.menu_item_hint);
                }
            }
        } else {
            menu.removeItem(R.id.menu_item_hint);
        }

        menuItem = menu.findItem(R.id.menu_item_check);
        // Check stays only when the keypad hint button is on, assistance is enabled and the check
        // mode is not DISABLED.
        if (!hintButton || !solveAllowed || playSettings.getCheckFunctionMode() == CellState.DISABLED) {
            menu.removeItem(R.id.menu_item_check);
        } else if (menuItem != null) {
            menuItem.setEnabled(playing);
            // remove the disabled item if the menu button is invisible
            if (!menuItem.isEnabled()) {
                menu.removeItem(R.id.menu_item_check);
            }
        }

        menuItem = menu.findItem(R.id.menu_item_analyze);
        if (solveAllowed) {
            if (menuItem != null) {
                menuItem.setEnabled(playing);
                // remove the disabled item if the menu button is invisible
                if (!menuItem.isEnabled()) {
                    menu.removeItem(R.id.menu_item_analyze);
                }
            }
        } else {
            menu.removeItem(R.id.menu_item_analyze);
        }

        // The manual candidate items are left out while auto-set pencil marks are on.
        if (!solveAllowed || playSettings.getAutoPencilMode() == AutoPencilMode.AUTO_SET) {
            menu.removeItem(R.id.menu_item_show_candidates);
            menu.removeItem(R.id.menu_item_clear_pencil_marks);
        } else {
            menuItem = menu.findItem(R.id.menu_item_show_candidates);
            if (menuItem != null) {
                menuItem.setEnabled(playing && !solved);
                // remove the disabled item if the menu button is invisible
                if (!menuItem.isEnabled()) {
                    menu.removeItem(R.id.menu_item_show_candidates);
                }
            }

            menuItem = menu.findItem(R.id.menu_item_clear_pencil_marks);
            if (menuItem != null) {
                menuItem.setEnabled(playing && !solved);
                // remove the disabled item if the menu button is invisible
                if (!menuItem.isEnabled()) {
                    menu.removeItem(R.id.menu_item_clear_pencil_marks);
                }
            }
        }

        menuItem = menu.findItem(R.id.menu_item_hide_pencil_marks);
        // Hide and show pencil marks exclude each other: which one stays follows
        // isShowPencilMarks.
        if (!solveAllowed || !playSettings.isShowPencilMarks()) {
            menu.removeItem(R.id.menu_item_hide_pencil_marks);
        } else if (menuItem != null) {
            menuItem.setEnabled(playing);
            // remove the disabled item if the menu button is invisible
            if (!menuItem.isEnabled()) {
                menu.removeItem(R.id.menu_item_hide_pencil_marks);
            }
        }

        menuItem = menu.findItem(R.id.menu_item_show_pencil_marks);
        if (!solveAllowed || playSettings.isShowPencilMarks()) {
            menu.removeItem(R.id.menu_item_show_pencil_marks);
        } else if (menuItem != null) {
            menuItem.setEnabled(playing);
            // remove the disabled item if the menu button is invisible
            if (!menuItem.isEnabled()) {
                menu.removeItem(R.id.menu_item_show_pencil_marks);
            }
        }

        menuItem = menu.findItem(R.id.menu_item_set_bookmark);
        if (solveAllowed) {
            if (menuItem != null) {
                menuItem.setEnabled(playing);
                // remove the disabled item if the menu button is invisible
                if (!menuItem.isEnabled()) {
                    menu.removeItem(R.id.menu_item_set_bookmark);
                }
            }
        } else {
            menu.removeItem(R.id.menu_item_set_bookmark);
        }

        menuItem = menu.findItem(R.id.menu_item_goto_bookmark);
        // Going back to a bookmark also needs a snapshot in the model, which the set-bookmark item
        // takes.
        if (solveAllowed && model.hasSnapshot()) {
            if (menuItem != null) {
                menuItem.setEnabled(playing);
                // remove the disabled item if the menu button is invisible
                if (!menuItem.isEnabled()) {
                    menu.removeItem(R.id.menu_item_goto_bookmark);
                }
            }
        } else {
            menu.removeItem(R.id.menu_item_goto_bookmark);
        }

        if (solveAllowed) {
            menuItem = menu.findItem(R.id.menu_item_solve);
            if (menuItem != null) {
                menuItem.setEnabled(playing && !solved);
                // remove the disabled item if the menu button is invisible
                if (!menuItem.isEnabled()) {
                    menu.removeItem(R.id.menu_item_solve);
                }
            }
        } else {
            menu.removeItem(R.id.menu_item_solve); // not applicable
        }

        boolean darkTheme = ActivityUtils.isDarkTheme();
        // Only the theme other than the current one is offered, and neither is offered while
        // paused.
        if (darkTheme) {
            menuItem = menu.findItem(R.id.menu_item_theme_light);
            if (menuItem != null) {
                menuItem.setVisible(!pausedGame);
            }
            menuItem = menu.findItem(R.id.menu_item_theme_dark);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        } else {
            menuItem = menu.findItem(R.id.menu_item_theme_light);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.menu_item_theme_dark);
            if (menuItem != null) {
                menuItem.setVisible(!pausedGame);
            }
        }

        menuItem = menu.findItem(R.id.menu_item_toggle_coloring);
        if (menuItem != null) {
            // The coloring toggle is removed with popup input or when not playing. Otherwise its
            // title and icon name the action a tap will take, so it reads "off" while coloring is
            // on.
            if (playSettings.getInputMethod() == InputMode.POPUP || !playing) {
                menu.removeItem(R.id.menu_item_toggle_coloring);
            } else {
                menuItem.setTitle(coloringOn ? R.string.option_menu_coloring_off : R.string.option_menu_coloring_on);
                menuItem.setIcon(getResources().getDrawable(playSettings.getColoringMode().isEnabled() ? R.drawable
                        .ic_menu_draw_off : R.drawable.ic_menu_draw));
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Android calls this before each display of the options menu, so the items follow the
        // latest game and setting state.
        updateMenu(menu, R.menu.menu_play_sudoku, R.menu.menu_play_sudoku_hint);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu picks share the options handler, because the menu button's context menu is
        // built from the same items.
        return onOptionsItemSelected(item);
    }

    /**
     * Dispatches by item id. Pause and resume share one toggle, the hint item asks for the
     * smallest clue, and solve and restart only open dialogs whose confirmations come back as
     * EventBus events.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_item_pause || item.getItemId() == R.id.menu_item_resume) {
            updatePauseState(true);
            return true;
        } else if (item.getItemId() == R.id.menu_item_check) {
            runCheckOrSolve(false);
            return true;
        } else if (item.getItemId() == R.id.menu_item_hint) {
            hintController.requestHintLevel(HintLevel.SMALL_CLUE);
            return true;
        } else if (item.getItemId() == R.id.menu_item_analyze) {
            hintController.startAnalysis();
            return true;
        } else if (item.getItemId() == R.id.menu_item_show_candidates) {
            // Candidates are computed for the whole board and listeners are notified. The toast
            // appears when the model reports itself incomplete afterwards.
            model.addComputeCandidates(true, true);
            if (!model.isComplete()) {
                Toast.makeText(this, R.string.toast_sudoku_incorrect, Toast.LENGTH_LONG).show();
            }
            controller.notifyCandidatesChanged();
            return true;
        } else if (item.getItemId() == R.id.menu_item_clear_pencil_marks) {
            model.addClearMarks(true);
            controller.notifyCandidatesChanged();
            return true;
        } else if (item.getItemId() == R.id.menu_item_hide_pencil_marks) {
            controller.setPencilMarksVisible(false);
            return true;
        } else if (item.getItemId() == R.id.menu_item_show_pencil_marks) {
            controller.setPencilMarksVisible(true);
            return true;
        } else if (item.getItemId() == R.id.menu_item_set_bookmark) {
            model.takeSnapshot();
            return true;
        } else if (item.getItemId() == R.id.menu_item_goto_bookmark) {
            // After a bookmark is restored, auto-set marks are computed again on the restored
            // board.
            if (model.hasSnapshot()) {
                model.restore();
                updateAutoSetMarks();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_item_solve) {
            showDialogFragment(item.getItemId(), new SolveDialog());
            return true;
        } else if (item.getItemId() == R.id.menu_item_theme_light) {
            // The theme choice is saved and applied to the color settings, and then the activity
            // restarts so that onCreate builds it with the new theme.
            SettingsManager.putString(PreferenceKey.LNF_THEME, "light", true);
            LookAndFeelSettingsFragment.applyThemeColors();

            restartActivity();
            return true;
        } else if (item.getItemId() == R.id.menu_item_theme_dark) {
            SettingsManager.putString(PreferenceKey.LNF_THEME, "dark", true);
            LookAndFeelSettingsFragment.applyThemeColors();

            restartActivity();
            return true;
        } else if (item.getItemId() == R.id.menu_item_restart) {
            showDialogFragment(item.getItemId(), new RestartDialog());
            return true;
        } else if (item.getItemId() == R.id.menu_item_setting) {
            // Request code 1 is checked in onActivityResult, which restarts this activity whatever
            // the settings screen returned, so changed preferences are read again in onCreate.
            startActivityForResult(new Intent(this, SudokuSettingsActivity.class), 1);
            ActivityUtils.setTransition(this,
                    R.anim.zoom_enter, R.anim.zoom_exit);
            return true;
        } else if (item.getItemId() == R.id.menu_item_help) {
            String helpPage = MediaSessionCompat.htmlAssetUrl() + "help_play.html";
            WebViewDialogFragment frag = WebViewDialogFragment.newInstance(helpPage);
            showDialogFragment(item.getItemId(), frag);
        } else if (item.getItemId() == R.id.menu_item_toggle_coloring) {
            ColoringMode colMode = playSettings.getColoringMode();
            colMode = colMode == ColoringMode.OFF ? ColoringMode.COLORS : ColoringMode.OFF;
            controller.setColoringMode(colMode);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            restartActivity();
        }
    }

    /**
     * Relaunches the current intent and finishes this instance. finishing stays false, so the
     * puzzle row is kept and the new instance opens the same id.
     */
    private void restartActivity() {
        startActivity(getIntent());
        ActivityUtils.setTransition(this,
                R.anim.zoom_enter, R.anim.zoom_exit);
        finish();
    }

    /**
     * Resets the same puzzle in place: it clears the solver flag, resets the game, adds auto marks
     * again, starts the clock, returns the controller to play or read mode without hints, and
     * refreshes the keypad. inputHandler must be non-null here.
     */
    private void reloadGame() {
        // re-init to the same puzzle
        solverWasUsed = false;

        game.reset();
        updateAutoSetMarks();

        game.start();
        GameMode gameMode = game.getState() == SudokuGame.State.SOLVED ? GameMode.READ : GameMode.PLAY;
        controller.setGameMode(gameMode);
        controller.setHintMode(false);

        inputHandler.refreshKeypad();

        // start game (timer) unless it's paused
        updatePauseState(false);
    }

    /**
     * The restart was confirmed by the user
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestartDialog.RestartConfirmedEvent event) {
        reloadGame();
    }


    /*
     * Pause / Resume
     */

    /**
     * update paused state + timer
     */
    private void updatePauseState(boolean toggle) {
        // With toggle set, the paused flag flips; without it, the current flag is applied again.
        // Example: toggle true while not paused pauses the controller and game, updates the
        // controls and saves the game. Toggle false while not paused resumes the controller and
        // starts the game.
        boolean shouldPause = toggle ? !playSettings.isPausedGame() : playSettings.isPausedGame();

        // start/stop timer etc.
        if (shouldPause) {
            controller.pause(true);
            game.pause();
            updateControls();
            SudokuDao.updateSudoku(game);
        } else {
            controller.resume();
            game.start();
            updateControls();
        }
    }

    /**
     * Game Play Listener: Update controls related to game play (hints, keypad).
     */
    private KeypadListener keypadListener = new KeypadListener() {
        // Dispatches on KeypadAction ordinals, so reordering that enum changes which branch runs.
        // Ordinal 3 asks for a hint or runs a check depending on HINT_BUTTON, 4 and 5 undo and
        // redo, and the nested switch handles 11 to 13.
        @Override
        public void onImageAction(KeypadListener.KeypadAction action, KeypadImageButton button) {
            boolean isColorMode = playSettings.getColoringMode() == ColoringMode.COLORS;

            int idx = action.ordinal();

            switch (idx) {
                case 3:
                    if (SettingsManager.getBoolean(PreferenceKey.HINT_BUTTON)) {
                        hintController.requestHintLevel(HintLevel.SMALL_CLUE);
                    } else {
                        checkFromKeypad(SudokuPlayActivity.this, false);
                    }
                    break;
                case 4:
                    // Undo and redo act only when the model reports one available for the current
                    // coloring state. Afterwards they tell the controller that the board changed.
                    if (model.hasUndo(true, isColorMode)) {
                        model.undo(true, isColorMode);
                        controller.notifyBoardChanged();
                    }
                    break;
                case 5:
                    if (model.hasRedo(true, isColorMode)) {
                        model.redo(true, isColorMode);
                        controller.notifyBoardChanged();
                    }
                    break;
                default:
                    switch (idx) {
                        case 11:
                            // The keypad pause button toggles only when no onscreen menu is used.
                            // The menu button opens the context menu only when one is used.
                            if (!MenuOverlay.needsOnscreenMenu()) {
                                updatePauseState(true);
                            }
                            break;
                        case 12:
                            if (MenuOverlay.needsOnscreenMenu()) {
                                openContextMenu(findViewById(R.id.button_menu));
                            }
                            break;
                        case 13:
                            // colors Toggle
                            // Switching colours off goes to DIGITS, not OFF, so the toggle button
                            // stays visible.
                            ColoringMode coloringMode = !button.isChecked() ? ColoringMode.DIGITS : ColoringMode.COLORS;
                            controller.setColoringMode(coloringMode);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onDigitAction(KeypadListener.KeypadAction action, KeypadDigitButton dummy) {
        }
    };

    /** Solving progress, state, ... */
    private final GameListener gameListener = new GameListener() {
        @Override
        public boolean onGameUpdated(SudokuGame updatedGame, boolean finished) {
            // When the game finishes, the UI thread sets the mode, clears the undo and redo
            // stacks, and saves the game together with statistics. It then refreshes the controls
            // and shows a congratulations dialog that can't be cancelled, with the type, level,
            // played time and solver penalty.
            if (finished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameMode gameMode = game.getState() == SudokuGame.State.SOLVED ? GameMode.READ : GameMode.PLAY;
                        controller.setGameMode(gameMode);
                        controller.setHintMode(false);

                        game.clearAllStacks(true);
                        SudokuDao.updateSudokuAndStatistics(game, true);

                        updateControls();

                        SudokuGame.GameType t = game.getType();
                        SudokuGame.Difficulty d = game.getDifficulty();

                        long timePlayed = game.getTimePlayed();

                        CongratsDialog dialog = new CongratsDialog();
                        Bundle args = new Bundle();
                        args.putString("type", t.name());
                        args.putString("level", d.name());
                        args.putLong("timePlayed", timePlayed);
                        args.putBoolean("solverWasUsed", solverWasUsed);
                        args.putLong("solverAddedTime", solverAddedTime);
                        dialog.setArguments(args);
                        dialog.setCancelable(false);
                        showDialogFragment(5050, dialog);
                    }
                });
            }
            return false;
        }

        @Override
        public void onGameUnsolved() {
            // A game that becomes unsolved again only needs its controls refreshed on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateControls();
                }
            });
        }
    };

    /**
     * Reacts to controller changes: a coloring change redraws the controls, a view change opens a
     * context menu on the given anchor, and a hint change may charge time.
     */
    private GameListenerAdapter playListener = new GameListenerAdapter() {
        @Override
        public void onColoringChanged(ColoringMode mode) {
            updateControls();
        }

        @Override
        public void onViewChanged(View pViewAnchor) {
            openContextMenu(pViewAnchor);
        }

        @Override
        public void onHintChanged(PuzzleTracker hint, HintLevel level) {
            // Time is charged only for ImageInfo hints, and only when getCount for the level
            // returns 1. Example: rating 2.0 gives 2.0 × 12 − 2 = 22. A small clue multiplies that
            // by 1/6 × 1000, so round(3666.67) = 3667 ms is added; a big clue gives 7333 ms, and
            // any other level gives 11000 ms.
            if (hint != null && hint instanceof ImageInfo) {
                if (hint.getCount(level) == 1) {
                    ImageInfo imageInfo = (ImageInfo) hint;
                    double rating = imageInfo.getRating();
                    long duration = Math.round(getPenaltyTime(rating)
                            * (getSmallHintPenaltyFactor(level) * 1000.0));
                    game.addTimePlayed(duration);
                    updateTimerDisplay();
                }
            }
        }
    };

    /**
     * Linear in the rating: 12 per rating unit minus 2. The caller scales the result to
     * milliseconds.
     */
    private double getPenaltyTime(double ratio) {
        return ratio * 12.0 + -2.0;
    }

    /**
     * A small clue weighs 1/6, a big clue 1/3, and any other level 1/2.
     */
    private double getSmallHintPenaltyFactor(HintLevel level) {
        return level == HintLevel.SMALL_CLUE ? 0.16666666666666666 : level == HintLevel.BIG_CLUE ? 0.3333333333333333 : 0.5;
    }

    /**
     * Syncs the keypad's action and tool buttons and the timer with the current state. Any
     * exception is logged, and the remaining updates are skipped.
     */
    private void updateControls() {

        try {
            boolean pausedGame = playSettings.isPausedGame();
            boolean isActive = !pausedGame && game.getState() == SudokuGame.State.PLAYING;
            ColoringMode colorMode = playSettings.getColoringMode();

            boolean useHintKeypadButton = SettingsManager.getBoolean(PreferenceKey.HINT_BUTTON);
            ImageButton btn = keypadController.getActionButton(KeypadListener.KeypadAction.HINT);
            // The hint button works when assistance is on, the game is active, and either the hint
            // preference is set or checks are not disabled. Its image shows which of the two it
            // does.
            btn.setEnabled(playSettings.isAssistanceEnabled() && isActive &&
                    (useHintKeypadButton || playSettings.getCheckFunctionMode() != CellState.DISABLED));
            btn.setSelected(false);
            int hintImage = R.drawable.hint;
            hintImage = useHintKeypadButton ? R.drawable.hint : R.drawable.check;
            // A Throwable from loading the image, such as an OutOfMemoryError, triggers a garbage
            // collection and one more attempt, whose failure is ignored.
            try {
                btn.setImageResource(hintImage);
            } catch (Throwable e) {
                System.gc();
                hintImage = !useHintKeypadButton ? R.drawable.check : R.drawable.hint;
                try {
                    btn.setImageResource(hintImage);
                } catch (Throwable e1) {
                }
            }

            // Undo is enabled only while active and when the model has an undo for the current
            // coloring state.
            btn = keypadController.getActionButton(KeypadListener.KeypadAction.UNDO);
            btn.setEnabled(isActive && model.hasUndo(true, colorMode == ColoringMode.COLORS));
            btn.setSelected(false);
            btn.setPressed(false);

            boolean isRedoEnabled = model.hasRedo(true, colorMode == ColoringMode.COLORS);
            btn = keypadController.getActionButton(KeypadListener.KeypadAction.REDO);
            TextView timer = findViewById(R.id.timerText);
            // In compact mode the timer shares the redo button's place and shows whenever redo is
            // unavailable or play is inactive. Example: with the timer on, compact mode, an active
            // game and redo available, redo is visible and the timer is hidden.
            if (showTimer && compactScreen && (!isRedoEnabled || !isActive)) {
                btn.setVisibility(View.GONE);
                timer.setVisibility(View.VISIBLE);
            } else {
                timer.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
            btn.setEnabled(isActive && isRedoEnabled);
            btn.setSelected(false);
            btn.setPressed(false);

            KeypadImageButton tbtn = keypadController.getToolButton(KeypadListener.KeypadAction.PAUSE);
            btn = keypadController.getActionButton(KeypadListener.KeypadAction.MENU);
            // Exactly one of the pause tool and the menu action button is visible, chosen by
            // needsOnscreenMenu. The pause tool's checked state mirrors the paused flag.
            if (MenuOverlay.needsOnscreenMenu()) {
                tbtn.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
                tbtn.setVisibility(View.VISIBLE);
                tbtn.setEnabled(game.getState() == SudokuGame.State.PLAYING);
                tbtn.setChecked(playSettings.isPausedGame());

                tbtn.setVisibility(View.VISIBLE);
            }

            tbtn = keypadController.getToolButton(KeypadListener.KeypadAction.COLOR_TOGGLE);
            tbtn.setEnabled(isActive);
            tbtn.setChecked(colorMode == ColoringMode.COLORS);
            // The color toggle shows only for coloring modes that report themselves enabled. It is
            // checked in COLORS and unchecked in DIGITS.
            tbtn.setVisibility(colorMode.isEnabled() ? View.VISIBLE : View.GONE);

            updateTimerDisplay();
        } catch (Exception e) {
            DebugLog.logError("sudoku", e.getMessage(), e);
        }
    }

    /**
     * Formats the played milliseconds with TimeFormatter. In the classic layout it also fills in
     * the puzzle number and difficulty once, guarded by infoLoaded, and an UNKNOWN difficulty
     * shows an empty label.
     */
    final void updateTimerDisplay() {
        try {
            long elapsedTime = game.getTimePlayed();
            String timeString = TimeFormatter.format(elapsedTime);
            if (showTimer) {
                timerView.setText(timeString);
            }

            if (compactScreen) {
                if (showTimer) {
                    timerView.setText(timeString);
                }
            } else {
                timerView.setText(!showTimer ? "" : timeString);
                if (!infoLoaded) {
                    long number = game == null ? 0 : game.getId();
                    puzzleNumberView.setText("#" + number);
                    SudokuGame.Difficulty d = game == null ? null
                            : game.getDifficulty() == SudokuGame.Difficulty.UNKNOWN ? null : game.getDifficulty();
                    String difficulty = d == null ? "" : d.getName();
                    boolean isEmpty = difficulty.length() == 0;
                    difficultyView.setText(isEmpty ? "" : difficulty);
                    infoLoaded = true;
                }
            }
        } catch (Exception e) {
            DebugLog.logError("sudoku", e.getMessage(), e);
        }
    }

    /**
     * False on each new instance, so a restarted activity fills in the puzzle labels again.
     */
    private boolean infoLoaded;

    /**
     * Nothing happens when the interstitial closes; a pending action runs from onResume.
     */
    @Override
    protected void onInterstitialClosed() {
    }

}
