/*
 * A hint step that reveals one empty cell's value by passing the cell and that value to
 * PuzzleStep, with the other constructor arguments left null. Its name, link, description and page
 * text all come from the BRUTE_FORCE hint type.
 */
package com.soltevik.app.technique;

import android.net.Uri;

import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.PuzzleStep;
import com.a.a.sudoku.Cell;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.TextUtil;

public class BruteForceClue extends PuzzleStep implements ImageInfo {

	private static final long serialVersionUID = -5804544703192893197L;

	public BruteForceClue(Cell cell, int index) {
		super(null, cell, index, null, null);
	}

	@Override
	public Uri getUri() {
		return HintType.BRUTE_FORCE.getUrl();
	}

	@Override
	public String getName() {
		return HintType.BRUTE_FORCE.getName();
	}

	@Override
	public Cell getCell(HintLevel level) {
		// At SMALL_CLUE the cell is withheld by returning null; every other level uses
		// PuzzleStep's cell.
		if (level != HintLevel.SMALL_CLUE) {
			return super.getCell(level);
		}
		return null;
	}

	@Override
	public String getLabel(HintLevel level) {
		String hintDescription = TextUtil.readResource(HintType.BRUTE_FORCE
				.getStepPagePath(level));
		// This calls super.getCell, so the label names the cell even at SMALL_CLUE, where this
		// class's getCell returns null.
		return TextUtil.format(hintDescription, super.getCell(level)
				.toString(), getIndex());
	}

	@Override
	public String toString() {
		return HintType.BRUTE_FORCE.getDescription(0);
	}

	@Override
	public double getRating() {
		return 36;
	}

	public int getDifficulty() {
		return 2;
	}

}
