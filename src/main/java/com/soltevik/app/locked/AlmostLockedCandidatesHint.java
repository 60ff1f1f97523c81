/*
 * Holds one almost-locked-candidates deduction: two locked sets that share the same values in two
 * overlapping regions, plus the map of cell eliminations handed to the CandidateTracker
 * superclass. The constructor copies the cells, values and regions from the two LockedCandidateSet
 * objects and builds a separate display map. The remaining methods read these fields to choose the
 * rating, the help page and label text, and what is drawn at each hint level. equals and hashCode
 * use the same five fields, so degree and both maps play no part in identity.
 */
package com.soltevik.app.locked;

import android.net.Uri;

import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.Region;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.soltevik.util.BitSetIterator;
import com.soltevik.util.TextUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hint for an <b>almost locked candidates</b> pattern: two locked sets of the
 * given degree in two intersecting regions that share the same values.
 */
public class AlmostLockedCandidatesHint extends CandidateTracker implements ImageInfo {

    private static final long serialVersionUID = -3087062061987696929L;

    private final Set<Cell> firstCells;
    private final Set<Cell> secondCells;
    private final BitSet values;
    private final Region firstSet;
    private final Region secondSet;
    private final int degree;
    /**
     * Display map filled only by the constructor and returned by getCandidates; it is separate
     * from the elimination map passed to super.
     */
    private Map<Cell, BitSet> potentials;
    public AlmostLockedCandidatesHint(int degree, LockedCandidateSet set1, LockedCandidateSet set2,
                                      Map<Cell, BitSet> keyedCandidates) {
        super(keyedCandidates);

        this.degree = degree;
        firstCells = set1.getCells();
        secondCells = set2.getCells();

        // Both sets carry equal potentials whenever the generator builds a hint, so set1's bitset
        // stands for the shared values; it is the set's own reference, not a copy.
        values = set1.getPotentials();

        firstSet = set1.getHouse();
        secondSet = set2.getHouse();

        // Builds the potentials map used to display the clues on the image.
        potentials = new HashMap<>();

        // Every cell of the first set's region that is not an elimination target gets its
        // candidates masked to the shared values. For example, values {3,7} and candidates {1,3,5}
        // store {3}. A cell with none of the values still gets an empty bitset.
        for (Cell cell : firstSet.getCells()) {
            if (!keyedCandidates.containsKey(cell)) {
                BitSet possibilities = (BitSet) cell.getCandidates().clone();
                possibilities.and(values);
                potentials.put(cell, possibilities);
            }
        }

        // Runs after the first loop, so a cell in both places keeps its full candidate bitset,
        // stored by reference rather than cloned.
        for (Cell cell : secondCells) {
            potentials.put(cell, cell.getCandidates());
        }
    }

    /**
     * Returns the keyed candidates of this hint at the {@code HINT} level,
     * and {@code null} at any other hint level.
     *
     * @param hintLevel the hint level
     */
    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel hintLevel) {
        // Only the HINT level exposes the eliminations; other levels get null.
        return hintLevel == HintLevel.HINT ? super.getKeyedCandidates(hintLevel) : null;
    }

    @Override
    public Uri getUri() {
        // Pairs have their own page; every other degree shares the N page.
        return degree == 2 ? HintType.ALMOST_LOCKED_CANDIDATES_2.getUrl()
                : HintType.ALMOST_LOCKED_CANDIDATES_N.getUrl();
    }

    @Override
    public String getName() {
        return degree == 2 ? HintType.ALMOST_LOCKED_CANDIDATES_2.getName(degree)
                : HintType.ALMOST_LOCKED_CANDIDATES_N.getName(degree);
    }

    @Override
    public double getRating() {
        // Degree 2 rates 4.5, degree 3 rates 5.2, and any other degree rates 5.8.
        return degree == 2 ? 4.5 : (degree == 3 ? 5.2 : 5.8);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AlmostLockedCandidatesHint)) {
            return false;
        }
        AlmostLockedCandidatesHint o = (AlmostLockedCandidatesHint) other;

        if (!firstCells.equals(o.firstCells)) {
            return false;
        }

        if (!secondCells.equals(o.secondCells)) {
            return false;
        }

        if (!firstSet.equals(o.firstSet)) {
            return false;
        }

        if (!secondSet.equals(o.secondSet)) {
            return false;
        }

        if (!values.equals(o.values)) {
            return false;
        }

        return true;
    }

    @Override
    public String getLabel(HintLevel hintLevel) {
        String pagePath;
        if (degree == 2) {
            pagePath = HintType.ALMOST_LOCKED_CANDIDATES_2.getStepPagePath(hintLevel);

            // For a pair, the two values are the lowest and next set bits; {2,9} gives val1 = 2
            // and val2 = 9.
            int val1 = values.nextSetBit(0);
            int val2 = values.nextSetBit(val1 + 1);

            return TextUtil.format(TextUtil.readResource(pagePath),
                    Cell.describeCollection(firstCells),
                    Cell.describeCollection(secondCells),
                    val1, val2,
                    firstSet.describe(),
                    secondSet.describe());
        } else {
            pagePath = HintType.ALMOST_LOCKED_CANDIDATES_N.getStepPagePath(hintLevel);

            // Joins the values in ascending order with ", ", so {1,4,8} becomes "1, 4, 8".
            StringBuffer potentialsText = new StringBuffer();
            BitSetIterator<Integer> valueIterator = new BitSetIterator<>(values);
            boolean first = true;
            while (valueIterator.hasNext()) {
                potentialsText.append((first ? "" : ", ") + valueIterator.next());
                first = false;
            }

            // Degree 3 selects the triple string and any other degree here selects the quad
            // string.
            int degreeNumber = degree == 2 ? R.string.hint_pair :
                    (degree == 3 ? R.string.hint_triple : R.string.hint_quad);

            // Argument order must match the placeholders in the page resource; the last two
            // arguments are the first set's cell count and the number of shared values.
            return TextUtil.format(TextUtil.readResource(pagePath),
                    Cell.describeCollection(firstCells),
                    Cell.describeCollection(secondCells),
                    potentialsText,
                    firstSet.describe(),
                    secondSet.describe(),
                    HintType.getFormattedString(degreeNumber),
                    firstCells.size(),
                    values.cardinality());
        }
    }

    @Override
    public int hashCode() {
        return values.hashCode() ^ firstCells.hashCode() ^ secondCells.hashCode()
                ^ firstSet.hashCode() ^ secondSet.hashCode();
    }

    @Override
    public Region[] getBoards(HintLevel hintLevel) {
        // The smallest clue shows no regions; every other level outlines both houses.
        return hintLevel == HintLevel.SMALL_CLUE ? null : new Region[] { firstSet, secondSet };
    }

    @Override
    public Collection<Cell> getCells(HintLevel hintLevel) {
        // Only the smallest clue highlights cells, namely the cells of both sets; the local list
        // shadows the values field.
        if (hintLevel == HintLevel.SMALL_CLUE) {
            ArrayList<Cell> values = new ArrayList<>();
            values.addAll(firstCells);
            values.addAll(secondCells);
            return values;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String toString() {
        return getName() + ": " + firstCells.toString() + secondCells.toString()
                + firstSet.toString() + secondSet.toString()
                + " on values " + values.toString();
    }

    @Override
    public Map<Cell, BitSet> getCandidates(HintLevel hintLevel, int puzzleSize) {
        // The display map built in the constructor is shown at every level except the smallest
        // clue.
        return hintLevel == HintLevel.SMALL_CLUE ? null : potentials;
    }
}
