package com.soltevik.app.technique;

import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.dravorio.app.solver.PuzzleTask;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;

/**
 * Gives a clue by copying one value from the solved board into a cell that is still empty in the
 * puzzle.
 */
public class BruteForceProducer implements PuzzleTask {
	
	//final answer
	private Board solution;
	
	public BruteForceProducer(Board solution){
		this.solution = solution;
	}

	@Override
	public void solve(Board puzzle, HintSink sink)
			throws GenerationException {
		//come up with a random Cell that's currently empty!
		
        boolean hasClue = false;
        // A null solution or a full puzzle gives no clue; otherwise the loop runs until an empty
        // cell is drawn.
        while(!hasClue && solution != null && puzzle.countValue(0) > 0){
        	//give me a clue based on the final solution
            int row = (int)Math.round(Math.random()*8D);
            int col = (int)Math.round(Math.random()*8D);
            
            Cell cell = puzzle.getCell(row, col);
            if (!cell.isEmpty()){
            	continue;
            }
            
        	// The value comes from the solved board at the same position, not from the puzzle
        	// being played.
        	BruteForceClue clue = new BruteForceClue(cell, solution.getCell(row, col).getValue());
        	
        	sink.accept(clue);
        	hasClue = true;
        }

	}

	@Override
	public String getName() {
		return HintType.getFormattedString(R.string.producer_brute_force);
	}

}
