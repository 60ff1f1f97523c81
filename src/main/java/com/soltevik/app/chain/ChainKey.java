/*
 * Wraps a chain so it can act as a key compared by value. Two keys are equal when their chains
 * list equal links in the same order and the peer nodes at each position are also equal.
 */
package com.soltevik.app.chain;

import com.dravorio.app.solver.ChainNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChainKey implements Serializable {

  private final AbstractChain chain;
  private static final long serialVersionUID = 2440301754495247421L;

  public ChainKey(AbstractChain chain) {
    this.chain = chain;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof ChainKey)) return false;
    ChainKey that = (ChainKey) other;
    List<ChainNode> thisNodes = new ArrayList<ChainNode>(chain.getLinks());
    List<ChainNode> thatNodes = new ArrayList<ChainNode>(that.chain.getLinks());
    // Comparing the lists first also ensures both have the same length, so the loop below checks
    // every position.
    if (!thisNodes.equals(thatNodes)) return false;
    Iterator<ChainNode> iterator1 = thisNodes.iterator();
    Iterator<ChainNode> iterator2 = thatNodes.iterator();
    while (iterator1.hasNext() && iterator2.hasNext()) {
      ChainNode node1 = iterator1.next();
      ChainNode node2 = iterator2.next();
      if (!chain.getPeerNodes(node1).equals(that.chain.getPeerNodes(node2))) return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    for (ChainNode node : chain.getLinks()) {
      for (ChainNode peerNode : chain.getPeerNodes(node)) {
        // XOR makes the hash ignore order, and a peer node that appears twice cancels itself out.
        hash ^= peerNode.hashCode();
      }
    }
    return hash;
  }
}
