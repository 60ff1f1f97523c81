/*
 * Undoable action that copies a solver puzzle's values and candidates onto the game board wherever
 * they differ, and remembers what it overwrote so revert can put it back. Cells are keyed by one
 * byte with the column in the high nibble and the row in the low nibble. The first apply computes
 * the hint maps from the puzzle; later applies and deserialized instances reuse the stored maps.
 * write and the stream constructor handle four maps in one fixed order: undo values, undo pencil
 * marks, hint values, hint pencil marks.
 */
package com.soltevik.app.undo;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.app.util.BitSetCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.HashMap;

public class ApplyHintAction extends UndoAction {

  /**
   * Board values before the hint, by cell key; -1 means the cell had no value and revert clears
   * it.
   */
  private transient HashMap<Byte, Integer> undoValues;
  private transient HashMap<Byte, BitSet> undoPencilMarks;
  /**
   * Transient and never serialized, so an action read from a stream has no puzzle and depends on
   * hintValues being present.
   */
  private transient com.a.a.sudoku.Board puzzle;
  private transient HashMap<Byte, Integer> hintValues;
  private transient HashMap<Byte, BitSet> hintPencilMarks;

  private ApplyHintAction() {

  }

  public ApplyHintAction( com.a.a.sudoku.Board puzzle ) {
    this.puzzle = puzzle;
  }

  public ApplyHintAction( ObjectInputStream stream ) throws IOException {
    undoValues = readIntMap( stream );
    undoPencilMarks = readBitSetMap( stream );
    hintValues = readIntMap( stream );
    hintPencilMarks = readBitSetMap( stream );
  }

  /**
   * A count byte, then one packed bit stream where each entry is 8 key bits, high bit first,
   * followed by a BitSet in BitSetCodec form; key 0x23 (column 2, row 3) is stored as 00100011.
   */
  private HashMap<Byte, BitSet> readBitSetMap( ObjectInputStream stream ) throws IOException {
    HashMap<Byte, BitSet> map = new HashMap<>();
    byte count = stream.readByte();
    BitSet flags = BitSetCodec.readBits( stream );
    int flPos = 0;
    for ( int i = 0; i < count; i++ ) {
      // Get the byte that tells us which cell this is
      int pos = flPos;
      int lo = 0;
      for ( int j = 0; j < 8; j++ ) {
        // high-order bit is first
        lo = (lo << 1) + (flags.get( pos++ ) ? 1 : 0);
      }
      flPos += 8;
      // Get the next bitset
      BitSet value = new BitSet();
      flPos = BitSetCodec.extractBits( value, flags, flPos );
      map.put( (byte) lo, value );
    }
    return map;
  }

  /**
   * Example: element 0x0305 gives slot 3, value 5, and element 0x00FF gives slot 0, value -1
   * because the low byte is cast back to a signed byte.
   */
  private HashMap<Byte, Integer> readIntMap( ObjectInputStream stream ) throws IOException {
    // Read the total # of elements
    byte count = stream.readByte();
    HashMap<Byte, Integer> map = new HashMap<>();
    for ( int i = 0; i < count; i++ ) {
      // Each int holds the slot in its second byte and the signed value in its low byte
      int element = stream.readInt();
      int slot = (element & 0xFF00) >> 8;
      int ch = (byte) (element & 0xFF);
      map.put( (byte) slot, ch );
    }
    return map;
  }

  private void writeBitSetMap( HashMap<Byte, BitSet> map, ObjectOutputStream stream ) throws IOException {
    // Maps built by apply hold at most 81 cells, which fits in a byte count.
    byte count = (byte) (map == null ? 0 : map.size());
    stream.writeByte( count );
    int id = 0;
    BitSet flags = new BitSet();
    if ( map != null ) for ( byte key : map.keySet() ) {
      // Write a byte to flags that identifies the cell
      // High-order bit is stored first.
      flags.set( id++, (key & 0x80) > 0 );
      flags.set( id++, (key & 0x40) > 0 );
      flags.set( id++, (key & 0x20) > 0 );
      flags.set( id++, (key & 0x10) > 0 );
      flags.set( id++, (key & 0x8) > 0 );
      flags.set( id++, (key & 0x4) > 0 );
      flags.set( id++, (key & 0x2) > 0 );
      flags.set( id++, (key & 0x1) > 0 );
      // appendBits returns the next free bit position, which the next key starts from.
      id = BitSetCodec.appendBits( map.get( key ), flags, id );
    }
    BitSetCodec.writeBits( stream, flags, id );
  }

  private void writeIntMap( HashMap<Byte, Integer> map, ObjectOutputStream stream ) throws IOException {
    byte count = (byte) (map == null ? 0 : map.size());
    stream.writeByte( count );
    if ( map != null ) for ( byte key : map.keySet() ) {
      // A negative key sign-extends through the shift: key 0x85 (column 8, row 5) is -123, so -123
      // << 8 is 0xFFFF8500; the reader masks with 0xFF00 and gets 0x85 back. Masking the value
      // with 0xFF stores -1 as 0xFF.
      int element = (key << 8) + (map.get( key ) & 0xFF);
      stream.writeInt( element );
    }
  }

  @Override
  public void apply(Board board ) {
    // Without a puzzle or stored hints there is nothing to apply.
    if ( puzzle == null && hintValues == null ) return;
    if ( hintValues == null ) {
      // Build a list of hint values
      hintValues = new HashMap<>();
      hintPencilMarks = new HashMap<>();
      // These are the values in the Puzzle that haven't been filled out in the actual board (and thus are hints)
      for ( int row = 0; row < 9; row++ ) {
        for ( int col = 0; col < 9; col++ ) {
          // Save the value and candidates for this (x,y) spot
          byte pos = (byte) ((col << 4) + row);
          com.a.a.sudoku.Cell fromPuzzle = puzzle.getCell( col, row );
          Cell fromBoard = board.getCell( col, row );
          // Set off the value hints (set value to -1 to clear the cell)
          int puzzleValue = fromPuzzle.getValue();
          if ( fromBoard.getValue() != puzzleValue ) {
            hintValues.put( pos, puzzleValue );
          }

          BitSet candidates = fromPuzzle.getCandidates();
          // Set off the hints
          // XOR twice to count the differing candidates without keeping the change
          BitSet pencilMarks = fromBoard.getPencilMarks();
          candidates.xor( pencilMarks );
          int cardinality = candidates.cardinality();
          candidates.xor( pencilMarks );
          if ( cardinality > 0 ) {
            // Use a physical copy here
            BitSet saveCandidates = (BitSet) candidates.clone();
            hintPencilMarks.put( pos, saveCandidates );
          }
        }
      }
    }
    board.beginUpdate();
    // Rebuilt on every apply, so a redo snapshots the board as it is at that moment.
    undoValues = new HashMap<>();
    for ( byte pos : hintValues.keySet() ) {
      int value = hintValues.get( pos );
      // Masking before the unsigned shift keeps a negative key byte from giving a negative column.
      Cell cell = board.getCell( (pos & 0xF0) >>> 4, pos & 0xF );
      undoValues.put( pos, cell.getValue() );
      if ( value == -1 ) {
        cell.clearValue();
      } else {
        cell.setValue(  value );
      }
    }
    undoPencilMarks = new HashMap<>();
    for ( byte pos : hintPencilMarks.keySet() ) {
      BitSet candidates = hintPencilMarks.get( pos );
      Cell cell = board.getCell( (pos & 0xF0) >>> 4, pos & 0xF );
      // Keeps an independent copy of the marks as they were before the hint.
      undoPencilMarks.put( pos, (BitSet) cell.getPencilMarks().clone() );
      cell.setPencilMarks(  candidates );
    }
    board.endUpdate( true );
  }

  @Override
  public long nextId() {
    // Math.random is in [0, 1), so the result lies in [0, Long.MAX_VALUE); nothing here makes ids
    // unique.
    return (long) Math.floor( Math.random() * Long.MAX_VALUE );
  }

  public Object clone() {
    return copy();
  }

  @Override
  public void revert(Board board ) {
    // No apply has run and nothing was read from a stream, so there is nothing to restore.
    if ( undoValues == null ) return;
    board.beginUpdate();
    for ( byte pos : undoValues.keySet() ) {
      int value = undoValues.get( pos );
      Cell cell = board.getCell( (pos & 0xF0) >>> 4, pos & 0xF );
      if ( value == -1 ) {
        cell.clearValue();
      } else {
        cell.setValue( value );
      }
    }
    // apply and the stream constructor both set undoPencilMarks together with undoValues.
    for ( byte pos : undoPencilMarks.keySet() ) {
      BitSet candidates = undoPencilMarks.get( pos );
      Cell cell = board.getCell( (pos & 0xF0) >>> 4, pos & 0xF );
      cell.setPencilMarks(  candidates );
    }
    board.endUpdate( true );
  }

  @Override
  public void write(ObjectOutputStream stream ) throws IOException {
    // The stream constructor reads the maps back in this same order.
    writeHeader( stream, ActionType.APPLY_HINT );
    writeIntMap( undoValues, stream );
    writeBitSetMap( undoPencilMarks, stream );
    writeIntMap( hintValues, stream );
    writeBitSetMap( hintPencilMarks, stream );
  }

  public ApplyHintAction copy() {
    // HashMap.clone is shallow, so the copy shares BitSet values and the puzzle with this action.
    ApplyHintAction result = new ApplyHintAction( puzzle );
    if ( undoValues != null ) {
      result.undoValues = (HashMap) undoValues.clone();
      result.undoPencilMarks = (HashMap) undoPencilMarks.clone();
    }
    if ( hintValues != null ) {
      result.hintValues = (HashMap) hintValues.clone();
      result.hintPencilMarks = (HashMap) hintPencilMarks.clone();
    }
    return result;
  }
}
