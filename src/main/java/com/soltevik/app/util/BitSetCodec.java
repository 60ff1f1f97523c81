/*
 * Writes bit sets to object streams as a byte array that carries its own length. It also packs a
 * cell's pencil marks and colours into fixed-width runs of a shared BitSet. Each pack method takes
 * a start position and returns the position after what it wrote, so callers chain the calls and
 * must read the fields back in the same order and widths. Several methods are plain aliases of one
 * another. It also clears a digit from the marks of a cell's peers.
 */
package com.soltevik.app.util;

import com.soltevik.engine.game.Board;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;

/**
 * Packs pencil marks, colours and bit records of the play board. A written record carries its own
 * length, so readers need only the stream.
 */
public final class BitSetCodec {

    /**
     * Three bits hold codes 0..7, which is enough for the six Color2 codes 0..5.
     */
    private static final int COLOR_BITS = 3;

    private BitSetCodec() {
    }

    /** Writes bits [0, nbits) as a byte count followed by the bytes. */
    public static void writeBits(ObjectOutputStream out, BitSet bits, int nbits) throws IOException {
        // A negative nbits becomes an empty range. toByteArray drops trailing zero bytes, so the
        // count can be shorter than nbits / 8, yet readBits still restores the same bits.
        byte[] bytes = bits.get(0, Math.max(nbits, 0)).toByteArray();
        // The count takes 16 bits, and the reading side matches it with readUnsignedShort.
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    public static BitSet readBits(ObjectInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return BitSet.valueOf(bytes);
    }

    public static void write(ObjectOutputStream out, BitSet bits, int nbits) throws IOException {
        writeBits(out, bits, nbits);
    }

    public static BitSet read(ObjectInputStream in) throws IOException {
        return readBits(in);
    }

    public static void writeBitSet(ObjectOutputStream out, BitSet bits) throws IOException {
        // Writes up to the highest set bit, so an empty set writes a zero count and no bytes.
        writeBits(out, bits, bits.length());
    }

    public static BitSet readBitSet(ObjectInputStream in) throws IOException {
        return readBits(in);
    }

    /** Appends the digits 1..9 of marks as 9 bits at pos and returns the next position. */
    public static int appendBits(BitSet marks, BitSet dst, int pos) {
        // Digit d lands at pos + d - 1. For example, marks {2, 5} at pos 10 set bits 11 and 14 and
        // return 19.
        for (int d = 1; d <= 9; d++) {
            dst.set(pos++, marks.get(d));
        }
        return pos;
    }

    public static int saveBits(BitSet marks, BitSet dst, int pos) {
        return appendBits(marks, dst, pos);
    }

    /** Replaces target with the 9 digit bits stored at pos and returns the next position. */
    public static int extractBits(BitSet target, BitSet src, int pos) {
        // Clearing first means no earlier digit survives, and bit 0 of target always ends up
        // clear.
        target.clear();
        for (int d = 1; d <= 9; d++) {
            if (src.get(pos++)) target.set(d);
        }
        return pos;
    }

    public static int restoreBits(BitSet target, BitSet src, int pos) {
        return extractBits(target, src, pos);
    }

    /**
     * Appends a presence bit and the cell colour (present only when set), then the colours of the
     * nine pencil marks, and returns the next position.
     */
    public static int appendColors(Cell cell, BitSet bits, int pos) {
        // The record is 31 bits: a presence bit, a 3-bit cell colour (written even for NOCOLOR),
        // then nine 3-bit mark colours.
        bits.set(pos++, cell.getColor() != Color2.NOCOLOR);
        pos = putColor(cell.getColor(), bits, pos);
        for (int d = 1; d <= 9; d++) {
            pos = putColor(cell.getPencilmarkColor(d), bits, pos);
        }
        return pos;
    }

    public static int saveColors(Cell cell, BitSet bits, int pos) {
        return appendColors(cell, bits, pos);
    }

    /** Inverse of appendColors; the cell colour is left alone when its presence bit is clear. */
    public static int restoreColors(Cell cell, BitSet bits, int pos) {
        boolean hasColor = bits.get(pos++);
        // The colour bits are read and skipped whatever the presence bit says, so positions stay
        // in step with appendColors.
        Color2 color = getColor(bits, pos);
        pos += COLOR_BITS;
        if (hasColor) cell.assignColor(color);
        for (int d = 1; d <= 9; d++) {
            cell.assignPencilmarkColor(d, getColor(bits, pos));
            pos += COLOR_BITS;
        }
        return pos;
    }

    /** Removes digit from the pencil marks of every peer of the cell at col, row. */
    public static void eliminateCandidate(Board board, int col, int row, int digit) {
        // Each peer is read as the index row * 9 + column; for example, 20 is column 2, row 2.
        for (int peer : board.getPeers(col, row)) {
            board.getCell(peer % 9, peer / 9).getPencilMarks().clear(digit);
        }
    }

    private static int putColor(Color2 color, BitSet bits, int pos) {
        int code = color.getCode();
        // Writes the most significant bit first, so COLOR5 (code 5) writes 1, 0, 1.
        for (int i = COLOR_BITS - 1; i >= 0; i--) {
            bits.set(pos++, (code & (1 << i)) != 0);
        }
        return pos;
    }

    private static Color2 getColor(BitSet bits, int pos) {
        int code = 0;
        for (int i = 0; i < COLOR_BITS; i++) {
            code = (code << 1) | (bits.get(pos + i) ? 1 : 0);
        }
        // Codes 6 and 7 fit in three bits, but fromCode turns them into NOCOLOR.
        return Color2.fromCode((byte) code);
    }
}
