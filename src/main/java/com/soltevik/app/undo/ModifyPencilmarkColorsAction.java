/*
 * Records replacing the pencilmark colours of one cell with a digit-to-colour map. The constructor
 * paints the map onto a scratch Cell and packs its colours into pencilmarks with
 * BitSetCodec.saveColors. apply packs the board cell's current colours into candidates, then
 * unpacks pencilmarks onto the cell. revert unpacks candidates onto the cell. write and the stream
 * constructor exchange both sets, each preceded by its bit count, and the board is refreshed after
 * every change.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Map;

public class ModifyPencilmarkColorsAction extends UndoAction {
	private int column, row;
	private BitSet pencilmarks;
	private BitSet candidates;
	/**
	 * Bit lengths of the two packed sets, as returned by saveColors and written ahead of each set.
	 */
	private int pencilmarkCount;
	private int candidateCount;
	
	public ModifyPencilmarkColorsAction(int column, int row, Map<Integer, Color2> colors) {
		this.column = column;
		this.row = row;
		this.row = row;
		candidateCount = 0;
		candidates = new BitSet();
		pencilmarks = new BitSet();
		// Scratch cell at position 0,0 that only turns the map into the packed colour form; it is
		// not taken from the board.
		Cell cell = new Cell(0, 0);
		
		for (Integer n : colors.keySet())
		cell.assignPencilmarkColor(n, colors.get(n));
		
		pencilmarkCount = BitSetCodec.saveColors(cell, pencilmarks, 0);
	}

	/**
	 * Leaves both sets null; copy fills them in.
	 */
	private ModifyPencilmarkColorsAction(int column, int row) {
		this.column = column;
		this.row = row;
	}

	@Override
	public void apply(Board board) {
		board.beginUpdate();
		
		// Reset so a second apply overwrites the earlier snapshot instead of appending to it.
		candidates.clear();
		candidateCount = 0;
		
		Cell cell = board.getCell(column, row);
		// Saved before restoreColors overwrites the cell's colours, so revert can put them back.
		candidateCount = BitSetCodec.saveColors(cell, candidates, candidateCount);
		BitSetCodec.restoreColors(cell, pencilmarks, 0);
		
		board.endUpdate(true);
        board.refresh();
	}

	@Override
	public void revert(Board board) {
		board.beginUpdate();
		
		Cell cell = board.getCell(column, row);
		BitSetCodec.restoreColors(cell, candidates, 0);

		board.endUpdate(true);
        board.refresh();
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		writeHeader(out, ActionType.MODIFY_PENCILMARK_COLORS);
		
		// Column and row share one byte, with column in the high nibble, so both must be below 16.
		out.writeByte((column << 4) + row);
		out.writeShort(candidateCount);
		BitSetCodec.writeBits(out, candidates, candidateCount);
		out.writeShort(pencilmarkCount);
		BitSetCodec.writeBits(out, pencilmarks, pencilmarkCount);
	}
	
	@Override
	public ModifyPencilmarkColorsAction copy() {
		ModifyPencilmarkColorsAction result = new ModifyPencilmarkColorsAction(column, row);
		result.candidateCount = candidateCount;
		result.candidates = (BitSet) candidates.clone();
		result.pencilmarkCount = pencilmarkCount;
		result.pencilmarks = (BitSet) pencilmarks.clone();
		return result;
	}
	
	ModifyPencilmarkColorsAction(ObjectInputStream in) throws IOException {
		byte b = in.readByte();
		// Masking undoes sign extension, so packed 0x37 gives column 3, row 7.
		column = (b & 0xf0) >>> 4;
		row = b & 0xf;
		candidateCount = in.readShort();
		candidates = BitSetCodec.readBits(in);
		pencilmarkCount = in.readShort();
		pencilmarks = BitSetCodec.readBits(in);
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
