/*
 * Checks Board for every VariantType: the counts of rows, columns, blocks and extra regions, that
 * the Peers table agrees with the regions, and that a placed digit leaves the candidates of its
 * peers and of no other cell. A second test builds jigsaw blocks from a grid[col][row] table, and
 * a third compares the default box peers with an explicit standard layout. assertPeersMatchRegions
 * runs on each board built, so a change that lets regions and Peers drift apart fails here.
 */
package com.a.a.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltevik.util.CandidateGrid;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class BoardTest {

	/** For every cell, the peer table holds exactly the other cells of the regions containing it. */
	private static void assertPeersMatchRegions(Board board) {
		// Both sides are compared as sets of cell indices, so order and repeats do not matter: a
		// cell sharing both a row and a block with this one counts once.
		for (int i = 0; i < 81; i++) {
			Cell cell = board.getCellByIndex(i);
			Set<Integer> fromRegions = new HashSet<Integer>();
			for (Region region : board.getRegionsContaining(cell)) {
				// A region that lists a cell twice would give fewer than nine distinct cells.
				assertEquals(9, new HashSet<Cell>(region.getCells()).size());
				for (Cell c : region.getCells()) {
					if (!c.equals(cell)) fromRegions.add(c.getIndex());
				}
			}
			Set<Integer> peers = new HashSet<Integer>();
			for (int p : Peers.neighborsAt(board, cell.getColumn(), cell.getRow())) peers.add(p);
			assertEquals(board.getVariant() + " cell " + i, fromRegions, peers);
		}
	}

	@Test
	public void eachVariantHasItsRegionsPeersAndCandidates() {
		VariantType[] variants = VariantType.values();
		// Indexed by position in VariantType.values(), so the counts must follow the enum's
		// declaration order, and a variant added to the enum needs a count here.
		int[] extraCounts = { 0, 2, 4, 3, 1, 1, 9 }; // NONE, X, HYPER, PERCENT, CENTERDOT, ASTERISK, COLOR
		for (int v = 0; v < variants.length; v++) {
			Board board = new Board(variants[v], false, null);
			assertEquals(9, board.getRegions(RowRegion.class).length);
			assertEquals(9, board.getRegions(Column.class).length);
			assertEquals(9, board.getRegions(Block.class).length);
			assertEquals(variants[v].name(), extraCounts[v], board.getRegions(ExtraRegion.class).length);
			// The first variant has no extra regions, so it lists only three region types.
			assertEquals(v == 0 ? 3 : 4, board.getRegionTypes().size());
			assertPeersMatchRegions(board);

			// a digit placed in the centre is removed from every peer, and only from peers
			board.setCell(4, 4, 5, true);
			board.eliminateCandidates();
			CandidateGrid implicit = new CandidateGrid(board);
			Cell centre = board.getCell(4, 4);
			for (int i = 0; i < 81; i++) {
				Cell c = board.getCellByIndex(i);
				if (c.equals(centre)) {
					assertTrue(c.getCandidates().isEmpty());
				} else {
					assertEquals(!centre.sees(c), c.hasCandidate(5));
					// Only the centre is filled, so a peer keeps eight of nine digits and every
					// other empty cell keeps all nine; a cell in row 4, say, has lost just 5.
					assertEquals(8 + (c.hasCandidate(5) ? 1 : 0), c.getCandidates().cardinality());
					assertEquals(c.getCandidates(), implicit.getCandidates(i));
				}
			}
			assertEquals(1, board.countValue(5));
			assertEquals(80, board.countValue(0));
		}
	}

	@Test
	public void jigsawLayoutGivesItsBlocks() {
		byte[][] grid = new byte[9][9]; // grid[col][row]
		// Standard boxes numbered 3*(c/3)+r/3, counted down each band of three columns; (2,0)
		// starts in box 0 and (3,0) in box 3.
		for (int c = 0; c < 9; c++)
			for (int r = 0; r < 9; r++)
				grid[c][r] = (byte) (3 * (c / 3) + r / 3);
		grid[2][0] = 3; // swap cells (2,0) and (3,0) between blocks 0 and 3
		grid[3][0] = 0;
		Board board = new Board(VariantType.X, true, grid);
		// The block's digit is the number from the grid; after the swap, (3,0) lies in block 0 and
		// (2,0) does not.
		Block block0 = (Block) board.getRegion(Block.class, board.getCell(3, 0));
		assertEquals(0, block0.getDigit());
		assertTrue(block0.getCells().contains(board.getCell(3, 0)));
		assertFalse(block0.getCells().contains(board.getCell(2, 0)));
		assertPeersMatchRegions(board);
		assertPeersMatchRegions(new Board(VariantType.HYPER, true, grid)); // same layout, other variant

		board.eliminateCandidates();
		board.getCell(3, 0).setValueAndEliminate(7, true);
		assertFalse(board.getCell(0, 2).hasCandidate(7)); // same jigsaw block
		assertTrue(board.getCell(4, 1).hasCandidate(7)); // same 3x3 box only
		assertFalse(board.getCell(3, 8).hasCandidate(7)); // same column

		Board copy = (Board) board.clone();
		assertEquals(board, copy);
		assertEquals(7, copy.getValue(3, 0));
	}

	@Test
	public void standardBoxPeersAreThoseOfTheBoxLayout() {
		byte[][] grid = new byte[9][9]; // grid[col][row]
		for (int c = 0; c < 9; c++)
			for (int r = 0; r < 9; r++)
				grid[c][r] = (byte) (3 * (r / 3) + c / 3);
		// Here boxes are numbered 3*(r/3)+c/3, row bands first; the call with no layout must give
		// the same peer table.
		assertArrayEquals(Peers.boxNeighbors(grid), Peers.boxNeighbors(null));
	}
}
