package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sets one cell's colour. The prior colour is captured on apply.
 */
public class SetCellColorAction extends UndoAction {
	private int row;
	private int column;
	private Color2 color = Color2.NOCOLOR;
	/**
	 * Field initializers run before the constructor body. This is therefore NOCOLOR, not the
	 * colour passed in, until apply runs.
	 */
	private Color2 previousColor = color;
	
	public SetCellColorAction(int row, int column, Color2 color) {
		this.row = row;
		this.column = column;
		this.color = color;
	}

	@Override
	public void apply(Board board) {
		Cell cell = board.getCell(row, column);
		previousColor = cell.getColor();
		cell.setColor(color);
	}

	@Override
	public void revert(Board board) {
		board.getCell(row, column).assignColor(previousColor);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.SET_CELL_COLOR);
		
		// Row in the high nibble, column in the low one. Both must be below 16.
		out.writeByte((row << 4) + column);
		// Colours travel as one-byte codes, previous first. fromCode must invert getCode.
		out.writeByte(previousColor.getCode());
		out.writeByte(color.getCode());
	}
	
	@Override
	public UndoAction copy() {
		SetCellColorAction result = new SetCellColorAction(row, column, color);
		result.previousColor = previousColor;
		return result;
	}
	
	SetCellColorAction(ObjectInputStream in) throws IOException {
		byte b = in.readByte();
		// Masking removes sign extension: 0x37 gives row 3, column 7.
		row = (b & 0xf0) >>> 4;
		column = b & 0xf;
		previousColor = Color2.fromCode(in.readByte());
		color = Color2.fromCode(in.readByte());
	}

	@Override
	public long nextId() {
		return (long) Math.floor(Math.random()*Long.MAX_VALUE);
	}

	@Override
	public Object clone() {
		SetCellColorAction result = new SetCellColorAction(row, column, color);
		result.previousColor = previousColor;
		return result;
	}
}
