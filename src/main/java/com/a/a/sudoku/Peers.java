/*
 * Computes, for each of the 81 cells of a 9x9 board indexed as row * 9 + column, the ascending
 * indices of the other cells that share a region with it. The static initializer builds per-cell
 * peer sets for rows, columns, standard boxes and each variant's extra regions. mergeNeighbors
 * unions the chosen sets into int arrays. neighborsOf picks the sets to join from a Puzzle: a
 * puzzle with a grid uses its region grid in place of boxes, cached by layout, while other puzzles
 * use lazily built tables kept in static fields. Callers get the stored arrays, not copies.
 */
package com.a.a.sudoku;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class Peers {
	/**
	 * Lazily built tables, one per mix of regions; entry i holds the peers of cell i in ascending
	 * order.
	 */
	private static int[][] rowTable;
	private static int[][] columnTable;
	private static int[][] boxTable;
	private static int[][] allTable;
	private static int[][] xTable;
	private static int[][] hyperTable;
	private static int[][] percentTable;
	private static int[][] centerdotTable;
	private static int[][] asteriskTable;
	private static int[][] colorTable;
	/**
	 * Per-cell peer sets indexed by cell, none containing its own cell; rowColumnPeers is the
	 * union of row and column peers, and allPeers also adds the box.
	 */
	private static List<Set<Integer>> rowPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> columnPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> boxPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> rowColumnPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> allPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> xPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> hyperPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> percentPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> centerdotPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> asteriskPeers = new Vector<Set<Integer>>();
	private static List<Set<Integer>> colorPeers = new Vector<Set<Integer>>();
	/**
	 * Holds box-only peers for grid layouts (boxNeighbors), apart from variantGridCache, which
	 * serves neighborsOf.
	 */
	private static Map<String, int[][]> gridCache;
	/**
	 * Keyed by identity, so each peer list gets its own number in cache keys even if two lists
	 * held equal sets.
	 */
	private static final Map<List<Set<Integer>>, Integer> regionSetIds = new IdentityHashMap<List<Set<Integer>>, Integer>();

	private static Map<String, int[][]> variantGridCache;

	static {
		for (int i = 0; i < 81; i++) {
			Set<Integer> r = new TreeSet<Integer>();
			Set<Integer> c = new TreeSet<Integer>();
			Set<Integer> b = new TreeSet<Integer>();
			Set<Integer> rc = new TreeSet<Integer>();
			Set<Integer> all = new TreeSet<Integer>();
			rowPeers.add(r);
			columnPeers.add(c);
			boxPeers.add(b);
			rowColumnPeers.add(rc);
			allPeers.add(all);
			// row becomes the first cell of i's row; for i = 40 it is 36, so the loop walks 36..44
			// while cc walks column 4 as 4, 13, ..., 76.
			int row = i / 9;
			row = row * 9;
			int column = i % 9;
			int cc = column;
			for (int k = 0; k < 9; k++, row++, cc += 9) {
				if (row != i) {
					r.add(row);
					rc.add(row);
					all.add(row);
				}
				if (cc != i) {
					c.add(cc);
					rc.add(cc);
					all.add(cc);
				}
			}
			// index of the top-left cell of the 3x3 box
			int box = 27 * (i / 27);
			// For i = 40 this gives 27 * 1 + 3 * 1 = 30, so the box cells are 30-32, 39-41 and
			// 48-50.
			box = box + 3 * (column / 3);
			// These nine offsets include i itself, which addBoxPeer leaves out of both sets.
			addBoxPeer(box + 0, i, b, all);
			addBoxPeer(box + 1, i, b, all);
			addBoxPeer(box + 2, i, b, all);
			addBoxPeer(box + 9, i, b, all);
			addBoxPeer(box + 10, i, b, all);
			addBoxPeer(box + 11, i, b, all);
			addBoxPeer(box + 18, i, b, all);
			addBoxPeer(box + 19, i, b, all);
			addBoxPeer(box + 20, i, b, all);
		}
		((Vector<Set<Integer>>) rowPeers).trimToSize();
		((Vector<Set<Integer>>) columnPeers).trimToSize();
		((Vector<Set<Integer>>) boxPeers).trimToSize();
		((Vector<Set<Integer>>) rowColumnPeers).trimToSize();
		((Vector<Set<Integer>>) allPeers).trimToSize();
		// Each variant set has an entry for all 81 cells; cells in no extra region keep an empty
		// set.
		xPeers = variantPeers(VariantType.X);
		hyperPeers = variantPeers(VariantType.HYPER);
		percentPeers = variantPeers(VariantType.PERCENT);
		centerdotPeers = variantPeers(VariantType.CENTERDOT);
		asteriskPeers = variantPeers(VariantType.ASTERISK);
		colorPeers = variantPeers(VariantType.COLOR);
		gridCache = new HashMap<String, int[][]>();
		variantGridCache = new HashMap<String, int[][]>();
	}

	/**
	 * Every point of an extra region becomes a peer of every other point of that region, and a
	 * cell in several regions gets the union of their peers.
	 */
	private static List<Set<Integer>> variantPeers(VariantType variant) {
		Vector<Set<Integer>> peers = new Vector<Set<Integer>>();
		for (int i = 0; i < 81; i++) { peers.add(new TreeSet<Integer>()); }
		for (RegionShape region : ExtraRegionSets.getExtraRegions(variant)) {
			for (Point p1 : region.getPoints()) {
				int c1 = p1.getColumn();
				int r1 = p1.getRow();
				int i1 = r1 * 9 + c1;
				for (Point p2 : region.getPoints()) {
					if (p1.equals(p2)) continue;
					int c2 = p2.getColumn();
					int r2 = p2.getRow();
					int i2 = r2 * 9 + c2;
					peers.get(i1).add(i2);
				}
			}
		}
		return peers;
	}

	/**
	 * Each grid value is a region number 0-8, read as grid[column][row]; a value outside 0-8
	 * throws when points is indexed. Cells with the same number are peers. The key also names
	 * the regionSets, so each variant keeps its own entry.
	 */
	private static int[][] cachedNeighbors(Map<String, int[][]> cache,
			byte[][] grid, List<Set<Integer>>... regionSets) {
		// the grid layout, row by row, and the variant regions are the cache key
		StringBuffer sb = new StringBuffer();
		// Each value is appended in decimal, so with values 0-8 the layout part is exactly 81
		// characters, followed by one ",id" per region set.
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 9; c++)
				sb.append(grid[c][r]);
		for (List<Set<Integer>> regionSet : regionSets)
			sb.append(',').append(regionSetId(regionSet));
		String key = sb.toString();
		int[][] result = cache.get(key);
		if (result != null) return result;
		// points groups cells by region number: element n holds every (column, row) whose grid
		// value is n.
		Vector<Set<Point>> points = new Vector<Set<Point>>();
		Vector<Set<Integer>> candidatePeers = new Vector<Set<Integer>>();
		for (int i = 0; i < 9; i++)
			points.add(new TreeSet<Point>());
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 9; c++)
				points.elementAt(grid[c][r]).add(new Point(c, r));
		for (int i = 0; i < 81; i++)
			candidatePeers.add(new TreeSet<Integer>());
		// Each cell's base peers are all other cells carrying the same region number.
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				int cellIndex = r * 9 + c;
				Set<Integer> peerIndices = candidatePeers.get(cellIndex);
				for (Point p : points.elementAt(grid[c][r])) {
					int peerColumn = p.getColumn();
					int peerRow = p.getRow();
					int peerIndex = peerRow * 9 + peerColumn;
					if (cellIndex != peerIndex) peerIndices.add(peerIndex);
				}
			}
		}
		// The grid-region peers form the base, and each region set (rows and columns, or a
		// variant's regions) is unioned in.
		result = mergeNeighbors(candidatePeers, regionSets);
		// keep the cache small
		if (cache.size() >= 10) cache.clear();
		cache.put(key, result);
		return result;
	}

	// a number for each region set list, told apart by identity: the lists are fixed once built
	private static synchronized int regionSetId(List<Set<Integer>> regionSet) {
		Integer id = regionSetIds.get(regionSet);
		// Ids follow first-seen order: the first list gets 0, the next 1, and each list keeps its
		// id for the life of the class.
		if (id == null) regionSetIds.put(regionSet, id = regionSetIds.size());
		return id;
	}

	private static int[][] gridNeighbors(byte[][] grid,
			List<Set<Integer>>... regionSets) {
		return cachedNeighbors(variantGridCache, grid, regionSets);
	}

	private static int[][] buildNeighbors(List<Set<Integer>>... regionSets) {
		return mergeNeighbors(null, regionSets);
	}

	/**
	 * A TreeSet makes each array ascending and stores a cell found in several sets once; for
	 * example, cell 0 with allPeers gets 20 peers: 8 in its row, 8 in its column and 4 more from
	 * its box. Null set entries are skipped.
	 */
	private static int[][] mergeNeighbors(List<Set<Integer>> basePeers,
			List<Set<Integer>>... regionSets) {
		int[][] result = new int[81][];
		// One set is reused for all cells and cleared after each copy.
		TreeSet<Integer> peers = new TreeSet<Integer>();
		for (int i = 0; i < 81; i++) {
			if (basePeers != null) {
				Set<Integer> basePeerSet = basePeers.get(i);
				if (basePeerSet != null) peers.addAll(basePeerSet);
			}
			for (List<Set<Integer>> regionSet : regionSets) {
				Set<Integer> neighbors = regionSet.get(i);
				if (neighbors != null) peers.addAll(neighbors);
			}
			result[i] = new int[peers.size()];
			int j = 0;
			for (int p : peers)
				result[i][j++] = p;
			peers.clear();
		}
		return result;
	}

	public static int[] neighborsAt(Puzzle puzzle, int col, int row) {
		// Same indexing as the tables: column 4, row 4 selects entry 40.
		return neighborsOf(puzzle)[row * 9 + col];
	}

	public static int[][] neighborsOf(Puzzle puzzle) {
		if (puzzle.hasGrid()) {
			byte[][] grid = puzzle.getGrid();
			if (puzzle.isVariant()) {
				// The grid replaces boxes, so only rowColumnPeers joins the grid regions; a
				// variant not listed gets rows, columns and grid regions only.
				switch (puzzle.getVariant()) {
				case X:
					return gridNeighbors(grid, rowColumnPeers, xPeers);
				case HYPER:
					return gridNeighbors(grid, rowColumnPeers, hyperPeers);
				case PERCENT:
					return gridNeighbors(grid, rowColumnPeers, percentPeers);
				case CENTERDOT:
					return gridNeighbors(grid, rowColumnPeers, centerdotPeers);
				case ASTERISK:
					return gridNeighbors(grid, rowColumnPeers, asteriskPeers);
				case COLOR:
					return gridNeighbors(grid, rowColumnPeers, colorPeers);
				default:
					return gridNeighbors(grid, rowColumnPeers);
				}
			} else {
				return gridNeighbors(grid, rowColumnPeers);
			}
		} else if (puzzle.isVariant()) {
			// Without a grid, each listed variant joins allPeers with its extra regions, built
			// once under the class lock.
			switch (puzzle.getVariant()) {
			case X:
				synchronized (Peers.class) {
					if (xTable == null) xTable = buildNeighbors(allPeers, xPeers);
					return xTable;
				}
			case HYPER:
				synchronized (Peers.class) {
					if (hyperTable == null) hyperTable = buildNeighbors(allPeers, hyperPeers);
					return hyperTable;
				}
			case PERCENT:
				synchronized (Peers.class) {
					if (percentTable == null) percentTable = buildNeighbors(allPeers, percentPeers);
					return percentTable;
				}
			case CENTERDOT:
				synchronized (Peers.class) {
					if (centerdotTable == null) centerdotTable = buildNeighbors(allPeers, centerdotPeers);
					return centerdotTable;
				}
			case ASTERISK:
				synchronized (Peers.class) {
					if (asteriskTable == null) asteriskTable = buildNeighbors(allPeers, asteriskPeers);
					return asteriskTable;
				}
			case COLOR:
				synchronized (Peers.class) {
					if (colorTable == null) colorTable = buildNeighbors(allPeers, colorPeers);
					return colorTable;
				}
			}
		}
		// Reached by non-variant puzzles and by variants not listed in the switch above; this
		// table is allPeers alone.
		if (allTable == null) allTable = buildNeighbors(allPeers);
		return allTable;
	}

	public static int[][] boxNeighbors(byte[][] grid) {
		// With a grid, peers are only the cells sharing a region number, with no rows or columns;
		// without one, the standard 3x3 boxes are used.
		if (grid != null) return cachedNeighbors(gridCache, grid);
		if (boxTable == null) boxTable = buildNeighbors(boxPeers);
		return boxTable;
	}

	public static int[][] columnNeighbors() {
		if (columnTable == null) columnTable = buildNeighbors(columnPeers);
		return columnTable;
	}

	public static int[][] rowNeighbors() {
		if (rowTable == null) rowTable = buildNeighbors(rowPeers);
		return rowTable;
	}

	// adds a box cell other than i; cells outside the row and column of i also go into allPeers
	private static void addBoxPeer(int b, int i, Set<Integer> boxPeers,
			Set<Integer> allPeers) {
		if (b != i) boxPeers.add(b);
		// For i = 40, box cell 30 (row 3, column 3) is added here, while 31 shares column 4 and
		// was already added by the row and column loop.
		if (i / 9 != b / 9 && i % 9 != b % 9) allPeers.add(b);
	}

}
