/*
 * Scans a board for digits that fit in only one cell of a region and sends each find to a HintSink
 * as a HiddenSingleHint. solve builds a CandidateGrid from the board into the shared solver field,
 * then walks the region types in a fixed order. scanHiddenSingles reads that field, and
 * collectCandidates decides whether a find becomes a hint. solve is synchronized because each call
 * replaces the field.
 */
package com.soltevik.hidden;

import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.dravorio.app.solver.PuzzleTask;
import com.a.a.sudoku.Block;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Column;
import com.a.a.sudoku.ExtraRegion;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.RowRegion;
import com.a.a.sudoku.VariantType;
import com.soltevik.util.CandidateGrid;

import java.util.Collection;
import java.util.Collections;

public class HiddenSingleProducer implements PuzzleTask {
    /**
     * These switch full-house and hidden-single reporting separately; with both false, solve
     * returns before building the grid.
     */
    private boolean fullHouseEnabled, hiddenEnabled;
    private CandidateGrid solver;

    public HiddenSingleProducer(boolean fullHouseEnabled, boolean hiddenEnabled) {
        this.fullHouseEnabled = fullHouseEnabled;
        this.hiddenEnabled = hiddenEnabled;
    }

    @Override
    public String getName() {
        return HintType.getFormattedString(R.string.producer_hidden_singles);
    }

    private <T extends Region> void scanHiddenSingles(Board b, Class<T> rType, HintSink h)
            throws GenerationException, InterruptedException {
        for (Region r : b.getRegions(rType)) {
            // Thread.interrupted clears the interrupt flag as it checks it, once per region.
            if (Thread.interrupted()) throw new InterruptedException();

            // The region counts as a full house when countUnsolved() returns exactly 1.
            boolean fullHouse = (r.countUnsolved() == 1);

            for (int candidate = 1; candidate <= 9; candidate++) {
                int firstCandidateIndex, candidateCount;
                Cell singleCell;
                // Fast path: the region itself reports exactly one holder of the digit. Otherwise
                // the digit is recounted from the solver grid over empty cells only, and
                // singleCell survives only if exactly one empty cell allows it.
                if (r.countCandidates(candidate) == 1) {
                    firstCandidateIndex = r.indexOfCandidate(candidate);
                    singleCell = r.getCell(firstCandidateIndex);
                    candidateCount = singleCell.getCandidates().cardinality();
                } else {
                    singleCell = null;
                    candidateCount = 0;
                    int nEmptyCells = 0;
                    // Candidates are indexed by row * 9 + column
                    for (Cell c : r.getCells()) {
                        if (c.isEmpty() && solver.getCandidates(c.getRow()*9+c.getColumn()).get(candidate)) {
                            nEmptyCells++;
                            singleCell = c;
                            // A second empty holder means the digit is not single in this region,
                            // so the cell is dropped and the scan of the region stops early.
                            if (nEmptyCells > 1) {
                                singleCell = null;
                                break;
                            }
                        }
                    }

                    if (singleCell != null) {
                        candidateCount = solver.getCandidates(singleCell.getRow()*9+singleCell.getColumn()).cardinality();
                    }
                }

                Collection<Cell> highlights = null;
                if (singleCell != null) {
                    // Null highlights suppress the hint, so a hidden single whose cell has only
                    // one candidate left is not reported by this producer.
                    highlights = collectCandidates(b, singleCell, candidate, candidateCount, fullHouse);
                }

                if (singleCell != null && highlights != null) {
                    if ((fullHouseEnabled && fullHouse) || (hiddenEnabled && !fullHouse)) {
                        h.add(new HiddenSingleHint(r, singleCell, candidate, fullHouse, highlights));
                    }
                }
            }
        }
    }

    /**
     * A full house highlights only its own cell. A hidden single whose cell still has other
     * candidates highlights every board cell already holding the digit. Otherwise the result is
     * null. Example: cell candidates {4,7}, digit 4, not a full house gives getCellsWithValue(4).
     */
    private Collection<Cell> collectCandidates(Board b, Cell source, int candidate, int candidateCount, boolean fullHouse) {
        if (fullHouse) 	{
            return Collections.singletonList(source);
        } else if (candidateCount > 1) {
            return b.getCellsWithValue(candidate);
        } else {
            return null;
        }
    }

    @Override
    public synchronized void solve(Board b, HintSink h) throws GenerationException, InterruptedException {
        if (!(fullHouseEnabled || hiddenEnabled)) return;

        solver = new CandidateGrid(b);
        // Extra regions are scanned first on non-COLOR variants and last on COLOR boards, which
        // changes the order of hints in the sink.
        if (b.isVariant() && !b.getVariant().equals(VariantType.COLOR)) scanHiddenSingles(b, ExtraRegion.class, h);
        scanHiddenSingles(b, Block.class, h);
        scanHiddenSingles(b, Column.class, h);
        scanHiddenSingles(b, RowRegion.class, h);
        if (b.isVariant() && b.getVariant().equals(VariantType.COLOR)) scanHiddenSingles(b, ExtraRegion.class, h);
    }
}
