/*
 * Searches regions for naked subsets of a fixed size. For each region with enough unsolved cells,
 * it walks every size-of-9 combination of cell positions. A combination counts when the union of
 * its candidates passes the check described below. It then gathers the subset digits still present
 * in the region's other cells. A hint is emitted only when some other cell holds one of them.
 * solve searches extra regions first on variant boards, then blocks, columns and rows, which sets
 * the order in which hints reach the sink.
 */
package com.a.a.sudoku2;

import android.support.v4.media.session.MediaSessionCompat;

import com.soltevik.util.Combinations;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.soltevik.app.hint.HintType;
import com.onegravity.sudoku4ever.free.R;
import com.dravorio.app.solver.TimedTask;
import com.a.a.sudoku.Block;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Column;
import com.a.a.sudoku.ExtraRegion;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.RowRegion;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NakedSubsetProducer implements TimedTask {

    /**
     * Subset size, also used as the length of each hint's digits array. getName maps 2, 3 and 4,
     * and any other value falls back to the pair name.
     */
    private int size;

    public NakedSubsetProducer(int size) {
        this.size = size;
    }
    
    private final <T extends Region> void findNakedSubsets(Board board, Class<T> regionType, HintSink out)
            throws GenerationException, InterruptedException {
        final Region[] regions = board.getRegions(regionType);
        // Enumerates index tuples of length size over the 9 positions of a region, and is reset
        // for each region.
        final Combinations c = new Combinations(size, 9);
        // These arrays are reused for every combination and region, so a hint gets a copy.
        Cell[] cells = new Cell[size];
        BitSet[] tupleCandidates = new BitSet[size];
        for (Region region : regions) {
            // A region must have at least twice size unsolved cells; for pairs that means 4 or
            // more.
            if (region.countUnsolved() >= 2 * size) {
                c.reset();
                while (c.advance()) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    int[] indicies = c.currentCombination();
                    for (int i = 0; i < cells.length; i++) {
                        cells[i] = region.getCell(indicies[i]);
                    }
                    for (int i=0; i<size; i++) {
                        tupleCandidates[i] = cells[i].getCandidates();
                    }

                    // A null result skips the combination. The digits array built below has
                    // exactly size slots, so a non-null result may have at most size digits set in
                    // 1 to 9.
                    BitSet candidates = MediaSessionCompat.unionOfSize(tupleCandidates, size);
                    if (candidates != null) {
                        // Maps each cell outside the tuple to the subset digits it still holds,
                        // which are the eliminations the hint offers.
                        Map<Cell, BitSet> relevantCandidates = new HashMap<Cell, BitSet>();
                        for (int i = 0; i < 9; i++) {
                            Cell cell = region.getCell(i);
                            // Membership uses equals, so tuple cells are never counted as targets.
                            if (Arrays.asList(cells).contains(cell)) {
                                continue;
                            }
                            BitSet cellCandidates = null;
                            for (int j = 1; j <= 9; j++) {
                                if (candidates.get(j) && cell.hasCandidate(j)) {
                                    if (cellCandidates == null) {
                                        cellCandidates = new BitSet(10);
                                    }
                                    cellCandidates.set(j);
                                }
                            }
                            if (cellCandidates != null
                                    && !cellCandidates.isEmpty()) {
                                relevantCandidates.put(cell, cellCandidates);
                            }
                        }

                        NakedSubsetHint hint = null;
                        // With no target cell there is nothing to remove, so no hint is built.
                        if (!relevantCandidates.isEmpty()) {
                            // Digits are filled in ascending order; a union {2,5} for pairs gives
                            // [2,5]. If the union has fewer digits than size, the trailing slots
                            // keep 0.
                            int[] digits = new int[size];
                            int index = 0;
                            for (int j = 1; j <= 9; j++) {
                                if (candidates.get(j)) {
                                    digits[index++] = j;
                                }
                            }
                            // LinkedHashMap keeps tuple order. Each entry is the cell's candidates
                            // intersected with the union; a cell {2,5,8} in a union {2,5} stores
                            // {2,5}.
                            Map<Cell, BitSet> candidateMap = new LinkedHashMap<Cell, BitSet>();
                            for (int i=0; i<size; i++) {
                                Cell cell = cells[i];
                                BitSet tmp = new BitSet(10);
                                tmp.or(candidates);
                                tmp.and(cell.getCandidates());
                                candidateMap.put(cell, tmp);
                            }

                            hint = new NakedSubsetHint(cells.clone(),
                                    digits,
                                    candidateMap,
                                    relevantCandidates,
                                    region);

                        }
                        // Added only when the built hint's tracked candidates are non-empty.
                        if (hint != null && hint.hasCandidates()) {
                            out.add(hint);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void solve(Board b, HintSink out) throws GenerationException, InterruptedException {
        // Extra regions exist only on variant boards and are searched first, so their hints come
        // first.
        if (b.isVariant()) {
            findNakedSubsets(b, ExtraRegion.class, out);
        }
        findNakedSubsets(b, Block.class, out);
        findNakedSubsets(b, Column.class, out);
        findNakedSubsets(b, RowRegion.class, out);
    }

    @Override
    public String getName() {
        // Default used when size is not 2, 3 or 4.
        int res = R.string.producer_naked_pair;
        switch (size) {
        case 2:
            res = R.string.producer_naked_pair;
            break;
        case 3:
            res = R.string.producer_naked_triple;
            break;
        case 4:
            res = R.string.producer_naked_quad;
            break;
        }
        return HintType.getFormattedString(res);
    }
}
