/*
 * Reports a cell that has exactly one candidate left, in one of two modes chosen by the
 * withCandidates flag. With the flag set, the hint belongs to the board's own candidate marks;
 * without it, the hint belongs to candidates computed from the placed values. The flag picks the
 * hint type that supplies the URI, the name and the label page. The HintLevel then decides how
 * much is revealed: at HINT the cell is returned and the cell set and candidate map are withheld,
 * while other levels show them.
 */
package com.a.a.sudoku2;

import android.net.Uri;

import com.soltevik.util.TextUtil;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.PuzzleStep;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Region;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class NakedSingleHint extends PuzzleStep implements ImageInfo {

    /**
     * Fixed serialization id, since the class is Serializable through its base.
     */
    private static final long serialVersionUID = 7488158989346575713L;

    /**
     * Set once by the constructor and read by every override to choose between the two hint types.
     */
    private boolean withCandidates;

    public NakedSingleHint(Region region,
            Cell cell, int digit, Collection<Cell> affectedCells, Map<Cell, BitSet> candidateMap,
            boolean withCandidates) {
        super(null, cell, digit, affectedCells, candidateMap);
        this.withCandidates = withCandidates;
    }

    @Override
    public Uri getUri() {
        return (withCandidates ? HintType.NAKED_SINGLE : HintType.NAKED_SINGLE_NO_CAND).getUrl();
    }

    @Override
    public Cell getCell(HintLevel level) {
        // Only the HINT level reveals the target cell; every other level gets null.
        return level == HintLevel.HINT ? super.getCell(level) : null;
    }

    @Override
    public String getName() {
        return withCandidates ? HintType.NAKED_SINGLE.getName() :
                HintType.NAKED_SINGLE_NO_CAND.getName();
    }

    @Override
    public double getRating() {
        // Fixed difficulty for both modes.
        return 2.3;
    }

    @Override
    public String getLabel(HintLevel level) {
        // Calls super.getCell instead of this.getCell, so the cell text is filled in at every
        // level, not just at HINT.
        return TextUtil.format(TextUtil.readResource(withCandidates ? HintType.NAKED_SINGLE.getStepPagePath(level)
                : HintType.NAKED_SINGLE_NO_CAND.getStepPagePath(level)),
                super.getCell(level).toString(),
                Integer.toString(getIndex()));
    }

    @Override
    public Collection<Cell> getCells(HintLevel level) {
        // Both modes return null at HINT. At other levels the candidate mode passes on the base's
        // cell set, and the plain mode shows only the target cell.
        return withCandidates ? (level == HintLevel.HINT ? null : super.getCells(level)) :
                level == HintLevel.HINT ? null : Collections.singletonList(super.getCell(level));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getName());
        sb.append(": ");
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public Map<Cell, BitSet> getCandidates(HintLevel level, int step) {
        // A candidate map is only shown in candidate mode and not at HINT.
        return withCandidates ? (level == HintLevel.HINT ? null : super.getCandidates(level, step)) :
                null;
    }

}
