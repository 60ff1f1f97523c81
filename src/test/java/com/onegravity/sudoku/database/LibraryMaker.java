/*
 * Builds the puzzle library archive for the first eight game types: solution() fills a random
 * grid, puzzle() takes givens away while BacktrackSolver finds one solution, rate() asks
 * HintFinder for a difficulty, and encode() writes each accepted pair as BoardCodec's bit stream
 * and checks it by decoding. The seeded rnd, shared by solution, fill and puzzle, is the only
 * source of randomness, so the same code and call order give the same puzzles, and with the fixed
 * entry time the same archive.
 */
package com.onegravity.sudoku.database;

import com.a.a.analysis.BacktrackSolver;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Peers;
import com.dravorio.app.solver.PuzzleTask;
import com.dravorio.app.solver.PuzzleTracker;
import com.soltevik.app.hint.AppContext;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.SolvingTechniques;
import com.soltevik.engine.hint.HintFinder;
import com.soltevik.engine.hint.HintFinderListener;
import com.soltevik.game.SudokuGame.Difficulty;
import com.soltevik.game.SudokuGame.GameType;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Makes src/main/assets/sudokulibrary.zip (not part of the test run): for each game type it makes puzzles
 * with BacktrackSolver (one solution each), files each under the difficulty the hint engine's analysis
 * rates (after a few misses, under the level whose number of givens it was made for), and writes them
 * as BoardCodec reads them. Run with: mvn -B -q test -Dtest=LibraryMaker
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryMaker {

    /**
     * PER_ENTRY puzzles go into each difficulty entry; after TRIES rated attempts for a level,
     * further puzzles are filed under that level unrated.
     */
    static final int PER_ENTRY = 3, TRIES = 6;
    /** Givens left per level 1..8 (0: as few as stay unique). */
    static final int[] GIVENS = { 0, 46, 40, 36, 32, 30, 28, 26, 0 };
    /** The jigsaw regions, row by row (the nine boxes with some cells exchanged), and a grid that fills them. */
    static final String LAYOUT = "111222333141222333141222353441666553441666555444666555778888999777788999777888999",
            JIGSAW_GRID = "384125967612947385579863241237596814941278536865314729126789453493652178758431692";
    /**
     * Every random draw goes through this one instance, so a change in call order changes every
     * later puzzle.
     */
    final Random rnd = new Random(4711);

    @Test
    public void make() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.setLevel(9);
        for (int t = 0; t < 8; t++) {
            GameType type = GameType.values()[t];
            List<List<byte[]>> filed = new ArrayList<>();
            for (int level = 0; level <= 8; level++) filed.add(new ArrayList<byte[]>());
            int byGivens = 0;
            for (int level = 1; level <= 8; level++) {
                // Repeats until this level holds PER_ENTRY puzzles. A puzzle rated as another
                // level is kept there if it has room, so lower levels can fill higher ones in
                // advance. From the seventh attempt on (TRIES is 6) rated equals level, so every
                // attempt files a puzzle and the loop ends.
                for (int tries = 0; filed.get(level).size() < PER_ENTRY; tries++) {
                    Board solution = solution(type), puzzle = puzzle(solution, GIVENS[level]);
                    int rated = tries < TRIES ? rate(puzzle, solution).getLevel() : level;
                    if (rated >= 1 && rated <= 8 && filed.get(rated).size() < PER_ENTRY) {
                        filed.get(rated).add(encode(solution, puzzle, type));
                        if (tries >= TRIES) byGivens++;
                    }
                }
            }
            for (int level = 1; level <= 8; level++) {
                ZipEntry entry = new ZipEntry(Difficulty.fromLevel(level).name() + "-" + type.name() + "-" + PER_ENTRY + ".bin");
                entry.setTime(315532800000L); // a fixed date, so the same run gives the same file
                zip.putNextEntry(entry);
                // Each entry starts with one length byte per puzzle, then the puzzles back to
                // back; write(int) keeps only the low byte, and encode rejects anything over 127
                // bytes.
                for (byte[] puzzle : filed.get(level)) zip.write(puzzle.length); // one length byte a puzzle, then the puzzles
                for (byte[] puzzle : filed.get(level)) zip.write(puzzle);
                zip.closeEntry();
            }
            System.out.println(type + ": " + byGivens + " of " + 8 * PER_ENTRY + " puzzles filed by givens, the rest by rating");
        }
        zip.close();
        Files.write(Paths.get(System.getProperty("out", "src/main/assets/sudokulibrary.zip")), bytes.toByteArray());
    }

    Board board(GameType type) {
        byte[][] grid = new byte[9][9];
        // LAYOUT digits 1..9 become block numbers 0..8, stored as grid[col][row] with i % 9 as the
        // column; other types pass null and get standard boxes.
        for (int i = 0; i < 81; i++) grid[i % 9][i / 9] = (byte) (LAYOUT.charAt(i) - '1');
        return new Board(type.getMarkType(), type.isJigsaw(), type.isJigsaw() ? grid : null);
    }

    /**
     * A random full grid of the type (the project has no generator; BacktrackSolver only checks). Random
     * jigsaw fills can take very long, so jigsaw grids are JIGSAW_GRID with the digits exchanged.
     */
    Board solution(GameType type) {
        Board board = board(type);
        int[] values = new int[81];
        List<Integer> digits = new ArrayList<>();
        for (int d = 1; d <= 9; d++) digits.add(d);
        Collections.shuffle(digits, rnd);
        // For jigsaw types every cell is prefilled from JIGSAW_GRID through the shuffled digit
        // map, so fill finds no empty cell and returns at once; other types start empty.
        for (int i = 0; type.isJigsaw() && i < 81; i++) values[i] = digits.get(JIGSAW_GRID.charAt(i) - '1');
        if (!fill(values, Peers.neighborsOf(board))) throw new IllegalStateException("no grid");
        for (int i = 0; i < 81; i++) board.setCell(i % 9, i / 9, values[i], true);
        return board;
    }

    /** Fills the cell with the fewest digits left first, trying them in random order. */
    boolean fill(int[] values, int[][] peers) {
        int cell = -1;
        List<Integer> best = null;
        for (int i = 0; i < 81; i++) {
            if (values[i] != 0) continue;
            List<Integer> digits = new ArrayList<>();
            for (int d = 1; d <= 9; d++) digits.add(d);
            // remove(Integer) removes by value, not by index; peers still 0 remove nothing, since
            // 0 is not in the list.
            for (int p : peers[i]) digits.remove((Integer) values[p]);
            // A cell with no digits left becomes best and nothing can be smaller, so this call
            // fails straight away and the caller tries its next digit; ties keep the lowest index.
            if (best == null || digits.size() < best.size()) { best = digits; cell = i; }
        }
        if (cell < 0) return true;
        Collections.shuffle(best, rnd);
        for (int d : best) {
            values[cell] = d;
            if (fill(values, peers)) return true;
        }
        // The cell is emptied again before failing so the caller's later scans treat it as empty.
        values[cell] = 0;
        return false;
    }

    /** The solution with givens taken away in random order while it keeps one solution. */
    Board puzzle(Board solution, int givens) throws Exception {
        // new Board(solution) gives an empty board of the same kind, so every value is copied in.
        Board puzzle = new Board(solution);
        for (int i = 0; i < 81; i++) puzzle.setCell(i % 9, i / 9, solution.getValue(i % 9, i / 9), true);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 81; i++) order.add(i);
        Collections.shuffle(order, rnd);
        int left = 81;
        for (int i : order) {
            // With givens 0 this never stops early, so every cell is tried once.
            if (left <= givens) break;
            int value = puzzle.getValue(i % 9, i / 9);
            puzzle.setCell(i % 9, i / 9, 0, false);
            List<PuzzleTracker> hints = new ArrayList<>(); // BacktrackSolver gives none if it finds one solution
            new BacktrackSolver(false).solve(puzzle, hints::add);
            // A removal is kept only when the solver reports nothing; otherwise the value is put
            // back.
            if (hints.isEmpty()) left--; else puzzle.setCell(i % 9, i / 9, value, true);
        }
        return puzzle;
    }

    /** The difficulty the hint engine's analysis gives the puzzle, as the game's hint screen runs it. */
    static Difficulty rate(Board puzzle, Board solution) throws Exception {
        // The first public constructor gets 46 true arguments, one per parameter; a different
        // count makes newInstance throw.
        SolvingTechniques all = (SolvingTechniques) SolvingTechniques.class.getConstructors()[0]
                .newInstance(Collections.nCopies(46, true).toArray());
        final BlockingQueue<PuzzleTracker> result = new LinkedBlockingQueue<>();
        // a copy: the analysis reports before it puts the board back
        new HintFinder(new AppContext(all, (Board) puzzle.clone(), false, solution), new HintFinderListener() {
            public void onClueChanged(PuzzleTracker clue) { result.add(clue); }
            public void onTaskStarted(PuzzleTask worker) { }
        }, true, true, 20).start();
        // Only the first clue is read; if none arrives within 60 seconds, poll returns null and
        // getLabel throws, stopping the run.
        String label = result.poll(60, TimeUnit.SECONDS).getLabel(HintLevel.HINT);
        // The difficulty is found by its name in bold in the hint text; otherwise UNKNOWN.
        for (Difficulty d : Difficulty.values()) if (label.contains("<b>" + d.getName() + "</b>")) return d;
        return Difficulty.UNKNOWN;
    }

    /** Writes the bit stream BoardCodec reads, running the codec's own candidate solver, and decodes it back. */
    static byte[] encode(Board solution, Board puzzle, GameType type) throws Exception {
        BitSet bits = new BitSet();
        int[] pos = { 0 };
        // For jigsaw types the layout comes first, from index 1, comparing each region with the
        // previous index (at a row start, the last cell of the row above): 0 if equal, 10 if equal
        // to the cell above, 110 if one more, otherwise 111, then max(v-2, 0) in three bits, plus
        // a bit when that is 0 to tell region 1 from 2. Region 5 after region 3 writes 111011.
        for (int i = 1; type.isJigsaw() && i < 81; i++) {
            int v = LAYOUT.charAt(i) - '0', left = LAYOUT.charAt(i - 1) - '0', b = Math.max(v - 2, 0);
            if (v == left) put(bits, pos, 0);
            else if (i >= 9 && v == LAYOUT.charAt(i - 9) - '0') put(bits, pos, 1, 0);
            else if (v == left + 1) put(bits, pos, 1, 1, 0);
            else {
                put(bits, pos, 1, 1, 1, (b >> 2) & 1, (b >> 1) & 1, b & 1);
                if (b == 0) put(bits, pos, v == 2 ? 1 : 0);
            }
        }
        BoardCodec codec = new BoardCodec();
        // BoardCodec's private inner CandidateSolver is reached by reflection so the encoder
        // follows the decoder's own candidate order; as an inner class its constructor takes the
        // enclosing BoardCodec first.
        Class<?> cs = Class.forName(BoardCodec.class.getName() + "$CandidateSolver");
        Constructor<?> ctor = cs.getDeclaredConstructor(BoardCodec.class, Board.class);
        Method candidates = cs.getDeclaredMethod("candidatesAt", int.class), assign = cs.getDeclaredMethod("assign", int.class, int.class),
                propagate = cs.getDeclaredMethod("propagate");
        Field values = cs.getDeclaredField("values");
        for (AccessibleObject o : new AccessibleObject[] { ctor, candidates, assign, propagate, values }) o.setAccessible(true);
        Object solver = ctor.newInstance(codec, new Board(puzzle)); // an empty board of the same kind
        StringBuilder sol = new StringBuilder(), giv = new StringBuilder();
        boolean[] visited = new boolean[81];
        for (int i = 0; i < 81; i++) {
            sol.append(solution.getValue(i % 9, i / 9));
            giv.append(puzzle.getValue(i % 9, i / 9));
            // Each step picks the unvisited cell with fewest candidates, ties to the lowest index,
            // writes 1 if it is a given, then the solution digit's rank among the candidates in as
            // few bits as fit: none for one candidate, 1 for two, 2 for up to four, 3 for up to
            // eight, 4 for nine.
            int most = Integer.MAX_VALUE, next = 0;
            for (int p = 0; p < 81; p++) {
                // A visited cell scores most and so never wins; cells already fixed by propagation
                // score 0 and are taken first.
                int n = visited[p] ? most : ((BitSet) candidates.invoke(solver, p)).cardinality();
                if (n < most) { most = n; next = p; }
            }
            visited[next] = true;
            int digit = solution.getValue(next % 9, next / 9);
            put(bits, pos, puzzle.getValue(next % 9, next / 9) != 0 ? 1 : 0);
            BitSet c = (BitSet) candidates.invoke(solver, next);
            // A cell fixed by propagation has no candidates and gets only its given bit; the value
            // the solver deduced must match the solution.
            if (c.cardinality() > 0) {
                int index = 0, n = c.cardinality(), width = n == 1 ? 0 : n == 2 ? 1 : n <= 4 ? 2 : n <= 8 ? 3 : 4;
                // Counts candidates below the solution digit; for candidates {2, 5, 7} and digit 7
                // the index is 2, written in two bits as 10.
                for (int d = c.nextSetBit(0); d != digit; d = c.nextSetBit(d + 1)) index++;
                for (int k = width - 1; k >= 0; k--) put(bits, pos, (index >> k) & 1);
                // Assigning and propagating updates the candidates the next scan sees, keeping the
                // encoder in step with the decoder.
                assign.invoke(solver, next, digit);
                propagate.invoke(solver);
            } else if (((int[]) values.get(solver))[next] != digit) throw new IllegalStateException("codec disagrees");
        }
        // Bits are packed least significant first within each byte, rounding up: 13 bits give 2
        // bytes, with bit 12 at bit 4 of byte 1.
        byte[] out = new byte[(pos[0] + 7) / 8];
        for (int i = 0; i < pos[0]; i++) if (bits.get(i)) out[i / 8] |= 1 << (i % 8);
        String expected = sol + "|" + giv + (type.isJigsaw() ? "|" + LAYOUT : "");
        // The round trip must give back the solution, the givens and, for jigsaw types, the
        // layout, joined by "|"; any mismatch stops the run.
        if (out.length > 127 || !expected.equals(codec.decode(out, type))) throw new IllegalStateException("codec: " + expected);
        return out;
    }

    static void put(BitSet bits, int[] pos, int... bitValues) {
        // pos is a one-element array so the write position carries across calls.
        for (int bit : bitValues) bits.set(pos[0]++, bit != 0);
    }
}
