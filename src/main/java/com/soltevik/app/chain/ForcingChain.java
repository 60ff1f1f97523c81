/*
 * Models a forcing-chain hint that covers three kinds, chosen by two flags: nishio, contradiction,
 * and otherwise double forcing. Both the X and Y flags are always set in AbstractChain. The start
 * node is the assumption, and endNode and extraNode are the two chains: side 0 picks endNode and
 * side 1 picks extraNode, while sides 2 and above go to the nested variants. The flags also choose
 * the setting that isValid checks, the hint type used for titles, icons and templates, and the
 * pivot node.
 */
package com.soltevik.app.chain;

import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;

import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.ChainNode;
import com.soltevik.util.CellDigitPair;
import com.soltevik.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ForcingChain extends AbstractChain {
	private static final long serialVersionUID = 6282850228196647292L;
	private final ChainNode startNode;
	private final ChainNode endNode;
	private final ChainNode extraNode;
	private final boolean isContradiction;
	private final boolean isNishio;
	/**
	 * Holds -1 until getWeight sums both chain lengths.
	 */
	private int cachedWeight = -1;

	/**
	 * Construct a "forcing chain" with a start and end node, and a set of eliminations.
	 */
	public ForcingChain(Context context, Map<Cell, BitSet> candidatesMap, ChainNode startNode, ChainNode endNode, ChainNode extra, boolean contradiction, boolean nishio) {
		super(context, candidatesMap, true, true);
		this.startNode = startNode;
		this.endNode = endNode;
		this.extraNode = extra;
		this.isContradiction = contradiction;
		this.isNishio = nishio;
	}

	@Override
	public Map<CellSnapshot, BitSet> getKeyMap(HintLevel level) {
		if (level == HintLevel.HINT)
			return super.getKeyMap(level);

		return null;
	}

	@Override
	public boolean isValid() {
		// Nishio is tested before contradiction, so a chain flagged as both is gated by the nishio
		// setting; the base check runs only when the chosen setting is on.
		return (this.isNishio ? context.settings.isNishioEnabled()
				: this.isContradiction ? context.settings.isContradictionEnabled()
				: context.settings.isDoubleForcingEnabled()) && super.isValid();
	}

	@Override
	public int getKind() {
		// Contradiction chains report kind 7; nishio and double forcing chains both report 1.
		return this.isContradiction ? 7 : 1;
	}

	@Override
	protected Collection<ChainNode> getLinkedNodes() {
		// endNode and extraNode are the linked nodes, not startNode; getNodeCount returns 2 to
		// match.
		ArrayList<ChainNode> result = new ArrayList<>(2);
		result.add(endNode);
		result.add(extraNode);
		return result;
	}

	@Override
	public int getWeight() {
		if (cachedWeight < 0) {
			// Computed once as the sum of both chain lengths; for example, lengths 5 and 3 cache
			// 8.
			cachedWeight = getChainLength(endNode) + getChainLength(extraNode);
		}
		return cachedWeight;
	}

	@Override
	protected ChainNode getPivotNode() {
		// For nishio and contradiction chains the pivot is a new node on the start cell and digit
		// with the opposite on-state, so a start node that is on gives a pivot that is off. Double
		// forcing uses endNode.
		return (this.isNishio || this.isContradiction)
				? new ChainNode(startNode.cell, startNode.candidate, !startNode.on)
				: endNode;
	}

	@Override
	public Uri getIconUri() {
		return this.isNishio ? HintType.NISHIO_FORCING_CHAIN.getUrl()
				: this.isContradiction ? HintType.DYNAMIC_CONTRADICTION_CHAIN.getUrl()
				: HintType.DYNAMIC_DOUBLE_FORCING_CHAIN.getUrl();
	}

	@Override
	public String getTitle() {
		return (this.isNishio ? HintType.NISHIO_FORCING_CHAIN.getName()
				: this.isContradiction ? HintType.DYNAMIC_CONTRADICTION_CHAIN.getName()
				: HintType.DYNAMIC_DOUBLE_FORCING_CHAIN.getName()
		) + getTitleSuffix();
	}

	@Override
	public double getScore() {
		return context.getBaseDifficulty() + getLengthDifficulty();
	}

	@Override
	public Map<Cell, BitSet> getCandidateMap(HintLevel level, int side) {
		// Ordinals above 2 match no case and return this empty map.
		Map<Cell, BitSet> result = new HashMap<>();
		ChainNode node = side == 0 ? endNode : extraNode;

		// Cases follow the declaration order of HintLevel.
		switch (level.ordinal()) {
			case 2:
				// At ordinal 2 the full chain map for the chosen node is returned instead of the
				// map built below.
				return side >= 2 ? getNestedCandidateMap(level, side) : getChainMap(node, true, false);
			case 1:
				// At ordinal 1 the chosen node's cell is added only if that node is on, and
				// control then falls through so the start cell is also added when it is on;
				// ordinal 0 adds only the start cell. Example: ordinal 1 with both nodes on and on
				// different cells gives two entries.
				if (node.on) {
					result.put(node.cell, MediaSessionCompat.digitSet(node.candidate));
				}
				// Fall through
			case 0:
				if (startNode.on) {
					result.put(startNode.cell, MediaSessionCompat.digitSet(startNode.candidate));
				}
		}
		return result;
	}

	@Override
	public String getDescription(HintLevel level) {
		String template = TextUtil.readResource((this.isNishio ? HintType.NISHIO_FORCING_CHAIN.getStepPagePath(level)
				: (this.isContradiction ? HintType.DYNAMIC_CONTRADICTION_CHAIN : HintType.DYNAMIC_DOUBLE_FORCING_CHAIN).getStepPagePath(level)));
		// Three copies of the start node: forced on, forced off, and flipped from its own state.
		// The flipped copy is used only by the contradiction template.
		ChainNode startNodeOn = new ChainNode(startNode.cell, startNode.candidate, true);
		ChainNode startNodeOff = new ChainNode(startNode.cell, startNode.candidate, false);
		ChainNode startNodeOther = new ChainNode(startNode.cell, startNode.candidate, !startNode.on);
		String endNodeString = describeChain(endNode);
		String extraNodeString = describeChain(extraNode);
		// The contradiction template takes nine arguments and the others take eight; the argument
		// order must match the resource text for the chosen hint type.
		return formatDescription(this.isContradiction
				? TextUtil.format(template, startNode.getLabel(), endNode.getText(), extraNode.getText(), startNodeOther.getText(), endNodeString, extraNodeString, Cell.joinCellNames(startNode.cell), startNode.candidate, Cell.joinCellNames(endNode.cell))
				: TextUtil.format(template, startNodeOn.getLabel(), startNodeOff.getLabel(), endNode.getText(), endNodeString, extraNodeString, Cell.joinCellNames(startNode.cell), startNode.candidate, Cell.joinCellNames(endNode.cell)));
	}

	@Override
	public Collection<CellDigitPair> getHints(HintLevel level, int side) {
		// Sides 2 and above go to the nested hint list before any node is picked.
		if (side >= 2)
			return getNestedHints(level, side);
		ChainNode start = side == 0 ? endNode : extraNode;
		return level == HintLevel.HINT ? getChainHints(start) : null;
	}

	@Override
	public Map<Cell, BitSet> getAlternateMap(HintLevel level, int side) {
		// Sides 2 and above use the nested alternate map.
		if (side >= 2)
			return getNestedAlternateMap(level, side);
		Map<Cell, BitSet> result = new HashMap<>();
		ChainNode node = side == 0 ? endNode : extraNode;

		// Cases follow the declaration order of HintLevel.
		switch (level.ordinal()) {
			case 2:
				return side >= 2 ? getNestedCandidateMap(level, side) : getChainMap(node, false, false);
			case 1:
				// Mirror of getCandidateMap: off nodes are collected here, so at levels 0 and 1 an
				// on node shows only in the candidate map and an off node only in this one.
				if (!node.on) {
					result.put(node.cell, MediaSessionCompat.digitSet(node.candidate));
				}
				// Fall through
			case 0:
				if (!startNode.on) {
					result.put(startNode.cell, MediaSessionCompat.digitSet(startNode.candidate));
				}
		}
		return result;
	}

	@Override
	public Collection<Cell> getCandidates(HintLevel level) {
		// SMALL_CLUE shows only the start cell; every other level shows both the start cell and
		// the end cell.
		if (level == HintLevel.SMALL_CLUE)
			return Collections.singletonList(startNode.cell);
		return Arrays.asList(startNode.cell, endNode.cell);
	}

	@Override
	public String toString() {
		// The nishio and contradiction texts differ only in the type name; the double forcing text
		// reports endNode's state instead.
		return this.isNishio ? HintType.NISHIO_FORCING_CHAIN.toString() + ": " + startNode.toString() + (startNode.on ? " on" : " off") + " ==> " + extraNode.toString() + " both on & off"
				: this.isContradiction ? HintType.DYNAMIC_CONTRADICTION_CHAIN.toString() + ": " + startNode.toString() + (startNode.on ? " on" : " off") + " ==> " + extraNode.toString() + " both on & off"
				: HintType.DYNAMIC_DOUBLE_FORCING_CHAIN.toString() + ": " + startNode.toString() + " on & off ==> " + endNode.toString() + (endNode.on ? " on" : " off");
	}

	@Override
	public Map<Cell, BitSet> getBigClueMap(HintLevel level, int side) {
		Map<Cell, BitSet> result = null;

		if (level == HintLevel.BIG_CLUE) {
			// The end chain map is built first and then copied over the extra chain map, so where
			// both mark the same cell the end chain's bits win. The start and end cells are then
			// removed. Levels other than BIG_CLUE get null.
			Map<Cell, BitSet> tempEndCandidateMap = getFullChainMap(endNode, true, true, false);
			result = getFullChainMap(extraNode, true, true, true);
			result.putAll(tempEndCandidateMap);
			result.remove(startNode.cell);
			result.remove(endNode.cell);
		}
		return result;
	}

	@Override
	public int getNodeCount() {
		// Matches the two nodes returned by getLinkedNodes.
		return 2;
	}
}
