/*
 * Searches each region for hidden subsets of a fixed size and sends a HiddenSubsetHint to the sink
 * for each one that removes candidates. For each qualifying region it walks every combination of
 * subsetSize digits out of nine and gathers the positions holding each digit. When those positions
 * match, it builds two maps: each subset cell to the subset digits, and each subset cell to its
 * other candidates, which become removable. On variant boards extra regions are scanned first,
 * then blocks, columns and rows.
 */
package com.soltevik.hidden;

import android.support.v4.media.session.MediaSessionCompat;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.TimedTask;
import com.a.a.sudoku.Block;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Column;
import com.a.a.sudoku.ExtraRegion;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.RowRegion;
import com.soltevik.util.Combinations;

import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HiddenSubsetProducer implements TimedTask {
    /**
     * Number of digits per subset; getName handles 2, 3 and 4 and falls back to the pair name for
     * any other value.
     */
    private final int subsetSize;

    public HiddenSubsetProducer(int subsetSize) {
        this.subsetSize = subsetSize;
    }

    private <T extends Region> void scanSubsets(Board b, Class<T> rType, HintSink h)
            throws GenerationException, InterruptedException {
        final Region[] regions = b.getRegions(rType);
        Combinations c = new Combinations(subsetSize, 9);
        // One position set per subset digit, allocated on first use and reused across all
        // combinations and regions.
        BitSet[] sets = new BitSet[subsetSize];
        for (final Region region : regions) {
            // Only regions with countUnsolved() above 2 * subsetSize are searched; for pairs that
            // means more than 4.
            if (region.countUnsolved() > (2 * subsetSize)) {
                c.reset();
                while (c.advance()) {
                    if (Thread.interrupted()) throw new InterruptedException();
                    final int[] combination = c.currentCombination();
                    // Combinations are zero-based, values start at 1
                    for (int i2 = 0; i2 < combination.length; i2++) combination[i2] += 1;

                    for (int k = 0; k < subsetSize; k++) {
                        if (sets[k] == null) sets[k] = new BitSet(10);
                        region.fillCandidates(sets[k], combination[k]);
                    }
                    // matches is null when the digit positions do not qualify; otherwise its set
                    // bits are the region positions 0 to 8 of the subset cells.
                    BitSet matches = MediaSessionCompat.unionOfSize(sets, subsetSize);
                    if (matches != null) {
                        // This one BitSet object is shared as the value for every subset cell in
                        // assignedSet.
                        BitSet values = new BitSet(10);
                        for (int i3 = 0; i3 < combination.length; i3++) values.set(combination[i3], true);

                        Cell[] assignedCells = new Cell[subsetSize];
                        int assignedSize = 0;
                        Map<Cell,BitSet> assignedSet = new LinkedHashMap<Cell,BitSet>();
                        final HashMap<Cell,BitSet> candidateSets = new HashMap<Cell,BitSet>();
                        for (int i=0;i < 9;i++) {
                            Cell fromRegion = region.getCell(i);
                            if (matches.get(i)) {
                                assignedSet.put(fromRegion, values);
                                BitSet assignedCandidates = null;
                                // Collects each non-subset digit the cell still allows. Example:
                                // subset {3,7} and cell candidates {1,3,7} give {1}.
                                for (int j=1;j <= 9;j++) {
                                    if (values.get(j)) continue;
                                    if (!fromRegion.hasCandidate(j)) continue;
                                    if (assignedCandidates == null) assignedCandidates = new BitSet(10);
                                    assignedCandidates.set(j);
                                }
                                if (assignedCandidates != null && !assignedCandidates.isEmpty()) {
                                    candidateSets.put(fromRegion, assignedCandidates);
                                }
                                assignedCells[assignedSize++] = fromRegion;
                            }
                        }

                        CandidateTracker t = null;
                        // No hint is built when the subset cells hold only subset digits, since
                        // nothing would be removed.
                        if (!candidateSets.isEmpty()) {
                            t = new HiddenSubsetHint(assignedCells, combination, assignedSet, candidateSets, region);
                        }

                        if (t != null && t.hasCandidates()) h.add(t);
                    }
                }
            }
        }
    }

    @Override
    public void solve(Board b, HintSink h) throws GenerationException, InterruptedException {
        if (b.isVariant()) scanSubsets(b, ExtraRegion.class, h);
        scanSubsets(b, Block.class, h);
        scanSubsets(b, Column.class, h);
        scanSubsets(b, RowRegion.class, h);
    }

    @Override
    public String getName() {
        final int hintName = subsetSize == 2 ? R.string.producer_hidden_pair :
                (subsetSize == 3 ? R.string.producer_hidden_triple :
                        (subsetSize == 4 ? R.string.producer_hidden_quad : R.string.producer_hidden_pair));
        return HintType.getFormattedString(hintName);
    }
}
