/*
 * Drives a sudoku game and its board end to end through the builder. Every game comes from newGame
 * with the same givens and solution, so all coordinates and expected marks refer to one puzzle,
 * column first and row second. Edits go through the board's undoable add methods; values, marks,
 * colours, timing, saved copies and hints are then read back. Robolectric's shadow clock moves
 * only when a test advances it.
 */
package com.soltevik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.core.game.CellState;
import com.soltevik.app.undo.ApplyHintAction;
import com.soltevik.engine.game.Board;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.BitSet;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SudokuGameTest {

    /**
     * Row-major, 81 digits; GIVENS has 0 for an empty cell, so its row 530070000 leaves column 2
     * empty where SOLUTION has 4.
     */
    static final String SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";
    static final String GIVENS = "530070000600195000098000060800060003400803001700020006060000280000419005000080079";
    /** The 3x3 boxes written as a jigsaw layout (digits 1..9). */
    static final String LAYOUT;

    static {
        StringBuilder sb = new StringBuilder();
        // i / 27 is row / 3 and (i % 9) / 3 is column / 3, so boxes run 1 to 9 row by row; i = 80
        // gives 1 + 6 + 2 = 9.
        for (int i = 0; i < 81; i++) sb.append(1 + (i / 27) * 3 + (i % 9) / 3);
        LAYOUT = sb.toString();
    }

    /**
     * The solution reaches the builder through setNotes; games without jigsaw boxes pass a null
     * layout.
     */
    private static SudokuGame newGame(SudokuGame.GameType type, String layout) {
        return new SudokuGame.Builder().setType(type).setGridString(GIVENS).setNotes(SOLUTION)
                .setGridOptions(layout).build();
    }

    @Test(expected = IllegalArgumentException.class)
    public void jigsawWithoutLayoutIsRefused() {
        newGame(SudokuGame.GameType.JIGSAW_X, null);
    }

    @Test
    public void playDigitsMarksAndColours() {
        Board board = newGame(SudokuGame.GameType.NORMAL, null).getGrid();
        board.addValueChange(2, 0, 4, false, true, false, false);
        assertEquals(4, board.getCell(2, 0).getValue());
        board.addClearValue(2, 0, true, false, false);
        assertTrue(board.getCell(2, 0).isEmpty());

        for (int d = 1; d <= 9; d++) board.addTogglePencilmark(3, 0, d, true);
        // Nine toggles set marks 1 to 9; toggling 5 again clears it, leaving eight.
        board.addTogglePencilmark(3, 0, 5, true);
        assertEquals(8, board.getCell(3, 0).getPencilMarks().cardinality());
        assertFalse(board.getCell(3, 0).getPencilMarks().get(5));

        // For (2,0), row 0 holds 5, 3, 7, column 2 holds 8 and the box holds 5, 3, 6, 9, 8,
        // leaving 1, 2, 4; (2,1) also loses 6, 1, 9, 5 from its row, leaving 2, 4, 7.
        board.addComputeCandidates(true, true);
        assertEquals(bits(1, 2, 4), board.getCell(2, 0).getPencilMarks());
        assertEquals(bits(2, 4, 7), board.getCell(2, 1).getPencilMarks());
        // auto-erase takes the digit out of the peers' marks
        board.addValueChange(2, 0, 4, false, true, true, false);
        assertEquals(bits(2, 7), board.getCell(2, 1).getPencilMarks());
        board.addClearMarks(true);
        assertFalse(board.getCell(2, 1).hasPencilMarks());
        // undoing an edit that recomputed all marks gives the cell its own marks back
        board.addTogglePencilmark(2, 1, 9, true);
        // (2,1) holds only mark 9 here, and that, not the recomputed set, is what the undo must
        // bring back.
        board.addComplexChange(2, 1, true, true, 2, false, true, bits(1), false, true);
        board.undo(true, false);
        assertEquals(bits(9), board.getCell(2, 1).getPencilMarks());
        board.addTogglePencilmark(2, 1, 9, true);
        // auto-set recomputes all marks
        board.addValueChange(2, 1, 2, false, true, false, true);
        // With 4 at (2,0) and 2 at (2,1), (0,2) sees 9, 8, 6 in its row, 5, 6, 8, 4, 7 in its
        // column and 3, 2, 4 in its box, so only 1 remains.
        assertEquals(bits(1), board.getCell(0, 2).getPencilMarks());

        board.addFieldChange(true, 4, 4, Color2.COLOR2);
        board.addCellMark(true, 4, 4, 3, Color2.COLOR3);
        // The map is expected to stand for all mark colours of the cell, so mark 3, coloured just
        // before, reads NOCOLOR afterwards.
        board.addMapChange(true, 4, 4, Collections.singletonMap(1, Color2.COLOR1));
        Cell cell = board.getCell(4, 4);
        assertEquals(Color2.COLOR2, cell.getColor());
        assertEquals(Color2.COLOR1, cell.getMarkColor(1));
        assertEquals(Color2.NOCOLOR, cell.getMarkColor(3));
        board.addClearAll(true);
        assertEquals(Color2.NOCOLOR, cell.getColor());

        // a solve keeps the givens, a reset keeps only the givens
        board.applySolution();
        assertTrue(board.getCell(0, 0).isGiven() && board.isSolved());
        board.reset();
        assertEquals(5, board.getCell(0, 0).getValue());
        assertTrue(board.getCell(2, 0).isEmpty() && !board.getCell(2, 1).hasPencilMarks());
    }

    @Test
    public void checkTellsAWrongDigitFromAConflict() {
        Board board = newGame(SudokuGame.GameType.NORMAL, null).getGrid();
        // the solution has a 4 here, and no peer holds a 1
        board.addValueChange(2, 0, 1, false, true, false, false);
        // Peers of (2,0) hold 5, 3, 7, 8, 6, 9, so a 1 there breaks no rule; the INCORRECT check,
        // against the solution, must fail while ILLOGICAL must pass.
        assertFalse(board.isCellValid(board.getCell(2, 0), CellState.INCORRECT));
        assertTrue(board.isCellValid(board.getCell(2, 0), CellState.ILLOGICAL));
        assertFalse(board.matchesSolution());
    }

    @Test
    public void timePlayedCountsOnlyWhilePlaying() {
        SudokuGame game = newGame(SudokuGame.GameType.NORMAL, null);
        game.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // 5 s while started give 5000 ms; adding 10000 by hand makes 15000, the 3 s while paused
        // add nothing, and 1 s after restarting gives 16000.
        assertEquals(5000, game.getTimePlayed());
        game.addTimePlayed(10000);
        game.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertEquals(15000, game.getTimePlayed());
        game.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(16000, game.getTimePlayed());
    }

    @Test
    public void saveAndLoadKeepBoardMarksColoursStacksAndBookmark() throws Exception {
        SudokuGame game = newGame(SudokuGame.GameType.JIGSAW, LAYOUT);
        Board board = game.getGrid();
        // Three toggles leave 9 set, each its own undo step; the snapshot below is taken before 4
        // goes into (2,0).
        board.addTogglePencilmark(3, 0, 9, true);
        board.addTogglePencilmark(3, 0, 9, true);
        board.addTogglePencilmark(3, 0, 9, true);
        board.addFieldChange(true, 4, 4, Color2.COLOR2);
        board.addCellMark(true, 3, 0, 9, Color2.COLOR3);
        board.takeSnapshot();
        board.addValueChange(2, 0, 4, false, true, false, false);

        Board loaded = new SudokuGame.Builder().setType(SudokuGame.GameType.JIGSAW)
                .loadGrid(game.serialize(), false).build().getGrid();
        assertEquals(board, loaded);
        assertEquals(bits(9), loaded.getCell(3, 0).getPencilMarks());
        assertEquals(Color2.COLOR3, loaded.getCell(3, 0).getMarkColor(9));
        assertEquals(Color2.COLOR2, loaded.getCell(4, 4).getColor());
        assertEquals(4, loaded.getSolutionValue(2, 0));
        // LAYOUT has 9 at (8,8); getBlockCode is expected to answer one less.
        assertEquals(8, loaded.getBlockCode(8, 8));

        // Undos are expected in this order: the value change, then the third and second toggles of
        // 9, as undo(true, false) passes over the colour edits; undo(true, true) takes back the
        // mark colour.
        loaded.undo(true, false);
        assertTrue(loaded.getCell(2, 0).isEmpty());
        loaded.undo(true, false);
        assertTrue(loaded.getCell(3, 0).getPencilMarks().isEmpty());
        loaded.undo(true, false);
        assertEquals(bits(9), loaded.getCell(3, 0).getPencilMarks());
        loaded.undo(true, true);
        assertEquals(Color2.NOCOLOR, loaded.getCell(3, 0).getMarkColor(9));

        loaded.addValueChange(5, 0, 8, false, true, false, false);
        loaded.addCellMark(true, 4, 4, 1, Color2.COLOR1);
        // Restoring returns to the snapshot taken before saving: the 8 at (5,0) and the mark
        // colour at (4,4) go, and the colour of mark 9 that the undo removed comes back.
        loaded.restore();
        assertTrue(loaded.getCell(5, 0).isEmpty());
        assertEquals(Color2.NOCOLOR, loaded.getCell(4, 4).getMarkColor(1));
        assertEquals(Color2.COLOR3, loaded.getCell(3, 0).getMarkColor(9));

        // the preview load skips stacks, solution and bookmark
        Board preview = new Board(new ObjectInputStream(new ByteArrayInputStream(game.serialize())), true,
                SudokuGame.GameType.JIGSAW);
        assertEquals(board, preview);
        assertFalse(preview.hasSolutionData() || preview.hasSnapshot() || preview.hasUndo(true, false));
    }

    @Test
    public void hintGridIsAppliedUndoneAndSavedEvenWithoutGrid() throws Exception {
        SudokuGame game = newGame(SudokuGame.GameType.NORMAL, null);
        Board board = game.getGrid();
        com.a.a.sudoku.Board hint = new com.a.a.sudoku.Board(com.a.a.sudoku.VariantType.NONE, false, null);
        // Copies each given in as a given at (i % 9, i / 9), so the hint differs from the game
        // only by 4 at (2,0) and candidate 6 at (3,0).
        for (int i = 0; i < 81; i++) hint.setCell(i % 9, i / 9, GIVENS.charAt(i) - '0', true);
        hint.setCell(2, 0, 4, false);
        hint.getCell(3, 0).addCandidate(6);
        board.addApplyHint(true, hint);
        assertEquals(4, board.getCell(2, 0).getValue());
        assertEquals(bits(6), board.getCell(3, 0).getPencilMarks());
        // a hint that carries no grid records an empty step
        board.addApplyHint(true, null);

        Board loaded = new SudokuGame.Builder().loadGrid(game.serialize(), false).build().getGrid();
        // The first undo takes back the empty step of the null hint, the second the hint itself,
        // so both steps survived saving.
        loaded.undo(true, false);
        loaded.undo(true, false);
        assertTrue(loaded.getCell(2, 0).isEmpty());
        assertFalse(loaded.getCell(3, 0).hasPencilMarks());

        // a copy, taken before or after apply, applies and takes back the hint
        Board other = newGame(SudokuGame.GameType.NORMAL, null).getGrid();
        ApplyHintAction copy = new ApplyHintAction(hint).copy();
        copy.apply(other);
        assertEquals(bits(6), other.getCell(3, 0).getPencilMarks());
        copy.copy().revert(other);
        assertTrue(other.getCell(2, 0).isEmpty() && !other.getCell(3, 0).hasPencilMarks());
    }

    /**
     * Marks are indexed by digit 1 to 9, so bit 0 stays clear and bits(1, 2, 4) matches marks 1, 2
     * and 4.
     */
    private static BitSet bits(int... digits) {
        BitSet set = new BitSet();
        for (int d : digits) set.set(d);
        return set;
    }
}
