/*
 * Holds a 9x9 sudoku position with its box or jigsaw layout, an optional solution, a saved
 * snapshot and six lazily created undo/redo stacks. Edits go through applyAction, which records an
 * UndoAction on the stack chosen by the aux and ctrl flags, clears the matching redo stack and
 * then applies the action. undo and redo move actions between paired stacks and replay runs that
 * share a nextId as one step. Rule checks use a peer table that is built after all cells are
 * placed, with each peer encoded as row*9+col. save writes a versioned, bit-packed stream that the
 * ObjectInputStream constructor reads back in the same order, nesting the snapshot as a full
 * board.
 */
package com.soltevik.engine.game;

import com.soltevik.app.util.BitSetCodec;
import com.soltevik.app.undo.ApplyHintAction;
import com.soltevik.app.undo.ClearAllPencilMarksAction;
import com.soltevik.app.undo.ClearCellAction;
import com.soltevik.app.undo.ClearCellColorsAction;
import com.soltevik.app.undo.ClearColorsAction;
import com.soltevik.app.undo.ClearValueAction;
import com.soltevik.app.undo.ComputeCandidatesAction;
import com.soltevik.app.undo.ModifyCellAction;
import com.soltevik.app.undo.ModifyPencilmarkColorsAction;
import com.soltevik.app.undo.SetCellColorAction;
import com.soltevik.app.undo.SetPencilmarkColorAction;
import com.soltevik.app.undo.SetValueAction;
import com.soltevik.app.undo.TogglePencilmarkAction;
import com.soltevik.app.undo.UndoAction;
import com.app.core.game.CellState;
import com.a.a.sudoku.Peers;
import com.a.a.sudoku.Puzzle;
import com.a.a.sudoku.VariantType;
import com.soltevik.game.BoardRules;
import com.soltevik.game.Cell;
import com.soltevik.game.Color2;
import com.soltevik.game.SudokuGame;
import com.soltevik.util.BitSetIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.BitSet;
import java.util.Map;
import java.util.Stack;

/**
 * Cells are stored as _cells[row][col] while block codes are indexed [col][row]; the public
 * accessors all take (col, row), so callers never see the difference.
 */
public final class Board extends BoardBase
implements Puzzle, BoardRules
{
    /**
     * Standard 3x3 box numbers indexed [col][row], numbered left to right and then top to bottom,
     * so box = col/3 + 3*(row/3); for example col 4, row 1 gives __boxIndex[4][1] = 1. Used
     * whenever _blockCodes is null.
     */
    private static final byte [][]  __boxIndex = {
        {0, 0, 0, 3, 3, 3, 6, 6, 6},
        {0, 0, 0, 3, 3, 3, 6, 6, 6},
        {0, 0, 0, 3, 3, 3, 6, 6, 6},
        {1, 1, 1, 4, 4, 4, 7, 7, 7},
        {1, 1, 1, 4, 4, 4, 7, 7, 7},
        {1, 1, 1, 4, 4, 4, 7, 7, 7},
        {2, 2, 2, 5, 5, 5, 8, 8, 8},
        {2, 2, 2, 5, 5, 5, 8, 8, 8},
        {2, 2, 2, 5, 5, 5, 8, 8, 8},
    };

    /**
     * Not written by save; the stream constructor takes it from its argument, and copies reuse the
     * same value.
     */
    private transient SudokuGame.GameType _context;
    private Cell [][]           _cells;
    /**
     * Starts true and is cleared by markUnchecked, or by bumpRevision once the revision passes 1;
     * copies and the saved stream carry it.
     */
    private boolean             _checked;
    /**
     * Game revision counter that saturates at Byte.MAX_VALUE; it is separate from the structure
     * version byte that save writes first.
     */
    private byte                _revision;
    /**
     * Per-cell block numbers 0..8 indexed [col][row]; null means the standard boxes of __boxIndex.
     * copy and copyFrom share this array rather than cloning it.
     */
    private byte [][]           _blockCodes;
    /**
     * One array per cell, indexed by row*9+col, whose entries are also row*9+col; it is rebuilt
     * after loading instead of being saved.
     */
    private transient int [][]  _peers;
    /**
     * Indexed by block code in getGroupValue.
     */
    private transient int []    _groupMap;
    /**
     * _solution is only kept when setSolution sees 81 digits in 1..9, and _hasSolution guards
     * every read of it.
     */
    private boolean             _hasSolution;
    private byte []             _solution;

    /**
     * Each of the six stacks stays null until selectUndoStack or selectRedoStack first creates it.
     */
    private Stack<UndoAction>   _undoMain;
    private Stack<UndoAction>   _undoAux;
    private Stack<UndoAction>   _undoAlt;
    private Stack<UndoAction>   _redoMain;
    private Stack<UndoAction>   _redoAlt;
    private Stack<UndoAction>   _redoAux;
    /**
     * Set by takeSnapshot, read back by restore, and saved as a nested board.
     */
    private Board               _snapshot;

    /*--------------------------------------------------------------------------------------------*\
    |* Cell mutation methods                                                                      *|
    \*--------------------------------------------------------------------------------------------*/

    public void addCellMark(
        boolean aux, int col, int row, int mark, Color2 color)
    {
        // Colour edits pass true as the third argument, so with aux set they use the ctrl pair
        // (_redoAlt and _redoAux) and stay apart from value edits; without aux both kinds share
        // _undoAlt and _redoMain.
        applyAction(new SetPencilmarkColorAction(col, row, mark, color), aux, true, true);
    }

    public void addClearAll(boolean aux)
    {
        applyAction(new ClearColorsAction(), aux, true, true);
    }

    public void addClearMarks(boolean aux)
    {
        applyAction(new ClearAllPencilMarksAction(), aux, false, true);
    }

    public void addTogglePencilmark(int col, int row, int value, boolean aux)
    {
        applyAction(new TogglePencilmarkAction(col, row, value), aux, false, true);
    }

    public void addComplexChange(
        int col, int row, boolean aux, boolean ctrl, int value, boolean given,
        boolean clearPencilMarks, BitSet pencilMarks, boolean undo, boolean changed)
    {
        // ctrl only reaches the action here; the stack is chosen with ctrl false.
        applyAction(
            new ModifyCellAction(
                col, row, ctrl, value, given, clearPencilMarks, pencilMarks, undo, changed),
            aux, false, true);
    }

    public void addFieldChange(boolean aux, int col, int row, Color2 color)
    {
        applyAction(new SetCellColorAction(col, row, color), aux, true, true);
    }

    public void addClearValue(int col, int row, boolean aux, boolean keepCandidates, boolean recomputeCandidates)
    {
        applyAction(
            new ClearValueAction(col, row, keepCandidates, recomputeCandidates), aux, false, true);
    }

    public void addMapChange(boolean aux, int col, int row, Map<Integer, Color2> cols)
    {
        applyAction(new ModifyPencilmarkColorsAction(col, row, cols), aux, true, true);
    }

    public void addComputeCandidates(boolean aux, boolean chg)
    {
        ComputeCandidatesAction act = new ComputeCandidatesAction();
        // When chg is false the candidates are computed without being recorded, so the change
        // cannot be undone and the redo stack is left as it is.
        if ( chg ) applyAction(act, aux, false, true);
        else       act.apply(this);
    }

    public void addApplyHint(boolean aux, com.a.a.sudoku.Board board)
    {
        applyAction(new ApplyHintAction(board), aux, false, true);
    }

    public void addClearCell(int col, int row, boolean aux, boolean clearAlways, boolean originalPuzzle)
    {
        applyAction(new ClearCellAction(col, row, clearAlways, originalPuzzle), aux, false, true);
    }

    public void addClearCellColors(boolean aux, int col, int row)
    {
        applyAction(new ClearCellColorsAction(col, row), aux, true, true);
    }

    public void addValueChange(
        int col, int row, int value, boolean given,
        boolean alt, boolean ctrl, boolean substitute)
    {
        // alt selects the aux stacks; ctrl and substitute only reach the action.
        applyAction(
            new SetValueAction(col, row, value, given, ctrl, substitute), alt, false, true);
    }

    /*--------------------------------------------------------------------------------------------*\
    |* Deserialization                                                                            *|
    \*--------------------------------------------------------------------------------------------*/

    public Board(ObjectInputStream in, boolean snap, SudokuGame.GameType context)
    throws IOException
    {
        // The private constructor sets the context, the empty cell array, _checked = true and
        // _revision = 0 before any stream data is read.
        this(context);
        // Structure version, written first by save (currently 5), which decides which optional
        // sections follow; _revision is a separate byte read at the end.
        byte revision = in.readByte();

        // Cells are read row by row, with each Cell consuming its own bits from the shared bit set
        // and returning the next index.
        BitSet bittree = BitSetCodec.read(in);
        int index = 0;

        for ( int r = 0; r < 9; ++r ) for ( int c = 0; c < 9; ++c ) {
            Cell cell = new Cell(c, r);
            index = cell.readFrom(bittree, index, revision);
            setCell(c, r, cell);
            cell.setBoard(this);
        }

        _hasSolution = false;
        _solution = null;
        // Section flags: 0x01, 0x02, 0x04, 0x08, 0x40 and 0x80 for the six stacks, 0x10 for the
        // solution and 0x20 for the snapshot.
        byte stks = in.readByte();

        // From version 5 a layout flag byte always follows; the short-circuit ensures readByte is
        // only called for those versions.
        if ( revision >= 5 && (in.readByte() & 0x01) > 0 ) {
            bittree = BitSetCodec.read(in);
            index = 0;
            _blockCodes = new byte[9][9];
            // code starts at -1, but save always writes a set bit for the first cell because no
            // block code equals -1, so the first cell always gets a real code.
            byte code = -1, nc;

            for ( int r = 0; r < 9; ++r ) for ( int c = 0; c < 9; ++c ) {
                // A set bit introduces a 4-bit code, most significant bit first, and a clear bit
                // reuses the previous cell's code; for example codes 0,0,0,3 come from the bits 1
                // 0000, 0, 0, 1 0011.
                if ( bittree.get(index++) ) {
                    nc = (byte)0;
                    if ( bittree.get(index++) ) nc += 0x08;
                    if ( bittree.get(index++) ) nc += 0x04;
                    if ( bittree.get(index++) ) nc += 0x02;
                    if ( bittree.get(index++) ) nc += 0x01;
                    code = nc;
                }

                _blockCodes[c][r] = code;
            }
        }

        // Stacks are read in the same order that save writes them: flags 0x01, 0x02, 0x04 and
        // 0x08, then 0x40 and 0x80.
        if ( !snap ) {
            _undoMain = (stks & 0x01) > 0
                ? readStack(in, revision)
                : null;

            _undoAux = (stks & 0x02) > 0
                ? readStack(in, revision)
                : null;

            _undoAlt = (stks & 0x04) > 0
                ? readStack(in, revision)
                : null;

            _redoMain = (stks & 0x08) > 0
                ? readStack(in, revision)
                : null;

            // Streams before version 3 carry no _redoAlt or _redoAux stack, so those fields stay
            // null until first use.
            if ( revision >= 3 ) {
                _redoAlt = (stks & 0x40) > 0
                    ? readStack(in, revision)
                    : null;
                _redoAux = (stks & 0x80) > 0
                    ? readStack(in, revision)
                    : null;
            }

            // Each solution digit is a presence bit, followed by 4 bits when present; a missing
            // digit becomes 0, which makes setSolution reject the whole array. Decode errors are
            // swallowed, leaving no solution.
            if ( (stks & 0x10) > 0 ) try {
                bittree = BitSetCodec.read(in);
                byte [] data = new byte[81]; index = 0;

                for ( int i = 0; i < 81; ++i ) {
                    byte value = (byte)0;
                    if ( bittree.get(index++) ) {
                        if ( bittree.get(index++) ) value += 0x08;
                        if ( bittree.get(index++) ) value += 0x04;
                        if ( bittree.get(index++) ) value += 0x02;
                        if ( bittree.get(index++) ) value += 0x01;
                    }

                    data[i] = value;
                }

                setSolution(data);
            }
            catch ( Exception ex ) { /* ignored */ }

            // The snapshot is a complete nested board, read with snap false so that it consumes
            // its own stacks, snapshot, checked byte and revision byte before this board's
            // trailing bytes.
            try { _snapshot = (stks & 0x20) > 0 ? new Board(in, false, _context) : null; }
            catch ( IOException e ) { /* nop */ }
        }

        // Streams before revision 4 carry no checked byte, so _checked keeps the true set by the
        // private constructor. With snap the skipped data comes first, so both bytes stay unread.
        if ( revision >= 4 && !snap ) { _checked = ((in.readByte() & 0x01) > 0); }

        // Game revision, stored by save as the last byte.
        if ( !snap ) _revision = in.readByte();

        // Don't forget to create the peers array.
        _peers = Peers.neighborsOf(this);
        // The peers and the group map depend on the cells and block codes just read, so they are
        // built last.
        _groupMap = GroupCodes.build(this);
    }

    /*--------------------------------------------------------------------------------------------*\
    |* Construction                                                                               *|
    \*--------------------------------------------------------------------------------------------*/

    public Board(SudokuGame.GameType context, String source, String layout)
    {
        // Only the first 81 characters of source and layout are used; shorter strings are
        // rejected.
        this(context);

        if ( source == null || source.length() < 81 )
            throw new IllegalArgumentException(
                "Size of data must be 81 characters");

        source = source.substring(0, 81);

        if ( layout != null ) {
            if ( layout.length() < 81 )
                throw new IllegalArgumentException(
                    "Size of block codes must be 81 characters");

            layout = layout.substring(0, 81);
            _blockCodes = new byte[9][9];

            StringCharacterIterator iter = new StringCharacterIterator(layout);

            for ( int offs = 0, r, c, cp, ci = iter.first();
                  ci != CharacterIterator.DONE; ++offs, ci = iter.next() ) {

                // Layout digits 1..9 become block codes 0..8 in row-major order; any other
                // character discards the whole layout, so even a jigsaw context then falls back to
                // the standard boxes. A layout starting "112" gives codes 0, 0 and 1 for row 0,
                // columns 0..2.
                cp = Character.digit((char)ci, 10) - 1;

                if ( cp < 0 || cp > 8 ) {
                    _blockCodes = null;
                    break;
                }

                r = offs / 9;
                c = offs % 9;

                _blockCodes[c][r] = (byte)cp;
            }
        }
        else if ( context.isJigsaw() ) {
            throw new IllegalArgumentException(
                "Jigsaw puzzles MUST have block codes!");
        }
        else {
            _blockCodes = null;
        }

        beginUpdate();

        StringCharacterIterator iter = new StringCharacterIterator(source);

        for ( int offs = 0, r, c, cp, ci = iter.first();
              ci != CharacterIterator.DONE; ++offs, ci = iter.next() ) {

            // Character.digit returns -1 for non-digits, so '.', '0' or any other character leaves
            // the cell empty, while digits 1..9 become givens.
            cp = Character.digit((char)ci, 10);

            r = offs / 9;
            c = offs % 9;

            Cell cell = new Cell(c, r);

            if ( cp >= 1 && cp <= 9 ) {
                // Keep track of original digits.
                cell.setValue(cp, true);
            }

            cell.setBoard(this);
            setCell(c, r, cell);
        }

        endUpdate(false);

        // Engine-internal state
        _peers = Peers.neighborsOf(this);
        _groupMap = GroupCodes.build(this);
    }

    /**
     * Common base for the public constructors and for copy; the cell slots stay null until they
     * are filled.
     */
    private Board(SudokuGame.GameType context)
    {
        _context = context;
        _cells = new Cell[9][9];
        _checked = true;
        _revision = 0;
    }

    /*--------------------------------------------------------------------------------------------*\
    |* Private methods                                                                            *|
    \*--------------------------------------------------------------------------------------------*/

    private synchronized void clearRedoStack(boolean aux, boolean ctrl)
    {
        selectRedoStack(aux, ctrl).clear();
    }

    /**
     * Returns the stack that receives undone actions for (aux, ctrl), creating it if null:
     * _undoAux for aux without ctrl, _redoAux for aux with ctrl, and _redoMain for any non-aux
     * request.
     */
    private Stack<UndoAction> selectRedoStack(boolean aux, boolean ctrl)
    {
        Stack<UndoAction> what;

        if ( aux ) {
            if ( ctrl ) {
                if ( (what = _redoAux) == null )
                    what = _redoAux = new Stack<UndoAction>();
            }
            else {
                if ( (what = _undoAux) == null )
                    what = _undoAux = new Stack<UndoAction>();
            }
        }
        else {
            if ( (what = _redoMain) == null )
                what = _redoMain = new Stack<UndoAction>();
        }

        return what;
    }

    /**
     * Returns the stack that records applied actions for (aux, ctrl), creating it if null:
     * _undoMain for aux without ctrl, _redoAlt for aux with ctrl, and _undoAlt for any non-aux
     * request.
     */
    private Stack<UndoAction> selectUndoStack(boolean aux, boolean ctrl)
    {
        Stack<UndoAction> what;

        if ( aux ) {
            if ( ctrl ) {
                if ( (what = _redoAlt) == null )
                    what = _redoAlt = new Stack<UndoAction>();
            }
            else {
                if ( (what = _undoMain) == null )
                    what = _undoMain = new Stack<UndoAction>();
            }
        }
        else {
            if ( (what = _undoAlt) == null )
                what = _undoAlt = new Stack<UndoAction>();
        }

        return what;
    }

    private boolean hasActions(boolean aux, boolean undo, boolean ctrl)
    {
        // Selecting a stack creates it if it was null, so calls from save leave empty stacks
        // behind.
        Stack<UndoAction> what = undo
            ? selectUndoStack(aux, ctrl)
            : selectRedoStack(aux, ctrl);
        return what.size() > 0;
    }

    /*--------------------------------------------------------------------------------------------*\
    |* Non-public helper methods                                                                  *|
    \*--------------------------------------------------------------------------------------------*/

    private boolean isPlaceable(int col, int row)
    {
        Cell current = _cells[row][col];
        // An empty cell never conflicts; a filled cell is checked against its own digit.
        return current.isEmpty() ? true : hasNoConflict(col, row, current.getValue());
    }

    private boolean hasNoConflict(int col, int row, int digit)
    {
        int offs;
        Cell other;

        // Peers are decoded from row*9+col, so peer 22 is column 4, row 2; the check returns false
        // at the first peer that already holds the digit.
        for ( int peer: _peers[row * 9 + col] ) {
            offs = peer % 9;
            other = getCell(offs, peer / 9);

            if ( other.getValue() == digit ) {
                return false;
            }
        }

        return true;
    }

    private void pushAction(UndoAction act, Stack<UndoAction> target)
    {
        // Caps each stack at Short.MAX_VALUE entries by dropping the oldest (bottom) element, so
        // the size always fits the short count that writeStack writes.
        if ( target.size() >= Short.MAX_VALUE )
            target.remove(0);

        target.push(act);
    }

    private Stack<UndoAction> readStack(ObjectInputStream in, int revision)
    {
        Stack<UndoAction> target = new Stack<UndoAction>();

        try {
            // Version 1 streams store the count in a byte and later ones in a short; an
            // IOException part way through returns the actions read so far.
            int size = revision == 1 ? in.readByte() : in.readShort();

            for ( int i = 0; i < size; ++i )
                target.push(UndoAction.readAction(in));
        }
        catch ( IOException ex ) { /* ignored */ }

        return target;
    }

    private void setCell(int col, int row, Cell cell)
    {
        _cells[row][col] = cell;
        markChanged();
    }

    private void setSolution(byte[] data)
    {
        // Accepts only 81 values that are each within 1..9; any other array, including null,
        // clears the solution rather than keeping the old one.
        boolean valid = data != null && data.length == 81;

        if ( valid ) {
            for ( byte b: data ) {
                if ( b < 1 || b > 9 ) {
                    valid = false;
                    break;
                }
            }
        }

        if ( valid ) {
            _solution = data;
            _hasSolution = true;
        }
        else {
            _hasSolution = false;
            _solution = null;
        }
    }

    private void writeStack(
        ObjectOutputStream out, boolean aux, boolean undo, boolean ctrl)
    throws IOException
    {
        // An empty stack writes nothing; the flag byte in save tells the reader to skip it.
        if ( !hasActions(aux, undo, ctrl) )
            return;

        Stack<UndoAction> from = undo
            ? selectUndoStack(aux, ctrl)
            : selectRedoStack(aux, ctrl);

        // The count is written as a short, which the cap in pushAction keeps within range.
        out.writeShort(from.size());

        for ( UndoAction act: from )
            act.write(out);
    }

    /*--------------------------------------------------------------------------------------------*\
    |* Board state methods                                                                        *|
    \*--------------------------------------------------------------------------------------------*/

    private synchronized void applyAction(
        UndoAction act, boolean aux, boolean undo, boolean cutthrough)
    {
        // The undo argument is used as the ctrl selector. The action is recorded before it is
        // applied, and cutthrough clears the matching redo stack so that a new edit ends redo
        // history; redo passes false so the rest of its stack survives.
        pushAction(act, selectUndoStack(aux, undo));
        if ( cutthrough ) clearRedoStack(aux, undo);
        act.apply(this);
    }

    public int getBlockCode(int col, int row)
    {
        // Custom codes take precedence over the standard table; with no layout, col 8, row 8 gives
        // box 8.
        byte[][] codes = _blockCodes != null ? _blockCodes : __boxIndex;
        return codes[col][row];
    }

    public int getGroupValue(int col, int row)
    {
        byte[][] groups = _blockCodes != null ? _blockCodes : __boxIndex;
        // Maps the cell's block code through _groupMap.
        return _groupMap[groups[col][row]];
    }

    public Cell getCell(int col, int row)
    {
        return _cells[row][col];
    }

    public int [] getPeers(int col, int row)
    {
        // Returns the table's own array, which copies of this board also share.
        return _peers[row * 9 + col];
    }

    public int getSolutionValue(int col, int row)
    {
        // Returns 0 when no solution is known.
        return _hasSolution ? _solution[row * 9 + col] : 0;
    }

    public SudokuGame.GameType getContext()
    {
        return _context;
    }

    public synchronized boolean hasSnapshot()
    {
        return _snapshot != null;
    }

    public boolean hasRedo(boolean aux, boolean ctrl)
    {
        return !selectRedoStack(aux, ctrl).empty();
    }

    public boolean hasUndo(boolean aux, boolean ctrl)
    {
        return !selectUndoStack(aux, ctrl).empty();
    }

    public boolean hasSolutionData()
    {
        return _hasSolution;
    }

    public void bumpRevision()
    {
        // Saturates at 127. _checked is cleared once the revision passes 1, so the first bump from
        // 0 keeps it and the second and later bumps clear it.
        if ( _revision < Byte.MAX_VALUE )
            ++_revision;

        if ( _revision > 1 )
            _checked = false;
    }

    public boolean isCellValid(Cell cell, CellState scope)
    {
        int  c = cell.getColumn(), r = cell.getRow();

        // With a known solution, INCORRECT scope compares the digit with the solution and treats
        // empty cells as valid; any other scope, or no solution, falls back to the peer-conflict
        // check.
        if ( scope == CellState.INCORRECT && _hasSolution ) {
            return cell.isEmpty() ? true : (byte)cell.getValue() == _solution[r * 9 + c];
        }

        return isPlaceable(c, r);
    }

    public boolean isComplete()
    {
        // Returns false if any placed digit repeats in a peer, or if an empty cell has a pencil
        // mark for a digit already placed in one of its peers. Empty cells without marks pass, so
        // a partly filled board can count as complete.
        boolean mismatch = false;
        BitSetIterator<Integer> incl = new BitSetIterator<Integer>();

        gameloop:
        for ( int i = 0, r, c; i < 81; ++i ) {
            if ( !isPlaceable(c = i % 9, r = i / 9) ) {
                mismatch = true;
                break;
            }

            Cell cell = getCell(c, r);
            if ( !cell.isEmpty() ) continue;

            // Each digit in the cell's pencil marks must be free of peer conflicts.
            for ( incl.reset(cell.getPencilMarks());
                  incl.hasNext(); ) {
                if ( !hasNoConflict(c, r, incl.next()) ) {
                    mismatch = true;
                    break gameloop;
                }
            }
        }

        return !mismatch;
    }

    public boolean isSolved()
    {
        boolean unmatched = false;

        matchLoop:
        for ( Cell[] cas: _cells ) for ( Cell ca: cas )
            if ( ca.isEmpty() ) { unmatched = true; break matchLoop; }

        // Solved means no cell is empty and isComplete holds; with every cell filled, the
        // pencil-mark test in isComplete never runs.
        return !unmatched && isComplete();
    }

    public boolean isCandidateAllowed(Cell cell, int digit)
    {
        return hasNoConflict(cell.getColumn(), cell.getRow(), digit);
    }

    public boolean matchesSolution()
    {
        // Without a solution the board never matches; empty cells are skipped, so a partly filled
        // board holding only correct digits does match.
        if ( !_hasSolution ) {
            return false;
        }

        for ( int r = 0; r < 9; ++r )
            for ( int c = 0; c < 9; ++c ) {
                Cell cell = getCell(c, r);

                if ( !cell.isEmpty() && cell.getValue() != _solution[r * 9 + c] ) {
                    return false;
                }
            }

        return true;
    }

    /*--------------------------------------------------------------------------------------------*\
    |* BoardRules methods                                                                         *|
    \*--------------------------------------------------------------------------------------------*/

    @Override
    public boolean hasGrid()
    {
        // Reports a custom grid only from the context's jigsaw flag, not from whether _blockCodes
        // is set.
        return _context.isJigsaw();
    }

    @Override
    public VariantType getVariant()
    {
        return _context.getMarkType();
    }

    @Override
    public byte[][] getGrid()
    {
        // Returns the stored array itself, or the shared standard table.
        return _blockCodes != null ? _blockCodes : __boxIndex;
    }

    /*--------------------------------------------------------------------------------------------*\
    |* Public methods                                                                             *|
    \*--------------------------------------------------------------------------------------------*/

    public synchronized void redo(boolean aux, boolean ctrl)
    {
        Stack<UndoAction> target = selectRedoStack(aux, ctrl);
        UndoAction undo;

        if ( target.empty() ) {
            return;
        }

        // Pops the newest undone action and re-applies it onto the undo stack for the same flags
        // without clearing redo. It continues while the next action has the same nextId, so a
        // group replays as one step; with nextIds 4, 4, 9 from the top, two actions replay and the
        // 9 stays.
        for ( undo = target.pop(),
              applyAction(undo, aux, ctrl, false);
              !target.empty() && undo.nextId() == target.peek().nextId();
              undo = target.pop(),
              applyAction(undo, aux, ctrl, false) );
    }

    @Override
    public boolean isVariant()
    {
        return _context.isVariant();
    }

    public void reset()
    {
        // Resets every cell, empties all six stacks (aux true reaches four of them, aux false the
        // other two) and drops the snapshot; the solution, layout and revision are kept.
        beginUpdate();

        for ( int r = 0; r < 9; ++r )
            for ( int c = 0; c < 9; ++c ) {
                getCell(c, r).reset();
            }

        clearAllStacks(true);
        clearAllStacks(false);

        _snapshot = null;

        endUpdate(true);
    }

    @Override
    public void refresh()
    {
        markChanged();
    }

    public synchronized void restore()
    {
        if ( hasSnapshot() ) {
            // Copies values, pencil marks, colours and stacks back from the snapshot; the snapshot
            // itself stays available for later restores.
            copyFrom(_snapshot, true, true);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares only the 81 cells; the layout, solution, stacks and revision are ignored.
        if ( obj instanceof Board ) {
            Board b = (Board)obj;
            int r, c;

            for ( r = 0; r < 9; ++r )
                for ( c = 0; c < 9; ++c ) {
                    if ( !b.getCell(c, r).equals(getCell(c, r)) ) {
                        return false;
                    }
                }
        }
        else {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Produces nine lines of nine characters, with '.' for an empty cell.
        StringBuilder sb = new StringBuilder();

        for ( int r = 0; r < 9; ++r ) {
            for ( int c = 0; c < 9; ++c ) {
                Cell cell = getCell(c, r);
                sb.append(cell.isEmpty() ? "." : Integer.valueOf(cell.getValue()));
            }

            sb.append('\n');
        }

        return sb.toString();
    }

    public synchronized void takeSnapshot()
    {
        // Copies the cells with their undo data and clones of the stacks; the copy's own snapshot
        // is left null.
        _snapshot = copy(true, true);
    }

    public void markUnchecked()
    {
        _checked = false;
    }

    /*--------------------------------------------------------------------------------------------*\
    |* Public copying methods                                                                     *|
    \*--------------------------------------------------------------------------------------------*/

    public synchronized void clearAllStacks(boolean aux)
    {
        // For aux true these calls clear _undoMain, _redoAlt, _undoAux and _redoAux; for aux false
        // they reach _undoAlt and _redoMain twice each.
        selectUndoStack(aux, false).clear();
        selectUndoStack(aux, true).clear();
        clearRedoStack(aux, false);
        clearRedoStack(aux, true);
    }

    public Board copy(boolean undo, boolean shallow)
    {
        // Cells are copied through Cell.copy(undo); the layout, peers and group map are shared and
        // the solution is cloned. With shallow, the stacks become new Stack objects holding the
        // same action objects; otherwise they are null and created lazily. The snapshot is not
        // copied.
        Board b = new Board(_context);
        int   r, c;

        for ( r = 0; r < 9; ++r )
            for ( c = 0; c < 9; ++c ) {
                b.setCell(c, r, getCell(c, r).copy(undo));
            }

        b._checked = _checked;
        b._revision = _revision;
        b._blockCodes = _blockCodes;
        b._peers = _peers;
        b._groupMap = _groupMap;

        if ( _solution != null )
            b._solution = _solution.clone();

        b._hasSolution = _hasSolution;

        if ( shallow ) {
            b._undoMain = _undoMain != null ? (Stack<UndoAction>)_undoMain.clone() : null;
            b._undoAux = _undoAux != null ? (Stack<UndoAction>)_undoAux.clone() : null;
            b._redoAlt = _redoAlt != null ? (Stack<UndoAction>)_redoAlt.clone() : null;
            b._redoAux = _redoAux != null ? (Stack<UndoAction>)_redoAux.clone() : null;
            b._undoAlt = _undoAlt != null ? (Stack<UndoAction>)_undoAlt.clone() : null;
            b._redoMain = _redoMain != null ? (Stack<UndoAction>)_redoMain.clone() : null;
        }

        return b;
    }

    public void copyFrom(Board b, boolean undo, boolean shallow)
    {
        beginUpdate();

        for ( int r = 0, c; r < 9; ++r ) for ( c = 0; c < 9; ++c ) {
            Cell src = b.getCell(c, r);
            Cell dst = getCell(c, r);

            // Writes into the existing Cell objects rather than replacing them, so other holders
            // of these cells see the new state.
            if ( src.isEmpty() ) {
                dst.clearValue();
            }
            else {
                dst.setValue(src.getValue(), src.isGiven());
            }

            dst.setColor(src.getColor());

            // Pencil marks are cloned. Mark colours for digits 1..9 are copied only when either
            // side has any, which also overwrites colours that only the target had.
            if ( undo ) {
                dst.setPencilMarks((BitSet)src.getPencilMarks().clone());

                if ( src.hasMarkColors() || dst.hasMarkColors() ) for ( int i = 1; i <= 9; ++i ) {
                    dst.setMarkColor(i, src.getMarkColor(i));
                }
            }
        }

        _checked = b._checked;
        _revision = b._revision;
        _blockCodes = b._blockCodes;
        _peers = b._peers;
        _groupMap = b._groupMap;
        // If b has no solution array, this board keeps its old array but takes b's _hasSolution,
        // so reads stay guarded.
        if ( b._solution != null )
            _solution = b._solution.clone();

        _hasSolution = b._hasSolution;

        if ( shallow ) {
            _undoMain = b._undoMain != null ? (Stack<UndoAction>)b._undoMain.clone() : null;
            _undoAux  = b._undoAux  != null ? (Stack<UndoAction>)b._undoAux.clone() : null;
            _redoAlt  = b._redoAlt  != null ? (Stack<UndoAction>)b._redoAlt.clone() : null;
            _redoAux  = b._redoAux  != null ? (Stack<UndoAction>)b._redoAux.clone() : null;
            _undoAlt  = b._undoAlt  != null ? (Stack<UndoAction>)b._undoAlt.clone() : null;
            _redoMain = b._redoMain != null ? (Stack<UndoAction>)b._redoMain.clone() : null;
        }

        endUpdate(true);
    }

    public void applySolution()
    {
        // Fills all 81 cells from the solution; does nothing when none is known.
        if ( _hasSolution ) {
            beginUpdate();

            for ( int r = 0; r < 9; ++r )
                for ( int c = 0; c < 9; ++c ) {
                    getCell(c, r)
                        .fill(_solution[r * 9 + c]);
                }

            endUpdate(true);
        }
    }

    /*--------------------------------------------------------------------------------------------*\
    |* Loader/saver methods                                                                       *|
    \*--------------------------------------------------------------------------------------------*/

    public void loadFromBoard(Board b)
    {
        // Uses b's current digits as the solution; any value outside 1..9 makes setSolution drop
        // it.
        byte [] solution = new byte[81];

        for ( int r = 0; r < 9; ++r )
            for ( int c = 0; c < 9; ++c ) {
                solution[r * 9 + c] = (byte)b.getCell(c, r).getValue();
            }

        setSolution(solution);
    }

    public void loadFromString(String data)
    {
        byte [] solution = new byte[81];
        // Character.digit gives -1 for non-digits, so any '.' or other character drops the whole
        // solution; a string shorter than 81 characters makes charAt throw
        // StringIndexOutOfBoundsException.
        for ( int i = 0; i < 81; ++i )
            solution[i] = (byte)Character.digit(data.charAt(i), 10);
        setSolution(solution);
    }

    public synchronized void undo(boolean aux, boolean ctrl)
    {
        Stack<UndoAction> from = selectUndoStack(aux, ctrl);
        Stack<UndoAction> target = selectRedoStack(aux, ctrl);
        UndoAction act;

        if ( from.empty() ) {
            return;
        }

        // Each popped action goes to the redo stack for the same flags, through pushAction so the
        // cap applies, before revert runs. Consecutive actions with the same nextId are undone
        // together; with nextIds 7, 7, 5 from the top, two are reverted and 5 remains.
        for ( act = from.pop(),
                  pushAction(act, target),
                  act.revert(this);
              !from.empty() && act.nextId() == from.peek().nextId();
              act = from.pop(),
                  pushAction(act, target),
                  act.revert(this) );
    }

    public void save(ObjectOutputStream out)
    throws IOException
    {
        // Structure version read first by the stream constructor; it must stay in step with the
        // revision checks there.
        out.writeByte(5); // Structure version

        BitSet bittree = new BitSet();
        int index = 0;

        for ( int r = 0; r < 9; ++r ) for ( int c = 0; c < 9; ++c ) {
            index = getCell(c, r).writeTo(bittree, index);
        }

        BitSetCodec.write(out, bittree, index);

        boolean snap = _snapshot != null;

        // Each hasActions call matches a read flag: (true,true,false) is _undoMain 0x01,
        // (true,false,false) _undoAux 0x02, (false,true,false) _undoAlt 0x04, (false,false,false)
        // _redoMain 0x08, (true,true,true) _redoAlt 0x40 and (true,false,true) _redoAux 0x80.
        out.writeByte((byte)(
             (hasActions(true, true, false)  ? 0x01 : 0)
           + (hasActions(true, false, false) ? 0x02 : 0)
           + (hasActions(false, true, false) ? 0x04 : 0)
           + (hasActions(false, false, false) ? 0x08 : 0)
           + (_hasSolution ? 0x10 : 0)
           + (snap ? 0x20 : 0)
           + (hasActions(true, true, true) ? 0x40 : 0)
           + (hasActions(true, false, true) ? 0x80 : 0)
        ));

        // Always written, because version 5 readers read this byte unconditionally.
        out.writeByte(_blockCodes != null ? 0x01 : 0x00);
        if ( _blockCodes != null ) {
            bittree = new BitSet(); index = 0;
            // compCode starts at -1, so the first cell always writes its code; a row
            // 0,0,0,3,3,3,6,6,6 costs 5+1+1+5+1+1+5+1+1 = 21 bits.
            byte bcv, compCode = -1;

            // A clear bit repeats the previous code; a set bit is followed by a 4-bit code.
            for ( int r = 0; r < 9; ++r ) for ( int c = 0; c < 9; ++c ) {
                if ( (bcv = _blockCodes[c][r]) == compCode ) {
                    bittree.clear(index++);
                }
                else {
                    bittree.set(index++);
                    bittree.set(index++, (bcv & 0x08) > 0);
                    bittree.set(index++, (bcv & 0x04) > 0);
                    bittree.set(index++, (bcv & 0x02) > 0);
                    bittree.set(index++, (bcv & 0x01) > 0);
                }

                compCode = bcv;
            }

            BitSetCodec.write(out, bittree, index);
        }

        // Same order as the reader: the four ctrl-false stacks, then the two ctrl stacks.
        writeStack(out, true, true, false);
        writeStack(out, true, false, false);
        writeStack(out, false, true, false);
        writeStack(out, false, false, false);
        writeStack(out, true, true, true);
        writeStack(out, true, false, true);

        if ( _hasSolution ) {
            bittree = new BitSet(); index = 0;

            for ( byte b: _solution ) {
                // Solution values are always 1..9, so each one takes 5 bits, 405 bits in all.
                bittree.set(index++, b != 0);
                if ( b != 0 ) {
                    bittree.set(index++, (b & 0x08) > 0);
                    bittree.set(index++, (b & 0x04) > 0);
                    bittree.set(index++, (b & 0x02) > 0);
                    bittree.set(index++, (b & 0x01) > 0);
                }
            }

            BitSetCodec.write(out, bittree, index);
        }

        // A nested full board, including its own stacks and trailing bytes, written before this
        // board's checked and revision bytes to match the reader.
        if ( snap ) _snapshot.save(out);
        out.writeByte(_checked ? 0x01 : 0x00);
        out.writeByte(_revision);
    }

}
