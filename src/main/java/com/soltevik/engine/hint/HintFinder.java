/*
 * Runs puzzle tasks on a worker thread and gathers the clues they report through add into an
 * ordered list without duplicates, which callers step through with nextClue and previousClue. The
 * checks run first, and the techniques run only if the checks found nothing; if both find nothing,
 * a NoHintsHint is added. In analysis mode all tasks run inside one AnalysisStep instead. The
 * search ends when maxClues clues are collected, which add signals by throwing
 * GenerationException, or when stop interrupts the thread between tasks.
 */
package com.soltevik.engine.hint;

import com.a.a.analysis.AnalysisStep;
import com.a.a.analysis.BacktrackSolver;
import com.a.a.analysis.IncorrectDigitsStep;
import com.a.a.analysis.IncorrectPencilMarksStep;
import com.a.a.analysis.MissingPencilMarksStep;
import com.a.a.analysis.NoHintsHint;
import com.a.a.analysis.PencilMarks2EliminateStep;
import com.a.a.analysis.PuzzleValidator;
import com.a.a.sudoku.Board;
import com.dravorio.app.solver.PuzzleTask;
import com.dravorio.app.solver.PuzzleTracker;
import com.soltevik.app.hint.AppContext;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the clues for the hint grid on a background thread: first the checks of the grid, then,
 * if they find nothing, the enabled techniques in order of difficulty (or the analysis).
 */
public class HintFinder implements HintSink {

    private final AppContext context;
    private final HintFinderListener listener;
    private final boolean doAnalysis;
    private final boolean showDetails;
    private final int maxClues;
    /**
     * Index i holds the clue whose sequence number is i. Access is guarded by the list's own
     * monitor, because readers call in while the worker writes.
     */
    private final List<PuzzleTracker> clues = new ArrayList<>();
    /**
     * Only the thread from the latest start is kept, so stop reaches only that thread.
     */
    private Thread worker;

    /**
     * @param context     The grid and the techniques.
     * @param listener    Told of each task and clue.
     * @param doAnalysis  True to analyse the puzzle instead of finding clues.
     * @param showDetails True to name the incorrect digits.
     * @param maxClues    The number of clues after which the search stops.
     */
    public HintFinder(AppContext context, HintFinderListener listener, boolean doAnalysis,
            boolean showDetails, int maxClues) {
        this.context = context;
        this.listener = listener;
        this.doAnalysis = doAnalysis;
        this.showDetails = showDetails;
        this.maxClues = maxClues;
    }

    public synchronized void start() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                find();
            }
        }, "HintFinder");
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    private void find() {
        Board board = context.getBoard();
        Board solution = context.getSolution();
        // Every check runs in list order unless maxClues is reached, so a later check can add
        // clues after an earlier one did.
        List<PuzzleTask> checks = Arrays.<PuzzleTask>asList(new PuzzleValidator(),
                new BacktrackSolver(false), new IncorrectDigitsStep(solution, showDetails),
                new MissingPencilMarksStep(solution), new IncorrectPencilMarksStep(solution),
                new PencilMarks2EliminateStep(solution));
        List<PuzzleTask> producers = context.getSolvingTechniques().createProducers(solution);
        // Both caught exceptions end the search without error, and clues already reported stay in
        // the list.
        try {
            if (doAnalysis) {
                List<PuzzleTask> steps = new ArrayList<>(checks);
                steps.addAll(producers);
                // The result of run is not used here, so analysis mode never adds a NoHintsHint.
                run(Arrays.<PuzzleTask>asList(new AnalysisStep(steps, context.isBeyondNightmare(), true)), board);
            } else if (run(checks, board) && run(producers, board)) {
                add(new NoHintsHint(board));
            }
        } catch (GenerationException e) {
            // enough clues
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /**
     * Runs the tasks on the board, telling the listener of each one first.
     *
     * @return TRUE if no clue has been found yet.
     */
    private boolean run(List<PuzzleTask> tasks, Board board) throws GenerationException, InterruptedException {
        for (PuzzleTask task : tasks) {
            // Checked only between tasks, so a running task finishes before stop takes effect.
            // interrupted also clears the flag.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            listener.onTaskStarted(task);
            // Holding the board's monitor means code that also locks the board cannot change it
            // while a task reads it.
            synchronized (board) {
                task.solve(board, this);
            }
        }
        // Counts clues from every earlier run as well, which the chained calls in find rely on.
        synchronized (clues) {
            return clues.isEmpty();
        }
    }

    /**
     * Receives a clue from the tasks and passes it on to the listener.
     */
    @Override
    public void add(PuzzleTracker hint) throws GenerationException {
        int count;
        synchronized (clues) {
            // A clue equal to one already kept is dropped and does not count toward maxClues.
            if (clues.contains(hint)) {
                return;
            }
            // The sequence number is the list index the clue is about to take.
            hint.setSequence(clues.size());
            clues.add(hint);
            count = clues.size();
        }
        // Called outside the lock on the worker thread, so readers of the list do not wait on the
        // listener.
        listener.onClueChanged(hint);
        // With maxClues 3, the third new clue still reaches the listener and then ends the search.
        // A maxClues of 1 or less stops at the first clue.
        if (count >= maxClues) {
            throw new GenerationException();
        }
    }

    /**
     * @return The position of the clue in the list, matched by equals or key, or -1.
     */
    private int indexOf(PuzzleTracker hint) {
        // Callers must hold the clues lock. A null hint matches nothing.
        if (hint != null) {
            for (int i = 0; i < clues.size(); i++) {
                PuzzleTracker clue = clues.get(i);
                if (clue.equals(hint) || clue.getKey().equals(hint.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean hasNext(PuzzleTracker hint) {
        // Takes the lock apart from any later nextClue call, so a false answer can turn true as
        // clues arrive.
        return nextClue(hint) != null;
    }

    public boolean hasPrevious(PuzzleTracker hint) {
        return previousClue(hint) != null;
    }

    /**
     * @return The clue after the given one (the first for an unknown one), or null.
     */
    public PuzzleTracker nextClue(PuzzleTracker hint) {
        synchronized (clues) {
            // A null or unknown hint gives -1, so index 0 yields the first clue, or null while the
            // list is empty.
            int i = indexOf(hint) + 1;
            return i < clues.size() ? clues.get(i) : null;
        }
    }

    /**
     * @return The clue before the given one, or null.
     */
    public PuzzleTracker previousClue(PuzzleTracker hint) {
        synchronized (clues) {
            // The first clue gives -1 and an unknown hint gives -2, so both return null.
            int i = indexOf(hint) - 1;
            return i >= 0 ? clues.get(i) : null;
        }
    }
}
