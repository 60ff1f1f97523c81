/*
 * Models a bidirectional cycle hint built from a start and an end chain node, with X, Y or both
 * flags passed on to AbstractChain. The cells it shows are found by walking first parents back
 * from the end node. Titles, icons and description templates choose among three hint types from
 * the two flags. The start node supplies the chain maps, either node supplies hints depending on
 * the side, and the weight is the chain length from the start node, computed once.
 */
package com.soltevik.app.chain;

import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;

import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.ChainNode;
import com.soltevik.util.CellDigitPair;
import com.soltevik.util.TextUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

public class BidirectionalChain extends AbstractChain {
	private static final long serialVersionUID = -4874438715618165345L;
	private final ChainNode startNode;
	private final ChainNode endNode;
	/**
	 * Holds -1 until getWeight first computes the length; the start node is final, so the cached
	 * value stays correct.
	 */
	private int cachedWeight = -1;

	/**
	 * Construct a "bidirectional chain" with a start and end node, and a set of eliminations.
	 */
	public BidirectionalChain(Context context, Map<Cell, BitSet> candidatesMap, boolean isXChain, boolean isYChain, ChainNode startNode, ChainNode endNode) {
		super(context, candidatesMap, isXChain, isYChain);
		this.startNode = startNode;
		this.endNode = endNode;
	}

	/**
	 * Walks from endNode along each node's first parent until it reaches a node with no parents,
	 * adding each parent's cell, so the end node's own cell is not added. For end←B←A the result
	 * is B's cell, then A's. The LinkedHashSet keeps walk order and drops a cell met twice.
	 */
	private Collection<Cell> getChainCandidates() {
		Collection<Cell> result = new LinkedHashSet<>();
		ChainNode node = endNode;
		while (!node.parents.isEmpty()) {
			node = node.parents.get(0);
			result.add(node.cell);
		}
		return result;
	}

	@Override
	public Map<CellSnapshot, BitSet> getKeyMap(HintLevel level) {
		// Only the HINT level delegates to the base key map; every other level gets null.
		if (level == HintLevel.HINT)
			return super.getKeyMap(level);

		return null;
	}

	@Override
	public boolean isValid() {
		// The setting is checked first, so when bidirectional cycles are disabled the base
		// validity check never runs.
		return context.settings.isBidirectionalCycleEnabled() && super.isValid();
	}

	@Override
	public int getKind() {
		if (this.isYChain && this.isXChain)
			return 4;  // both

		return this.isYChain ? 3  // y-cycle
				: 2; // x-cycle
	}

	@Override
	protected Collection<ChainNode> getLinkedNodes() {
		ArrayList<ChainNode> result = new ArrayList<>(2);
		result.add(startNode);
		result.add(endNode);
		return result;
	}

	@Override
	public int getWeight() {
		if (cachedWeight < 0) {
			cachedWeight = getChainLength(startNode);
		}
		return cachedWeight;
	}

	@Override
	public Uri getIconUri() {
		// Both flags pick the general cycle, the Y flag alone picks the y-cycle, and every
		// remaining case gets the x-cycle icon.
		return (this.isXChain && this.isYChain) ? HintType.BIDIRECTIONAL_CYCLE.getUrl()
				: this.isYChain ? HintType.BIDIRECTIONAL_YCYCLE.getUrl()
				: getCandidateArray().length == 4 ? HintType.BIDIRECTIONAL_XCYCLE.getUrl()
				: HintType.BIDIRECTIONAL_XCYCLE.getUrl();
	}

	@Override
	public String getTitle() {
		return (this.isXChain && this.isYChain) ? HintType.BIDIRECTIONAL_CYCLE.getName()
				:
				this.isYChain ? HintType.BIDIRECTIONAL_YCYCLE.getName()
						: getCandidateArray().length == 4 ? HintType.BIDIRECTIONAL_XCYCLE.getName()
						: HintType.BIDIRECTIONAL_XCYCLE.getName();
	}

	@Override
	public double getScore() {
		// Example: an X-only chain scores 6.5 plus its length difficulty; a chain flagged both X
		// and Y starts from 7.0.
		return (this.isYChain && this.isXChain ? 7.0 : 6.5) + getLengthDifficulty();
	}

	@Override
	public Map<Cell, BitSet> getCandidateMap(HintLevel level, int side) {
		// Side 0 passes true as the second argument and any other side passes false, the reverse
		// of getAlternateMap; both read from startNode and return null for SMALL_CLUE.
		return level != HintLevel.SMALL_CLUE ? getChainMap(startNode, side == 0, false) : null;
	}

	@Override
	public String getDescription(HintLevel level) {
		String template = TextUtil.readResource((this.isXChain && this.isYChain) ? HintType.BIDIRECTIONAL_CYCLE.getStepPagePath(level)
				: (this.isYChain ? HintType.BIDIRECTIONAL_YCYCLE.getStepPagePath(level) : HintType.BIDIRECTIONAL_XCYCLE.getStepPagePath(level)));
		Cell[] candidateArray = getCandidateArray();
		// Cells are joined with the localized word for "and", with a space on each side.
		String candidates = MediaSessionCompat.join(candidateArray, " " + HintType.getFormattedString(R.string.and) + " ");
		// The third argument is the generalized X-wing note only for a chain without the Y flag
		// whose walk found exactly 4 cells; otherwise an empty string is passed.
		return TextUtil.format(template, candidates, Integer.toString(startNode.candidate), (isYChain || candidateArray.length != 4) ? "" : "(" + HintType.getFormattedString(R.string.hint_generalized_xwing) + ")", describeChain(startNode), describeChain(endNode));
	}

	@Override
	public Collection<CellDigitPair> getHints(HintLevel level, int side) {
		// Side 0 builds hints from startNode and any other side from endNode; only the HINT level
		// returns hints.
		ChainNode start = side == 0 ? startNode : endNode;
		return level == HintLevel.HINT ? getChainHints(start) : null;
	}

	@Override
	public Map<Cell, BitSet> getAlternateMap(HintLevel level, int side) {
		return level != HintLevel.SMALL_CLUE ? getChainMap(startNode, side > 0, false) : null;
	}

	@Override
	public Collection<Cell> getCandidates(HintLevel level) {
		return getChainCandidates();
	}

	@Override
	protected Cell[] getCandidateArray() {
		Collection<Cell> set = getChainCandidates();
		Cell[] array = new Cell[set.size()];
		set.toArray(array);
		return array;
	}

	@Override
	public String toString() {
		return getTitle() + ": " + Cell.joinCellNames(getCandidateArray());
	}

	@Override
	public int getNodeCount() {
		// Matches the two nodes returned by getLinkedNodes.
		return 2;
	}

	@Override
	protected ChainNode getPivotNode() {
		return null;
	}
}
