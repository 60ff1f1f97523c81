/*
 * Describes a naked subset: a set of cells in one region whose candidates together use only as
 * many digits as there are cells. digits.length decides pair, triple or quad for the URI, name,
 * rating and label. The map given to CandidateTracker holds the candidates to remove from the
 * other cells of the region. candidateMap holds what is shown inside the subset cells. How much is
 * visible depends on the HintLevel. findBetween lists, as chain nodes, the candidates in the
 * subset cells that lie outside the subset digits on a given board.
 */
package com.a.a.sudoku2;

import android.net.Uri;

import com.soltevik.util.TextUtil;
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

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Map;

public class NakedSubsetHint extends CandidateTracker implements ImageInfo, PuzzleSearch {

    private static final long serialVersionUID = -8595195355741223011L;
    
    private final Cell[] cells;
    private final int[] digits;
    private final Region region;
    /**
     * For each subset cell, in tuple order, the subset digits that cell still holds.
     */
    private final Map<Cell, BitSet> candidateMap;
    
    public NakedSubsetHint(Cell[] cells, int[] digits,
            Map<Cell, BitSet> candidateMap,
            Map<Cell, BitSet> relevantCandidates,
            Region region) {
        super(relevantCandidates);
        this.cells = cells;
        this.digits = digits;
        this.candidateMap = candidateMap;
        this.region = region;
    }

    @Override
    public Map<Cell, BitSet> getCandidates(HintLevel level, int digit) {
        // Shown at every level except SMALL_CLUE.
        return level == HintLevel.SMALL_CLUE ? null : candidateMap;
    }

    @Override
    public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
        // The removable candidates are shown only at the HINT level.
        return level == HintLevel.HINT ? super.getKeyedCandidates(level) : null;
    }

    @Override
    public Collection<Cell> getCells(HintLevel level) {
        // No cells are highlighted at any level.
        return null;
    }
    
    @Override
    public Uri getUri() {
        int n = digits.length;
        // Two digits is a pair and three a triple; any other count is treated as a quad.
        return (n == 2 ? HintType.NAKED_PAIR : (n == 3 ? HintType.NAKED_TRIPLE : HintType.NAKED_QUAD)).getUrl();
    }

    @Override
    public String getName() {
        int n = digits.length;
        return (n == 2 ? HintType.NAKED_PAIR : (n == 3 ? HintType.NAKED_TRIPLE : HintType.NAKED_QUAD)).getName();
    }
    
    @Override
    public double getRating() {
        int n = digits.length;
        // For example, a triple found in an ExtraRegion rates 3.6 + 0.2 = 3.8.
        double base = (n == 2 ? 3.0 : (n == 3 ? 3.6 : 5.0));
        return base + (region instanceof ExtraRegion ? 0.2 : 0.0);
    }

    @Override
    public String getLabel(HintLevel level) {
        int n = digits.length;
        // The size word is picked with digits.length - 2, so 2 gives "two" and 4 gives "four". A
        // length outside 2 to 4 throws ArrayIndexOutOfBoundsException.
        return TextUtil.format(TextUtil.readResource((n == 2 ? HintType.NAKED_PAIR :
                (n == 3 ? HintType.NAKED_TRIPLE : HintType.NAKED_QUAD))
                .getStepPagePath(level)),
                HintType.getFormattedString(new int[] { R.string.two, R.string.three,
                        R.string.four }[digits.length - 2]),
                TextUtil.join(cells), TextUtil.joinInts(digits),
                region.describe(), getName(), (n == 2 ? "Naked_Pair"
                        : (n == 3 ? "Naked_Triple" : "Naked_Quad")));
    }
    
    @Override
    public Region[] getBoards(HintLevel level) {
        // Only the subset's own region is returned, at every level.
        return new Region[] { region };
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getName());
        sb.append(": ");
        // Up to four cells are listed in full; larger sets get a placeholder.
        if (cells.length <= 4) {
            sb.append(Cell.describeCells(cells));
        } else {
            sb.append("Cells [...]");
        }
        sb.append(": ");
        for (int i=0; i<digits.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(Integer.toString(digits[i]));
        }
        sb.append(" in ");
        sb.append(region.toString());
        return sb.toString();
    }
    
    @Override
    public Collection<ChainNode> findBetween(Board board, Board before) {
        ArrayList<ChainNode> out = new ArrayList<ChainNode>();
        // create a lookup
        BitSet found = new BitSet(10);
        for (int i=0; i<digits.length; i++) {
            found.set(digits[i]);
        }
        // add any other candidates to the chain
        for (Cell cell : cells) {
            // The cell is looked up by column and row in the board passed in, so the candidates
            // come from that board's state, not from the stored cell.
            Cell current = board.getCell(cell.getColumn(), cell.getRow());
            for (int digit=1; digit<=9; digit++) {
                if (current.hasCandidate(digit) && !found.get(digit)) {
                    // Each candidate outside the subset digits becomes a node with the false flag.
                    out.add(new ChainNode(cell, digit, false));
                }
            }
        }
        return out;     
    }

}
