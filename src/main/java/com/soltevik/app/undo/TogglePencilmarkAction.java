/*
 * Records flipping one digit's pencilmark in one cell. apply clones the cell's marks before
 * toggling, and revert puts that clone back, so undoing does not rely on toggling a second time.
 * write packs the position into one byte, then writes the digit and the saved marks. The stream
 * constructor reads them back in the same order.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

public class TogglePencilmarkAction extends UndoAction {
	private int column, row, digit;
	private BitSet previousPencilmarks;

	public TogglePencilmarkAction(int column, int row, int digit) {
		this.column = column;
		this.row = row;
		this.digit = digit;
	}

	@Override
	public void apply(Board board) {
		Cell cell = board.getCell(column, row);
		// The clone keeps the snapshot separate from the set that getPencilmarks returns.
		previousPencilmarks = (BitSet) cell.getPencilmarks().clone();
		cell.togglePencilmark(digit);
	}

	@Override
	public void revert(Board board) {
		// Requires apply to have run first, since previousPencilmarks is set only there or by the
		// stream constructor.
		board.getCell(column, row).setPencilmarks(previousPencilmarks);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.TOGGLE_PENCIL_MARK);
		
		out.writeByte((column << 4) + row);
		out.writeByte(digit);
		// Marks occupy bits 1..9, so 10 bits are written.
		BitSetCodec.writeBits(out, previousPencilmarks, 10);
	}
	
	@Override
	public TogglePencilmarkAction copy() {
		TogglePencilmarkAction result = new TogglePencilmarkAction(column, row, digit);
		result.previousPencilmarks = (BitSet) previousPencilmarks.clone();
		return result;
	}
	
	TogglePencilmarkAction(ObjectInputStream in) throws IOException {
		byte b = in.readByte();
		// Masking undoes the byte's sign extension, so a packed 0x37 gives column 3, row 7.
		column = (b & 0xf0) >>> 4;
		row = b & 0xf;
		digit = in.readByte();
		previousPencilmarks = BitSetCodec.readBits(in);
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
