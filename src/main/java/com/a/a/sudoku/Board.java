package com.a.a.sudoku;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A Sudoku board with its cells, rows, columns, blocks and, for variants,
 * extra regions.
 */
public class Board implements Serializable,Puzzle {
	/**
	 * Indexed [row][col], while getCell takes (col, row).
	 */
	private final Cell[][] cells = new Cell[9][9];
	private final RowRegion[] rows = new RowRegion[9];
	private final Column[] columns = new Column[9];
	private final Block[] blocks = new Block[9];

	/**
	 * Values 0 to 8 name the block. Block reads this as grid[column][row]. Board(Board) passes the
	 * same array, not a copy.
	 */
	private byte[][] blockMap = null;

	private List<ExtraRegion> extraRegions = null;

	/**
	 * Transient and lazily rebuilt, so it returns after deserialization.
	 */
	private transient List<Class<? extends Region>> regionTypes = null;

	// default block map of a regular Sudoku
	private static final byte[][] boxIndex = { { 0, 0, 0, 3, 3, 3, 6, 6, 6 },
	                                           { 0, 0, 0, 3, 3, 3, 6, 6, 6 }, { 0, 0, 0, 3, 3, 3, 6, 6, 6 },
	                                           { 1, 1, 1, 4, 4, 4, 7, 7, 7 }, { 1, 1, 1, 4, 4, 4, 7, 7, 7 },
	                                           { 1, 1, 1, 4, 4, 4, 7, 7, 7 }, { 2, 2, 2, 5, 5, 5, 8, 8, 8 },
	                                           { 2, 2, 2, 5, 5, 5, 8, 8, 8 }, { 2, 2, 2, 5, 5, 5, 8, 8, 8 } };

	private static final long serialVersionUID = 7126641188993458274L;
	private VariantType variant;
	private boolean strict;

	public Board(Board parent) {
		// Copies only the variant, the flag and the block map. clone copies cell contents
		// afterwards.
		this(parent.variant, parent.strict, parent.blockMap);
	}

	/**
	 * Creates an empty board of the given variant. A null grid selects the
	 * regular block map.
	 */
	public Board(VariantType variant, boolean strict, byte[][] grid) {
		this.variant = variant;
		this.strict = strict;
		// A null grid selects the static boxIndex itself, which getGrid then returns.
		blockMap = grid == null ? boxIndex : grid;
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				cells[row][col] = new Cell(this, col, row);
			}
		}
		for (int i = 0; i < 9; i++) {
			rows[i] = new RowRegion(this, i);
			columns[i] = new Column(this, i);
			blocks[i] = new Block(this, i, blockMap);
		}
		Vector<ExtraRegion> regions;
		// This is the same monitor as the synchronized getExtraRegions, so no cache is filled
		// while the shapes are read.
		synchronized (ExtraRegionSets.class) {
			List<RegionShape> shapes = ExtraRegionSets.getExtraRegions(variant);
			regions = new Vector<ExtraRegion>();
			for (RegionShape shape : shapes) {
				regions.add(new ExtraRegion(shape, this));
			}
		}
		extraRegions = regions;
	}

	@SuppressWarnings("unchecked")
	private <T extends Region> void eliminateSolved(Class<T> regionType) {
		for (Region r : getRegions(regionType)) {
			for (int i = 0; i < 9; i++) {
				Cell c = r.getCell(i);
				if (!c.isEmpty()) {
					int n = c.value;
					for (int j = 0; j < 9; j++) {
						r.getCell(j).removeCandidate(n);
					}
				}
			}
		}
	}

	/**
	 * Returns null when no block holds the position, as for a map value outside 0 to 8.
	 */
	private Block blockAt(int column, int row) {
		Point p = new Point(column, row);
		for (Block b : blocks) {
			if (b.containsCell(p))
				return b;
		}
		return null;
	}

	/**
	 * Sets the value of a cell and whether it is fixed.
	 */
	public void setCell(int column, int row, int value, boolean fixed) {
		// Candidates are not updated, so call eliminateCandidates afterwards.
		Cell c = cells[row][column];
		c.value = value;
		c.fixed = fixed;
	}

	public boolean hasGrid() {
		return strict;
	}

	public VariantType getVariant() {
		return variant;
	}

	public ExtraRegion[] extraRegionsAt(int col, int row) {
		Vector<ExtraRegion> vec = new Vector<ExtraRegion>();
		// Non-variants return an empty array without reading extraRegions.
		if( !isVariant())
			return vec.toArray(new ExtraRegion[vec.size()]);

		for (Iterator<ExtraRegion> iter = extraRegions.iterator(); iter.hasNext();) {
			ExtraRegion er = iter.next();
			List<Cell> cells = er.getCells();
			for (Cell cell : cells) {
				if (cell.column == col && cell.row == row) {
					vec.add(er);
					break;
				}
			}
		}
		return vec.toArray(new ExtraRegion[vec.size()]);
	}

	public byte[][] getGrid() {
		return blockMap;
	}

	public Object clone() {
		Board pclone = new Board(this);
		// The clone shares the block map and gets its own candidate sets.
		this.copyTo(pclone);
		return pclone;
	}

	public boolean isVariant() {
		return !(variant == VariantType.NONE);
	}

	/**
	 * Iterate over each region and remove any candidate that is already placed
	 * somewhere else in the region
	 */
	@SuppressWarnings("unchecked")
	public void eliminateCandidates() {
		// first set all cells to contain all candidates
		for (int j = 0; j < 9; j++) {
			// Empty cells get digits 1 to 9 added before the solved values are removed.
			for (int i = 0; i < 9; i++) {
				Cell c = getCell(i, j);
				if (c.value == 0) {
					for (int k = 1; k <= 9; k++) {
						c.addCandidate(k);
					}
				}
			}
		}

		// next clear candidates for solved cells
		for (int j = 0; j < 9; j++) {
			for (int i = 0; i < 9; i++) {
				Cell c = getCell(i, j);
				if (c.value != 0) {
					c.clearCandidates();
				}
			}
		}

		// now iterate over regions
		eliminateSolved(Block.class);
		eliminateSolved(RowRegion.class);
		eliminateSolved(Column.class);
		if (isVariant()) {
			eliminateSolved(ExtraRegion.class);
		}
	}

	/**
	 * Values and candidates are compared. Fixed flags, variant and block map are not.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Board))
			return false;
		else {
			Board pb = ((Board) obj);
			for (int j = 0; j < 9; j++) {
				for (int i = 0; i < 9; i++) {
					Cell other = pb.getCell(i, j);
					Cell c = getCell(i, j);
					if (c.value != other.value) {
						return false;
					}
					if (!c.candidates.equals(other.candidates))
						return false;
				}
			}
		}
		return true;
	}

	public void copyTo(Board target) {
		for (int j = 0; j < 9; j++) {
			for (int i = 0; i < 9; i++) {
				Cell s = this.cells[j][i];
				Cell d = target.cells[j][i];
				d.value = s.value;
				d.fixed = s.fixed;
				// Cloned so the two boards never share candidate sets.
				d.candidates = (BitSet) s.candidates.clone();
			}
		}
	}

	/**
	 * Returns all cells holding the given value
	 *
	 * @param value
	 *            the value to look for
	 * @return the cells with that value, empty if the value is not positive
	 */
	public Collection<Cell> getCellsWithValue(int value) {
		ArrayList<Cell> result = new ArrayList<Cell>();
		// Value 0 would match every empty cell, so non-positive values give an empty list.
		if (value > 0) {
			for (int j = 0; j < 9; j++) {
				for (int i = 0; i < 9; i++) {
					Cell c = getCell(i, j);
					if (c.value == value)
						result.add(c);
				}
			}
		}
		result.trimToSize();
		return result;
	}

	/**
	 * The puzzle hash code incorporates all values and candidate sets
	 */
	public int hashCode() {
		int result = 0;
		for (int j = 0; j < 9; j++) {
			for (int i = 0; i < 9; i++) {
				Cell c = getCell(i, j);
				// Positions are not mixed in, so swapping two cells' contents keeps the hash.
				// Equal boards hash alike because equals compares the same fields.
				result = result ^ c.value ^ c.candidates.hashCode();
			}
		}
		return result;
	}

	/**
	 * Iterate over the puzzle and create a map with those cells whose contain
	 * each of the given candidates
	 *
	 * @param candidates
	 *            the candidates to look for
	 * @return each cell holding any of the candidates, mapped to those it holds
	 */
	public Map<Cell, BitSet> getCandidateMap(Integer... candidates) {
		// Cells holding none of the digits are left out. No arguments gives an empty map.
		HashMap<Cell, BitSet> result = new HashMap<Cell, BitSet>();
		for (int j = 0; j < 9; j++) {
			for (int i = 0; i < 9; i++) {
				Cell c = getCell(i, j);
				BitSet bs = null;
				for (int k : candidates) {
					if (c.hasCandidate(k)) {
						if (bs == null) {
							bs = new BitSet();
						}
						bs.set(k);
					}
				}
				if (bs != null) {
					result.put(c, bs);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the puzzle cell at the specified index, where index 0 is the
	 * upper-left cell and index 80 the lower-right cell, counted row by row.
	 *
	 * @param index
	 *            the index of the puzzle cell
	 * @return the puzzle cell at the specified index
	 */
	public Cell getCellByIndex(int index) {
		// Index 22 gives row 2, column 4. Valid indexes are 0 to 80.
		return cells[index/9][index%9];
	}

	public Cell getCell(int col, int row) {
		return cells[row][col];
	}

	/**
	 * Gets the value at the specified position in the Sudoku grid, or 0 if
	 * the cell is empty.
	 */
	public int getValue(int col, int row) {
		return cells[row][col].value;
	}

	/**
	 * Returns number of occurrences of a given value in the grid
	 *
	 * @param value
	 *            the value to count
	 * @return number of times it occurs
	 */
	public int countValue(int value) {
		int result = 0;
		for (int j = 0; j < 9; j++)
			for (int i = 0; i < 9; i++) {
				// countValue(0) counts empty cells.
				int cellValue = cells[j][i].value;
				if (cellValue == value)
					result++;
			}
		return result;
	}

	/**
	 * Returns a string representation of the Sudoku puzzle. This represents the
	 * current entries only in a simple grid format where all values are listed
	 * and empty cells are 0's.
	 */
	public String toString() {
		StringBuilder board = new StringBuilder();

		// traverse by rows
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				int val = getValue(col, row);
				board.append(val == 0 ? "0" : val);
			}
			board.append('\n');
		}
		return board.toString();
	}

	/**
	 * Returns a region that contains a given cell in this puzzle.
	 *
	 * @param type
	 *            the type (class) of the region requested
	 * @param cell
	 *            the location in the grid
	 * @return the region containing the given coordinates whose class is given
	 *         by type
	 */
	@SuppressWarnings("unchecked")
	public Region getRegion(Class<? extends Region> type, Cell cell) {
		int col = cell.column;
		int row = cell.row;
		Region result = null;
		// A cell in several extra regions yields the first of them. It yields null when there is
		// none, or for an unlisted type.
		if (type.equals(ExtraRegion.class)) {
			ExtraRegion[] ers = extraRegionsAt(col, row);
			if (ers != null && ers.length != 0) {
				result = ers[0];
			}
		} else if (type.equals(RowRegion.class)) {
			result = rows[row];
		} else if (type.equals(Column.class)) {
			result = columns[col];
		} else if (type.equals(Block.class)) {
			result = blockAt(col, row);
		}
		return result;
	}

	/**
	 * Returns the region types of this board, extra regions first for variants
	 */
	@SuppressWarnings("unchecked")
	public List<Class<? extends Region>> getRegionTypes() {
		// Extra regions come first for variants, then blocks, rows and columns. The list is
		// unmodifiable.
		if (regionTypes == null) {
			regionTypes = new ArrayList<Class<? extends Region>>(3);
			if (isVariant())
				regionTypes.add(ExtraRegion.class);
			regionTypes.add(Block.class);
			regionTypes.add(RowRegion.class);
			regionTypes.add(Column.class);
			regionTypes = Collections.unmodifiableList(regionTypes);
		}
		return regionTypes;
	}

	@SuppressWarnings("unchecked")
	public Region[] getRegions(Class<? extends Region> type) {
		// Rows, columns and blocks are returned as the board's own arrays. Any other type yields
		// the extra regions.
		return type == RowRegion.class ? rows :
				type == Column.class ? columns :
					type == Block.class ? blocks :
						extraRegions.toArray(new ExtraRegion[0]);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Region> getRegionsContaining(Cell cell) {
		ArrayList<Region> result = new ArrayList<Region>();
		// Regions follow getRegionTypes order. A cell in no extra region adds none from that type.
		for (Class<? extends Region> type : getRegionTypes()) {
			Region[] regions = getRegionsFor(type, cell);
			for(Region region:regions){
				result.add(region);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public Region[] getRegionsFor(Class<? extends Region> type, Cell cell) {
		int col = cell.column;
		int row = cell.row;
		// Unlisted types return null.
		return type.equals(RowRegion.class) ? new Region[] { rows[row] }
				: type.equals(Column.class) ? new Region[] { columns[col] }
					: type.equals(Block.class) ? new Region[] { blockAt(col, row) }
						: type.equals(ExtraRegion.class) ? extraRegionsAt(col, row)
								: null;
	}
}
