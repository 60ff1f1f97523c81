package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

/**
 * Clears the colors of every cell on the board and records them, row by row then column by column,
 * in one BitSet through BitSetCodec.appendColors, so revert can restore them with restoreColors in
 * the same order. count is the number of bits in use; write stores it before the bits. Both apply
 * and revert call onColorsChanged after closing the board update.
 */
public class ClearColorsAction extends UndoAction {

  private BitSet colors;
  private int count;

  public ClearColorsAction() {
    count = 0;
    colors = new BitSet();
  }

  @Override
  public UndoAction copy() {
    ClearColorsAction result = new ClearColorsAction();
    result.count = count;
    result.colors = (BitSet) colors.clone();
    return result;
  }

  @Override
  public void apply(Board board ) {
    board.beginUpdate();
    // Reset first, so applying again overwrites the earlier snapshot instead of appending to it.
    colors.clear();
    count = 0;
    for ( int row = 0; row < 9; row++ ) {
      for ( int col = 0; col < 9; col++ ) {
        Cell cell = board.getCell( col, row );
        // Returns the position where the next cell's colors begin.
        count = BitSetCodec.appendColors( cell, colors, count );
        cell.clearColors();
      }
    }
    board.endUpdate( true );
    board.onColorsChanged();
  }

  @Override
  public long nextId() {
    return (long) Math.floor( Math.random() * Long.MAX_VALUE );
  }

  public Object clone() {
    ClearColorsAction result = new ClearColorsAction();
    result.count = count;
    result.colors = (BitSet) colors.clone();
    return result;
  }

  @Override
  public void revert(Board board ) {
    board.beginUpdate();
    int pos = 0;
    for ( int row = 0; row < 9; row++ ) {
      for ( int col = 0; col < 9; col++ ) {
        Cell cell = board.getCell( col, row );
        // Reads from pos onward and returns the start of the next cell's bits, which is why the
        // cell order must match apply.
        pos = BitSetCodec.restoreColors( cell, colors, pos );
      }
    }
    board.endUpdate( true );
    board.onColorsChanged();
  }

  @Override
  public void write(ObjectOutputStream stream ) throws IOException {
    writeHeader( stream, ActionType.CLEAR_COLORS );
    // Write out colors
    stream.writeShort( count );
    BitSetCodec.writeBits( stream, colors, count );
  }

  ClearColorsAction(ObjectInputStream stream ) throws IOException {

    // Read in the # of bits to expect
    count = stream.readShort();
    colors = BitSetCodec.readBits( stream );
  }
}
