package com.dravorio.app.solver;

import com.soltevik.app.hint.HintLevel;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.CellSnapshot;
import com.soltevik.util.CellDigitPair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * This helper class is a candidate tracker bound to a fixed puzzle board.
 */
public abstract class FixedCandidateTracker extends CandidateTracker {
    private static final long serialVersionUID = -3087792187595537516L;
    protected Board puzzle;
    
    /**
     * Constructor to establish the puzzle board.
     *  @param puzzle The puzzle board.
     */
    public FixedCandidateTracker(Board puzzle) {
        // The base map is empty, so hasCandidates is overridden to report true anyway.
        super(new HashMap<>());
        this.puzzle = puzzle;
    }

    /**
     * This override returns the puzzle board without
     * modifying it.
     *
     * @return The puzzle.
     */
    public Board getPuzzle() {
        // The board is returned unchanged, so keyed candidates stay empty here.
        return (puzzle);
    }

    /**
     * This override always reports candidates.
     *
     * @return TRUE.
     */
    public boolean hasCandidates() {
        return (true);
    }

    /**
     * This overrides the default behavior.
     * No label is provided in this class.
     *
     * @return Always null.
     */
    public String getLabel(HintLevel level) {
        return (null);
    }

    /**
     * This overrides the default behavior.
     *
     * @return Always null.
     */
    public Collection<CellDigitPair> getSuggestions(HintLevel level, int anyLevel) {
        // Null, unlike the base class's empty list; callers must check.
        return (null);
    }

    public Collection<CellSnapshot> getPendingKeys(HintLevel level) {
        // Immutable empty list.
        return (Collections.<CellSnapshot>emptyList());
    }
}
