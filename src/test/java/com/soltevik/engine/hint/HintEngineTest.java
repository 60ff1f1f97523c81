/*
 * Robolectric tests for the hint engine cover the finder that runs checks and technique producers
 * in order, each producer on a board built for its technique, and the checks for wrong digits,
 * wrong marks, too few givens and solution count. A few helper classes and the full analysis are
 * tested too. Boards start from one valid solution given by value, with holes and hand-set pencil
 * marks. Every check and producer is a PuzzleTask whose solve reports hints to a callback, and run
 * gathers them. Calling getPuzzle on a hint applies it to the board it was found on, so tests
 * apply a hint and then read the cells. Only the finder test is asynchronous.
 */
package com.soltevik.engine.hint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.a.a.analysis.AnalysisStep;
import com.a.a.analysis.BacktrackSolver;
import com.a.a.analysis.IncorrectDigitsHint;
import com.a.a.analysis.IncorrectDigitsStep;
import com.a.a.analysis.IncorrectPencilMarksHint;
import com.a.a.analysis.IncorrectPencilMarksStep;
import com.a.a.analysis.MissingPencilMarksHint;
import com.a.a.analysis.MissingPencilMarksStep;
import com.a.a.analysis.MultipleSolutionsHint;
import com.a.a.analysis.NoSolutionHint;
import com.a.a.analysis.PencilMarks2EliminateHint;
import com.a.a.analysis.PencilMarks2EliminateStep;
import com.a.a.analysis.PuzzleValidator;
import com.a.a.analysis.TooFewGivensHint;
import com.a.a.sudoku.Block;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.VariantType;
import com.dravorio.app.solver.ChainNode;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.PuzzleTask;
import com.dravorio.app.solver.PuzzleTracker;
import com.soltevik.app.hint.AppContext;
import com.soltevik.app.hint.HintLevel;
import com.soltevik.app.hint.HintType;
import com.soltevik.app.hint.SolvingTechniques;
import com.soltevik.app.chain.CanonicalSet;
import com.soltevik.app.chain.Context;
import com.soltevik.app.chain.RegionChain;
import com.soltevik.app.locked.AlmostLockedCandidatesGenerator;
import com.soltevik.app.locked.AlsWingFinder;
import com.soltevik.app.locked.LockedCandidateSet;
import com.soltevik.app.technique.BruteForceProducer;
import com.soltevik.app.technique.SueDeCoqProducer;
import com.soltevik.hidden.HiddenSingleHint;
import com.soltevik.hidden.HiddenSingleProducer;
import com.soltevik.hidden.HiddenSubsetProducer;
import com.soltevik.hint.advanced.UniquenessProducer;
import com.soltevik.strategy.WingStrategy;
import com.a.a.sudoku2.NakedSingleProducer;
import com.a.a.sudoku2.NakedSubsetProducer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintEngineTest {

    /** A valid solution: row r is 1..9 shifted by 3r + r/3. */
    private static int value(int col, int row) {
        // Example: row 1 gives (3 + c) % 9 + 1, that is 4..9 then 1..3, and row 3 gives (10 + c) %
        // 9 + 1, so value(0, 3) is 2. Shifts of 3 within a band keep each block complete, and the
        // extra row / 3 moves each band by one so no column repeats.
        return (row * 3 + row / 3 + col) % 9 + 1;
    }

    /** The solution with the given cells (row-major indexes) left empty and no pencil marks. */
    private static Board grid(int... holes) {
        Board board = new Board(VariantType.NONE, false, null);
        // Index i is row-major: column i % 9, row i / 9, so 40 is the centre cell (4, 4) and 80
        // the last. Every cell starts as a given; holes are then emptied and marked as not given.
        for (int i = 0; i < 81; i++) board.setCell(i % 9, i / 9, value(i % 9, i / 9), true);
        for (int i : holes) board.setCell(i % 9, i / 9, 0, false);
        return board;
    }

    /** An empty board whose cells hold every candidate. */
    private static Board open() {
        Board board = new Board(VariantType.NONE, false, null);
        board.eliminateCandidates();
        return board;
    }

    /**
     * Replaces the cell's candidates with exactly the listed digits; with no digits the cell is
     * left with no candidates.
     */
    private static void marks(Board board, int col, int row, int... digits) {
        Cell cell = board.getCell(col, row);
        cell.clearCandidates();
        for (int d : digits) cell.addCandidate(d);
    }

    private static SolvingTechniques allTechniques() throws Exception {
        // Takes the first public constructor and passes true 46 times, turning every technique on;
        // this needs that constructor to take exactly 46 boolean parameters.
        return (SolvingTechniques) SolvingTechniques.class.getConstructors()[0]
                .newInstance(Collections.nCopies(46, true).toArray());
    }

    private static List<PuzzleTracker> run(PuzzleTask task, Board board) throws Exception {
        final List<PuzzleTracker> hints = new ArrayList<>();
        // The hints are read only after solve returns, in the order they were reported.
        task.solve(board, hints::add);
        return hints;
    }

    /** The names of the hints the task finds on the board. */
    private static List<String> names(PuzzleTask task, Board board) throws Exception {
        List<String> names = new ArrayList<>();
        // Each hint is read through ImageInfo for its name.
        for (PuzzleTracker hint : run(task, board)) names.add(((ImageInfo) hint).getName());
        return names;
    }

    @Test
    public void finderGivesTheEasiestClueFirstAndApplyingItFillsTheCell() throws Exception {
        Board solution = grid();
        // The holes 0, 40 and 80 lie in blocks 1, 5 and 9 and in different rows and columns, so
        // each is the last empty cell of its row, column and block: a full house.
        Board hintGrid = grid(0, 40, 80);
        // A board from grid has no candidates; this fills them from the placed digits.
        hintGrid.eliminateCandidates();
        final List<PuzzleTask> tasks = new ArrayList<>();
        final BlockingQueue<PuzzleTracker> clues = new LinkedBlockingQueue<>();
        final List<PuzzleTask> running = new ArrayList<>();
        HintFinder finder = new HintFinder(new AppContext(allTechniques(), hintGrid, false, solution),
                new HintFinderListener() {
                    @Override
                    public void onClueChanged(PuzzleTracker clue) {
                        // The tasks started so far are copied once, at the first clue, so running
                        // shows which tasks had started before the clue was reported.
                        if (running.isEmpty()) running.addAll(tasks);
                        // The clue comes from the finder's own thread, and the queue hands it to
                        // the test thread.
                        clues.add(clue);
                    }

                    @Override
                    public void onTaskStarted(PuzzleTask worker) {
                        tasks.add(worker);
                    }
                }, false, true, 20);
        finder.start();
        // Waits up to 20 seconds; with no clue, poll returns null and the asserts below fail.
        PuzzleTracker clue = clues.poll(20, TimeUnit.SECONDS);
        finder.stop();

        // the checks ran first, then the hidden singles found a full house
        assertTrue(running.get(0) instanceof PuzzleValidator);
        // The six checks listed in steps start first, and the seventh task is the first producer,
        // the hidden singles.
        assertEquals(7, running.size());
        assertTrue(running.get(6) instanceof HiddenSingleProducer);
        assertTrue(clue instanceof HiddenSingleHint);
        assertEquals(HintType.FULL_HOUSE.getName(), ((ImageInfo) clue).getName());
        assertEquals(1.0, ((ImageInfo) clue).getRating(), 0);

        // three levels: the cell is shown only with the hint
        assertNull(clue.getCell(HintLevel.SMALL_CLUE));
        Cell cell = clue.getCell(HintLevel.HINT);
        assertNotNull(cell);
        // At hint level the first region shown is a block.
        assertTrue(clue.getBoards(HintLevel.HINT)[0] instanceof Block);
        assertTrue(clue.getCells(HintLevel.BIG_CLUE).contains(cell));
        // The digit the hint must name, taken from the solution at the hint's cell.
        int digit = value(cell.getColumn(), cell.getRow());
        String label = clue.getLabel(HintLevel.HINT);
        // The label is passed as the assert message so a failure shows it; the cell appears as its
        // toString and the digit after "takes".
        assertTrue(label, label.contains("Full house: " + cell) && label.contains("takes " + digit));
        assertFalse(label.equals(clue.getLabel(HintLevel.SMALL_CLUE)));
        // No raw set text, such as a candidate set printed with braces, may reach the label.
        assertFalse(label.contains("{"));
        assertTrue(finder.hasNext(null));
        assertFalse(finder.hasPrevious(clue));

        // Applying the hint returns the same board it was found on, and its cell now holds the
        // solution digit.
        assertSame(hintGrid, clue.getPuzzle());
        assertEquals(digit, cell.getValue());
    }

    /** The help links of the uniqueness hints on the solution with the marked cells left empty. */
    private static List<String> uniqueness(int[]... cells) throws Exception {
        // Each array is column, row, then the cell's candidates, and the hole index is row * 9 +
        // column, so { 3, 1, ... } empties cell 12, D2. The emptied cells get exactly the listed
        // marks. Each uniqueness hint is reduced to the fragment of its help link, such as
        // unique_2.
        int[] holes = new int[cells.length];
        for (int i = 0; i < cells.length; i++) holes[i] = cells[i][1] * 9 + cells[i][0];
        Board board = grid(holes);
        for (int[] cell : cells) marks(board, cell[0], cell[1], Arrays.copyOfRange(cell, 2, cell.length));
        List<String> links = new ArrayList<>();
        for (PuzzleTracker hint : run(new UniquenessProducer(), board)) links.add(((ImageInfo) hint).getUri().getFragment());
        return links;
    }

    @Test
    public void eachProducerFindsItsTechnique() throws Exception {
        // full house; hidden single: 1 fits only in A1 of row 1; naked single: E5 holds only 5
        Board board = grid(0);
        // Only A1 is empty, so it is a full house.
        board.eliminateCandidates();
        assertTrue(names(new HiddenSingleProducer(true, false), board).contains("Full House"));
        board = open();
        // 1 is removed from B1..I1, so within row 1 it fits only in A1, while A1's column and
        // block still hold 1 elsewhere. E5 keeps only 5, but 5 stays a candidate in the rest of
        // its units. That is why exactly one hidden single, the row one, is expected.
        for (int c = 1; c < 9; c++) board.getCell(c, 0).removeCandidate(1);
        marks(board, 4, 4, 5);
        assertEquals("[Hidden Single (Row)]", names(new HiddenSingleProducer(false, true), board).toString());
        assertTrue(names(new NakedSingleProducer(), board).contains("Naked Single"));

        String[] sizes = { "Pair", "Triple", "Quad" };
        for (int n = 2; n <= 4; n++) {
            // naked: n cells of row 1 hold only the digits 1..n
            board = open();
            int[] digits = new int[n];
            for (int d = 1; d <= n; d++) digits[d - 1] = d;
            // For n = 3, A1, B1 and C1 hold only {1,2,3}.
            for (int c = 0; c < n; c++) marks(board, c, 0, digits);
            PuzzleTracker naked = run(new NakedSubsetProducer(n), board).get(0);
            assertEquals("Naked " + sizes[n - 2], ((ImageInfo) naked).getName());
            // the hint keeps its own cells while the search goes on
            assertTrue(naked.toString(), naked.toString().contains(board.getCell(0, 0).toString()));
            // hidden: the digits 1..n fit only in the first n cells of row 1
            board = open();
            // For n = 2, 1 and 2 are removed from C1..I1, so they fit only in A1 and B1, which
            // still hold every digit.
            for (int c = n; c < 9; c++) for (int d = 1; d <= n; d++) board.getCell(c, 0).removeCandidate(d);
            assertTrue(names(new HiddenSubsetProducer(n), board).contains("Hidden " + sizes[n - 2]));
        }

        // XY-wing: pivot A1 {1,2}, wings E1 {1,3} and A5 {2,3}; E5 loses 3
        board = open();
        marks(board, 0, 0, 1, 2);
        marks(board, 4, 0, 1, 3);
        marks(board, 0, 4, 2, 3);
        // E5 shares column E with E1 and row 5 with A5, so it sees both wings' 3.
        List<PuzzleTracker> hints = run(new WingStrategy(2), board);
        assertEquals("XY-Wing", ((ImageInfo) hints.get(0)).getName());
        hints.get(0).getPuzzle();
        assertFalse(board.getCell(4, 4).hasCandidate(3));
        // XYZ- to RSTUVWXYZ-wing: pivot A1 {1..n}, wings {i,n} around it; B1 loses n
        String[] wings = { "XYZ", "WXYZ", "VWXYZ", "UVWXYZ", "TUVWXYZ", "STUVWXYZ", "RSTUVWXYZ" };
        // The first seven places are the block 1 cells other than A1 and B1, then F1; B1 sees
        // every one of them as a block or row neighbour. For n = 3 the wings are C1 {1,3} and A2
        // {2,3}, and B1 loses 3.
        int[][] places = { { 2, 0 }, { 0, 1 }, { 1, 1 }, { 2, 1 }, { 0, 2 }, { 1, 2 }, { 2, 2 }, { 5, 0 } };
        for (int n = 3; n <= 9; n++) {
            board = open();
            int[] pivot = new int[n];
            for (int d = 1; d <= n; d++) pivot[d - 1] = d;
            marks(board, 0, 0, pivot);
            for (int i = 1; i < n; i++) marks(board, places[i - 1][0], places[i - 1][1], i, n);
            assertTrue(wings[n - 3], names(new WingStrategy(n), board).contains(wings[n - 3] + "-Wing"));
        }

        // almost locked candidates: the digits 1..d are almost locked in row 1 and block 1
        int[][] blockCells = { { 0, 1 }, { 1, 1 }, { 2, 1 }, { 0, 2 }, { 1, 2 }, { 2, 2 } };
        for (int d = 2; d <= 4; d++) {
            board = open();
            int[] digits = new int[d];
            for (int v = 1; v <= d; v++) digits[v - 1] = v;
            for (int i = 0; i < d - 1; i++) {
                // For d = 3, D1, E1, A2 and B2 hold {1,2,3}.
                marks(board, 3 + i, 0, digits);
                marks(board, blockCells[i][0], blockCells[i][1], digits);
            }
            // The rest of the lower block rows lose 1..d, so in block 1 those digits stay only in
            // A1..C1 and in the lower cells marked above.
            for (int i = d - 1; i < 6; i++)
                for (int v = 1; v <= d; v++) board.getCell(blockCells[i][0], blockCells[i][1]).removeCandidate(v);
            assertTrue(names(new AlmostLockedCandidatesGenerator(d), board).contains("Almost Locked Candidates"));
        }

        // Sue de Coq: A1 {1,2,3} and B1 {1,2,4} (C1 solved) with A2 {1,2} in block 1 and D1 {3,4} in row 1
        board = open();
        // C1 gets a placed 9 that is not a given, and marks with no digits then empties its
        // candidates.
        board.setCell(2, 0, 9, false);
        marks(board, 2, 0);
        marks(board, 0, 0, 1, 2, 3);
        marks(board, 1, 0, 1, 2, 4);
        marks(board, 0, 1, 1, 2);
        marks(board, 3, 0, 3, 4);
        assertTrue(names(new SueDeCoqProducer(), board).contains("Sue de Coq"));

        // ALS-XZ: A1 {1,2} and the set A5 {1,3}, A6 {2,3} share 1; A9 {2,7} sees every 2 of both
        board = grid(0, 36, 45, 72);
        marks(board, 0, 0, 1, 2);
        marks(board, 0, 4, 1, 3);
        marks(board, 0, 5, 2, 3);
        marks(board, 0, 8, 2, 7);
        assertTrue(names(new AlsWingFinder(true, false), board).contains("ALS-XZ"));
        // ALS-XY-wing: A1 {1,2} links E1 {1,3} and A5 {2,3}; E5 {3,9} sees every 3 of both
        board = grid(0, 4, 36, 40);
        marks(board, 0, 0, 1, 2);
        marks(board, 4, 0, 1, 3);
        marks(board, 0, 4, 2, 3);
        marks(board, 4, 4, 3, 9);
        assertTrue(names(new AlsWingFinder(false, true), board).contains("ALS-XY-Wing"));

        // uniqueness test 1: the rectangle A1 D1 A2 D2 on 1 and 2, D2 also holds 5
        board = grid(0, 3, 9, 12);
        marks(board, 0, 0, 1, 2);
        marks(board, 3, 0, 1, 2);
        marks(board, 0, 1, 1, 2);
        marks(board, 3, 1, 1, 2, 5);
        hints = run(new UniquenessProducer(), board);
        assertEquals("Uniqueness Test", ((ImageInfo) hints.get(0)).getName());
        hints.get(0).getPuzzle();
        // Applying the hint takes 1 and 2 from D2, the only corner with an extra digit, leaving 5.
        assertEquals("{5}", board.getCell(3, 1).getCandidates().toString());

        // tests 2 and 5: the two open cells share the extra digit 5, in a line or diagonally
        assertTrue(uniqueness(new int[] { 0, 0, 1, 2 }, new int[] { 3, 0, 1, 2 }, new int[] { 0, 1, 1, 2, 5 },
                new int[] { 3, 1, 1, 2, 5 }, new int[] { 6, 1, 5, 7 }).contains("unique_2"));
        assertTrue(uniqueness(new int[] { 0, 0, 1, 2 }, new int[] { 3, 0, 1, 2, 5 }, new int[] { 0, 1, 1, 2, 5 },
                new int[] { 3, 1, 1, 2 }, new int[] { 1, 0, 5, 7 }).contains("unique_5"));
        // tests 3 and 4: the open cells hold 5 and 6 with G2 {5,6}, and 1 is locked in them in row 2
        List<String> links = uniqueness(new int[] { 0, 0, 1, 2 }, new int[] { 3, 0, 1, 2 },
                new int[] { 0, 1, 1, 2, 5 }, new int[] { 3, 1, 1, 2, 6 }, new int[] { 6, 1, 5, 6 },
                new int[] { 7, 1, 5, 6, 8 });
        assertTrue(links.toString(), links.contains("unique_3") && links.contains("unique_4"));

        // brute force copies the solution, and gives nothing on a full board
        board = grid(30);
        run(new BruteForceProducer(grid()), board).get(0).getPuzzle();
        assertEquals(value(3, 3), board.getValue(3, 3));
        // A full board gives no hint.
        assertTrue(run(new BruteForceProducer(grid()), grid()).isEmpty());
    }

    @Test
    public void checksFindWrongDigitsMarksGivensAndSolutions() throws Exception {
        Board solution = grid();
        // a wrong digit
        Board board = grid(0, 1);
        // B1 gets a placed 9 that is not a given, where the solution has value(1, 0) = 2. Labels
        // count rows then columns from 1, so B1 is R1C2.
        board.setCell(1, 0, 9, false);
        List<PuzzleTracker> hints = run(new IncorrectDigitsStep(solution, true), board);
        assertTrue(hints.get(0) instanceof IncorrectDigitsHint);
        assertTrue(hints.get(0).getLabel(HintLevel.BIG_CLUE).contains("R1C2 is wrong"));

        // no pencil marks at all: applying the hint fills them in
        board = grid(0, 1);
        // Neither hole has marks, so marks are missing while no existing mark can be wrong.
        hints = run(new MissingPencilMarksStep(solution), board);
        assertTrue(hints.get(0) instanceof MissingPencilMarksHint);
        assertTrue(run(new IncorrectPencilMarksStep(solution), board).isEmpty());
        hints.get(0).getPuzzle();
        // After applying, A1 holds the solution value 1 among its marks.
        assertTrue(board.getCell(0, 0).hasCandidate(value(0, 0)));
        // a mark that leaves out the solution value, and a mark a placed digit rules out
        board = grid(0, 1);
        // A1's only mark, 3, leaves out its solution value 1.
        marks(board, 0, 0, 3);
        // B1's 9 is ruled out by the 9 placed at I1, value(8, 0); eliminating it leaves 2.
        marks(board, 1, 0, 2, 9);
        hints = run(new IncorrectPencilMarksStep(solution), board);
        assertTrue(hints.get(0) instanceof IncorrectPencilMarksHint);
        hints = run(new PencilMarks2EliminateStep(solution), board);
        assertTrue(hints.get(0) instanceof PencilMarks2EliminateHint);
        hints.get(0).getPuzzle();
        assertEquals("{2}", board.getCell(1, 0).getCandidates().toString());
        // Both holes now carry marks, so none are reported missing.
        assertTrue(run(new MissingPencilMarksStep(solution), board).isEmpty());

        // too few givens, solved puzzle
        board = new Board(VariantType.NONE, false, null);
        // Only row 1's nine digits are placed, as givens.
        for (int c = 0; c < 9; c++) board.setCell(c, 0, value(c, 0), true);
        assertTrue(run(new PuzzleValidator(), board).get(0) instanceof TooFewGivensHint);
        // The full solution reports a solved puzzle, and a board with one hole gives no check hint
        // at all.
        assertTrue(run(new PuzzleValidator(), solution).get(0).getLabel(HintLevel.HINT).contains("solved"));
        assertTrue(run(new PuzzleValidator(), grid(0)).isEmpty());

        // several solutions, no solution, one solution
        assertTrue(run(new BacktrackSolver(false), board).get(0) instanceof MultipleSolutionsHint);
        board = grid(0, 1);
        // A1 and B1 both get 5, two 5s in row 1, so there is no solution.
        board.setCell(0, 0, 5, false);
        board.setCell(1, 0, 5, false);
        assertTrue(run(new BacktrackSolver(false), board).get(0) instanceof NoSolutionHint);
        // Three holes in a valid solution leave one solution and give no hint.
        assertTrue(run(new BacktrackSolver(false), grid(0, 1, 40)).isEmpty());
    }

    @Test
    public void chainAndAlsHelpersKeepTheirContracts() throws Exception {
        CanonicalSet<String> set = new CanonicalSet<>();
        // add reports whether the element was new, so a second equal element is refused.
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));

        // past its one link a region chain gives the sub-chain view
        Board board = open();
        Region block = board.getRegions(Block.class)[0];
        Map<Integer, ChainNode> links = new LinkedHashMap<>();
        links.put(0, new ChainNode(board.getCell(0, 0), 1, true));
        // The chain holds one link, under key 0, so asking for index 1 goes past it, and both
        // calls must give empty sets.
        RegionChain chain = new RegionChain(new Context(null, false, 0), new HashMap<Cell, BitSet>(), block, 1, links);
        assertTrue(chain.getCandidates(HintLevel.HINT, 1).isEmpty());
        assertTrue(chain.getLinkCandidates(HintLevel.HINT, 1).isEmpty());

        // two sets of one degree on different cells order opposite ways round
        Constructor<LockedCandidateSet> make = LockedCandidateSet.class.getDeclaredConstructor(
                int.class, int.class, SortedSet.class, BitSet.class, Region.class);
        make.setAccessible(true);
        BitSet digits = board.getCell(0, 0).getCandidates();
        LockedCandidateSet a = make.newInstance(0, 9, new TreeSet<>(Arrays.asList(board.getCell(0, 0))), digits, block);
        LockedCandidateSet b = make.newInstance(1, 9, new TreeSet<>(Arrays.asList(board.getCell(1, 0))), digits, block);
        // The ordering must be antisymmetric: A1's set sorts before B1's, and B1's after A1's.
        assertTrue(a.compareTo(b) < 0 && b.compareTo(a) > 0);
    }

    /** The checks and the producers, as the finder hands them to the analysis. */
    private static List<PuzzleTask> steps(Board solution) throws Exception {
        // Six checks in a fixed order come first, then every producer from createProducers; the
        // finder test counts these same six before the first producer starts.
        List<PuzzleTask> steps = new ArrayList<PuzzleTask>(Arrays.asList(new PuzzleValidator(),
                new BacktrackSolver(false), new IncorrectDigitsStep(solution, true),
                new MissingPencilMarksStep(solution), new IncorrectPencilMarksStep(solution),
                new PencilMarks2EliminateStep(solution)));
        steps.addAll(allTechniques().createProducers(null));
        return steps;
    }

    @Test
    public void analysisOfAPuzzleBeyondNightmareRunsNoStep() throws Exception {
        // The holes are A1 and B1, D2 and E2, G3 and H3, and the board carries no pencil marks.
        Board board = grid(0, 1, 12, 13, 24, 25);
        List<PuzzleTracker> hints = run(new AnalysisStep(steps(grid()), true, true), board);
        assertTrue(hints.get(0).getLabel(HintLevel.HINT).contains("too difficult"));
        // A1 still empty shows that the analysis applied nothing to the board.
        assertEquals(0, board.getValue(0, 0));
    }
}
