/*
 * Models a chain that ends in a single ChainNode. The constructor sorts it once into one of five
 * kinds, using the strong and isXChain flags, the candidates of the link's peer cells and the
 * link's weight. That kind then picks the settings flag checked by isEnabled, the difficulty, the
 * rating offset, and the hint type used for the name, URI and description. Highlight level 0 means
 * the link itself, and any higher level goes to the base class's sub-chain helpers, matching a
 * link count of one.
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

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class SingleLinkChain extends AbstractChain {

  private static final long serialVersionUID = -5834175387854660716L;

  private enum ChainType {
    FORCING_XCHAIN_TURBOT,
    FORCING_XCHAIN,
    REMOTE_PAIRS,
    FORCING_XYCHAIN,
    FORCING_CHAIN
  }

  private ChainType type;
  private final ChainNode link;
  /**
   * -1 means not yet computed, and getLength fills it on first use.
   */
  private int cachedLength = -1;

  public SingleLinkChain(Context context, Map<Cell, BitSet> forcingCells, boolean isXChain, boolean strong, ChainNode link) {
    super(context, forcingCells, isXChain, strong);
    this.link = link;
    final BitSet uniqueDigits = new BitSet();
    int maxLength = 0;
    // Only peers in other cells count; their candidate sets are unioned and the largest set size
    // is kept.
    for (ChainNode otherNode : getPeerNodes(link)) {
      if (!otherNode.cell.equals(link.cell)) {
        final BitSet candidates = otherNode.cell.getCandidates();
        uniqueDigits.or(candidates);
        maxLength = Math.max(maxLength, candidates.cardinality());
      }
    }
    // Classify the chain by the candidates of its peer cells
    final int size = uniqueDigits.cardinality();
    this.type = ChainType.FORCING_CHAIN;
    // The first matching branch wins. With peer candidates {3,7} and {3,7}, size and maxLength are
    // both 2, giving FORCING_XYCHAIN when isXChain is set and REMOTE_PAIRS otherwise. A
    // non-strong chain always ends as FORCING_XCHAIN.
    if (strong && isXChain) this.type = maxLength == 2 ? ChainType.FORCING_XYCHAIN : ChainType.FORCING_CHAIN;
    else if (strong && size == 2) type = ChainType.REMOTE_PAIRS;
    else if (strong && size != 2 && this.getNodeWeight(link) == 6) this.type = ChainType.FORCING_XCHAIN_TURBOT;
    else type = ChainType.FORCING_XCHAIN;
  }

  @Override
  public Map<CellSnapshot, BitSet> getHintCandidates(HintLevel level) {
    Map<CellSnapshot, BitSet> result = null;
    if (level == HintLevel.HINT) {
      result = super.getHintCandidates(level);
      // When the link is on, its own cell's entry is dropped; keys are snapshots, so they are
      // matched by row and column rather than by equality with the cell.
      if (link.on) {
        for (CellSnapshot cell : result.keySet()) {
          if (cell.getColumn() == link.cell.getColumn() && cell.getRow() == link.cell.getRow()) {
            result.remove(cell);
            // Breaking right after the removal also stops the key iterator from advancing over the
            // changed map.
            break;
          }
        }
      }
    }
    return result;
  }

  @Override
  public int getSize() {
    return link.candidate;
  }

  @Override
  public boolean isEnabled() {
    switch (type) {
    case FORCING_CHAIN:
      return context.settings.isForcingChainEnabled() && super.isEnabled();
    case FORCING_XYCHAIN:
    case REMOTE_PAIRS:
      return context.settings.isXyChainEnabled() && super.isEnabled();
    case FORCING_XCHAIN:
    case FORCING_XCHAIN_TURBOT:
      return context.settings.isXChainEnabled() && super.isEnabled();
    }
    // Reached only if a kind lacks a case above, and all five kinds have one.
    return super.isEnabled();
  }

  @Override
  public int getDifficulty() {
    // Difficulty ranks remote pairs lowest at 1 and the general forcing chain highest at 5.
    switch (type) {
    case FORCING_XCHAIN_TURBOT:
      return 2;
    case FORCING_XCHAIN:
      return 3;
    case REMOTE_PAIRS:
      return 1;
    case FORCING_XYCHAIN:
      return 4;
    default:
      return 5;
    }
  }

  @Override
  protected Collection<ChainNode> getLinks() {
    return Collections.singletonList(link);
  }

  @Override
  public int getLength() {
    if (cachedLength < 0) {
      cachedLength = getNodeWeight(link);
    }
    return cachedLength;
  }

  @Override
  protected ChainNode getFirstLink() {
    return link;
  }

  @Override
  public Uri getUri() {
    switch (type) {
    case FORCING_CHAIN:
      return HintType.FORCING_CHAIN.getUrl();
    case FORCING_XYCHAIN:
      return HintType.FORCING_XYCHAIN.getUrl();
    case REMOTE_PAIRS:
      return HintType.REMOTE_PAIRS.getUrl();
    case FORCING_XCHAIN:
      return HintType.FORCING_XCHAIN.getUrl();
    default:
      return HintType.FORCING_XCHAIN_TURBOT.getUrl();
    }
  }

  @Override
  public String getName() {
    switch (type) {
    case FORCING_CHAIN:
      return HintType.FORCING_CHAIN.getName();
    case FORCING_XYCHAIN:
      return HintType.FORCING_XYCHAIN.getName();
    case REMOTE_PAIRS:
      return HintType.REMOTE_PAIRS.getName();
    case FORCING_XCHAIN:
      return HintType.FORCING_XCHAIN.getName();
    default:
      return HintType.FORCING_XCHAIN_TURBOT.getName();
    }
  }

  @Override
  public double getRating() {
    // Example: a base score of 0.4 gives 5.4 for remote pairs, 7.0 for FORCING_XCHAIN and the
    // turbot kind, 7.2 for an XY-chain and 7.4 otherwise.
    double result = getBaseScore();
    switch (type) {
    case FORCING_XCHAIN_TURBOT:
    case FORCING_XCHAIN:
      return result + 6.6;
    case REMOTE_PAIRS:
      return result + 5;
    case FORCING_XYCHAIN:
      return result + 6.8;
    default:
      return result + 7;
    }
  }

  @Override
  public Map<Cell, BitSet> getCandidates(HintLevel hintLevel, int highlightLevel) {
    Map<Cell, BitSet> result = null;
    // Cases follow the declaration order of HintLevel
    switch (hintLevel.ordinal()) {
    case 0:
      result = Collections.singletonMap(link.cell, MediaSessionCompat.digitSet(link.candidate));
      break;
    case 1:
      result = getNodeCandidates(link, true, true);
      // The link's digit is added to its cell on top of the node candidates.
      result.put(link.cell, MediaSessionCompat.digitSet(link.candidate));
      break;
    case 2:
      // Only highlight level 0 passes true as the second flag, and negative levels pass false;
      // ordinals outside 0 to 2 leave the result null.
      result = highlightLevel >= 1 ? getSubChainCandidates(hintLevel, highlightLevel) : getNodeCandidates(link, highlightLevel == 0, true);
      break;
    }
    return result;
  }

  @Override
  public Cell getFocusCell(HintLevel hintLevel) {
    return link.on ? link.cell : null;
  }

  @Override
  public String getDescription(HintLevel hintLevel) {
    // FORCING_CHAIN is the default, so the switch needs no case for it.
    HintType type = HintType.FORCING_CHAIN;
    switch (this.type) {
    case REMOTE_PAIRS:
      type = HintType.REMOTE_PAIRS;
      break;
    case FORCING_XCHAIN:
      type = HintType.FORCING_XCHAIN;
      break;
    case FORCING_XCHAIN_TURBOT:
      type = HintType.FORCING_XCHAIN_TURBOT;
      break;
    case FORCING_XYCHAIN:
      type = HintType.FORCING_XYCHAIN;
      break;
    }
    // Template arguments, in order: the text of a node with the opposite on state, the label, the
    // text, the node description, an empty string, the cell name and the digit.
    return wrapHtml(TextUtil.format(
      TextUtil.readResource(type.getStepPagePath(hintLevel)),
      new ChainNode(link.cell, link.candidate, !link.on).getText(),
      link.getLabel(),
      link.getText(),
      describeNode(link),
      "",
      Cell.joinCellNames(link.cell),
      link.candidate));
  }

  @Override
  public Collection<CellDigitPair> getHints(HintLevel hintLevel, int highlightLevel) {
    Collection<CellDigitPair> result = null;
    // Levels from 1 up give the chain hints, while level 0 or below gives node hints at HINT only
    // and null at other levels.
    return highlightLevel >= 1 ? getChainHints(hintLevel, highlightLevel) :
      hintLevel == HintLevel.HINT ? getNodeHints(link) :
      result;
  }

  @Override
  public Map<Cell, BitSet> getLinkCandidates(HintLevel hintLevel, int highlightLevel) {
    if (highlightLevel >= 1) return getSubChainLinkCandidates(hintLevel, highlightLevel);
    // Reached only below level 1, so the second flag is false here; SMALL_CLUE returns null
    // instead of these node candidates.
    Map<Cell, BitSet> result = getNodeCandidates(link, highlightLevel > 0, true);
    return hintLevel == HintLevel.SMALL_CLUE ? null : result;
  }

  @Override
  public Collection<Cell> getCells(HintLevel level) {
    return Collections.singletonList(link.cell);
  }

  @Override
  public String toString() {
    return this.getName() + ": " + link.toString() + (link.on ? " on" : " off");
  }

  @Override
  public int getLinkCount() {
    // With a single link, getHints and the candidate methods treat any highlight level of 1 or
    // more as beyond it.
    return 1;
  }
}
