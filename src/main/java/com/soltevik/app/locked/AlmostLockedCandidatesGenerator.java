package com.soltevik.app.locked;

import com.a.a.sudoku.Block;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Column;
import com.a.a.sudoku.ExtraRegion;
import com.a.a.sudoku.Region;
import com.a.a.sudoku.RowRegion;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.dravorio.app.solver.CandidateTracker;
import com.dravorio.app.solver.TimedTask;
import com.soltevik.util.Combinations;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Scans for any <b>almost locked candidate</b> patterns.
 *
 * <p><b>almost locked candidates</b> are groups of <i>almost
 * locked sets</i> which have a common value.
 *
 * @see AlmostLockedCandidatesHint
 */
public class AlmostLockedCandidatesGenerator implements TimedTask {

    /**
     * Scratch-pad buckets used to perform temporary calculations.
     */
    private final BitSet scratch = new BitSet();

    /**
     * Scratch state is shared by findLockedSets and searchPairs, so one instance must not run
     * solve on two threads at once.
     */
    private final List<Cell> pending = new ArrayList<>();

    /**
     * Number of values in a locked set.
     */
    private final int degree;

    /**
     * Constructs the generator.
     *
     * @param degree
     *         number of values in a locked set
     */
    public AlmostLockedCandidatesGenerator(int degree) {
        this.degree = degree;
    }

    /**
     * Attempts to find all candidate locked sets within the given segmentation.
     *
     * @param board
     *         board containing the segmentation
     * @param segment
     *         board segment that that contains
     *         <tt>segmentCells</tt>
     * @param segmentCells
     *         cells in segmentation that will be analyzed
     *         for locked sets
     * @return
     *         list of candidate locked sets
     */
    private List<LockedCandidateSet> findLockedSets(Board board, Region segment,
            List<Cell> segmentCells) throws InterruptedException {

        ArrayList<LockedCandidateSet> sets = new ArrayList<>();

        int cellCount = segmentCells.size();

        // A set of degree values spans degree - 1 cells. A degree below 2 leaves no cells to
        // choose, and a degree above cellCount + 1 asks for more cells than the list holds. Both
        // cases give an empty list.
        if(degree < 2 || degree > cellCount + 1) {
            // we search combinations of degree - 1 cells
            return sets;
        }

        // Example: degree 3 over 6 cells walks every pair of the 6 indices, which is 15
        // combinations.
        Combinations combinator = new Combinations(degree - 1, cellCount);

        while(combinator.advance()) {
            // Thread.interrupted clears the flag, so the thrown InterruptedException is the only
            // trace of the interrupt left for callers.
            if(Thread.interrupted()) {
                throw new InterruptedException();
            }

            int[] comboIndices = combinator.currentCombination();

            // build the list of empty cells from the current
            // combination while their joined potentials
            // do not exceed the degree
            pending.clear();
            // Both are reused across combinations, so they are reset before each one.
            scratch.clear();

            boolean stop = false;

            for(int ndx : comboIndices) {
                Cell cell = segmentCells.get(ndx);

                scratch.or(cell.getCandidates());

                // A filled cell, or a union larger than degree, ends this combination early. The
                // union only grows, so later cells could not bring it back down.
                if(cell.isEmpty() && scratch.cardinality() <= degree) {
                    pending.add(cell);
                } else {
                    stop = true;
                    break;
                }
            }

            if(!stop) {
                // This needs exactly degree values across degree - 1 cells; for degree 2, that is
                // one empty cell with two candidates. The TreeSet and the clone give the new set
                // its own copies, because pending and scratch are cleared on the next combination.
                if(scratch.cardinality() == degree) {
                    // we found a locked set
                    sets.add(new LockedCandidateSet(0, degree,
                            new TreeSet<>(pending),
                            (BitSet) scratch.clone(), segment));
                }
            }
        }

        return sets;
    }

    /**
     * Searches regions of the specified types, returning every found
     * almost locked sets group as a hint.
     */
    private <S extends Region, T extends Region> void searchPairs(
            Board board, Class<S> segmentType,
            Class<T> unionType, HintSink sink) throws GenerationException, InterruptedException {

        for(Region segment : board.getRegions(segmentType)) {
            for(Region union : board.getRegions(unionType)) {
                if(Thread.interrupted()) {
                    throw new InterruptedException();
                }
                // Only overlapping regions have the shared cells the pattern depends on.
                if(segment.overlaps(union)) {

                    // Accumulate the cells from the two intersecting regions.
                    List<Cell> regionCells = segment.getCells();
                    List<Cell> unionCells = union.getCells();

                    // Ignore the common cells from the two intersecting regions.
                    List<Cell> incomingCells = segment.copyCells();
                    // incomingCells is the segment without the shared cells, and initialCells is
                    // the union without them. Locked sets are searched only in these two lists.
                    incomingCells.removeAll(unionCells);

                    List<Cell> initialCells = union.copyCells();
                    initialCells.removeAll(regionCells);

                    // Get any locked candidates in the two cell-exclusive lists.
                    List<LockedCandidateSet> incomingSets = findLockedSets(board, segment, incomingCells);
                    List<LockedCandidateSet> initialSets = findLockedSets(board, union, initialCells);

                    // Find any common potentials between the cell-exclusive locked sets.
                    for(LockedCandidateSet set1 : incomingSets) {
                        BitSet potentials1 = set1.getPotentials();

                        for(LockedCandidateSet set2 : initialSets) {
                            BitSet potentials2 = set2.getPotentials();

                            // Make sure the potentials sets of incoming LC and initial LC match.
                            if(potentials1.equals(potentials2)) {

                                // Verify that the cells shared by both regions hold all the common potentials
                                List<Cell> commonCells = segment.copyCells();
                                // All matched values must appear among the empty shared cells, or
                                // the pattern does not hold.
                                commonCells.retainAll(unionCells);
                                unionPotentials(scratch, commonCells, null);
                                scratch.and(potentials1);
                                if(scratch.equals(potentials1)) {

                                    // Initialize a variable to keep track of whether there is a cell exclusive to incoming locked candidates set.
                                    boolean uniqueset1Cell;
                                    // Verify if there is a unique cell exclusive to the incoming locked candidates set.
                                    unionPotentials(scratch, incomingCells, set1.getCells());
                                    // Keeps only the matched values found in the segment cells
                                    // outside set1. Any value left means that side has candidates
                                    // to clear.
                                    scratch.and(potentials1);
                                    if(scratch.cardinality() > 0) {
                                        uniqueset1Cell = true;
                                    } else {
                                        uniqueset1Cell = false;
                                    }

                                    // Initialize a variable to keep track of whether there is a cell exclusive to initial locked candidates set.
                                    boolean uniqueset2Cell;
                                    // Verify if there is a unique cell exclusive to the initial locked candidates set.
                                    unionPotentials(scratch, initialCells, set2.getCells());
                                    scratch.and(potentials1);
                                    if(scratch.cardinality() > 0) {
                                        uniqueset2Cell = true;
                                    } else {
                                        uniqueset2Cell = false;
                                    }

                                    // A hint is made only when exactly one side has such values.
                                    // The set on that side is passed first, and the other cells of
                                    // its region become the keyed candidates.
                                    if(uniqueset1Cell != uniqueset2Cell) {
                                        CandidateTracker tracker = null;

                                        if(uniqueset1Cell) {
                                            // Build potential map with only the incoming cells containing the common potentials
                                            Map<Cell, BitSet> potentialMap = buildPotentialMap(incomingCells, potentials1, set1.getCells());
                                            tracker = new AlmostLockedCandidatesHint(degree, set1, set2, potentialMap);
                                        } else if(uniqueset2Cell) {
                                            // Build potential map with only the initial cells containing the common potentials
                                            Map<Cell, BitSet> potentialMap = buildPotentialMap(initialCells, potentials2, set2.getCells());
                                            tracker = new AlmostLockedCandidatesHint(degree, set2, set1, potentialMap);
                                        }

                                        // Hints with no candidate to remove are not passed to the
                                        // sink.
                                        if(tracker != null && tracker.hasCandidates()) {
                                            // Notify the almost locked candidates hint listener.
                                            sink.accept(tracker);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Filters cells with potentials from the provided inputs.
     *
     * <p>if <tt>exclusions</tt> parameter is null, then the result
     * will include all cells from the <tt>initialList</tt> that have
     * common potentials.
     *
     * @param initialList
     *         all cells that might contain candidates
     *         from the filter.
     * @param filter
     *         potentials that must be contained in the result
     * @param exclusions
     *         cells that must not be included in the results
     * @return
     *         map of cells from <tt>initialList</tt>
     *         that bear candidates from <tt>filter</tt>
     *         and are not contained in <tt>exclusions</tt>
     */
    private Map<Cell, BitSet> buildPotentialMap(List<Cell> initialList,
            BitSet filter, Collection<Cell> exclusions) {
        BitSet possibilities;
        Map<Cell, BitSet> potentialMap = new HashMap<>();

        // Unlike unionPotentials, filled cells are not skipped here. A cell enters the map only if
        // it shares a value with filter.
        for(Cell cell : initialList) {
            // First check if current cell is contained in the exclusions list (if any)
            if(exclusions == null || !exclusions.contains(cell)) {
                // Cloned so that masking with filter leaves the cell's own candidates unchanged.
                possibilities = (BitSet) cell.getCandidates().clone();
                possibilities.and(filter);
                if(possibilities.cardinality() > 0) {
                    potentialMap.put(cell, possibilities);
                }
            }
        }
        return potentialMap;
    }

    /**
     * Finds all the candidates in the empty cells of the list, returning the results in <tt>scratch</tt>.
     *
     * @param scratch
     *         bitset which stores the union result
     * @param cellList
     *         list of cells that can be a subarea of a board
     * @param exclusions
     *         cells in a collection that needs to be excluded
     *         from the union operation
     * @return
     *         bitset containing the union of all candidates
     *         from the cells in <tt>cellList</tt>, w/o the cells
     *         from <tt>exclusions</tt>
     */
    private BitSet unionPotentials(BitSet scratch, List<Cell> cellList, Collection<Cell> exclusions) {
        // Cleared first so results from an earlier call do not leak into this one. The same object
        // passed in is returned.
        scratch.clear();
        for (Cell cell : cellList) {
            if (cell.isEmpty()) {
                // Omit all cells from the specified exclusions list
                if (exclusions == null || !exclusions.contains(cell)) {
                    scratch.or(cell.getCandidates());
                }
            }
        }
        return scratch;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void solve(Board board, HintSink sink) throws GenerationException, InterruptedException {
        // Extra regions are searched only on variant boards, and before the block pairs; this
        // order decides the order in which hints reach the sink.
        if(board.isVariant()) {
            searchPairs(board, Block.class,  ExtraRegion.class, sink);
            searchPairs(board, RowRegion.class,    ExtraRegion.class, sink);
            searchPairs(board, Column.class, ExtraRegion.class, sink);
        }
        searchPairs(board, Block.class, Column.class, sink);
        searchPairs(board, Block.class, RowRegion.class, sink);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // Degrees other than 3 and 4 are named as pairs.
        int degreeNumber = R.string.hint_pair;
        switch (degree) {
            case 2:
                degreeNumber = R.string.hint_pair;
                break;
            case 3:
                degreeNumber = R.string.hint_triple;
                break;
            case 4:
                degreeNumber = R.string.hint_quad;
                break;
        }
        return HintType.getFormattedString(R.string.producer_almost_locked_candidates,
                HintType.getFormattedString(degreeNumber));
    }
}
