/*
 * Represents a chain built around one digit in one region, holding one ChainNode per entry of the
 * links map. getPairedNode pairs each of these nodes with the node it follows from. Hint text,
 * highlighted candidates and hints all come from walking links in the map's own iteration order.
 * The first entry is the conclusion shown by toString, getCells and the description. A
 * highlightLevel below getLinkCount selects one link through getLink, and higher levels go to the
 * base class's sub-chain helpers. A settings flag and the context's dynamic mode decide whether
 * the chain is enabled and which hint type names it.
 */
package com.soltevik.app.chain;

import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;

import com.a.a.sudoku.Cell;
import com.a.a.sudoku.CellSnapshot;
import com.a.a.sudoku.Region;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.ChainNode;
import com.soltevik.app.text.StringUtils;
import com.soltevik.util.CellDigitPair;
import com.soltevik.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegionChain extends AbstractChain {

  private static final long serialVersionUID = -3844332451922396436L;

  private final Region region;
  private final int value;
  /**
   * The iteration order of this caller-supplied map decides what getLink, getFirstLink and the
   * numbered description steps see.
   */
  private Map<Integer, ChainNode> links;

  public RegionChain(Context ctx, Map<Cell, BitSet> forcingCells, Region region, int value, Map<Integer, ChainNode> links) {
    super(ctx, forcingCells, true, true);
    this.region = region;
    this.value = value;
    this.links = links;
  }

  /**
   * Skips i keys in iteration order. An i that is not below links.size() (a sub-chain level)
   * gives null.
   */
  private ChainNode getLink(int i) {
    if (i >= links.size()) return null;
    Iterator<Integer> it = links.keySet().iterator();
    // The walk is linear in i: with three links, getLink(2) skips two keys and returns the value
    // of the third.
    for (;i > 0; i--) it.next();
    return links.get(it.next());
  }

  @Override
  public Map<CellSnapshot, BitSet> getHintCandidates(HintLevel hintLevel) {
    // Only the HINT level exposes the base class's hint candidates, and every other level gets
    // null.
    return hintLevel == HintLevel.HINT ? super.getHintCandidates(hintLevel) : null;
  }

  @Override
  public boolean isEnabled() {
    return context.settings.isRegionChainEnabled() && super.isEnabled();
  }

  @Override
  protected Collection<ChainNode> getLinks() {
    return Collections.unmodifiableCollection(links.values());
  }

  @Override
  public int getLength() {
    int result = 0;
    for (ChainNode node : links.values()) {
      // Length is the total weight of all links, not their count, which getLinkCount gives.
      result += getNodeWeight(node);
    }
    return result;
  }

  @Override
  public int getLinkCount() {
    return links.size();
  }

  @Override
  protected ChainNode getFirstLink() {
    // Assumes links is non-empty, because next() on an empty map's iterator throws
    // NoSuchElementException.
    return links.values().iterator().next();
  }

  Region getRegion() {
    return region;
  }

  @Override
  public Uri getUri() {
    return (context.dynamic ? HintType.DYNAMIC_REGION_FORCING_CHAIN : HintType.REGION_FORCING_CHAIN).getUrl();
  }

  @Override
  public String getName() {
    // A custom title from the context takes precedence over the built-in name with its region
    // suffix.
    String result = context.getCustomTitle(this);
    if (result != null) return result;
    return StringUtils.toBuilder(context.dynamic ? HintType.DYNAMIC_REGION_FORCING_CHAIN.getName() : HintType.REGION_FORCING_CHAIN.getName())
      .append(getRegionSuffix()).toString();
  }

  @Override
  public double getRating() {
    return context.getBonus() + getBaseScore();
  }

  @Override
  public Map<Cell, BitSet> getCandidates(HintLevel hintLevel, int highlightLevel) {
    Map<Cell, BitSet> result = new HashMap<Cell, BitSet>();
    // This is null once highlightLevel reaches the link count, and that case takes the sub-chain
    // branch before link is used.
    ChainNode link = getLink(highlightLevel);
    // Cases follow the declaration order of HintLevel
    switch (hintLevel.ordinal()) {
    case 2:
      // With three links, levels 0 to 2 show the candidates of that one link, and level 3 or above
      // shows the sub-chain.
      result = highlightLevel >= getLinkCount() ? getSubChainCandidates(hintLevel, highlightLevel) : getNodeCandidates(link, true, false);
      break;
    case 1:
      for (ChainNode node : links.values()) {
        if (node.on) result.put(node.cell, MediaSessionCompat.digitSet(node.candidate));
        // The loop variable is reused for the paired node, so both the link and its pair add their
        // digit when they are on.
        node = getPairedNode(node);
        if (node.on) result.put(node.cell, MediaSessionCompat.digitSet(node.candidate));
      }
    }
    return result;
  }

  @Override
  public String getDescription(HintLevel hintLevel) {
    String template = TextUtil.readResource((context.dynamic ? HintType.DYNAMIC_REGION_FORCING_CHAIN : HintType.REGION_FORCING_CHAIN).getStepPagePath(hintLevel));
    StringBuffer reasoningSteps = new StringBuffer();
    List<Cell> cells = new ArrayList<Cell>();
    String if_ = HintType.getFormattedString(R.string.if_);
    String then = HintType.getFormattedString(R.string.then);
    for (ChainNode link : links.values()) {
      ChainNode brother = getPairedNode(link);
      // Each step reads as "if" plus the paired node's text, then "then" plus the link's label.
      reasoningSteps.append("<li>" + if_ + " " + brother.getText() + ", " + then + " " + link.getLabel());
      cells.add(brother.cell);
    }
    String value = Integer.toString(this.value);
    String region = this.region.describe();
    ChainNode firstLink = links.values().iterator().next();
    String link1 = firstLink.getLabel();
    StringBuilder details = new StringBuilder();
    int i = 1;
    for (ChainNode node : links.values()) {
      // Detail blocks are numbered from 1 in the map's iteration order.
      details.append(HintType.getFormattedString(R.string.reasoning_chainDetails, i++) + "</b>");
      details.append(describeNode(node));
    }
    String connector = Cell.joinCellNames(cells.toArray(new Cell[cells.size()]));
    String connectedCell = firstLink.cell.toString();
    // The connected cell and the excluded digit both come from the first link.
    int excluded = firstLink.candidate;

    // Arguments fill the template in this fixed order: the steps, the digit, the region, the first
    // label, the details, the cell list, the first cell and the first link's digit.
    return wrapHtml(TextUtil.format(template, reasoningSteps, value, region, link1, details, connector, connectedCell, excluded));
  }

  @Override
  public Collection<CellDigitPair> getHints(HintLevel hintLevel, int highlightLevel) {
    // Levels past the last link go to the chain hints, and within range only HINT gives node hints
    // for that link.
    if (highlightLevel >= getLinkCount()) return getChainHints(hintLevel, highlightLevel);
    ChainNode link = getLink(highlightLevel);
    return hintLevel == HintLevel.HINT ? this.getNodeHints(link) : null;
  }

  @Override
  public Region[] getRegions(HintLevel hintLevel) {
    // SMALL_CLUE highlights no region, and every other level gets the single region.
    if (hintLevel == HintLevel.SMALL_CLUE) return null;
    return new Region[] {region};
  }

  @Override
  public Map<Cell, BitSet> getLinkCandidates(HintLevel hintLevel, int highlightLevel) {
    Map<Cell, BitSet> result = new HashMap<Cell, BitSet>();
    ChainNode link = getLink(highlightLevel);
    // Cases follow the declaration order of HintLevel
    switch (hintLevel.ordinal()) {
    case 2:
      // Mirrors getCandidates, but returns directly and passes false as the second flag.
      return highlightLevel >= getLinkCount() ? getSubChainLinkCandidates(hintLevel, highlightLevel) : getNodeCandidates(link, false, false);
    case 1:
      for (ChainNode node : links.values()) {
        // Counterpart of getCandidates: only nodes that are off are collected here, both for the
        // link and for its pair.
        if (!node.on) result.put(node.cell, MediaSessionCompat.digitSet(node.candidate));
        node = getPairedNode(node);
        if (!node.on) result.put(node.cell, MediaSessionCompat.digitSet(node.candidate));
      }
    }
    return result;
  }

  @Override
  public Collection<Cell> getCells(HintLevel level) {
    Cell cell = links.values().iterator().next().cell;
    return level == HintLevel.SMALL_CLUE ? Collections.singletonList(cell) : Arrays.asList(cell);
  }

  @Override
  public String toString() {
    String name = context.getCustomTitle(this);
    if (name == null) name = context.dynamic ? HintType.DYNAMIC_REGION_FORCING_CHAIN.toString() : HintType.REGION_FORCING_CHAIN.toString();
    ChainNode firstNode = this.links.values().iterator().next();
    return name + ": " + value + " in " + region.toString() + " ==> " + firstNode.toString() + (firstNode.on ? " on" : " off");
  }

  @Override
  public Map<Cell, BitSet> getAlternateCandidates(HintLevel hintLevel, int size) {
    Map<Cell, BitSet> result = new HashMap<Cell, BitSet>();
    // Only SMALL_CLUE lists alternates, which are the paired node of every link whatever its on
    // state, and other levels get an empty map.
    if (hintLevel == HintLevel.SMALL_CLUE) {
      for (ChainNode node : links.values()) {
        ChainNode brother = getPairedNode(node);
        result.put(brother.cell, MediaSessionCompat.digitSet(brother.candidate));
      }
    }
    return result;
  }

  @Override
  public int getDifficulty() {
    return 6;
  }
}
