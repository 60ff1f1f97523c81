/*
 * Records clearing one cell's value for undo, optionally rebuilding every cell's pencilmarks
 * through a nested ComputeCandidatesAction. apply captures the old value and given flag before
 * clearing, so revert restores a meaningful state only after apply has run on the same board.
 * write and the stream constructor use the same field order. The nested action is preceded by a
 * presence flag, which the reader checks before calling readAction.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ClearValueAction extends UndoAction {
	private int column, row;
	/**
	 * Filled by apply with the cell's value before clearing, narrowed to a byte.
	 */
	private byte value;
	private boolean given;
	private boolean keepCandidates = false;
	private boolean recomputeCandidates = false;
	/**
	 * Null until apply runs with recomputeCandidates set, or until a stream record carries a
	 * nested action.
	 */
	private ComputeCandidatesAction candidatesAction;

	public ClearValueAction(int column, int row, boolean keepCandidates, boolean recomputeCandidates) {
		this.column = column;
		this.row = row;
		this.keepCandidates = keepCandidates;
		this.recomputeCandidates = recomputeCandidates;
	}

	@Override
	public void apply(Board board) {
		board.beginUpdate();
		
		Cell cell = board.getCell(column, row);
		// Both are read before clearValue, since the cell no longer holds them afterwards.
		value = (byte) cell.getValue();
		given = cell.isGiven();
		
		cell.clearValue();
		
		if (recomputeCandidates) {
			// A fresh nested action is made on each apply, so its snapshot holds the marks as they
			// are just after the clear and before they are recomputed.
			candidatesAction = new ComputeCandidatesAction();
			candidatesAction.apply(board);
		}
		
		board.endUpdate(true);
	}

	@Override
	public void revert(Board board) {
		board.beginUpdate();

		// setValue receives the byte saved by apply, widened back to int.
		board.getCell(column, row).setValue(value, given);
		
		if (recomputeCandidates) {
			// Puts back the pencilmark snapshot that the nested action took during apply.
			candidatesAction.revert(board);
		} else if (keepCandidates) {
			// nothing to do
		}
		
		board.endUpdate(true);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.CLEAR_VALUE);
		
		out.writeByte(column);
		out.writeByte(row);
		out.writeByte(value);
		out.writeBoolean(given);
		out.writeBoolean(false); // unused flag
		out.writeBoolean(keepCandidates);
		out.writeBoolean(recomputeCandidates);
		
		// The presence flag tells the stream constructor whether to call readAction for a nested
		// record.
		if (candidatesAction != null) {
			out.writeBoolean(true);
			candidatesAction.write(out);
		} else {
			out.writeBoolean(false);
		}
	}
	
	@Override
	public ClearValueAction copy() {
		ClearValueAction result = new ClearValueAction(column, row, keepCandidates, recomputeCandidates);
		result.value = value;
		result.given = given;
		result.candidatesAction = candidatesAction != null ? candidatesAction.copy() : null;
		return result;
	}
	
	ClearValueAction(ObjectInputStream in) throws IOException {
		column = in.readByte();
		row = in.readByte();
		value = in.readByte();
		given = in.readBoolean();
		// Skips the placeholder boolean that write emits, keeping the later fields aligned.
		in.readBoolean();
		keepCandidates = in.readBoolean();
		recomputeCandidates = in.readBoolean();
		
		if (in.readBoolean())
			candidatesAction = (ComputeCandidatesAction) readAction(in);
		else
			candidatesAction = null;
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
