/*
 * Searches the board for uniqueness loops and turns them into hints for tests 1, 2, 4 and 5 and
 * for naked and hidden subsets tied to a loop. solve takes each two-candidate cell as a start,
 * lets the recursive extendChain collect closed paths of cells that hold both of its digits, and
 * keeps a loop only if its even and odd positions each meet every region once and meet the same
 * regions. It then branches on how many loop cells carry extra candidates; buildHint serves the
 * shared-extra-digit case. All hints go into one list that drops duplicates, is sorted by rating
 * then variant, and is passed to the HintSink in that order.
 */
package com.soltevik.hint.advanced;

import android.support.v4.media.session.MediaSessionCompat;

import com.soltevik.app.sink.GenerationException;
import com.soltevik.app.sink.HintSink;
import com.onegravity.sudoku4ever.free.R;
import com.soltevik.app.hint.HintType;
import com.dravorio.app.solver.TimedTask;
import com.a.a.sudoku.Board;
import com.a.a.sudoku.Cell;
import com.a.a.sudoku.Region;
import com.soltevik.util.Combinations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Produces hints for uniqueness loops.
 */
public class UniquenessProducer implements TimedTask {

    /**
     * Walks from {@code pivot} through the regions of the board and collects closed loops of cells
     * that all contain both digits.
     *
     * @param maxExtraCandidates remaining allowance of cells with more than two candidates
     * @param openSquareClues    extra candidates collected so far along the path, or null
     * @param regionPath         region type used to reach {@code pivot}; it is not used for the next step
     * @param solutions          receives each loop of 4 or more cells
     */
    private void extendChain(Board board,
                             Cell pivot,
                             int digitA, int digitB,
                             List<Cell> pathNodes,
                             int maxExtraCandidates,
                             BitSet openSquareClues,
                             Class<? extends Region> regionPath,
                             Collection<List<Cell>> solutions) {
        // The pivot is pushed here and popped at the end, so pathNodes works as a shared
        // backtracking stack and holds the same cells on return as on entry.
        pathNodes.add(pivot);

        // A clone, so the extra candidates gathered in this call never change the caller's set;
        // null at the start means none have been gathered yet.
        final BitSet subseq = openSquareClues == null ? new BitSet() : (BitSet) openSquareClues.clone();

        for (Class<? extends Region> regionType : board.getRegionTypes()) {
            // Skipping the region type used to arrive forces every step to change region type, so
            // the walk can't run on inside one region.
            if (regionType.equals(regionPath)) {
                continue;
            }

            // A region type with no region for the pivot gives null and is passed over.
            final Region region = board.getRegion(regionType, pivot);
            if (region == null) {
                continue;
            }

            for (Cell node : region.getCells()) {
                // Check to see if we rounded the loop to the first cell again
                if (pathNodes.size() >= 4 && pathNodes.get(0).equals(node)) {
                    // The closing test comes before the contains check because the first cell is
                    // itself in pathNodes; the size of at least 4 keeps a hop to a neighbour and
                    // straight back from counting as a loop. The same loop is not filtered here if
                    // found more than once.
                    solutions.add(new ArrayList<Cell>(pathNodes));
                    continue;
                }

                if (pathNodes.contains(node)) {
                    continue;
                }

                // Every loop cell must hold both loop digits; a cell lacking either is not
                // followed.
                final BitSet nodeCandidates = node.getCandidates();
                if (!nodeCandidates.get(digitA) || !nodeCandidates.get(digitB)) {
                    continue;
                }

                // subseq gathers the node's candidates other than the two loop digits, i.e. the
                // extra digits met along the path.
                subseq.or(nodeCandidates);
                subseq.clear(digitA);
                subseq.clear(digitB);

                // Go on through two-candidate cells, while only one extra candidate is collected,
                // or while the allowance lasts
                if (nodeCandidates.cardinality() != 2 && subseq.cardinality() != 1 && maxExtraCandidates <= 0) {
                    continue;
                }

                // The allowance drops by one only for a cell with more than two candidates. Worked
                // number: from the start value 2, the first two such cells pass on the allowance
                // alone (checked at 2, then 1); a third, checked at 0, passes only if subseq holds
                // exactly one extra digit.
                extendChain(board, node, digitA, digitB, pathNodes, nodeCandidates.cardinality() > 2
                        ? maxExtraCandidates - 1 : maxExtraCandidates, subseq, regionType, solutions);
            }
        }

        pathNodes.remove(pathNodes.size() - 1);
    }

    /**
     * Builds a test 2 or test 5 hint. openCells must hold at least two cells, each with both loop
     * digits and at least one more candidate. The extra digit is removed from every other cell
     * that is a peer of all open cells.
     */
    private AbstractLoopHint buildHint(final List pathNodes,
                                       final List<Cell> openCells,
                                       final int digitA, final int digitB) {
        // The extra digit is the lowest candidate of the first open cell other than the loop
        // digits. Example: candidates {2,5,8} with loop digits 2 and 5 give 8. The clear calls act
        // on a clone, leaving the set from getCandidates untouched.
        BitSet digits = (BitSet) openCells.get(0).getCandidates().clone();
        digits.clear(digitA);
        digits.clear(digitB);

        int openDigit = digits.nextSetBit(0);
        // The extra digit is eliminated from every cell that sees all open cells
        HashMap<Cell, BitSet> eliminations = new HashMap<Cell, BitSet>();
        Set<Cell> candidateElims = null;
        // candidateElims becomes the intersection of the peer sets of all open cells; the first
        // cell seeds it and the LinkedHashSet keeps that cell's peer order.
        for (Cell node : openCells) {
            if (candidateElims == null) {
                candidateElims = new LinkedHashSet<Cell>(node.getPeers());
            } else {
                candidateElims.retainAll(node.getPeers());
            }
        }

        for (Cell node : candidateElims) {
            // Open cells are skipped even if they show up among the peers, and only cells still
            // holding the digit get an entry, so eliminations may end up empty.
            if (!openCells.contains(node) && node.hasCandidate(openDigit)) {
                eliminations.put(node, MediaSessionCompat.digitSet(openDigit));
            }
        }

        Cell[] openCellsArray = new Cell[openCells.size()];
        openCells.toArray(openCellsArray);

        Cell node1 = openCells.get(0);
        Cell node2 = openCells.get(1);
        // Only the first two open cells decide the variant: sharing a row or a column gives test
        // 2, sharing neither gives test 5.
        boolean isDiagonal = node1.getColumn() != node2.getColumn() && node1.getRow() != node2.getRow();
        return new UniquenessMultiHint(pathNodes, digitA, digitB, eliminations,
                openCellsArray, openDigit, isDiagonal);
    }

    @Override
    public void solve(final Board board, final HintSink hintSink) throws GenerationException, InterruptedException {
        // Hints from every start cell are gathered here first so they can be deduplicated and
        // sorted before any reaches the sink.
        final ArrayList<AbstractLoopHint> allHints = new ArrayList<AbstractLoopHint>();

        // Row-major scan: r is the outer index, and getCell takes the column first.
        for (int r = 0; r < 9; ++r) {
            for (int c = 0; c < 9; ++c) {
                // Thread.interrupted also clears the interrupt flag; the scan stops by throwing
                // InterruptedException instead.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                final Cell cell1 = board.getCell(c, r);

                final BitSet candidates = cell1.getCandidates();
                // Only two-candidate cells start a loop; their two candidates become the loop
                // digits, digitA being the smaller one.
                if (candidates.cardinality() != 2) {
                    continue;
                }
                final int digitA = candidates.nextSetBit(0);
                final int digitB = candidates.nextSetBit(digitA + 1);

                // Find all the loops that start and end with
                // the same cell1 and are 4 or more cells long.

                final ArrayList<Cell> workingSolution = new ArrayList<Cell>();
                final ArrayList<List<Cell>> solutions = new ArrayList<List<Cell>>();

                // Started with an allowance of 2, no extra candidates and no region type to avoid;
                // workingSolution is empty again when the call returns.
                extendChain(board, cell1, digitA, digitB, workingSolution, 2, null, null, solutions);

                for (List<Cell> cells : solutions) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    // set1 gathers the regions of cells at even loop positions, set2 those at odd
                    // positions.
                    final Set<Region> set1 = new HashSet<Region>();
                    final Set<Region> set2 = new HashSet<Region>();

                    int index = 0;

                    // Even and odd cells of the loop must each meet every region only once,
                    // and both must meet the same regions
                    boolean valid = true;
                    for (Cell cell : cells) {
                        for (Class<? extends Region> regionType : board.getRegionTypes()) {
                            Region region = board.getRegion(regionType, cell);
                            if (region == null) {
                                continue;
                            }

                            // (index & 1) picks the parity; meeting a region twice within one
                            // parity rejects the loop at once.
                            if ((index & 1) == 0) {
                                if (set1.contains(region)) {
                                    valid = false;
                                    break;
                                }
                                set1.add(region);
                            } else {
                                if (set2.contains(region)) {
                                    valid = false;
                                    break;
                                }
                                set2.add(region);
                            }
                        }
                        if (!valid) {
                            break;
                        }
                        ++index;
                    }
                    if (!valid) {
                        continue;
                    }

                    // Worked number: in a four-cell loop, cells 0 and 2 must between them meet
                    // exactly the regions that cells 1 and 3 meet.
                    valid = set1.equals(set2);
                    if (!valid) {
                        continue;
                    }

                    // Create the hint

                    final ArrayList<Cell> openCells = new ArrayList<Cell>(2);
                    for (Cell node : cells) {
                        // Cells of the loop with extra candidates
                        if (node.getCandidates().cardinality() > 2) {
                            openCells.add(node);
                        }
                    }
                    // unsolvedCount is the number of loop cells with extra candidates; at zero
                    // none of the branches below applies and the loop yields no hint.
                    final int unsolvedCount = openCells.size();
                    // A single cell with extra candidates: test 1
                    if (unsolvedCount == 1) {
                        Cell openCell = openCells.get(0);

                        // In test 1 the single open cell loses both loop digits, since keeping
                        // either would leave the loop able to take its two digits in two ways.
                        final HashMap<Cell, BitSet> eliminations = new HashMap<Cell, BitSet>();
                        {
                            final BitSet digitBits = new BitSet(10);
                            digitBits.set(digitA);
                            digitBits.set(digitB);
                            eliminations.put(openCell, digitBits);
                        }

                        final UniquenessType1Hint hint = new UniquenessType1Hint(cells, digitA, digitB, eliminations, openCell);
                        // A hint is kept only when allHints holds no equal hint yet and
                        // hasCandidates is true for it; the same check guards every add below.
                        if (!allHints.contains(hint)
                                && hint.hasCandidates()) {
                            allHints.add(hint);
                        }
                    } else if (unsolvedCount > 2) {
                        final BitSet digits = new BitSet(10);
                        for (Cell n : openCells) {
                            digits.or(n.getCandidates());
                        }
                        digits.clear(digitA);
                        digits.clear(digitB);

                        // With more than two open cells the hint comes from buildHint, which takes
                        // its extra digit from the first open cell only.
                        final AbstractLoopHint hint = buildHint(cells, openCells, digitA, digitB);
                        if (!allHints.contains(hint) && hint.hasCandidates()) {
                            allHints.add(hint);
                        }
                    } else if (unsolvedCount == 2) {
                        // digits becomes the union of both open cells' candidates minus the loop
                        // digits. Example: {1,4,6} and {1,4,7} with loop digits 1 and 4 give
                        // {6,7}, two digits, which sends the loop to the subset search.
                        final BitSet digits = (BitSet) openCells.get(0).getCandidates().clone();
                        digits.or(openCells.get(1).getCandidates());
                        digits.clear(digitA);
                        digits.clear(digitB);

                        // hint is set only by the test 4 check below; test 2/5 and subset hints
                        // are added directly.
                        AbstractLoopHint hint = null;

                        // A single extra digit in the two open cells: test 2 or 5
                        if (digits.cardinality() == 1) {
                            final AbstractLoopHint unh = buildHint(cells, openCells, digitA, digitB);
                            // Add this only if it is not redundant with a
                            // previous hint.
                            if (!allHints.contains(unh) && unh.hasCandidates()) {
                                allHints.add(unh);
                            }
                        } else if (digits.cardinality() >= 2) {
                            // Naked and hidden subsets in a region shared by both open cells
                            final ArrayList<AbstractLoopHint> unh = new ArrayList<AbstractLoopHint>();

                            {
                                // The subset size j runs from the number of extra digits up to 7.
                                final int openDigitC = digits.cardinality();

                                for (int j = openDigitC; j <= 7; j++) {
                                    // Its combinations serve as sets of j cell indexes within a
                                    // region: they are compared with region.indexOf and passed to
                                    // region.getCell.
                                    final Combinations combinations = new Combinations(j, 9);

                                    for (Class<? extends Region> regionType : board.getRegionTypes()) {
                                        // Find a region that both open cells belong to
                                        final Region region = board.getRegion(regionType, openCells.get(0));
                                        final Region endRegion = board.getRegion(regionType, openCells.get(1));
                                        if (region == null) {
                                            continue;
                                        }
                                        if (endRegion == null || !region.equals(endRegion)) {
                                            continue;
                                        }

                                        // unsolved bounds the subset size tried below, and the two
                                        // indexes let each subset be tested against the open
                                        // cells.
                                        final int unsolved = region.countUnsolved();
                                        final int openCellIndex0 = region.indexOf(openCells.get(0));
                                        final int openCellIndex1 = region.indexOf(openCells.get(1));
                                        // Worked number: j = 2 gives size 4. The naked search then
                                        // needs countUnsolved of at least 4, the hidden search at
                                        // least 5.
                                        final int size = j * 2;

                                        // Naked subset: j cells that include the first open cell but not the second
                                        if (size <= unsolved) {
                                            // The same combinations object, made once per j, is
                                            // reset for each region type.
                                            combinations.reset();
                                            while (combinations.advance()) {
                                                final int[] subset = combinations.currentCombination();

                                                // skip starts true and turns false only when the
                                                // first open cell's index comes before the second's;
                                                // meeting the second open cell's index ends the
                                                // check with skip true.
                                                boolean skip = true;
                                                for (int k = 0; k < subset.length; k++) {
                                                    if (subset[k] == openCellIndex0) {
                                                        skip = false;
                                                    } else if (subset[k] == openCellIndex1) {
                                                        skip = true;
                                                        break;
                                                    }
                                                }
                                                if (skip) {
                                                    continue;
                                                }

                                                // The first open cell stands in with only its extra
                                                // digits, so the loop digits it holds are left out
                                                // of the subset.
                                                final BitSet[] subsets = new BitSet[j];
                                                // supersets starts from the extra digits held by
                                                // both open cells and adds the candidates of the
                                                // other j - 1 cells; the subset is naked only if
                                                // this union has exactly j digits. Example: with
                                                // open cells {1,4,6} and {1,4,7} the start is empty,
                                                // and a partner cell {6,7} gives {6,7}, 2 digits, so
                                                // j = 2 passes.
                                                final BitSet supersets = (BitSet) digits.clone();
                                                supersets.and(openCells.get(0).getCandidates());
                                                supersets.and(openCells.get(1).getCandidates());

                                                final Cell[] cellsM1 = new Cell[j - 1];
                                                int safeIdx = 0;
                                                for (int k = 0; k < subset.length; ++k) {
                                                    if (subset[k] == openCellIndex0) {
                                                        subsets[k] = digits;
                                                    } else {
                                                        final Cell otherCell = region.getCell(subset[k]);
                                                        subsets[k] = otherCell.getCandidates();
                                                        supersets.or(subsets[k]);
                                                        cellsM1[safeIdx] = otherCell;
                                                        ++safeIdx;
                                                    }
                                                }
                                                if (supersets.cardinality() != j) {
                                                    continue;
                                                }
                                                // A null from unionOfSize drops the subset;
                                                // otherwise its digits are the ones removed from the
                                                // rest of the region.
                                                final BitSet eliminationBits = MediaSessionCompat.unionOfSize(subsets, j);
                                                if (eliminationBits == null) {
                                                    continue;
                                                }
                                                // openDigitA lists the extra digits and superBits2
                                                // the subset digits, each in ascending order from a
                                                // scan of 1 to 9, for the hint.
                                                final int[] openDigitA = new int[digits.cardinality()];
                                                for (int k = 1, safeIdx1 = 0; k <= 9; k++) {
                                                    if (digits.get(k)) {
                                                        openDigitA[safeIdx1] = k;
                                                        ++safeIdx1;
                                                    }
                                                }
                                                final int[] superBits2 = new int[eliminationBits.cardinality()];
                                                for (int k = 1, safeIdx1 = 0; k <= 9; k++) {
                                                    if (eliminationBits.get(k)) {
                                                        superBits2[safeIdx1] = k;
                                                        ++safeIdx1;
                                                    }
                                                }
                                                final HashMap<Cell, BitSet> eliminations = new HashMap<Cell, BitSet>();
                                                // Every region cell other than the partner cells and
                                                // the two open cells loses the subset digits it
                                                // still holds; the scan of indexes 0 to 8 takes nine
                                                // cells per region.
                                                for (int k = 0; k < 9; ++k) {
                                                    final Cell elimCell = region.getCell(k);
                                                    if (Arrays.asList(cellsM1).contains(elimCell)) {
                                                        // Can't eliminate any candidates in this cell
                                                        continue;
                                                    }
                                                    if (openCells.get(0).equals(elimCell) ||
                                                            openCells.get(1).equals(elimCell)) {
                                                        // Can't eliminate any candidates in this cell
                                                        continue;
                                                    }
                                                    final BitSet eliminationsBits2 = new BitSet(10);
                                                    for (int l = 1; l <= 9; ++l) {
                                                        if (eliminationBits.get(l) && elimCell.hasCandidate(l)) {
                                                            eliminationsBits2.set(l);
                                                        }
                                                    }
                                                    if (!eliminationsBits2.isEmpty()) {
                                                        eliminations.put(elimCell, eliminationsBits2);
                                                    }
                                                }
                                                final NakedUniquenessHint nakedHint = new NakedUniquenessHint(cells, digitA, digitB,
                                                        eliminations, openCells.get(0), openCells.get(1), openDigitA, region,
                                                        cellsM1, superBits2);
                                                // Naked hints without eliminations are dropped here;
                                                // the rest wait in unh.
                                                if (nakedHint.hasCandidates()) {
                                                    unh.add(nakedHint);
                                                }
                                            }
                                        }

                                        // Hidden subset: j digits, including both loop digits
                                        if (size < unsolved) {
                                            // openDigit lists the digits that are neither loop
                                            // digits nor extra digits, and 7 -
                                            // digits.cardinality() counts them. Example: extras
                                            // {6,7} leave five such digits.
                                            final int openDigitSize = 7 - digits.cardinality();
                                            final int[] openDigit = new int[openDigitSize];
                                            int safeIdx = 0;
                                            for (int l = 1; l <= 9; ++l) {
                                                if (l != digitA && l != digitB) {
                                                    if (!digits.get(l)) {
                                                        openDigit[safeIdx] = l;
                                                        ++safeIdx;
                                                    }
                                                }
                                            }

                                            // The hidden subset takes j - 2 of those digits plus
                                            // both loop digits, which fill the last two slots of
                                            // subsets.
                                            final int size2 = j - 2;
                                            // When fewer such digits exist than needed, continue
                                            // moves to the next region type. Example: three extras
                                            // leave four digits, so j = 7, needing five, is
                                            // skipped.
                                            if (size2 > openDigitSize) {
                                                continue;
                                            }
                                            final Combinations c2 = new Combinations(size2, openDigitSize);
                                            while (c2.advance()) {
                                                final int[] subset = c2.currentCombination();
                                                final int[] subsets = new int[j];
                                                for (int k = 0; k < subset.length; ++k) {
                                                    subsets[k] = openDigit[subset[k]];
                                                }
                                                subsets[size2] = digitA;
                                                subsets[j - 1] = digitB;

                                                final BitSet[] subsetBits = new BitSet[j];
                                                for (int k = 0; k < j; ++k) {
                                                    // Each digit's bits from region.candidateCells are
                                                    // read as cell indexes; the second open cell's index
                                                    // is cleared, as if that cell could not take them.
                                                    final BitSet bits = region.candidateCells(subsets[k]);
                                                    bits.clear(openCellIndex1);
                                                    subsetBits[k] = bits;
                                                }

                                                // A digit left with no cell empties superBits, which
                                                // then fails the size check below.
                                                final BitSet superBits = new BitSet();
                                                for (final BitSet subsetBit : subsetBits) {
                                                    superBits.or(subsetBit);
                                                    // Each digit must keep at least one cell
                                                    if (subsetBit.cardinality() == 0) {
                                                        superBits.clear();
                                                        break;
                                                    }
                                                }
                                                // The j digits must cover exactly j cells together,
                                                // the hidden subset condition. Example: j = 2 with
                                                // just the loop digits passes when, apart from the
                                                // second open cell, they can go only in the first
                                                // open cell and one other cell.
                                                if (superBits.cardinality() != j) {
                                                    continue;
                                                }

                                                // eliminationBits holds the subset's digits, the
                                                // ones kept; the subset cells lose every other
                                                // candidate below.
                                                final BitSet eliminationBits = new BitSet(10);
                                                for (int k : subsets) {
                                                    eliminationBits.set(k);
                                                }
                                                final int[] openDigitA = new int[digits.cardinality()];
                                                for (int k = 1, safeIdx2 = 0; k <= 9; k++) {
                                                    if (digits.get(k)) {
                                                        openDigitA[safeIdx2] = k;
                                                        ++safeIdx2;
                                                    }
                                                }
                                                // remove subsets from open cells
                                                final int cell1index = region.indexOf(openCells.get(0));
                                                final int cell2index = region.indexOf(openCells.get(1));
                                                // Both open cells are cleared from superBits, so
                                                // only the other subset cells get eliminations and
                                                // appear in eliminationArray.
                                                superBits.clear(cell1index);
                                                superBits.clear(cell2index);

                                                final HashMap<Cell, BitSet> eliminations = new HashMap<Cell, BitSet>();
                                                for (int l = 0; l < 9; l++) {
                                                    if (superBits.get(l)) {
                                                        final Cell eliminationsCell = region.getCell(l);
                                                        if (eliminationsCell.equals(openCells.get(0))
                                                                || eliminationsCell.equals(openCells.get(1))) {
                                                            continue;
                                                        }
                                                        final BitSet eliminationsBits = new BitSet(10);
                                                        for (int m = 1; m <= 9; ++m) {
                                                            if (!eliminationBits.get(m) && eliminationsCell.hasCandidate(m)) {
                                                                eliminationsBits.set(m);
                                                            }
                                                        }
                                                        if (!eliminationsBits.isEmpty()) {
                                                            eliminations.put(eliminationsCell, eliminationsBits);
                                                        }
                                                    }
                                                }

                                                // eliminationArray lists the region indexes of those
                                                // other subset cells in ascending order.
                                                final int[] eliminationArray = new int[superBits.cardinality()];
                                                for (int m = 0, idx2 = 0; m < 9; ++m) {
                                                    if (superBits.get(m)) {
                                                        eliminationArray[idx2] = m;
                                                        ++idx2;
                                                    }
                                                }
                                                final HiddenUniquenessHint hiddenHint = new HiddenUniquenessHint(cells, digitA, digitB, eliminations,
                                                        openCells.get(0), openCells.get(1), openDigitA, eliminationBits, region, eliminationArray);
                                                if (hiddenHint.hasCandidates()) {
                                                    unh.add(hiddenHint);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Subset hints are added only after every size and region has been
                            // tried.
                            for (AbstractLoopHint unh1 : unh) {
                                // Add this only if it is not redundant with a previous hint.
                                if (!allHints.contains(unh1) && unh1.hasCandidates()) {
                                    allHints.add(unh1);
                                }
                            }
                        }

                        // Test 4: a region shared by both open cells in which one loop digit
                        // appears only in those two cells.
                        Region nonRegion1 = null;
                        Region nonRegion2 = null;
                        // Each region type shared by both open cells is checked; a later match
                        // overwrites an earlier one in nonRegion1 or nonRegion2.
                        for (Class<? extends Region> regionType : board.getRegionTypes()) {

                            final Region region1 = board.getRegion(regionType, openCells.get(0));
                            if (region1 == null) {
                                continue;
                            }
                            final Region region2 = board.getRegion(regionType, openCells.get(1));
                            if (region2 == null) {
                                continue;
                            }
                            if (!region1.equals(region2)) {
                                continue;
                            }

                            boolean has1 = false;
                            boolean has2 = false;
                            // has1 and has2 record whether digitA and digitB appear in any region
                            // cell outside the two open cells.
                            for (int l = 0; l < 9; ++l) {
                                final Cell otherCell = region1.getCell(l);
                                if (otherCell.equals(openCells.get(0))
                                        || otherCell.equals(openCells.get(1))) {
                                    continue;
                                }
                                if (otherCell.hasCandidate(digitA)) {
                                    has1 = true;
                                }
                                if (otherCell.hasCandidate(digitB)) {
                                    has2 = true;
                                }
                            }

                            // When digitA is found only in the two open cells there, one of them
                            // must take digitA, so digitB is removed from both open cells below;
                            // the case of digitB works the same way with the digits swapped.
                            if (!has1) {
                                nonRegion1 = region1;
                            }
                            if (!has2) {
                                nonRegion2 = region1;
                            }
                        }

                        final HashMap<Cell, BitSet> eliminations = new HashMap<Cell, BitSet>();

                        int elimDigitA = -1;
                        int elimDigitB = -1;
                        Region elimRegion = null;
                        // nonRegion1 wins when both digits qualify; in the second case the digits
                        // are passed swapped, so the digit confined to the open cells always comes
                        // first to UniquenessTest4Hint.
                        if (nonRegion1 != null) {
                            eliminations.put(openCells.get(0), MediaSessionCompat.digitSet(digitB));
                            eliminations.put(openCells.get(1), MediaSessionCompat.digitSet(digitB));
                            elimDigitA = digitA;
                            elimDigitB = digitB;
                            elimRegion = nonRegion1;
                        } else if (nonRegion2 != null) {
                            eliminations.put(openCells.get(0), MediaSessionCompat.digitSet(digitA));
                            eliminations.put(openCells.get(1), MediaSessionCompat.digitSet(digitA));
                            elimDigitA = digitB;
                            elimDigitB = digitA;
                            elimRegion = nonRegion2;
                        }
                        if (elimRegion != null) {

                            hint = new UniquenessTest4Hint(cells, elimDigitA, elimDigitB, eliminations,
                                    openCells.get(0), openCells.get(1), elimRegion);
                        }

                        // For two open cells this check runs whether or not a test 2/5 or subset
                        // hint was found.
                        if (hint != null && !allHints.contains(hint) && hint.hasCandidates()) {
                            allHints.add(hint);
                        }
                    }
                }
            }
        }

        // Sorted by ascending getRating; equal ratings fall back to getVariant, so test 1 (variant
        // 1) comes before test 2 (variant 2).
        Collections.sort(allHints,
                new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        final AbstractLoopHint uniqueness1 = (AbstractLoopHint) o1;
                        final AbstractLoopHint uniqueness2 = (AbstractLoopHint) o2;

                        final double rating1 = uniqueness1.getRating();
                        final double rating2 = uniqueness2.getRating();
                        if (rating1 < rating2) {
                            return -1;
                        }
                        if (rating1 > rating2) {
                            return 1;
                        }
                        return uniqueness1.getVariant() - uniqueness2.getVariant();
                    }
                }
        );

        // Hints reach the sink only after the whole board was scanned, in sorted order.
        for (AbstractLoopHint hint : allHints) {
            hintSink.addHint(hint);
        }
    }

    @Override
    public String getName() {
        // The producer's name is a localized string resource.
        return HintType.getFormattedString(R.string.producer_uniqueness_tests);
    }
}
