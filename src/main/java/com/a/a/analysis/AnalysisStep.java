package com.a.a.analysis;

import com.a.a.sudoku.Board;
import com.dravorio.app.solver.ImageInfo;
import com.dravorio.app.solver.PuzzleTask;
import com.dravorio.app.solver.PuzzleTracker;
import com.soltevik.app.hint.SinglePassTask;
import com.dravorio.app.solver.TimedTask;
import com.soltevik.app.hint.HintType;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintBuffer;
import com.soltevik.app.sink.HintCollector;
import com.soltevik.app.sink.HintSink;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class represents a step in analyzing a puzzle.  This step
 * actually consists of a number of steps, one for each solving technique.
 */

public class AnalysisStep implements TimedTask
{
    /**
     * Constructs an instance.
     * @param   steps      The list of steps to apply (sorted by priority)
     * @param   validate   True to report the puzzle as too difficult without applying the steps
     * @param   count      True to count each step, vs. actually show each step
     */

    public AnalysisStep(List<PuzzleTask> steps, boolean validate, boolean count)
    {
        // The steps run in list order on every pass, so the caller's priority sort decides which
        // technique gets the first chance.
        this.steps = steps;
        validateOnly = validate;
        countHints = count;

        // Only one collection is allocated and the other stays null; solve picks the hint type by
        // the same flag. The comparator makes rating plus name the key, so entries with equal
        // rating and name share one count.
        if (countHints)
            hintCounts = new TreeMap<ImageInfo, Integer>(new DifficultyComparator());
        else
            hintList = new ArrayList<ImageInfo>();
    }

    /**
     * Gets the name of the task suitable for presentation to the user.
     */

    @Override
    public String getName()
    {
        return null;
    }

    /**
     * Gets a brief textual description of the task.
     */

    @Override
    public String toString()
    {
        return HintType.ANALYSIS.toString();
    }

    /**
     * Calculates hints contained in the puzzle.
     *
     * @param   puzzle              The puzzle to update
     * @param   hintSink            The caller of the instance
     */

    @Override
    public void solve(Board puzzle, HintSink hintSink) 
        throws GenerationException, InterruptedException
    {
        if (validateOnly)
        {
            // The board is left untouched and no steps run.
            hintSink.report(new PuzzleAnalysisHint(puzzle, null, false, true));
        }
        else
        {
            // Steps change the board while solving. The copy is restored in finally, so the
            // caller's puzzle is unchanged after success, failure or interruption.
            Board savedPuzzle = new Board(puzzle);
            puzzle.copyTo(savedPuzzle);

            try
            {
                applySteps(puzzle);

                hintSink.report(countHints 
                    ? new PuzzleAnalysisHint(puzzle, hintCounts, false, false)
                        : new SolvingTechniquesHint(puzzle, hintList));
            }
            catch (AnalysisException ex)
            {
                // ANALYSIS_FAILED carries no result, so a generic failure hint is built. Any other
                // kind reports the hint attached to the exception.
                if (ex.getKind() == AnalysisException.ErrorKind.ANALYSIS_FAILED)
                    hintSink.report(new PuzzleAnalysisHint(puzzle, null, true, false));
                else
                    hintSink.report(ex.getResult());
            }
            finally
            {
                savedPuzzle.copyTo(puzzle);
            }
        }
    }

    /**
     * Applies the list of steps to a Sudoku puzzle.
     *
     * @param   puzzle              The puzzle to update
     */

    private void applySteps(Board puzzle) 
        throws AnalysisException, InterruptedException
    {
        // Solve as many cells as possible by repeatedly executing the
        // solving steps in the order of priority 

        boolean first = true;	// single-pass steps are only applied on the first pass
        // This counts the techniques recorded in list mode and stops the analysis at five.
        int hintNumber = 0;

        while (true)
        {
            // Stop solving if puzzle is already solved.

            boolean isSolved = true;

            // Any cell with value 0 means the puzzle is unsolved, and both loops stop at the first
            // such cell.
            for (int i = 0; isSolved && i < 9; i++)
            {
                for (int j = 0; isSolved && j < 9; j++)
                {
                    if (puzzle.getValue(j, i) == 0)
                        isSolved = false;
                }
            }

            if (isSolved)	
                break;		

            // Collect the hints reported by the steps

            HintBuffer hintBuffer = new HintBuffer();
            HintCollector collector = new HintCollector(hintBuffer);

            try
            {
                // Apply the solving steps

                for (PuzzleTask step: steps)
                {
                    if (first || !(step instanceof SinglePassTask))
                        step.solve(puzzle, collector);

                    // Thread.interrupted clears the flag, so the interrupt is rethrown as
                    // InterruptedException to end the analysis. The finally block in solve still
                    // restores the board.
                    if (Thread.interrupted())
                        throw new InterruptedException();
                }
            }
            catch (GenerationException ex)
            {
                // stop applying steps for this pass
            }

            // If no step reports a hint on an unsolved board, analysis cannot progress.
            if (!collector.hasResult())
            {
                // if no solution and no applicable steps, the puzzle is not solvable

                throw new AnalysisException(AnalysisException.ErrorKind.ANALYSIS_FAILED, null);
            }
            else
            {
                // execute the step

                PuzzleTracker result = hintBuffer.getHint();

                // A missing pencil marks hint is still applied below, but it is neither checked
                // for conflicts nor recorded as a technique.
                if (!(result instanceof MissingPencilMarksHint)) 
                {
                    if (collector.hasConflict())
                        throw new AnalysisException(AnalysisException.ErrorKind.INVALID_PUZZLE, hintBuffer.getHint());

                    // Every other reported hint is expected to implement ImageInfo for this cast.
                    ImageInfo imageInfo = (ImageInfo)result;

                    if (countHints)
                    {
                        // Combine hints of the same type

                        int hintCount = hintCounts.containsKey(imageInfo) ? hintCounts.get(imageInfo) + 1 : 1;
                    
                        hintCounts.put(imageInfo, hintCount);
                    }
                    else
                    {
                        // In list mode the break below ends the whole pass loop at the fifth
                        // technique, before that hint is applied.
                        hintList.add(imageInfo);

                        // Stop after five solving techniques

                        if (++hintNumber == 5)
                            break;
                    }
                }

                // Applies the hint to the board; the returned board is not needed here.
                result.getPuzzle();
                // From the second pass on, SinglePassTask steps are skipped.
                first = false;
            }
        }
    }

    /**
     * This class is for sorting the list of techniques applied by level of difficulty.
     * Sorting is done by name if two elements have the same difficulty level.
     */

    private class DifficultyComparator implements Comparator
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            ImageInfo imageInfo1 = (ImageInfo)obj1;
            ImageInfo imageInfo2 = (ImageInfo)obj2;

            double rating1 = imageInfo1.getRating();
            double rating2 = imageInfo2.getRating();

            // Ratings sort ascending and ties sort by name, so TreeMap iteration lists the easiest
            // techniques first. A zero result makes two entries the same key.
            if (rating1 < rating2)
                return -1;
            else if (rating1 > rating2)
                return 1;
            else 
                return imageInfo1.getName().compareTo(imageInfo2.getName());
        }
    }	

    /* instance variables */

    private transient List<PuzzleTask> steps;
    private boolean validateOnly;
    private boolean countHints;
    private Map<ImageInfo, Integer>	hintCounts;
    private List<ImageInfo> hintList;
}
