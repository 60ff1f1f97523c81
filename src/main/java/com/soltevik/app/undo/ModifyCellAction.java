package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

/**
 * Combines a value change on one cell with pencilmark handling for that same cell. Exactly one of
 * setValueAction and clearValueAction is set. Either restorePencilmarks is set or
 * clearPencilMarksAction is.
 */
public class ModifyCellAction extends UndoAction {
	private int column, row;
	private boolean isSetValue;
	private boolean hasPencilmarks;
	private BitSet savedPencilmarks, restorePencilmarks;
	private ClearPencilMarksAction clearPencilMarksAction;
	private SetValueAction setValueAction;
	private ClearValueAction clearValueAction;
	
	/**
	 * value and given are used only when isSetValue is true. pencilmarks is used only when hasPencilmarks is
	 * true, and the reference itself is stored.
	 */
	public ModifyCellAction(int column, int row, boolean isSetValue, int value, boolean given, boolean hasPencilmarks, BitSet pencilmarks, boolean keepCandidates, boolean recomputeCandidates) {
		this.column = column;
		this.row = row;
		this.isSetValue = isSetValue;
		this.hasPencilmarks = hasPencilmarks;
		
		if (isSetValue)
			setValueAction = new SetValueAction(column, row, value, given, keepCandidates, recomputeCandidates);
		else
			clearValueAction = new ClearValueAction(column, row, keepCandidates, recomputeCandidates);
		
		if (hasPencilmarks) {
			restorePencilmarks = pencilmarks;
			savedPencilmarks = new BitSet();
		}
		else
			clearPencilMarksAction = new ClearPencilMarksAction(column, row);
	}

	@Override
	public void apply(Board board) {
		// The value step runs first, so board-wide candidate work cannot overwrite the marks set
		// for this cell afterwards.
		if (isSetValue)
			setValueAction.apply(board);
		else
			clearValueAction.apply(board);
		
		if (hasPencilmarks) {
			Cell cell = board.getCell(column, row);
			// Cloned so that later edits to the cell leave the snapshot unchanged.
			savedPencilmarks = (BitSet) cell.getPencilmarks().clone();
			cell.setPencilmarks(restorePencilmarks);
		} else
			clearPencilMarksAction.apply(board);
	}

	@Override
	public void revert(Board board) {
		// Undone in reverse order, so the value step restores the marks it found before apply.
		if (hasPencilmarks)
			board.getCell(column, row).setPencilmarks(savedPencilmarks);
		else
			clearPencilMarksAction.revert(board);
		
		if (isSetValue)
			setValueAction.revert(board);
		else
			clearValueAction.revert(board);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.MODIFY_CELL);
		
		out.writeBoolean(isSetValue);
		out.writeBoolean(hasPencilmarks);
		
		if (isSetValue)
			setValueAction.write(out);
		else
			clearValueAction.write(out);
		
		if (hasPencilmarks) {
			// Column goes in the high nibble. Column 3, row 7 gives 0x37. Both must be below 16. Only
			// this branch stores column and row.
			out.writeByte((column << 4) + row);
			BitSetCodec.writeBitSet(out, savedPencilmarks);
			BitSetCodec.writeBitSet(out, restorePencilmarks);
		}
		else
			clearPencilMarksAction.write(out);
	}
	
	@Override
	public ModifyCellAction copy() {
		// The private constructor creates no nested actions, so the copies below are the only
		// ones.
		ModifyCellAction result = new ModifyCellAction(column, row, isSetValue, hasPencilmarks);
		
		if (isSetValue)
			result.setValueAction = setValueAction.copy();
		else
			result.clearValueAction = clearValueAction.copy();

		if (hasPencilmarks) {
			result.savedPencilmarks = (BitSet) savedPencilmarks.clone();
			result.restorePencilmarks = (BitSet) restorePencilmarks.clone();
		}
		else
			result.clearPencilMarksAction = clearPencilMarksAction.copy();
		
		return result;
	}
	
	/**
	 * Leaves every nested action and bitset null. The caller fills them in.
	 */
	private ModifyCellAction(int column, int row, boolean isSetValue, boolean hasPencilmarks) {
		this.column = column;
		this.row = row;
		this.isSetValue = isSetValue;
		this.hasPencilmarks = hasPencilmarks;
	}
	
	/**
	 * The two flags are read first because they decide which records follow.
	 */
	ModifyCellAction(ObjectInputStream in) throws IOException {
		isSetValue = in.readBoolean();
		hasPencilmarks = in.readBoolean();
		
		if (isSetValue)
			setValueAction = (SetValueAction) readAction(in);
		else
			clearValueAction = (ClearValueAction) readAction(in);

		if (hasPencilmarks) {
			byte b = in.readByte();
			// The mask removes the sign bits that byte-to-int promotion adds. 0x37 gives column 3,
			// row 7.
			column = (b & 0xf0) >>> 4;
			row = b & 0xf;
			savedPencilmarks = BitSetCodec.readBitSet(in);
			restorePencilmarks = BitSetCodec.readBitSet(in);
		}
		else
			clearPencilMarksAction = (ClearPencilMarksAction) readAction(in);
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
