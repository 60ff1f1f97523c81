/*
 * Decodes a compact puzzle record by replaying a fixed solve. For jigsaw games, decode first reads
 * the region codes, then visits cells one at a time, always the unvisited cell with the fewest
 * candidates. For each cell it reads a given flag plus just enough bits to pick one of that cell's
 * candidates. The inner CandidateSolver holds per-cell candidate sets and assigned digits, and
 * every pick is followed by assign and propagate, which shrink the other cells' candidates.
 * Because the visiting order depends on those candidates, the bit stream only makes sense when
 * read in exactly this order.
 */
package com.onegravity.sudoku.database;

import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Peers;
import com.soltevik.game.SudokuGame;
import com.soltevik.util.BitSetIterator;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.BitSet;

/**
 * Rebuilds a puzzle from a packed bit stream. The result is 81 solution digits, then "|" and 81
 * digits with the givens (0 elsewhere), and for jigsaw games "|" and 81 region digits.
 */
public class BoardCodec {

    /**
     * Marks cells already emitted by the current decode call; it is replaced with a fresh array at
     * the start of each call.
     */
    private boolean [] visited;
    private class CandidateSolver {
        /**
         * Entries stay null until candidatesAt first asks for them, then start as digits 1 to 9;
         * bit 0 is never set.
         */
        private BitSet[] candidates = new BitSet[81];
        /**
         * Peer positions for each cell: cellPeers feeds assign, while the row, column and box
         * lists drive the hidden-single checks in propagate.
         */
        private int[][] cellPeers;
        private int[][] rowPeers;
        private int[][] colPeers;
        private int[][] boxPeers;
        /**
         * Digit assigned to each position, with 0 meaning unsolved; positions are row-major, y * 9
         * + x.
         */
        private int[] values;
        private CandidateSolver(Board board) {
            this.cellPeers = Peers.neighborsOf(board);
            this.rowPeers = Peers.rowNeighbors();
            this.colPeers = Peers.columnNeighbors();
            this.boxPeers = Peers.boxNeighbors(board.getGrid());
            this.values = new int[81];
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    Cell c = board.getCell(x, y);
                    // Any non-empty cell of the board is assigned here, so its peers lose that
                    // digit before decoding starts.
                    if (!c.isEmpty())
                        assign((y * 9) + x, c.getValue());
                }
            }
        }

        /**
         * Looks for a hidden single: a candidate digit of an unsolved cell that no other unsolved
         * cell in its row, column or box still allows. On the first one found it assigns the digit
         * and restarts the whole scan through recursion, so the method returns only after a full
         * pass finds nothing.
         */
        private void propagate() {
            for (int start = 0; start < 81; start++) {
                if (isUnsolved(start)) {
                    BitSet c = candidatesAt(start);

                    // nextSetBit returns -1 once no digit is left, which ends the loop; testing
                    // against 0 works because bit 0 is never set.
                    for (int i = c.nextSetBit(0); i > 0; i = c.nextSetBit(++i)) {
                        // if cell is only candidate in row, col, or box
                        // then assign
                        boolean unique = true;
                        for (int check : rowPeers[start])
                            if (isUnsolved(check) && candidatesAt(check).get(i)) {
                                unique = false;
                                break;
                            }
                        if (unique) {
                            // Returning right after the recursive call is needed because assign
                            // has just cleared c, which this loop is still iterating.
                            assign(start, i);
                            propagate();
                            return;
                        }
                        unique = true;
                        for (int check : colPeers[start])
                            if (isUnsolved(check) && candidatesAt(check).get(i)) {
                                unique = false;
                                break;
                            }
                        if (unique) {
                            assign(start, i);
                            propagate();
                            return;
                        }
                        unique = true;
                        for (int check : boxPeers[start])
                            if (isUnsolved(check) && candidatesAt(check).get(i)) {
                                unique = false;
                                break;
                            }
                        if (unique) {
                            assign(start, i);
                            propagate();
                            return;
                        }
                    }

                }
            }
        }

        /**
         * Creates the set lazily, so a cell never touched reads as all nine candidates.
         */
        private BitSet candidatesAt(int pos) {
            if (candidates[pos] == null) {
                candidates[pos] = new BitSet();
                candidates[pos].set(1, 10);
            }
            return candidates[pos];
        }

        private boolean isUnsolved(int pos) {
            return values[pos] == 0;
        }

        /**
         * Clears the cell's own candidates, so solved cells report cardinality 0, and decode picks
         * them first. A peer left with one candidate is assigned recursively.
         */
        private void assign(int pos, int value) {
            // Assign value to a cell and remove as candidate from its groups
            values[pos] = value;
            candidatesAt(pos).clear();
            for (int peer : cellPeers[pos]) {
                if (isUnsolved(peer)) {
                    final BitSet candidates = candidatesAt(peer);
                    candidates.clear(value);
                    int count = candidates.cardinality();
                    if (count == 0) {

                    } else if (count == 1) {
                        // The one set bit left is the only digit this peer can take, and assigning
                        // it may cascade to further peers.
                        assign(peer, candidates.nextSetBit(0));
                    }
                } else if (values[peer] == value) {

                }
            }
        }
    }

    public String decode(byte [] bytes, SudokuGame.GameType type) {
        int len = bytes.length;

        // Unpack the bytes into a bit stream, least significant bit first
        BitSet bits = new BitSet();
        int pos = 0;
        for (int i = 0; i < len; i++) {
            // The byte is widened to a signed int, but only its low eight bits are read, so sign
            // extension has no effect. Example: byte 0x05 sets bits pos and pos + 2.
            int x = bytes[i];
            for (int q = 0; q < 8; q++) {
                bits.set(pos ++, (x & 1) > 0);
                x >>>= 1;
            }
        }

        // Recompute the jigsaw region pattern
        StringBuffer colours = null;
        if (type.isJigsaw()) {
            // Cell 0 is never decoded, so it always keeps region 1 from this starting string.
            colours = new StringBuffer("111111111111111111111111111111111111111111111111111111111111111111111111111111111");
        }
        int spos = 0;
        // Codes per cell: 0 = same as left; 10 = same as the cell above; 110 = left plus one; 111
        // then three bits b gives 2 + b, where b = 0 followed by a 0 bit means 1. Example: 111 011
        // gives 5. Region bits precede all solution bits.
        for (int i = 1; type.isJigsaw() && i < 81; i++) {
            if (bits.get(spos++)) {
                if (bits.get(spos++)) {
                    if (bits.get(spos++)) {
                        int val = 2;
                        val += (bits.get(spos++) ? 4 : 0);
                        val += (bits.get(spos++) ? 2 : 0);
                        val += (bits.get(spos++) ? 1 : 0);
                        if (val == 2 && !bits.get(spos++))
                            val -= 1;
                        colours.setCharAt(i, Character.forDigit(val, 10));
                    } else {
                        int val = Character.digit(colours.charAt(i - 1), 10);
                        colours.setCharAt(i, Character.forDigit(val + 1, 10));
                    }
                } else {
                    colours.setCharAt(i, colours.charAt(i - 9));
                }
            } else {
                colours.setCharAt(i, colours.charAt(i - 1));
            }
        }

        // Solve sudoku
        StringBuffer moves = new StringBuffer("000000000000000000000000000000000000000000000000000000000000000000000000000000000");
        StringBuffer initial = new StringBuffer("000000000000000000000000000000000000000000000000000000000000000000000000000000000");
        // Non-jigsaw boards get no region grid.
        Board board = new Board(type.getMarkType(), type.isJigsaw(), type.isJigsaw()? constructGrid(colours.toString()) : null);
        CandidateSolver solver = new CandidateSolver(board);

        visited = new boolean[81];
        for (int i = 0; i < 81; i++) {
            // Starting above any possible cardinality means the first unvisited cell is always
            // taken, and the strict less-than sends ties to the lowest position. Solved cells have
            // cardinality 0, so they come out before any unsolved cell.
            int most_specified = Integer.MAX_VALUE;
            int next = 0;
            for (int p = 0; p < 81; p++) {
                if (!visited[p]) {
                    BitSet candidates = solver.candidatesAt(p);
                    int cardinality = candidates.cardinality();
                    if (cardinality < most_specified) {
                        most_specified = cardinality;
                        next = p;
                    }
                }
            }

            visited[next] = true;
            // This flag bit is read before the cell's index bits, whether or not any index bits
            // follow.
            final boolean initiallyFilled = bits.get(spos++);

            int index = 0;
            BitSet candidates = solver.candidatesAt(next);
            int digit;
            if (candidates.cardinality() > 0) {
                // read the index of the chosen candidate with as many bits as needed
                switch (candidates.cardinality()) {
                    case 2:
                        if (bits.get(spos++))
                            index += 1;
                        break;
                    case 3:
                    case 4:
                        if (bits.get(spos++))
                            index += 2;
                        if (bits.get(spos++))
                            index += 1;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (bits.get(spos++))
                            index += 4;
                        if (bits.get(spos++))
                            index += 2;
                        if (bits.get(spos++))
                            index += 1;
                        break;
                    case 9:
                        if (bits.get(spos++))
                            index += 8;
                        if (bits.get(spos++))
                            index += 4;
                        if (bits.get(spos++))
                            index += 2;
                        if (bits.get(spos++))
                            index += 1;
                        break;
                }
                BitSetIterator bi = new BitSetIterator(candidates);
                digit = 0;
                // Takes the (index+1)-th value from the iterator; index is zero-based.
                for (int s = 0; s <= index; s++)
                    digit = bi.next();
                solver.assign(next, digit);
                solver.propagate();
            } else {
                // A cell with no candidates was already solved by a given, by assign's cascade or
                // by propagate, so its digit comes from values and no index bits are consumed.
                digit = solver.values[next];
            }
            char move = Character.forDigit(digit, 10);
            // Only cells flagged as given are copied; the rest stay 0.
            if (initiallyFilled)
                initial.setCharAt(next, move);
            moves.setCharAt(next, move);
        }

        moves.append("|" + initial);
        if (type.isJigsaw())
            moves.append("|" + colours);
        return moves.toString();
    }

    /**
     * Maps region digits 1 to 9 onto 0 to 8, filling grid[column][row] since i % 9 is the column;
     * any other character makes the method return null.
     */
    private byte[][] constructGrid(String colours) {
        byte[][] grid = new byte[9][9];

        boolean error = false;
        StringCharacterIterator itor = new StringCharacterIterator(colours);
        for (int i = 0, ch = itor.first(); ch != CharacterIterator.DONE; ch = itor.next(), i++) {
            int bcolour = Character.digit(ch, 10) - 1;
            if (bcolour < 0 || bcolour > 8) {
                error = true;
                break;
            }
            grid[i % 9][i / 9] = (byte) bcolour;
        }

        if (error) {
            return null;
        }

        return grid;
    }
}
