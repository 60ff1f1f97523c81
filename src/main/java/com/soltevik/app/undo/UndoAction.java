/*
 * Base for board edits that can be applied, reverted, copied and written to a stream. Each record
 * begins with a 32-bit header that has the type code in its upper 16 bits; a subclass writes it
 * through writeHeader and then its own fields. readAction reads the header, maps the code to an
 * ActionType and calls that subclass's stream constructor, which reads the rest of the record.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class UndoAction {
  /**
   * Codes are written to streams and matched by number in readAction, so changing one breaks
   * reading records already saved.
   */
  protected enum ActionType {
    SET_VALUE( 1 ),
    CLEAR_VALUE( 2 ),
    TOGGLE_PENCIL_MARK( 3 ),
    CLEAR_PENCIL_MARKS( 4 ),
    CLEAR_ALL_PENCIL_MARKS( 5 ),
    COMPUTE_CANDIDATES( 6 ),
    APPLY_HINT( 7 ),
    CLEAR_CELL( 8 ),
    SET_CELL_COLOR( 9 ),
    SET_PENCILMARK_COLOR( 10 ),
    CLEAR_COLORS( 11 ),
    CLEAR_CELL_COLORS( 12 ),
    MODIFY_CELL(13),
    MODIFY_PENCILMARK_COLORS(14);

    private short code;

    ActionType( int code ) {
      this.code = (short) code;
    }

    short getCode() {
      return this.code;
    }
  }

  public abstract void apply( Board board );

  /**
   * Subclasses here return a random non-negative long.
   */
  public abstract long nextId();

  public abstract void revert( Board board );

  // writeHeader should be called at the beginning of your write method.
  // The action type goes in the upper 16 bits, 1 in the lower ones.
  protected void writeHeader(ObjectOutputStream stream, ActionType actionType ) throws IOException {
    // Example: APPLY_HINT has code 7, so the header is (7 << 16) + 1 = 0x00070001. readAction
    // ignores the lower 16 bits.
    int dataBlock = (actionType.getCode() << 16) + 1;
    stream.writeInt( dataBlock );
  }

  public abstract void write(ObjectOutputStream stream) throws IOException;

  public static UndoAction readAction( ObjectInputStream stream ) throws IOException {
    // This assumes we're already at the beginning of an UndoAction in the stream
    UndoAction.ActionType actionType = null;
    int typeBlock = stream.readInt();
    // The unsigned shift keeps only the upper 16 bits, which hold the code.
    short type = (short) (typeBlock >>> 16 );
    // A code outside 1 to 14 leaves actionType null, and the switch below then throws
    // NullPointerException.
    switch ( type ) {
      case 1:
        actionType = UndoAction.ActionType.SET_VALUE;
        break;
      case 2:
        actionType = UndoAction.ActionType.CLEAR_VALUE;
        break;
      case 3:
        actionType = UndoAction.ActionType.TOGGLE_PENCIL_MARK;
        break;
      case 4:
        actionType = UndoAction.ActionType.CLEAR_PENCIL_MARKS;
        break;
      case 5:
        actionType = UndoAction.ActionType.CLEAR_ALL_PENCIL_MARKS;
        break;
      case 6:
        actionType = UndoAction.ActionType.COMPUTE_CANDIDATES;
        break;
      case 7:
        actionType = UndoAction.ActionType.APPLY_HINT;
        break;
      case 8:
        actionType = UndoAction.ActionType.CLEAR_CELL;
        break;
      case 9:
        actionType = UndoAction.ActionType.SET_CELL_COLOR;
        break;
      case 10:
        actionType = UndoAction.ActionType.SET_PENCILMARK_COLOR;
        break;
      case 11:
        actionType = UndoAction.ActionType.CLEAR_COLORS;
        break;
      case 12:
        actionType = UndoAction.ActionType.CLEAR_CELL_COLORS;
        break;
      case 13:
        actionType = UndoAction.ActionType.MODIFY_CELL;
        break;
      case 14:
        actionType = UndoAction.ActionType.MODIFY_PENCILMARK_COLORS;
        break;
    }

    // Each constructor called here expects the stream positioned just after the header.
    switch ( actionType ) {
      case SET_VALUE:
        return new SetValueAction( stream );
      case CLEAR_VALUE:
        return new ClearValueAction( stream );
      case TOGGLE_PENCIL_MARK:
        return new TogglePencilmarkAction( stream );
      case CLEAR_PENCIL_MARKS:
        return new ClearPencilMarksAction( stream );
      case CLEAR_ALL_PENCIL_MARKS:
        return new ClearAllPencilMarksAction( stream );
      case COMPUTE_CANDIDATES:
        return new ComputeCandidatesAction( stream );
      case APPLY_HINT:
        return new ApplyHintAction( stream );
      case CLEAR_CELL:
        return new ClearCellAction( stream );
      case SET_CELL_COLOR:
        return new SetCellColorAction( stream );
      case SET_PENCILMARK_COLOR:
        return new SetPencilmarkColorAction( stream );
      case CLEAR_COLORS:
        return new ClearColorsAction( stream );
      case CLEAR_CELL_COLORS:
        return new ClearCellColorsAction( stream );
      case MODIFY_CELL:
        return new ModifyCellAction( stream );
      case MODIFY_PENCILMARK_COLORS:
        return new ModifyPencilmarkColorsAction( stream );
      default:
        return null;
    }
  }

  /**
   * Subclasses return a new action with the same cell and saved state.
   */
  public abstract UndoAction copy();

  public Object clone() {
    return copy();
  }
}
