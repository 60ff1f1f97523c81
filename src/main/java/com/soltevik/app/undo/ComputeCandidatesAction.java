/*
 * Rebuilds pencilmarks for the whole 9x9 board and keeps a packed snapshot of the previous marks
 * for undo. apply appends every cell's marks to one BitSet through BitSetCodec.saveBits, with
 * bitCount tracking the next free bit. It then resets all marks and calls eliminateCandidate for
 * each non-empty cell's value. revert walks the cells in the same order and reads the marks back
 * with restoreBits. write and the stream constructor exchange only the snapshot and its length.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

public class ComputeCandidatesAction extends UndoAction {
	private int bitCount;
	private BitSet candidates;

	public ComputeCandidatesAction() {
		bitCount = 0;
		candidates = new BitSet();
	}

	@Override
	public void apply(Board board) {
		board.beginUpdate();
		// Clearing first keeps a repeated apply from mixing a stale snapshot with the new one.
		candidates.clear();
		bitCount = 0;
		
		// Each saveBits call takes the value returned by the one before. Revert must visit the
		// cells in this same row-then-column order to read them back.
		for (int row=0; row<9; row++) {
			for (int column=0; column<9; column++) {
				Cell cell = board.getCell(column, row);
				bitCount = BitSetCodec.saveBits(cell.getPencilmarks(), candidates, bitCount);
				// A cell's marks are saved before being reset, so the snapshot holds the old
				// marks.
				cell.setAllPencilmarks();
			}
		}
		
		// A separate pass, so every snapshot is taken before any elimination touches the board.
		for (int row=0; row<9; row++)
			for (int column=0; column<9; column++) {
				Cell cell = board.getCell(column, row);
				if (!cell.isEmpty())
					BitSetCodec.eliminateCandidate(board, column, row, cell.getValue());
			}
		
		board.endUpdate(true);
	}

	@Override
	public void revert(Board board) {
		board.beginUpdate();
		
		// pos starts at 0 and advances by the width each cell used, mirroring bitCount in apply.
		int pos = 0;
		for (int row=0; row<9; row++)
			for (int column=0; column<9; column++) {
				Cell cell = board.getCell(column, row);
				pos  = BitSetCodec.restoreBits(cell.getPencilmarks(), candidates, pos);
			}
		
		board.endUpdate(true);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.COMPUTE_CANDIDATES);
		
		// Round-trips only while bitCount fits in a signed short.
		out.writeShort(bitCount);
		BitSetCodec.writeBits(out, candidates, bitCount);
	}
	
	@Override
	public ComputeCandidatesAction copy() {
		ComputeCandidatesAction result = new ComputeCandidatesAction();
		result.bitCount = bitCount;
		result.candidates = (BitSet) candidates.clone();
		return result;
	}

	ComputeCandidatesAction(ObjectInputStream in) throws IOException {
		bitCount = in.readShort();
		candidates = BitSetCodec.readBits(in);
	}

	@Override
	public long nextId() {
		return (long) Math.floor(Math.random()*Long.MAX_VALUE);
	}

	@Override
	public Object clone() {
		return copy();
	}
}
