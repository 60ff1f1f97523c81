/*
 * Records placing a digit in one cell, with an optional candidate update. With computeCandidates
 * set, a nested ComputeCandidatesAction rebuilds the whole board's pencilmarks. Otherwise, with
 * clearCandidates set, apply snapshots every cell's marks into candidates and then calls
 * eliminateCandidate for the placed digit. computeCandidates takes precedence when both flags are
 * set. apply keeps the cell's previous value and given flag. revert restores the value first and
 * then whichever snapshot apply took.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

public class SetValueAction extends UndoAction {
	private int column, row, digit;
	private boolean isGiven;
	/**
	 * Next free bit in candidates after the snapshot; it stays 0 when no snapshot was taken.
	 */
	private int bitCount;
	private BitSet candidates;
	private boolean clearCandidates = false;
	private boolean computeCandidates = false;
	/**
	 * Non-null only after apply with computeCandidates set, or when a stream record includes a
	 * nested action.
	 */
	private ComputeCandidatesAction candidatesAction;
	
	private byte previousValue;
	private boolean previousGiven;
	
	public SetValueAction(int column, int row, int digit, boolean isGiven, boolean clearCandidates, boolean computeCandidates) {
		this.column = column;
		this.row = row;
		this.digit = digit;
		this.isGiven = isGiven;
		this.clearCandidates = clearCandidates;
		this.computeCandidates = computeCandidates;
		bitCount = 0;
		candidates = new BitSet();
	}

	@Override
	public void apply(Board board) {
		board.beginUpdate();
		
		Cell cell = board.getCell(column, row);
		// Saved before setValue overwrites the cell; the value is narrowed to a byte.
		previousValue = (byte) cell.getValue();
		previousGiven = cell.isGiven();
		cell.setValue(digit, isGiven);

		if (computeCandidates) {
			candidatesAction = new ComputeCandidatesAction();
			candidatesAction.apply(board);
		} else if (clearCandidates) {
			// Reset so applying again replaces the earlier snapshot instead of appending to it.
			candidates.clear();
			bitCount = 0;

			for (int row=0; row<9; row++)
				for (int column=0; column<9; column++) {
					Cell _cell = board.getCell(column, row);
					// All 81 cells are snapshotted in row-then-column order, so revert can restore
					// every cell that elimination touches.
					bitCount = BitSetCodec.saveBits(_cell.getPencilmarks(), candidates, bitCount);
				}
			
			// Here column and row are the fields again, because the loop variables of the same
			// names are out of scope.
			BitSetCodec.eliminateCandidate(board, column, row, digit);
		}

		board.endUpdate(true);
	}

	@Override
	public void revert(Board board) {
		board.beginUpdate();
		
		// The old value is restored before the pencilmarks, and the branch below matches the one
		// apply took.
		board.getCell(column, row).setValue(previousValue, previousGiven);
		
		if (computeCandidates) {
			candidatesAction.revert(board);
		} else if (clearCandidates) {
			// Reads the marks back in the row-then-column order apply used, with pos advancing by
			// each cell's width.
			int pos = 0;
			for (int row=0; row<9; row++)
				for (int column=0; column<9; column++) {
					Cell cell = board.getCell(column, row);
					pos = BitSetCodec.restoreBits(cell.getPencilmarks(), candidates, pos);
				}
		}
		
		board.endUpdate(true);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.SET_VALUE);
		
		out.writeByte(column);
		out.writeByte(row);
		out.writeByte(digit);
		out.writeBoolean(isGiven);
		out.writeByte(previousValue);
		out.writeBoolean(previousGiven);
		out.writeBoolean(false); // unused flag
		out.writeBoolean(clearCandidates);
		out.writeBoolean(computeCandidates);
		
		// The presence flag lets the stream constructor decide whether a nested record follows.
		if (candidatesAction != null) {
			out.writeBoolean(true);
			candidatesAction.write(out);
		} else {
			out.writeBoolean(false);
		}
		
		// Always written, even when no snapshot was taken. bitCount is then 0 and the set is
		// empty.
		out.writeShort(bitCount);
		BitSetCodec.writeBits(out, candidates, bitCount);
	}
	
	@Override
	public SetValueAction copy() {
		SetValueAction result = new SetValueAction(column, row, digit, isGiven, clearCandidates, computeCandidates);
		result.previousValue = previousValue;
		result.previousGiven = previousGiven;
		result.candidatesAction = candidatesAction != null ? candidatesAction.copy() : null;
		result.bitCount = bitCount;
		result.candidates = (BitSet) candidates.clone();
		return result;
	}
	
	SetValueAction(ObjectInputStream in) throws IOException {
		column = in.readByte();
		row = in.readByte();
		digit = in.readByte();
		isGiven = in.readBoolean();
		previousValue = in.readByte();
		previousGiven = in.readBoolean();
		// Discards the placeholder boolean so the later fields stay aligned.
		in.readBoolean();
		clearCandidates = in.readBoolean();
		computeCandidates = in.readBoolean();
		
		if (in.readBoolean())
			candidatesAction = (ComputeCandidatesAction) readAction(in);
		else
			candidatesAction = null;
		
		// Read last, matching where write puts the snapshot.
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
