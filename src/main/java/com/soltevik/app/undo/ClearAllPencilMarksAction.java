package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

/**
 * Clears the pencil marks of every cell on the board and packs them, in row-by-row then column
 * order, into one BitSet through BitSetCodec. revert walks the cells in that same order to unpack
 * them. marksCount is the number of bits in use, and it is what write stores before the bits.
 */
public class ClearAllPencilMarksAction extends UndoAction {
  private BitSet marks;
  private int marksCount;

  public ClearAllPencilMarksAction() {
    marksCount = 0;
    marks = new BitSet();
  }

  @Override
  public UndoAction copy() {
    ClearAllPencilMarksAction result = new ClearAllPencilMarksAction();
    result.marksCount = marksCount;
    result.marks = (BitSet) marks.clone();
    return result;
  }

  @Override
  public void apply(Board board ) {
    board.beginUpdate();
    // Reset first, so applying again after a revert overwrites the old snapshot instead of adding
    // to it.
    marks.clear();
    marksCount = 0;
    for ( int row = 0; row < 9; row++ ) {
      for ( int col = 0; col < 9; col++ ) {
        Cell cell = board.getCell( col, row );
        // Each call appends one cell's marks and returns where the next cell's bits start.
        marksCount = BitSetCodec.appendBits( cell.getPencilMarks(), marks, marksCount );
        cell.clearPencilMarks();
      }
    }
    board.endUpdate( true );
  }

  @Override
  public long nextId() {
    return (long) Math.floor( Math.random() * Long.MAX_VALUE );
  }

  public Object clone() {
    ClearAllPencilMarksAction result = new ClearAllPencilMarksAction();
    result.marksCount = marksCount;
    result.marks = (BitSet) marks.clone();
    return result;
  }

  @Override
  public void revert(Board board ) {
    board.beginUpdate();
    int pos = 0;
    for ( int row = 0; row < 9; row++ ) {
      for ( int col = 0; col < 9; col++ ) {
        Cell cell = board.getCell( col, row );
        // Bits are extracted into the BitSet returned by getPencilMarks, in the same cell order
        // apply used.
        pos = BitSetCodec.extractBits( cell.getPencilMarks(), marks, pos );
      }
    }
    board.endUpdate( true );
  }

  @Override
  public void write(ObjectOutputStream stream ) throws IOException {
    writeHeader( stream, ActionType.CLEAR_ALL_PENCIL_MARKS );
    // Stored as a short, so the count is kept as its low 16 bits.
    stream.writeShort( marksCount );
    BitSetCodec.writeBits( stream, marks, marksCount );
  }

  ClearAllPencilMarksAction(ObjectInputStream stream ) throws IOException {
    // Read in the # of bits to expect
    marksCount = stream.readShort();
    marks = BitSetCodec.readBits( stream );
  }
}
