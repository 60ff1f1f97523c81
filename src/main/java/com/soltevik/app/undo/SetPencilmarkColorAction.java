package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sets the colour of one digit's pencilmark in one cell. The prior colour is captured on apply.
 */
public class SetPencilmarkColorAction extends UndoAction {
	private int row;
	private int column;
	private int digit;
	private Color2 color = Color2.NOCOLOR;
	/**
	 * Initializers run before the constructor body, so this is NOCOLOR until apply runs.
	 */
	private Color2 previousColor = color;
	
	public SetPencilmarkColorAction(int row, int column, int digit, Color2 color) {
		this.row = row;
		this.column = column;
		this.digit = digit;
		this.color = color;
	}

	@Override
	public void apply(Board board) {
		Cell cell = board.getCell(row, column);
		previousColor = cell.getPencilmarkColor(digit);
		cell.setPencilmarkColor(digit, color);
	}
	
	@Override
	public void revert(Board board) {
		board.getCell(row, column).assignPencilmarkColor(digit, previousColor);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.SET_PENCILMARK_COLOR);
		
		// Position is packed as row nibble and column nibble. The digit and both colour codes
		// follow, each in one byte.
		out.writeByte((row << 4) + column);
		out.writeByte(digit);
		out.writeByte(previousColor.getCode());
		out.writeByte(color.getCode());
	}
	
	@Override
	public UndoAction copy() {
		SetPencilmarkColorAction result = new SetPencilmarkColorAction(row, column, digit, color);
		result.previousColor = previousColor;
		return result;
	}
	
	SetPencilmarkColorAction(ObjectInputStream in) throws IOException {
		byte b = in.readByte();
		// Masking removes sign extension: 0x37 gives row 3, column 7.
		row = (b & 0xf0) >>> 4;
		column = b & 0xf;
		digit = in.readByte();
		previousColor = Color2.fromCode(in.readByte());
		color = Color2.fromCode(in.readByte());
	}

	@Override
	public long nextId() {
		return (long) Math.floor(Math.random()*Long.MAX_VALUE);
	}

	@Override
	public Object clone() {
		SetPencilmarkColorAction result = new SetPencilmarkColorAction(row, column, digit, color);
		result.previousColor = previousColor;
		return result;
	}
}
