/*
 * One step of an inference chain: a digit asserted present or absent in a cell, linked to the
 * nodes it follows from. Equality and hashing use cell, digit and polarity, so the same assertion
 * reached twice counts as one node in hash-based sets. parents takes no part in that comparison.
 */
package com.dravorio.app.solver;

import com.a.a.sudoku.Cell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a chain: a cell that does or does not contain a digit.
 */
public class ChainNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public final Cell cell;
    public final int candidate;
    public final boolean on;
    /**
     * The nodes this one is inferred from; the first parent leads towards the root.
     */
    public final List<ChainNode> parents = new ArrayList<>();

    public ChainNode(Cell cell, int digit, boolean on) {
        this.cell = cell;
        this.candidate = digit;
        this.on = on;
    }

    /**
     * @return A sentence such as "A1 contains 5".
     */
    public String getText() {
        return cell + (on ? " contains " : " does not contain ") + candidate;
    }

    /**
     * @return A short form such as "A1=5".
     */
    public String getLabel() {
        return cell + (on ? "=" : "\u2260") + candidate;
    }

    @Override
    public String toString() {
        return cell + "." + candidate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChainNode)) return false;
        ChainNode other = (ChainNode) o;
        return cell.equals(other.cell) && candidate == other.candidate && on == other.on;
    }

    @Override
    public int hashCode() {
        // Spreads digit and polarity over distinct low values for each cell, so nodes of one cell
        // that differ in either hash apart. Example: cell hash 3, digit 5 and on give (30+5)*2+1 =
        // 71.
        return (cell.hashCode() * 10 + candidate) * 2 + (on ? 1 : 0);
    }
}
