/*
 * Gives the chain hints a common base on top of CandidateTracker. Each overridden display method
 * is routed to a second, chain-specific getter, and most of those getters return a neutral default
 * (null, 0, 1, an empty string or an empty collection) for a subclass to override. A subclass must
 * supply only the description and the hint links; the defaults keep the chain displayable without
 * anything else. The helpers walk a chain backwards through the parents of its ChainNodes to
 * collect ancestors, the digits they mark, HTML steps and cell-to-cell links. The only state is
 * the context and the two chain-type flags, all fixed at construction.
 */
package com.soltevik.app.chain;

import android.net.Uri;

import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.Region;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.ChainNode;
import com.dravorio.app.solver.ImageInfo;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.util.CellDigitPair;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the chain hints. The chains are written against two sets of names for the same
 * members; each name of the second set below leads to the first, and the display methods of
 * PuzzleTracker lead to both.
 */
public abstract class AbstractChain extends CandidateTracker implements ImageInfo {

  private static final long serialVersionUID = 1L;

  protected final Context context;
  /**
   * The context and both flags are stored for subclasses; nothing in this class reads them.
   */
  protected final boolean isXChain;
  protected final boolean isYChain;

  protected AbstractChain(Context context, Map<Cell, BitSet> eliminations, boolean isXChain, boolean isYChain) {
    super(eliminations);
    this.context = context;
    this.isXChain = isXChain;
    this.isYChain = isYChain;
  }

  /**
   * Text for the hint at the given level; getLabel returns it unchanged.
   */
  public abstract String getDescription(HintLevel level);

  /**
   * Links to draw for the given level and side; getSuggestions returns them unchanged.
   */
  public abstract Collection<CellDigitPair> getHints(HintLevel level, int side);

  // The display methods of PuzzleTracker.

  @Override
  public String getLabel(HintLevel level) {
    return getDescription(level);
  }

  @Override
  public Collection<CellDigitPair> getSuggestions(HintLevel level, int side) {
    return getHints(level, side);
  }

  @Override
  public Map<CellSnapshot, BitSet> getKeyedCandidates(HintLevel level) {
    // This goes through getKeyMap and getHintCandidates and ends at the CandidateTracker version
    // via super. An override of getHintCandidates that called getKeyedCandidates would recurse
    // without end.
    return getKeyMap(level);
  }

  @Override
  public Map<Cell, BitSet> getCellMarks(HintLevel level, int side) {
    return getLinkCandidates(level, side);
  }

  @Override
  public Map<Cell, BitSet> getCandidates(HintLevel level, int side) {
    return getBigClueMap(level, side);
  }

  @Override
  public Map<Cell, BitSet> getCandidateMap(HintLevel level, int side) {
    return getAlternateCandidates(level, side);
  }

  @Override
  public Collection<Cell> getCells(HintLevel level) {
    // This goes through getCandidates(level), which wraps getCandidateArray, so a subclass only
    // needs to supply the array.
    return getCandidates(level);
  }

  @Override
  protected Cell[] getCellArray() {
    return getCandidateArray();
  }

  @Override
  public Region[] getBoards(HintLevel level) {
    return getRegions(level);
  }

  @Override
  public Cell getCell(HintLevel level) {
    return getFocusCell(level);
  }

  @Override
  public int getStep() {
    // The digit placed in the focus cell.
    ChainNode first = getFirstLink();
    // Without a pivot node, which is the default, the step is 0; otherwise it is that node's
    // candidate digit.
    return first == null ? 0 : first.candidate;
  }

  @Override
  public int getWeight(HintLevel level) {
    // This ignores the level and defaults to 1 through getLinkCount and getNodeCount.
    return getLinkCount();
  }

  @Override
  public Uri getUri() {
    return getIconUri();
  }

  @Override
  public String getName() {
    return getTitle();
  }

  @Override
  public double getRating() {
    return getScore();
  }

  // The two sets of names.

  public Map<CellSnapshot, BitSet> getKeyMap(HintLevel level) {
    return getHintCandidates(level);
  }

  public Map<CellSnapshot, BitSet> getHintCandidates(HintLevel level) {
    // Calling the CandidateTracker method directly, not this class's override, is what ends the
    // delegation started in getKeyedCandidates.
    return super.getKeyedCandidates(level);
  }

  public boolean isValid() {
    return isEnabled();
  }

  public boolean isEnabled() {
    // Valid exactly when CandidateTracker reports candidates; isValid leads to isEnabled, which
    // leads to hasCandidates.
    return hasCandidates();
  }

  public int getDifficulty() {
    return getKind();
  }

  public int getKind() {
    return 0;
  }

  protected Collection<ChainNode> getLinks() {
    return getLinkedNodes();
  }

  protected Collection<ChainNode> getLinkedNodes() {
    return Collections.emptyList();
  }

  public int getLength() {
    // getLength and getWeight() both give 0 unless overridden, which keeps getLengthDifficulty at
    // 0.
    return getWeight();
  }

  public int getWeight() {
    return 0;
  }

  public int getLinkCount() {
    return getNodeCount();
  }

  public int getNodeCount() {
    return 1;
  }

  protected ChainNode getFirstLink() {
    return getPivotNode();
  }

  protected ChainNode getPivotNode() {
    return null;
  }

  public Uri getIconUri() {
    return null;
  }

  public String getTitle() {
    return "";
  }

  public double getScore() {
    return 0;
  }

  public Map<Cell, BitSet> getLinkCandidates(HintLevel level, int side) {
    return getAlternateMap(level, side);
  }

  public Map<Cell, BitSet> getAlternateMap(HintLevel level, int side) {
    return Collections.emptyMap();
  }

  public Map<Cell, BitSet> getBigClueMap(HintLevel level, int side) {
    return Collections.emptyMap();
  }

  public Map<Cell, BitSet> getAlternateCandidates(HintLevel level, int side) {
    return Collections.emptyMap();
  }

  public Collection<Cell> getCandidates(HintLevel level) {
    Cell[] cells = getCandidateArray();
    // A null array becomes an empty list. Otherwise Arrays.asList gives a fixed-size list backed
    // by the array, so writes through it change the array, and add or remove throws.
    return cells == null ? Collections.<Cell>emptyList() : java.util.Arrays.asList(cells);
  }

  protected Cell[] getCandidateArray() {
    return null;
  }

  public Region[] getRegions(HintLevel level) {
    return null;
  }

  public Cell getFocusCell(HintLevel level) {
    return null;
  }

  // Helpers, each under both names.

  /**
   * @return The number of nodes from the root of the chain to the node.
   */
  public int getChainLength(ChainNode node) {
    // Counts distinct nodes including the node itself, so an ancestor reached through two parents
    // counts once; a root alone gives 1.
    return getPeerNodes(node).size();
  }

  public int getNodeWeight(ChainNode node) {
    return getChainLength(node);
  }

  /**
   * @return A rating increment that grows with the length of the chain.
   */
  public double getLengthDifficulty() {
    double result = 0.0;
    // The threshold starts at 4 and grows by half each pass with integer division (4, 6, 9, 13,
    // 19, ...), adding 0.1 for each threshold the length exceeds. A length of 10 passes 4, 6 and 9
    // and yields about 0.3; a length of 4 or less yields 0.
    for (int ceil = 4; getLength() > ceil; ceil = ceil * 3 / 2) {
      result += 0.1;
    }
    return result;
  }

  public double getBaseScore() {
    return getLengthDifficulty();
  }

  /**
   * @return The node and its ancestors, the node first.
   */
  public Collection<ChainNode> getPeerNodes(ChainNode node) {
    // The LinkedHashSet keeps insertion order, so the node comes first and its ancestors follow
    // breadth-first. Its add rejects nodes already seen, so a shared ancestor is expanded only
    // once.
    Set<ChainNode> result = new LinkedHashSet<>();
    List<ChainNode> todo = new ArrayList<>();
    todo.add(node);
    while (!todo.isEmpty()) {
      // Taking from the front makes the walk breadth-first; remove(0) on an ArrayList shifts the
      // remaining entries each time.
      ChainNode n = todo.remove(0);
      if (result.add(n)) {
        todo.addAll(n.parents);
      }
    }
    return new ArrayList<>(result);
  }

  /**
   * @return The root of the chain that leads to the node.
   */
  public ChainNode getPairedNode(ChainNode node) {
    // Only the first parent is followed at each step, so a node with several parents reaches the
    // root along its first-parent line.
    while (!node.parents.isEmpty()) {
      node = node.parents.get(0);
    }
    return node;
  }

  /**
   * @return The digits of the chain's nodes whose state is on (or off), in a new map.
   */
  public Map<Cell, BitSet> getChainMap(ChainNode node, boolean on, boolean withSelf) {
    Map<Cell, BitSet> result = new HashMap<>();
    for (ChainNode n : getPeerNodes(node)) {
      // When withSelf is false, only the starting node itself is dropped, matched by identity;
      // other nodes in the same cell with the same state stay.
      if (n.on == on && (withSelf || n != node)) {
        BitSet digits = result.get(n.cell);
        if (digits == null) {
          // One BitSet per cell, created on first use; digits are set by candidate value, so a
          // repeated digit is counted once.
          result.put(n.cell, digits = new BitSet(10));
        }
        digits.set(n.candidate);
      }
    }
    return result;
  }

  public Map<Cell, BitSet> getNodeCandidates(ChainNode node, boolean on, boolean withSelf) {
    return getChainMap(node, on, withSelf);
  }

  /**
   * @return The digits of all the chain's nodes, in a new map.
   */
  public Map<Cell, BitSet> getFullChainMap(ChainNode node, boolean on, boolean off, boolean withSelf) {
    // When on is false, the map starts empty and on-state nodes are skipped; when both on and off
    // are false, the result is empty.
    Map<Cell, BitSet> result = on ? getChainMap(node, true, withSelf) : new HashMap<Cell, BitSet>();
    if (off) {
      for (Map.Entry<Cell, BitSet> e : getChainMap(node, false, withSelf).entrySet()) {
        // Where a cell has nodes in both states, the off digits are OR-ed into the on set. Both
        // sets are fresh from getChainMap, so no map held by a caller changes.
        if (result.containsKey(e.getKey())) result.get(e.getKey()).or(e.getValue());
        else result.put(e.getKey(), e.getValue());
      }
    }
    return result;
  }

  /**
   * @return The steps from the root of the chain to the node, as HTML list items.
   */
  public String describeChain(ChainNode node) {
    StringBuilder sb = new StringBuilder();
    // Like getPairedNode, this follows only first parents; a node without parents gives an empty
    // <ul></ul>.
    while (!node.parents.isEmpty()) {
      ChainNode parent = node.parents.get(0);
      // Inserting at the front puts the root's step first: for the chain A, B, C the result is
      // <li>A ⇒ B</li><li>B ⇒ C</li>.
      sb.insert(0, "<li>" + parent.getText() + " \u21d2 " + node.getText() + "</li>");
      node = parent;
    }
    return "<ul>" + sb + "</ul>";
  }

  public String describeNode(ChainNode node) {
    return describeChain(node);
  }

  /**
   * @return One link (parent cell, digit, cell, digit) for each step of the chain.
   */
  public Collection<CellDigitPair> getChainHints(ChainNode node) {
    List<CellDigitPair> result = new ArrayList<>();
    for (ChainNode n : getPeerNodes(node)) {
      // One link per parent edge: a node with two parents adds two links and the root adds none.
      // The order follows getPeerNodes.
      for (ChainNode parent : n.parents) {
        result.add(new CellDigitPair(parent.cell, parent.candidate, n.cell, n.candidate));
      }
    }
    return result;
  }

  public Collection<CellDigitPair> getNodeHints(ChainNode node) {
    return getChainHints(node);
  }

  // Pages past the links; nested chains are not shown.

  public Map<Cell, BitSet> getNestedCandidateMap(HintLevel level, int side) {
    // The emptyMap results here are immutable, while getSubChainCandidates and
    // getSubChainLinkCandidates return fresh HashMaps that a caller may fill.
    return Collections.emptyMap();
  }

  public Map<Cell, BitSet> getSubChainCandidates(HintLevel level, int side) {
    return new HashMap<>();
  }

  public Map<Cell, BitSet> getNestedAlternateMap(HintLevel level, int side) {
    return Collections.emptyMap();
  }

  public Map<Cell, BitSet> getSubChainLinkCandidates(HintLevel level, int side) {
    return new HashMap<>();
  }

  public Collection<CellDigitPair> getNestedHints(HintLevel level, int side) {
    return Collections.emptyList();
  }

  public Collection<CellDigitPair> getChainHints(HintLevel level, int side) {
    return Collections.emptyList();
  }

  public String getTitleSuffix() {
    return "";
  }

  public String getRegionSuffix() {
    return getTitleSuffix();
  }

  public String formatDescription(String html) {
    return html;
  }

  public String wrapHtml(String html) {
    return formatDescription(html);
  }
}
