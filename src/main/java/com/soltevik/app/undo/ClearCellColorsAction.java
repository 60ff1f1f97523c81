package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

/**
 * Saves and clears the colors of a single cell.
 */
public class ClearCellColorsAction extends UndoAction {
  private int column;
  private int row;
  private BitSet colors;
  private int count;

  public ClearCellColorsAction( int column, int row ) {
    this.column = column;
    this.row = row;
    count = 0;
    colors = new BitSet();
  }

  @Override
  public void apply(Board board ) {
    board.beginUpdate();
    // Reset so a repeated apply records only the cell's current colors.
    colors.clear();
    count = 0;
    Cell cell = board.getCell( column, row );
    count = BitSetCodec.appendColors( cell, colors, count );
    cell.clearColors();
    board.endUpdate( true );
    board.onColorsChanged();
  }

  @Override
  public long nextId() {
    return (long) Math.floor( Math.random() * Long.MAX_VALUE );
  }

  public Object clone() {
    return copy();
  }

  @Override
  public void revert(Board board ) {
    board.beginUpdate();
    // Only one cell is stored, so restoring starts at bit 0.
    BitSetCodec.restoreColors( board.getCell( column, row ), colors, 0 );
    board.endUpdate( true );
    board.onColorsChanged();
  }

  @Override
  public void write(ObjectOutputStream stream ) throws IOException {
    // Write the type
    writeHeader( stream, ActionType.CLEAR_CELL_COLORS );
    // Translate the addressing of the cell
    byte address = (byte) ((column << 4) + row);
    stream.writeByte( address );
    // Written as a short, so count must stay within 32767 bits.
    stream.writeShort( count );
    BitSetCodec.writeBits( stream, colors, count );
  }

  public ClearCellColorsAction copy() {
    ClearCellColorsAction result = new ClearCellColorsAction( column, row );
    result.count = count;
    result.colors = (BitSet) colors.clone();
    return result;
  }

  ClearCellColorsAction(ObjectInputStream stream ) throws IOException {
    // Read in the address of the byte and convert it to (x,y)
    // coordinates for the cell.
    byte address = stream.readByte();
    // Mask before shifting so a negative byte does not carry sign bits into the column.
    column = (address & 0xF0) >>> 4;
    row = address & 0xF;
    // Read in the # of bits to expect
    count = stream.readShort();
    // And read in that many bytes
    colors = BitSetCodec.readBits( stream );
  }
}
