/*
 * Exposes what Peers reads from a puzzle: its variant and optional region grid.
 */
package com.a.a.sudoku;

public interface Puzzle {
	public boolean hasGrid();

	public VariantType getVariant();

	public byte[][] getGrid();

	public boolean isVariant();

}
