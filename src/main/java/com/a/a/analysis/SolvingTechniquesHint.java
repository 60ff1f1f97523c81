/*
 * Hint whose label lists the names of at most five techniques, joined with commas and inserted
 * into the solving-techniques HTML resource; the text is built once in the constructor and
 * getLabel returns it for every level.
 */
package com.a.a.analysis;

import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.FixedCandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.a.a.sudoku.Board;
import com.soltevik.util.TextUtil;

import java.util.List;

// Auxiliary hint for solving techniques.
//
public class SolvingTechniquesHint extends FixedCandidateTracker {
	private static final long serialVersionUID = -3848803616843872720L;
	private String description;

	public SolvingTechniquesHint(Board puzzle, List<ImageInfo> techniques) {
		super(puzzle);
		// A null list leaves description null, so getLabel then returns null.
		if (techniques != null) {
			StringBuilder techniqueBuilder = new StringBuilder();
			int count = 0;
			for (ImageInfo info : techniques) {
				if (count > 0) {
					techniqueBuilder.append(", ");
				}
				techniqueBuilder.append(info.getName());
				// count is raised after each name is appended, so a list of seven techniques
				// yields only the first five names.
				if (++count == 5) {
					break;
				}
			}
			description = TextUtil.format(TextUtil.readResource(HintType.SOLVING_TECHNIQUES.getHtmlPath()), techniqueBuilder);
		}
	}

	@Override
	public String getLabel(HintLevel level) {
		return description;
	}

	@Override
	public String toString() {
		return HintType.SOLVING_TECHNIQUES.toString();
	}

	@Override
	public int getSize() {
		return 1;
	}
}
