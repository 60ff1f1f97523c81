/*
 * Describes a wing elimination: a pivot cell, its wing cells, and one digit removed from the
 * target cells. The wing size picks the hint type, and through it the name, link and rating. The
 * hint level decides how much is shown: a small clue shows only the pivot, other levels add the
 * wings, and only the full hint shows candidates and targets.
 */
package com.soltevik.strategy;

import android.net.Uri;

import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ImageInfo;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.util.TextUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hint for an XY-wing to RSTUVWXYZ-wing: a pivot cell and its bivalue wings remove a digit from
 * the cells that see them all.
 */
public class WingHint extends CandidateTracker implements ImageInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by wingSize - 2, so sizes 2..9 map to XY-wing through RSTUVWXYZ-wing. Any other size
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final HintType[] TYPES = { HintType.XYWING, HintType.XYZWING, HintType.WXYZWING,
			HintType.VWXYZ_WING, HintType.UVWXYZ_WING, HintType.TUVWXYZ_WING, HintType.STUVWXYZ_WING,
			HintType.RSTUVWXYZ_WING };

	private final Map<Cell, BitSet> targets;
	private final int wingSize;
	private final Cell pivot;
	private final List<Cell> wings;
	private final int digit;
	/**
	 * Set when either the variant flag or the grid flag is true; it adds 0.2 to the rating.
	 */
	private final boolean extraRegions;

	public WingHint(Map<Cell, BitSet> targets, int wingSize, Cell pivot, List<Cell> wings, int digit,
			boolean isVariant, boolean hasGrid) {
		super(targets);
		this.targets = targets;
		this.wingSize = wingSize;
		this.pivot = pivot;
		this.wings = wings;
		this.digit = digit;
		this.extraRegions = isVariant || hasGrid;
	}

	private HintType getType() {
		return TYPES[wingSize - 2];
	}

	@Override
	public Uri getUri() {
		return getType().getUrl();
	}

	@Override
	public String getName() {
		return getType().getName();
	}

	@Override
	public double getRating() {
		// For example, wingSize 3 with extra regions rates 4.2 + 0.2 + 0.2 = 4.6.
		return 4.2 + (wingSize - 2) * 0.2 + (extraRegions ? 0.2 : 0.0);
	}

	@Override
	public String getLabel(HintLevel level) {
		final String template = TextUtil.readResource(getType().getStepPagePath(level));
		// The template for the level gets five arguments in this order: pivot, wings, digit,
		// targets, name.
		return TextUtil.format(template, pivot.toString(), Cell.describeCollection(wings), digit,
				Cell.describeCollection(targets.keySet()), getName());
	}

	@Override
	public Collection<Cell> getCells(HintLevel level) {
		final List<Cell> cells = new ArrayList<>();
		cells.add(pivot);
		if (level != HintLevel.SMALL_CLUE) {
			cells.addAll(wings);
		}
		return cells;
	}

	@Override
	public Map<Cell, BitSet> getCandidates(HintLevel level, int step) {
		if (level != HintLevel.HINT) {
			return null;
		}
		final Map<Cell, BitSet> result = new HashMap<>();
		// Candidates are read from the cells at call time, not stored at construction.
		result.put(pivot, pivot.getCandidates());
		for (Cell wing : wings) {
			result.put(wing, wing.getCandidates());
		}
		return result;
	}

	@Override
	public Map<Cell, BitSet> getCellMarks(HintLevel level, int step) {
		// Returns the constructor's map itself, the same one handed to the superclass.
		return level == HintLevel.HINT ? targets : null;
	}

	@Override
	public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
		return level == HintLevel.HINT ? super.getKeyedCandidates(level) : null;
	}

	@Override
	public String toString() {
		return getName() + ": " + pivot + ", " + Cell.describeCollection(wings) + " ==> " + digit;
	}
}
