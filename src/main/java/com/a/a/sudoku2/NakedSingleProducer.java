/*
 * Finds naked singles in two passes and sends each one to the sink. The first pass reads each
 * cell's stored candidates row by row and emits candidate-mode hints. The second pass builds a
 * CandidateGrid from the board, checks the 81 cell indices, and emits hints without candidates for
 * blank cells that have one candidate there. A cell can be reported once by each pass.
 */
package com.a.a.sudoku2;

import com.soltevik.util.CandidateGrid;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.soltevik.app.hint.HintType;
import com.onegravity.sudoku4ever.free.R;
import com.dravorio.app.solver.PuzzleTask;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.RowRegion;

import java.util.BitSet;

public class NakedSingleProducer implements PuzzleTask {

    /**
     * Rebuilt from the board at the start of the second pass on each solve call.
     */
    private CandidateGrid solver;
    
    @Override
    public void solve(Board board, HintSink out) throws GenerationException, InterruptedException {

        // check for naked singles
        for (Region region : board.getRegions(RowRegion.class)) {
            // Thread.interrupted clears the flag as it reads it. It is checked once per row, so
            // cancellation is seen between rows.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            for (Cell cell : region.getCells()) {
                BitSet candidates = cell.getCandidates();
                if (candidates.cardinality() == 1) {
                    // With one bit set, nextSetBit(0) returns that digit; for candidates {7} it
                    // returns 7.
                    int digit = candidates.nextSetBit(0);
                    out.add(new NakedSingleHint(null, cell, digit, board.getCellsWithValue(digit), board.getCandidateMap(digit), true));
                }
            }
        }

        solver = new CandidateGrid(board);
        // Walks all 81 grid positions by index and maps each hit back to a Cell with
        // getCellByIndex.
        for (int i=0; i<81; i++) {
            // Solved positions are skipped, so only blank cells are tested.
            if (!solver.isBlank(i)) {
                continue;
            }

            BitSet candidates = solver.getCandidates(i);
            if (candidates.cardinality() == 1) {
                Cell cell = board.getCellByIndex(i);
                int digit = candidates.nextSetBit(0);
                out.add(new NakedSingleHint(null, cell, digit, board.getCellsWithValue(digit), board.getCandidateMap(digit), false));
            }
        }
    }

    @Override
    public String getName() {
        return HintType.getFormattedString(R.string.producer_naked_singles);
    }
    

}
