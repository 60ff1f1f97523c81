/*
 * Represents a hidden pair, triple or quad: a few digits confined to the same number of cells in
 * one region, so those cells can drop every other candidate. The subset size, values.length,
 * selects the hint type, name, link, rating and label wording. CandidateTracker holds the
 * removable candidates passed as keyedCandidates. candidatesByCell holds, for each subset cell,
 * the subset digits it still allows. findBetween checks the region's positions against another
 * board and lists the subset digits still present as ChainNode entries.
 */
package com.soltevik.hidden;

import android.net.Uri;

import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.onegravity.sudoku4ever.free.R;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ChainNode;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.PuzzleSearch;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.ExtraRegion;
import com.a.a.sudoku.Region;
import com.soltevik.util.TextUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HiddenSubsetHint extends CandidateTracker implements ImageInfo, PuzzleSearch {
    private static final long serialVersionUID = -2657042396314409080L;

    private final Region region;
    private final Cell[] cells;
    private final int[] values;
    /**
     * For each subset cell, this is the intersection of its candidates at construction time with
     * the set supplied for it.
     */
    private final Map<Cell,BitSet> candidatesByCell;

    public HiddenSubsetHint(Cell[] cells, int[] values,
            Map<Cell,BitSet> handCandidates,
            Map<Cell,BitSet> keyedCandidates,
            Region region) {
        super(keyedCandidates);
        this.cells = cells;
        this.values = values;
        this.region = region;
        HashMap<Cell,BitSet> candidatesByCell = new HashMap<Cell,BitSet>();
        for (Cell k : handCandidates.keySet()) {
            // The cell's candidates are cloned because BitSet.and changes its receiver; without
            // the copy the cell's own set would be cut down. Example: cell candidates {2,5,8} with
            // a given set {2,5} store {2,5}.
            BitSet prior = BitSet.class.cast(k.getCandidates().clone());
            BitSet later = handCandidates.get(k);
            prior.and(later);
            candidatesByCell.put(k, prior);
        }
        this.candidatesByCell = candidatesByCell;
    }

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel k) {
        // Removable candidates are exposed only at HINT level.
        return k == HintLevel.HINT ? super.getKeyedCandidates(k) : null;
    }

    @Override
    public Uri getUri() {
        return (values.length == 2 ?
                HintType.HIDDEN_PAIR :
                (values.length == 3 ?
                        HintType.HIDDEN_TRIPLE :
                        HintType.HIDDEN_QUAD)).getUrl();
    }

    @Override
    public String getName() {
        return (this.values.length == 2 ?
                HintType.HIDDEN_PAIR :
                (values.length == 3 ?
                        HintType.HIDDEN_TRIPLE :
                        HintType.HIDDEN_QUAD)).getName();
    }

    @Override
    public double getRating() {
        // The base rating is 3.4 for two digits, 4.0 for three and 5.4 otherwise, plus 0.2 inside
        // an ExtraRegion, so a triple there rates 4.2.
        final double base =
                (values.length == 2 ?
                        3.4 :
                        (values.length == 3 ?
                                4.0 :
                                5.4));
        final double isTrick = (region instanceof ExtraRegion) ? 0.2 : 0.0;
        return base+isTrick;
    }

    @Override
    public String getLabel(HintLevel level) {
        final HintType type = (this.values.length == 2 ?
                HintType.HIDDEN_PAIR :
                (values.length == 3 ?
                        HintType.HIDDEN_TRIPLE :
                        HintType.HIDDEN_QUAD));
        final String template = TextUtil.readResource(type.getStepPagePath(level));

        return TextUtil.format(template,
                HintType.getFormattedString(new int[]{R.string.two,
                        R.string.three, R.string.four}[this.values.length-2]),
                TextUtil.join(this.cells),
                TextUtil.joinInts(this.values),
                this.region.describe(),
                getName(),
                (values.length == 2 ? "Hidden_Pair" : (values.length == 3 ? "Hidden_Triple" : "Hidden_Quad")));
    }

    @Override
    public Collection<ChainNode> findBetween(Board from, Board to) {
        ArrayList<ChainNode> matches = new ArrayList<>();
        // union gathers the region positions 0 to 8 where fillCandidates reports any subset digit.
        BitSet union = new BitSet(9), candidates = new BitSet(9);
        for (int i=0;i < values.length;i++) {
            region.fillCandidates(candidates, values[i]);
            union.or(candidates);
        }
        // Cells of the region outside the subset that still hold one of its values
        for (int j=0;j < 9;j++) {
            if (!union.get(j)) {
                Cell hiddenCellInRegion = region.getCell(j);
                // Each remaining position is looked up on board from, and every subset digit still
                // a candidate there yields a ChainNode flagged false.
                Cell hiddenCell = from.getCell(hiddenCellInRegion.getColumn(), hiddenCellInRegion.getRow());
                for (int i=0;i < values.length;i++) {
                    if (hiddenCell.hasCandidate(values[i])) {
                        ChainNode node = new ChainNode(hiddenCellInRegion, values[i], false);
                        matches.add(node);
                    }
                }
            }
        }
        return matches;
    }

    @Override
    public Region[] getBoards(HintLevel k) {
        return new Region[] { this.region };
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(getName());
        b.append(": ");
        // Up to four cells are described by name; larger arrays print a placeholder.
        if (cells.length <= 4) {
            b.append(Cell.describeCells(cells));
        } else {
            b.append("Cells [...]");
        }
        b.append(": ");
        for (int k=0;k < values.length;k++) {
            if (k > 0) b.append(",");
            b.append(Integer.toString(values[k]));
        }
        b.append(" in ");
        b.append(region.toString());
        return b.toString();
    }

    @Override
    public Map<Cell, BitSet> getCandidates(HintLevel level, int index) {
        // The index argument is ignored: the same map serves every index, except at SMALL_CLUE,
        // where null is returned.
        return level != HintLevel.SMALL_CLUE ? candidatesByCell : null;
    }

    @Override
    public Collection<Cell> getCells(HintLevel level) {
        return null;
    }
}
