/*
 * Holds the settings and UI state of one game session. Both constructors first call loadSettings,
 * which copies user preferences from SettingsManager into transient fields that saveState never
 * writes, so those are read fresh each time the object is built. The Bundle constructor reads back
 * what saveState wrote under keys prefixed "GameState_", plus the key schemes of ColorPair and
 * CellPosition; a key renamed on one side must be renamed on the other, and a missing key falls
 * back to a default. Setters are mostly package-private, so this package changes the state and
 * other code reads it.
 */
package com.app.core.game;

import android.os.Bundle;

import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import com.a.a.sudoku.Board;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.SolvingTechniques;
import com.dravorio.app.solver.PuzzleTracker;
import com.soltevik.app.text.StringUtils;
import com.dravorio.app.util.ActivityUtils;
import com.onegravity.sudoku.game.input.InputMode;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;

import java.util.BitSet;

/** Game state: settings and UI state of a running game, storable in a Bundle */
public class GameState {
    /**
     * The field initializer runs before either constructor body, so only the Bundle constructor's
     * assignment makes this false.
     */
    private transient boolean freshGame = true; // true for a new game, false when restored from a Bundle
    // hint stuff
    transient private boolean showHints = false;
    private boolean hintMode;
    /**
     * hint, hintGrid and solvedHintGrid are saved as serialized byte arrays only when non-null; a
     * null one has no key and stays null after restore.
     */
    private PuzzleTracker hint;
    private HintLevel hintType;
    private Board hintGrid, solvedHintGrid;
    // variable states
    private GameMode gameMode;
    private InputMode inputMethod;
    private ColoringMode coloringMode;
    /**
     * Never set by the new-game constructor, so it is null until setTappedCell; a restored state
     * always has one, at (0,0) if no key was saved.
     */
    private CellPosition tappedCell;
    private CellPosition selectedCell;
    private ColorPair colorSelection;
    private int selectedDigit;
    /**
     * Both constructors start it with bit 1 set when nothing else is known, matching
     * selectedDigit's default of 1.
     */
    private BitSet selectedDigits;
    private boolean pencilChecked;
    private boolean showPencilMarks;
    /**
     * Comes from the constructor argument each time and is not saved.
     */
    private transient boolean beginnerMode = false;
    /**
     * Saved and restored; together with showHints it decides isInactive.
     */
    private boolean pausedGame;
    // settings
    private transient boolean assistanceEnabled;
    private transient AutoPencilMode autoPencilMode;
    private transient boolean initialPencilMarks;
    private transient HighlightMode highlightMode;
    private transient boolean highlightCompleted;
    private transient boolean protectCells;
    private transient boolean doubleTap;
    private transient CellState checkFunctionMode;
    private transient CellState errorHighlightMode;
    private transient SolvingTechniques solvingTechniques;
    /**
     * Runs at the start of both constructors; the assistance flag read first gates most of the
     * values below.
     */
    private void loadSettings() {
        assistanceEnabled = SettingsManager.getBoolean(PreferenceKey.ASSISTANCE);

        // get auto pencil mode depending on the Assistance enabled flag
        String s = SettingsManager.getString(PreferenceKey.AUTO_PENCIL_MODE);
        // With assistance off the stored string is read but never parsed and MANUAL is used; with
        // it on, the string must name an AutoPencilMode constant.
        autoPencilMode = assistanceEnabled ? Enum.valueOf(AutoPencilMode.class, s) : AutoPencilMode.MANUAL;
        initialPencilMarks = assistanceEnabled && SettingsManager.getBoolean(PreferenceKey.INITIAL_PENCIL_MARKS);

        HighlightMode hm = (HighlightMode) SettingsManager.getEnum(PreferenceKey.HIGHLIGHT_SELECTED_DIGIT);
        // As with auto pencil mode, assistance off overrides the preference: DISABLED here, and
        // false for initial pencil marks and completed highlighting.
        highlightMode = assistanceEnabled ? hm : HighlightMode.DISABLED;
        highlightCompleted = assistanceEnabled && SettingsManager.getBoolean(PreferenceKey.HIGHLIGHT_COMPLETED);

        // Protect cells and double tap do not depend on assistance.
        protectCells = SettingsManager.getBoolean(PreferenceKey.PROTECT_CELLS);
        doubleTap = SettingsManager.getBoolean(PreferenceKey.DOUBLE_TAP);

        SettingsManager.getBoolean(PreferenceKey.SOUND_BUTTON);
        SettingsManager.getBoolean(PreferenceKey.SOUND_BOARD);
        SettingsManager.getBoolean(PreferenceKey.HAPTIC_BUTTON);
        SettingsManager.getBoolean(PreferenceKey.HAPTIC_BOARD);

        CellState defaultCellState = CellState.DISABLED;
        CellState cm = (CellState) SettingsManager.getEnum(PreferenceKey.CHECK_FUNCTION_MODE);
        // Check function and error highlighting both fall back to DISABLED without assistance; cm
        // is reused for the second preference.
        checkFunctionMode = assistanceEnabled ? cm : defaultCellState;

        cm = (CellState) SettingsManager.getEnum(PreferenceKey.HIGHLIGHT_ERRORS);
        errorHighlightMode = assistanceEnabled ? cm : defaultCellState;

        // Every argument is a boolean, so the order of these reads must match the
        // SolvingTechniques constructor's parameters; a swapped pair would still compile and would
        // switch the wrong technique.
        solvingTechniques = new SolvingTechniques(
                SettingsManager.getBoolean(PreferenceKey.useFullHouse),
                SettingsManager.getBoolean(PreferenceKey.useHiddenSingle),
                SettingsManager.getBoolean(PreferenceKey.useHiddenPair),
                SettingsManager.getBoolean(PreferenceKey.useHiddenTriple),
                SettingsManager.getBoolean(PreferenceKey.useHiddenQuad),
                SettingsManager.getBoolean(PreferenceKey.useNakedSingle),
                SettingsManager.getBoolean(PreferenceKey.useNakedPair),
                SettingsManager.getBoolean(PreferenceKey.useNakedTriple),
                SettingsManager.getBoolean(PreferenceKey.useNakedQuad),
                SettingsManager.getBoolean(PreferenceKey.useLockedCandidates),
                SettingsManager.getBoolean(PreferenceKey.useXWing),
                SettingsManager.getBoolean(PreferenceKey.useFinnedXWing),
                SettingsManager.getBoolean(PreferenceKey.useSwordfish),
                SettingsManager.getBoolean(PreferenceKey.useFinnedSwordfish),
                SettingsManager.getBoolean(PreferenceKey.useJellyfish),
                SettingsManager.getBoolean(PreferenceKey.useFinnedJellyfish),
                SettingsManager.getBoolean(PreferenceKey.useWWing),
                SettingsManager.getBoolean(PreferenceKey.useXYWing),
                SettingsManager.getBoolean(PreferenceKey.useXYZWing),
                SettingsManager.getBoolean(PreferenceKey.useWXYZWing),
                SettingsManager.getBoolean(PreferenceKey.useVWXYZWing),
                SettingsManager.getBoolean(PreferenceKey.useUVWXYZWing),
                SettingsManager.getBoolean(PreferenceKey.useTUVWXYZWing),
                SettingsManager.getBoolean(PreferenceKey.useSTUVWXYZWing),
                SettingsManager.getBoolean(PreferenceKey.useRSTUVWXYZWing),
                SettingsManager.getBoolean(PreferenceKey.useALCPairs),
                SettingsManager.getBoolean(PreferenceKey.useALCTriple),
                SettingsManager.getBoolean(PreferenceKey.useALCQuad),
                SettingsManager.getBoolean(PreferenceKey.useSueDeCoq),
                SettingsManager.getBoolean(PreferenceKey.useBUG),
                SettingsManager.getBoolean(PreferenceKey.useUniquenessTest),
                SettingsManager.getBoolean(PreferenceKey.useHiddenUniqueRectangle),
                SettingsManager.getBoolean(PreferenceKey.useAvoidableRectangle),
                SettingsManager.getBoolean(PreferenceKey.useAlignedPairExclusion),
                SettingsManager.getBoolean(PreferenceKey.useAlignedTripleExclusion),
                SettingsManager.getBoolean(PreferenceKey.useALSXZ),
                SettingsManager.getBoolean(PreferenceKey.useALSXYWing),
                SettingsManager.getBoolean(PreferenceKey.useXForcingChains),
                SettingsManager.getBoolean(PreferenceKey.useXYForcingChains),
                SettingsManager.getBoolean(PreferenceKey.useForcingChains),
                SettingsManager.getBoolean(PreferenceKey.useCycles),
                SettingsManager.getBoolean(PreferenceKey.useNishioForcingChains),
                SettingsManager.getBoolean(PreferenceKey.useRegionForcingChains),
                SettingsManager.getBoolean(PreferenceKey.useCellForcingChains),
                SettingsManager.getBoolean(PreferenceKey.useDynamicContradictionChains),
                SettingsManager.getBoolean(PreferenceKey.useDynamicDoubleForcingChains));
    }
    /**
     * New-game constructor: hint mode is false and the hint objects, hint type and tapped cell are
     * left null.
     */
    GameState(GameMode gameMode, boolean beginnerMode) {
        // new game state, not restored from a Bundle
        loadSettings();

        this.beginnerMode = beginnerMode;
        // Input method comes from preferences here, whereas a restore without a saved value uses
        // DIGIT_FIRST.
        inputMethod = (InputMode) SettingsManager.getEnum(PreferenceKey.INPUT_METHOD);
        this.gameMode = gameMode;
        pausedGame = false;
        showHints = true;
        selectedDigit = 1;
        selectedCell = new CellPosition(0, 0);
        // Both colors are COLOR1, so hasDifferentColors is false until another pair is set.
        colorSelection = new ColorPair(Color2.COLOR1, Color2.COLOR1);
        pencilChecked = false;
        selectedDigits = new BitSet();
        selectedDigits.set(1);
        coloringMode = ColoringMode.OFF;
        showPencilMarks = true;
    }
    GameState(Bundle bundle, boolean beginnerMode) {
        freshGame = false;
        loadSettings();

        this.beginnerMode = beginnerMode;
        String prefix = GameState.class.getSimpleName() + "_";
        // Missing keys give false for both paused state and hint mode.
        pausedGame = bundle.getBoolean(prefix + "isPausedGame", false);
        hintMode = bundle.getBoolean(prefix + "isHintMode", false);
        try {
            // A missing hint type gives null, valueOf throws NullPointerException and hintType
            // stays null.
            hintType = HintLevel.valueOf(bundle.getString(prefix + "hintType"));
        } catch (NullPointerException ex) {
            // do nothing
        }
        try {
            // Any exception, whether the value is not a byte array or fails to deserialize, is
            // swallowed and leaves the field null; the next two blocks work the same way.
            byte[] hintByteArray = (byte[]) bundle.getSerializable(prefix + "hint");
            hint = (hintByteArray != null ? (PuzzleTracker) ActivityUtils.deserialize(hintByteArray) : null);
        } catch (Exception ex) {
            // do nothing
        }
        try {
            byte[] hintGridByteArray = (byte[]) bundle.getSerializable(prefix + "hintGrid");
            hintGrid = (hintGridByteArray != null ? (Board) ActivityUtils.deserialize(hintGridByteArray) : null);
        } catch (Exception ex) {
            // do nothing
        }
        try {
            byte[] solvedHintGridByteArray = (byte[]) bundle.getSerializable(prefix + "solvedHintGrid");
            solvedHintGrid = (solvedHintGridByteArray != null ? (Board) ActivityUtils.deserialize(solvedHintGridByteArray) : null);
        } catch (Exception ex) {
            // do nothing
        }
        try {
            // A missing game mode defaults to PLAY, and the next two blocks default the input
            // method to DIGIT_FIRST and coloring to OFF.
            gameMode = GameMode.valueOf(bundle.getString(prefix + "gameMode"));
        } catch (NullPointerException ex) {
            gameMode = GameMode.PLAY;
        }
        try {
            inputMethod = InputMode.valueOf(bundle.getString(prefix + "inputMethod"));
        } catch (NullPointerException ex) {
            inputMethod = InputMode.DIGIT_FIRST;
        }
        try {
            coloringMode = ColoringMode.valueOf(bundle.getString(prefix + "coloringMode"));
        } catch (NullPointerException ex) {
            coloringMode = ColoringMode.OFF;
        }
        // ColorPair reads its own keys; absent colors become NOCOLOR and the index reads 0.
        colorSelection = new ColorPair(bundle);
        selectedDigit = bundle.getInt(prefix + "selectedDigit", 1);
        try {
            byte[] selectedDigitsByteArray = (byte[]) bundle.getSerializable(prefix + "selectedDigits");
            // A missing or unreadable entry leaves null, which the check below replaces with the
            // new-game default of bit 1.
            selectedDigits = (selectedDigitsByteArray != null ? (BitSet) ActivityUtils.deserialize(selectedDigitsByteArray) : null);
        } catch (Exception ex) {
            // do nothing
        }
        if (selectedDigits == null) {
            selectedDigits = new BitSet();
            selectedDigits.set(1);
        }

        // Missing values give pencil mode off and pencil marks shown, the same as a new game.
        pencilChecked = bundle.getBoolean(prefix + "isPencilChecked", false);
        showPencilMarks = bundle.getBoolean(prefix + "showPencilMarks", true);
        // CellPosition reads 0 for absent keys, so both cells exist after a restore, at (0,0) if
        // nothing was saved.
        tappedCell = new CellPosition(bundle, "tapped");
        selectedCell = new CellPosition(bundle, "selected");
    }
    public boolean isPencilChecked() {
        return pencilChecked;
    }
    /**
     * Writes the same keys the Bundle constructor reads; nullable fields are skipped when null so
     * the reader finds no key and uses its default.
     */
    public void saveState(Bundle bundle) {
        String prefix = GameState.class.getSimpleName() + "_";
        bundle.putBoolean(StringUtils.concat(prefix, "isPausedGame"), pausedGame);
        bundle.putBoolean(prefix + "isHintMode", hintMode);
        if (hintType != null) {
            bundle.putString(StringUtils.concat(prefix, "hintType"), hintType.name());
        }
        if (hint != null) {
            bundle.putSerializable(StringUtils.concat(prefix, "hint"), ActivityUtils.serialize(hint));
        }
        if (hintGrid != null) {
            bundle.putSerializable(StringUtils.concat(prefix, "hintGrid"), ActivityUtils.serialize(hintGrid));
        }
        if (solvedHintGrid != null) {
            bundle.putSerializable(StringUtils.concat(prefix, "solvedHintGrid"), ActivityUtils.serialize(solvedHintGrid));
        }
        // These three are written without a null check; both constructors give them values, so
        // they stay non-null unless a setter passes null.
        bundle.putString(StringUtils.concat(prefix, "gameMode"), gameMode.name());
        bundle.putString(prefix + "inputMethod", inputMethod.name());
        bundle.putString(prefix + "coloringMode", coloringMode.name());
        if ((colorSelection != null)) {
            colorSelection.saveToBundle(bundle);
        }
        bundle.putInt(StringUtils.concat(prefix, "selectedDigit"), selectedDigit);
        if (selectedDigits != null) {
            bundle.putSerializable(StringUtils.concat(prefix, "selectedDigits"), ActivityUtils.serialize(selectedDigits));
        }

        bundle.putBoolean(StringUtils.concat(prefix, "isPencilChecked"), pencilChecked);
        bundle.putBoolean(prefix + "showPencilMarks", showPencilMarks);

        // For a new game with no tap yet the key is absent, and a restore then reads (0,0).
        if (tappedCell != null) {
            tappedCell.saveToBundle(bundle, "tapped");
        }
        if (selectedCell != null) {
            selectedCell.saveToBundle(bundle, "selected");
        }
    }
    public boolean isProtectCells() {
        return protectCells;
    }
    // getters and setters
    void setColoringMode(ColoringMode coloringMode) {
        this.coloringMode = coloringMode;
    }
    void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }
    /**
     * Replaces both fields in one call; passing null for either makes saveState skip its key.
     */
    void setHint(PuzzleTracker hint, HintLevel hintType) {
        this.hint = hint;
        this.hintType = hintType;
    }
    public void setHintGrid(Board hintGrid) {
        this.hintGrid = hintGrid;
    }
    void setHintMode(boolean hintMode) {
        this.hintMode = hintMode;
    }
    void setInputMethod(InputMode inputMethod) {
        this.inputMethod = inputMethod;
    }
    void setShowHints(boolean showGameUpdates) {
        this.showHints = showGameUpdates;
    }
    void setPausedGame(boolean pausedGame) {
        this.pausedGame = pausedGame;
    }
    void setPencilChecked(boolean pencilChecked) {
        this.pencilChecked = pencilChecked;
    }
    void setSelectedCell(Cell selectedCell) {
        // Updates an existing CellPosition in place through setFrom, so a reference taken earlier
        // from getSelectedCell sees the new position; a new instance is made only when the field
        // is null.
        this.selectedCell = (this.selectedCell == null ? new CellPosition(selectedCell) : this.selectedCell.setFrom(selectedCell));
    }
    void setColorSelection(ColorPair colorSelection) {
        this.colorSelection = colorSelection;
    }
    void setSelectedDigit(int selectedDigit) {
        this.selectedDigit = selectedDigit;
    }
    /**
     * Stores the caller's BitSet itself, so later changes to it change this state, while
     * getSelectedDigits hands out copies.
     */
    void setSelectedDigits(BitSet selectedPencilMarks) {
        this.selectedDigits = selectedPencilMarks;
    }
    void setShowPencilMarks(boolean showPencilMarks) {
        this.showPencilMarks = showPencilMarks;
    }
    public void setSolvedHintGrid(Board solvedHintGrid) {
        this.solvedHintGrid = solvedHintGrid;
    }
    void setTappedCell(Cell tappedCell) {
        // Same in-place update as setSelectedCell; the first tap of a new game creates the
        // instance.
        this.tappedCell = (this.tappedCell == null ? new CellPosition(tappedCell) : this.tappedCell.setFrom(tappedCell));
    }
    public boolean isBeginnerMode() {
        return beginnerMode;
    }
    public boolean isShowPencilMarks() {
        return showPencilMarks;
    }
    public boolean isInitialPencilMarks() {
        return initialPencilMarks;
    }
    public boolean isDoubleTap() {
        return doubleTap;
    }
    public AutoPencilMode getAutoPencilMode() {
        return autoPencilMode;
    }
    public CellState getCheckFunctionMode() {
        return checkFunctionMode;
    }
    public ColoringMode getColoringMode() { return coloringMode; }
    public GameMode getGameMode() {
        return gameMode;
    }
    public CellState getErrorHighlightMode() {
        return errorHighlightMode;
    }
    public HighlightMode getHighlightMode() {
        return highlightMode;
    }
    public PuzzleTracker getHint() {
        return hint;
    }
    public Board getHintGrid() {
        return hintGrid;
    }
    public HintLevel getHintType() {
        return hintType;
    }
    public InputMode getInputMethod() {
        return inputMethod;
    }
    public CellPosition getSelectedCell() { return selectedCell; }
    public ColorPair getColorSelection() {
        return colorSelection;
    }
    public int getSelectedDigit() {
        return selectedDigit;
    }
    public BitSet getSelectedDigits() {
        // Returns a copy, so callers can change the result without affecting this state.
        return (BitSet) selectedDigits.clone();
    }
    public Board getSolvedHintGrid() {
        return solvedHintGrid;
    }
    public SolvingTechniques getSolvingTechniques() {
        return solvingTechniques;
    }
    public CellPosition getTappedCell() {
        return tappedCell;
    }
    public boolean isHighlightCompleted() {
        return highlightCompleted;
    }
    public boolean isShowHints() {
        return showHints;
    }
    public boolean isAssistanceEnabled() {
        return assistanceEnabled;
    }
    public boolean isHintMode() {
        return hintMode;
    }
    public boolean isFreshGame() {
        return freshGame;
    }
    /**
     * True while paused or while showHints is set; a new game starts with showHints true, so it
     * counts as inactive until setShowHints(false).
     */
    public boolean isInactive() { return pausedGame || showHints; }
    public boolean isPausedGame() {
        return pausedGame;
    }
    /**
     * Returns true whatever the state.
     */
    public boolean shouldRetrySave() {
        return true;
    }
}
