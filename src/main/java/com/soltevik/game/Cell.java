/*
 * Holds one cell's digit, given flag, pencil marks and colours, and reports each change to its
 * board through markChanged when a board is set. Values outside 1..9 become 0, the empty cell, and
 * only a filled cell can be given. The cell packs itself into a 45-bit record with the BitSetCodec
 * helpers and reads it back. Cells are compared by position and content but not by colour.
 */
package com.soltevik.game;

import com.soltevik.app.util.BitSetCodec;
import com.soltevik.engine.game.Board;

import java.util.Arrays;
import java.util.BitSet;

/**
 * One cell of the play board: value (0 = empty), given flag, pencil marks (bits 1..9), cell colour
 * and one colour per pencil mark. Mutators tell the board that it changed.
 */
public class Cell {

    private final int column;
    private final int row;
    private int value;
    private boolean given;
    private final BitSet pencilMarks = new BitSet();
    private Color2 color = Color2.NOCOLOR;
    /**
     * Indexed by digit 1..9. Slot 0 is never read by digit, but it is filled and copied like the
     * others.
     */
    private final Color2[] markColors = new Color2[10];
    /**
     * Transient. A cell with no board, such as one made by copy, changes without telling anyone.
     */
    private transient Board board;

    public Cell(int column, int row) {
        this.column = column;
        this.row = row;
        Arrays.fill(markColors, Color2.NOCOLOR);
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    private void changed() {
        if (board != null) board.markChanged();
    }

    /** A filled cell shows its value, not its marks: changing them then reports nothing. */
    private void marksChanged() {
        // Pencil-mark edits on a filled cell still change the set but send no notification.
        if (value == 0) changed();
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getValue() {
        return value;
    }

    public boolean isEmpty() {
        return value == 0;
    }

    public boolean isGiven() {
        return given;
    }

    /** A value of 0 empties the cell and clears the given flag. */
    public void setValue(int value, boolean given) {
        // setValue(12, true) stores 0 and clears given, while setValue(5, true) stores a given 5.
        this.value = value >= 1 && value <= 9 ? value : 0;
        this.given = this.value != 0 && given;
        changed();
    }

    public void setValue(int value) {
        setValue(value, false);
    }

    public void clearValue() {
        setValue(0, false);
    }

    /** Puts the solution digit into a cell that is not given. */
    public void fill(byte digit) {
        // A given cell keeps its digit. The byte widens to int, so a digit outside 1..9 empties a
        // cell that is not given.
        if (!given) setValue(digit, false);
    }

    /** Drops a value that is not given, the pencil marks and all colours. */
    public void reset() {
        // A given digit and its flag survive. Fields are set directly, so one notification covers
        // the whole reset.
        if (!given) value = 0;
        pencilMarks.clear();
        color = Color2.NOCOLOR;
        Arrays.fill(markColors, Color2.NOCOLOR);
        changed();
    }

    /** The live set of pencil marks. */
    public BitSet getPencilMarks() {
        // Changes made through the returned set bypass changed(), so the board is not told of
        // them.
        return pencilMarks;
    }

    public BitSet getPencilmarks() {
        return pencilMarks;
    }

    public void setPencilMarks(BitSet marks) {
        pencilMarks.clear();
        // The argument's bits are copied, so later changes to it do not reach this cell. null
        // leaves the marks empty.
        if (marks != null) pencilMarks.or(marks);
        marksChanged();
    }

    public void setPencilmarks(BitSet marks) {
        setPencilMarks(marks);
    }

    public void clearPencilMarks() {
        pencilMarks.clear();
        marksChanged();
    }

    public void togglePencilmark(int digit) {
        pencilMarks.flip(digit);
        marksChanged();
    }

    public void setAllPencilmarks() {
        // The end index is exclusive, so this sets digits 1..9.
        pencilMarks.set(1, 10);
        marksChanged();
    }

    public boolean hasPencilMarks() {
        return !pencilMarks.isEmpty();
    }

    public boolean allowsValue(int digit) {
        return pencilMarks.get(digit);
    }

    public Color2 getColor() {
        return color;
    }

    public void setColor(Color2 color) {
        // null is stored as NOCOLOR, so the colour is never null.
        this.color = color != null ? color : Color2.NOCOLOR;
        changed();
    }

    public void assignColor(Color2 color) {
        setColor(color);
    }

    public Color2 getMarkColor(int digit) {
        // A digit outside 0..9 throws ArrayIndexOutOfBoundsException.
        return markColors[digit];
    }

    public Color2 getPencilmarkColor(int digit) {
        return markColors[digit];
    }

    public void setMarkColor(int digit, Color2 color) {
        markColors[digit] = color != null ? color : Color2.NOCOLOR;
        changed();
    }

    public void setPencilmarkColor(int digit, Color2 color) {
        setMarkColor(digit, color);
    }

    public void assignPencilmarkColor(int digit, Color2 color) {
        setMarkColor(digit, color);
    }

    public boolean hasMarkColors() {
        for (int d = 1; d <= 9; d++) {
            if (markColors[d] != Color2.NOCOLOR) return true;
        }
        return false;
    }

    public void clearColors() {
        color = Color2.NOCOLOR;
        Arrays.fill(markColors, Color2.NOCOLOR);
        changed();
    }

    /** Value, given flag and colour; pencil marks and their colours only with withMarks. */
    public Cell copy(boolean withMarks) {
        Cell cell = new Cell(column, row);
        // The copy has no board, so its mutators notify nothing. Without marks it starts with
        // empty marks and NOCOLOR mark colours.
        cell.value = value;
        cell.given = given;
        cell.color = color;
        if (withMarks) {
            cell.pencilMarks.or(pencilMarks);
            System.arraycopy(markColors, 0, cell.markColors, 0, markColors.length);
        }
        return cell;
    }

    /** Appends value (4 bits), given flag, pencil marks and colours at pos; returns the next pos. */
    public int writeTo(BitSet bits, int pos) {
        // The value goes most significant bit first, so 7 writes 0, 1, 1, 1. The whole record is 4
        // + 1 + 9 + 31 = 45 bits.
        for (int i = 3; i >= 0; i--) {
            bits.set(pos++, (value & (1 << i)) != 0);
        }
        bits.set(pos++, given);
        pos = BitSetCodec.appendBits(pencilMarks, bits, pos);
        return BitSetCodec.appendColors(this, bits, pos);
    }

    /** Inverse of writeTo. */
    public int readFrom(BitSet bits, int pos, byte revision) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 1) | (bits.get(pos++) ? 1 : 0);
        }
        // Four bits can hold 10..15, and those values read back as an empty cell.
        value = v <= 9 ? v : 0;
        // A given bit on an empty value is ignored, which keeps the rule that only filled cells
        // are given.
        given = bits.get(pos++) && value != 0;
        pos = BitSetCodec.extractBits(pencilMarks, bits, pos);
        // restoreColors sets colours through the mutators, so with a board attached each of them
        // calls changed(). Value and marks above are set silently.
        return BitSetCodec.restoreColors(this, bits, pos);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Cell)) return false;
        Cell other = (Cell) o;
        // Colours are not compared, so cells that differ only in colour are equal.
        return column == other.column && row == other.row && value == other.value
                && given == other.given && pencilMarks.equals(other.pencilMarks);
    }

    @Override
    public int hashCode() {
        // Built from position alone, which equal cells always share; row 2, column 3 gives 21.
        return row * 9 + column;
    }
}
