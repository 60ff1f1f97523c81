package com.soltevik.util;

import com.soltevik.app.text.StringUtils;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Peers;

import java.io.Serializable;
import java.util.BitSet;

/**
 * A special mutable data structure for storing candidate data implicitly.
 */
public class CandidateGrid implements Serializable{

	private static final long serialVersionUID = 8648431148361845770L;
	
	/**
	 * Digit per cell at index 9*row+col; 0 marks a blank cell.
	 */
	private byte[] digits;
	/**
	 * Created lazily, each one starting with all digits 1–9.
	 */
	private BitSet[] candidates;
	private int[][] peers;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				byte digit = digits[9 * r + c];
				// Values outside 1–9 print as '.'.
				sb.append(digit < 1 || digit > 9 ? "." : StringUtils.format("", digit));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Builds a CandidateGrid for the given Board, removing each placed digit
	 * from the candidates of its peers.
	 */
	public CandidateGrid(Board board) {
		digits = new byte[9 * 9];
		candidates = new BitSet[9 * 9];
		// Peer lists use the same row-major cell indices as digits and candidates.
		peers = Peers.neighborsOf(board);
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				Cell cell = board.getCell(c, r);
				if (!cell.isEmpty()) {
					int value = cell.getValue();
					int index = 9 * r + c;
					digits[index] = (byte)value;
					BitSet cands = getCandidates(index);
					// A placed cell keeps only its own digit, and that digit is then removed from
					// every peer; the result does not depend on scan order.
					cands.clear();
					cands.set(value);
					int[] neighbors = peers[index];
					for (int i : neighbors) {
						BitSet peerCands = getCandidates(i);
						peerCands.clear(value);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the candidate BitSet of the cell indexed by the given
	 * value. Indexing is row-major (left-to-right).
	 */
	public BitSet getCandidates(final int cellIdx) {
		// On first access the cell reports all nine digits.
		if (candidates[cellIdx] == null) {
			candidates[cellIdx] = new BitSet();
			candidates[cellIdx].set(1, 10);
		}
		return candidates[cellIdx];
	}
	
	/**
	 * Returns the whether the cell indexed by the given
	 * integer is blank. Indexing is row-major (left-to-right).
	 */
	public boolean isBlank(final int cellIdx) {
		// True for every cell the constructor found empty.
		return digits[cellIdx] == 0x0;
	}
	
}
