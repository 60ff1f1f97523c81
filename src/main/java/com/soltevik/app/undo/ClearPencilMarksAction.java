package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

/**
 * Clears the pencil marks of one cell and keeps a copy so revert can set them back. The cell is
 * stored in streams as one byte with the column in the high nibble and the row in the low nibble.
 * write and copy both use pencilMarks, so they expect apply or the stream constructor to have set
 * it first.
 */
public class ClearPencilMarksAction extends UndoAction {

  private int column;
  private int row;
  private BitSet pencilMarks;

  public ClearPencilMarksAction( int column, int row ) {
    this.column = column;
    this.row = row;
  }

  @Override
  public void apply(Board board ) {
    Cell cell = board.getCell( column, row );
    // A clone, so the snapshot holds the marks as they were before clearing.
    pencilMarks = (BitSet) cell.getPencilMarks().clone();
    cell.clearPencilMarks();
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
    Cell cell = board.getCell( column, row );
    cell.setPencilMarks(  pencilMarks  );
  }

  @Override
  public void write(ObjectOutputStream stream ) throws IOException {
    writeHeader( stream, ActionType.CLEAR_PENCIL_MARKS );
    // Shift the coordinates and write them out
    byte coords = (byte) ((column << 4) + row);
    stream.writeByte( coords );
    // Write it out
    BitSetCodec.writeBitSet( stream, pencilMarks );
  }

    public ClearPencilMarksAction copy() {
        ClearPencilMarksAction result = new ClearPencilMarksAction( column, row );
        // BitSet.clone throws NullPointerException when pencilMarks is null, which is the case
        // before apply has run.
        result.pencilMarks = (BitSet) pencilMarks.clone();
        return result;
    }

  ClearPencilMarksAction(ObjectInputStream stream ) throws IOException {

    // Read the coordinates
    byte coords = stream.readByte();
    // Mask before shifting so a negative byte gives a column of 8 or more, not a sign-extended value.
    column = (coords & 0xF0) >>> 4;
    // The low nibble holds the row, from 0 to 15.
    row = coords & 0xF;

    // .. then the pencil marks
    pencilMarks = BitSetCodec.readBitSet( stream );
  }
}
