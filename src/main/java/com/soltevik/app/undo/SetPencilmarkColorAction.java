/*
 * Records a colour change on one digit's pencilmark in one cell. apply saves that digit's current
 * colour before setting the new one, and revert assigns the saved colour back. write and the
 * stream constructor exchange the packed position, the digit and both colour codes in a fixed
 * order.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SetPencilmarkColorAction extends UndoAction {
	private int column;
	private int row;
	/**
	 * The pencilmark digit whose colour changes, written as a single byte.
	 */
	private int digit;
	private Color2 color = Color2.NOCOLOR;
	/**
	 * NOCOLOR until apply replaces it with the colour the digit had.
	 */
	private Color2 previousColor = color;
	
	public SetPencilmarkColorAction(int column, int row, int digit, Color2 color) {
		this.column = column;
		this.row = row;
		this.digit = digit;
		this.color = color;
	}

	@Override
	public void apply(Board board) {
		Cell cell = board.getCell(column, row);
		// Read before setPencilmarkColor so revert has the value that call overwrites.
		previousColor = cell.getPencilmarkColor(digit);
		cell.setPencilmarkColor(digit, color);
	}
	
	@Override
	public void revert(Board board) {
		board.getCell(column, row).assignPencilmarkColor(digit, previousColor);
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.SET_PENCILMARK_COLOR);
		
		// Position is packed as column nibble and row nibble. The digit and both colour codes
		// follow, each in one byte.
		out.writeByte((column << 4) + row);
		out.writeByte(digit);
		out.writeByte(previousColor.getCode());
		out.writeByte(color.getCode());
	}
	
	@Override
	public UndoAction copy() {
		SetPencilmarkColorAction result = new SetPencilmarkColorAction(column, row, digit, color);
		// Copied by hand because the constructor does not take the previous colour.
		result.previousColor = previousColor;
		return result;
	}
	
	SetPencilmarkColorAction(ObjectInputStream in) throws IOException {
		byte b = in.readByte();
		// Masking removes sign extension: 0x37 gives column 3, row 7.
		column = (b & 0xf0) >>> 4;
		row = b & 0xf;
		// Read right after the position byte, matching the order in write.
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
		SetPencilmarkColorAction result = new SetPencilmarkColorAction(column, row, digit, color);
		result.previousColor = previousColor;
		return result;
	}
}
