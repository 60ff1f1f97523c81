/*
 * Records a colour change on one cell. apply stores the cell's current colour and sets the new
 * one, and revert assigns the stored colour back. write packs the position into one byte, followed
 * by the previous and new colour codes, and the stream constructor reads them in that order.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SetCellColorAction extends UndoAction {
	private int column;
	private int row;
	private Color2 color = Color2.NOCOLOR;
	/**
	 * Starts as NOCOLOR, the same initial value as color; apply replaces it with the cell's real
	 * colour.
	 */
	private Color2 previousColor = color;
	
	public SetCellColorAction(int column, int row, Color2 color) {
		this.column = column;
		this.row = row;
		this.color = color;
	}

	@Override
	public void apply(Board board) {
		Cell cell = board.getCell(column, row);
		// Captured before setColor so revert can restore it.
		previousColor = cell.getColor();
		cell.setColor(color);
	}

	@Override
	public void revert(Board board) {
		board.getCell(column, row).assignColor(previousColor);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.SET_CELL_COLOR);
		
		// Column in the high nibble, row in the low one. Both must be below 16.
		out.writeByte((column << 4) + row);
		// The previous colour comes before the new one, the order the stream constructor reads.
		out.writeByte(previousColor.getCode());
		out.writeByte(color.getCode());
	}
	
	@Override
	public UndoAction copy() {
		SetCellColorAction result = new SetCellColorAction(column, row, color);
		// Copied by hand because the three-argument constructor leaves it at NOCOLOR.
		result.previousColor = previousColor;
		return result;
	}
	
	SetCellColorAction(ObjectInputStream in) throws IOException {
		byte b = in.readByte();
		// Masking removes sign extension: 0x37 gives column 3, row 7.
		column = (b & 0xf0) >>> 4;
		row = b & 0xf;
		previousColor = Color2.fromCode(in.readByte());
		color = Color2.fromCode(in.readByte());
	}

	@Override
	public long nextId() {
		return (long) Math.floor(Math.random()*Long.MAX_VALUE);
	}

	@Override
	public Object clone() {
		SetCellColorAction result = new SetCellColorAction(column, row, color);
		result.previousColor = previousColor;
		return result;
	}
}
