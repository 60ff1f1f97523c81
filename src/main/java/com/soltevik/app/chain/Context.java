/*
 * Holds a chain search's settings, whether the search is dynamic, and a base difficulty; getBonus
 * and getBaseDifficulty both return that same value.
 */
package com.soltevik.app.chain;

import com.soltevik.app.hint.SolvingTechniques;

/**
 * The settings of a chain search that its chains read.
 */
public class Context {

  public final SolvingTechniques settings;
  public final boolean dynamic;
  private final double baseDifficulty;

  public Context(SolvingTechniques settings, boolean dynamic, double baseDifficulty) {
    this.settings = settings;
    this.dynamic = dynamic;
    this.baseDifficulty = baseDifficulty;
  }

  /**
   * @return A title that replaces the chain's own, or null.
   */
  public String getCustomTitle(AbstractChain chain) {
    // Always null here, so every chain keeps its own title.
    return null;
  }

  public double getBonus() {
    return baseDifficulty;
  }

  public double getBaseDifficulty() {
    return baseDifficulty;
  }
}
