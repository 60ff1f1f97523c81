package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Clears one cell's value and pencil marks as a single action built from a ClearValueAction and a
 * ClearPencilMarksAction. apply and revert run both parts inside one board update, value first.
 * write emits this action's header followed by each part's complete record with its own header,
 * which the stream constructor reads back through readAction.
 */
public class ClearCellAction extends UndoAction {

  // This action is composed of ClearValueAction + ClearPencilMarksAction
  private ClearValueAction valueAction;
  private ClearPencilMarksAction pencilAction;

  public ClearCellAction( int column, int row, boolean clearAlways, boolean originalPuzzle ) {
    // Argument order (column, row) is passed unchanged to both parts.
    valueAction = new ClearValueAction( column, row, clearAlways, originalPuzzle );
    pencilAction = new ClearPencilMarksAction( column, row );
  }

  @Override
  public void apply(Board board ) {
    // Group both changes into one board update
    board.beginUpdate();
    // The parts run inside the outer beginUpdate and endUpdate, so the board gets one update for
    // both changes.
    valueAction.apply( board );
    pencilAction.apply( board );
    board.endUpdate( true );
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
    // Group both changes into one board update
    board.beginUpdate();
    valueAction.revert( board );
    pencilAction.revert( board );
    board.endUpdate( true );
  }

  @Override
  public void write(ObjectOutputStream stream ) throws IOException {
    writeHeader( stream, ActionType.CLEAR_CELL );
    // Each part writes its own header, so its record can be read back on its own by readAction.
    valueAction.write( stream );
    pencilAction.write( stream );
  }

    public ClearCellAction copy() {
        // The private constructor leaves both parts null until they are set here.
        ClearCellAction result = new ClearCellAction();
        result.valueAction = valueAction.copy();
        result.pencilAction = pencilAction.copy();
        return result;
    }

  ClearCellAction(ObjectInputStream stream ) throws IOException {
    // Throws ClassCastException if the next record in the stream is of another action type.
    valueAction = (ClearValueAction) UndoAction.readAction( stream );
    pencilAction = (ClearPencilMarksAction) UndoAction.readAction( stream );
  }

  private ClearCellAction() {

  }
}
