/*
 * Records which solving techniques are turned on and turns them into an ordered list of PuzzleTask
 * producers. The constructor copies the flags into fields and groups the eight wing sizes into one
 * array. createProducers then reads the fields in a fixed sequence, so each producer's position in
 * the list is set here, not by the caller. The chain and cycle switches build no producer and are
 * read only through the getters.
 */
package com.soltevik.app.hint;

import com.a.a.sudoku.Board;
import com.a.a.sudoku2.NakedSingleProducer;
import com.a.a.sudoku2.NakedSubsetProducer;
import com.dravorio.app.solver.PuzzleTask;
import com.soltevik.app.locked.AlmostLockedCandidatesGenerator;
import com.soltevik.app.locked.AlsWingFinder;
import com.soltevik.app.technique.BruteForceProducer;
import com.soltevik.app.technique.SueDeCoqProducer;
import com.soltevik.hidden.HiddenSingleProducer;
import com.soltevik.hidden.HiddenSubsetProducer;
import com.soltevik.hint.advanced.UniquenessProducer;
import com.soltevik.strategy.WingStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * The solving techniques switched on in the settings. Techniques that have no producer are kept
 * as switches only.
 */
public class SolvingTechniques {

	private final boolean fullHouse, hiddenSingle, hiddenPair, hiddenTriple, hiddenQuad;
	private final boolean nakedSingle, nakedPair, nakedTriple, nakedQuad;
	/**
	 * Index i holds the switch for wing size i + 2, from XY at 0 to RSTUVWXYZ at 7.
	 */
	private final boolean[] wings;
	private final boolean alcPairs, alcTriple, alcQuad, sueDeCoq;
	private final boolean uniquenessTest;
	private final boolean alsXz, alsXyWing;
	/**
	 * createProducers builds no producer for these switches; callers read them through the
	 * is...Enabled getters.
	 */
	private final boolean xChains, xyChains, forcingChains, cycles, nishio, regionChains;
	private final boolean contradiction, doubleForcing;

	public SolvingTechniques(boolean useFullHouse, boolean useHiddenSingle, boolean useHiddenPair,
			boolean useHiddenTriple, boolean useHiddenQuad, boolean useNakedSingle, boolean useNakedPair,
			boolean useNakedTriple, boolean useNakedQuad, boolean useLockedCandidates, boolean useXWing,
			boolean useFinnedXWing, boolean useSwordfish, boolean useFinnedSwordfish, boolean useJellyfish,
			boolean useFinnedJellyfish, boolean useWWing, boolean useXYWing, boolean useXYZWing,
			boolean useWXYZWing, boolean useVWXYZWing, boolean useUVWXYZWing, boolean useTUVWXYZWing,
			boolean useSTUVWXYZWing, boolean useRSTUVWXYZWing, boolean useALCPairs, boolean useALCTriple,
			boolean useALCQuad, boolean useSueDeCoq, boolean useBUG, boolean useUniquenessTest,
			boolean useHiddenUniqueRectangle, boolean useAvoidableRectangle, boolean useAlignedPairExclusion,
			boolean useAlignedTripleExclusion, boolean useALSXZ, boolean useALSXYWing,
			boolean useXForcingChains, boolean useXYForcingChains, boolean useForcingChains,
			boolean useCycles, boolean useNishioForcingChains, boolean useRegionForcingChains,
			boolean useCellForcingChains, boolean useDynamicContradictionChains,
			boolean useDynamicDoubleForcingChains) {
		fullHouse = useFullHouse;
		hiddenSingle = useHiddenSingle;
		hiddenPair = useHiddenPair;
		hiddenTriple = useHiddenTriple;
		hiddenQuad = useHiddenQuad;
		nakedSingle = useNakedSingle;
		nakedPair = useNakedPair;
		nakedTriple = useNakedTriple;
		nakedQuad = useNakedQuad;
		// wing sizes 2 (XY) to 9 (RSTUVWXYZ)
		wings = new boolean[] { useXYWing, useXYZWing, useWXYZWing, useVWXYZWing, useUVWXYZWing,
				useTUVWXYZWing, useSTUVWXYZWing, useRSTUVWXYZWing };
		alcPairs = useALCPairs;
		alcTriple = useALCTriple;
		alcQuad = useALCQuad;
		sueDeCoq = useSueDeCoq;
		uniquenessTest = useUniquenessTest;
		alsXz = useALSXZ;
		alsXyWing = useALSXYWing;
		xChains = useXForcingChains;
		xyChains = useXYForcingChains;
		forcingChains = useForcingChains;
		cycles = useCycles;
		nishio = useNishioForcingChains;
		regionChains = useRegionForcingChains;
		contradiction = useDynamicContradictionChains;
		doubleForcing = useDynamicDoubleForcingChains;
	}

	/**
	 * Creates the producers of the enabled techniques, the easiest first.
	 *
	 * @param solution The solved grid for the brute force clue, or null.
	 * @return The producers.
	 */
	public List<PuzzleTask> createProducers(Board solution) {
		List<PuzzleTask> result = new ArrayList<PuzzleTask>();
		// Full house and hidden single share one producer that gets both flags; it is added once
		// if either flag is on.
		if (fullHouse || hiddenSingle) result.add(new HiddenSingleProducer(fullHouse, hiddenSingle));
		if (nakedSingle) result.add(new NakedSingleProducer());
		if (nakedPair) result.add(new NakedSubsetProducer(2));
		if (hiddenPair) result.add(new HiddenSubsetProducer(2));
		if (nakedTriple) result.add(new NakedSubsetProducer(3));
		if (hiddenTriple) result.add(new HiddenSubsetProducer(3));
		// Each enabled wing becomes WingStrategy(i + 2); with only useWXYZWing on, i is 2 and the
		// strategy gets 4.
		for (int i = 0; i < wings.length; i++) {
			if (wings[i]) result.add(new WingStrategy(i + 2));
		}
		if (alcPairs) result.add(new AlmostLockedCandidatesGenerator(2));
		if (uniquenessTest) result.add(new UniquenessProducer());
		// Naked quad comes after the uniqueness test, not next to the smaller naked subsets;
		// moving this line changes its place in the returned list.
		if (nakedQuad) result.add(new NakedSubsetProducer(4));
		if (sueDeCoq) result.add(new SueDeCoqProducer());
		if (alcTriple) result.add(new AlmostLockedCandidatesGenerator(3));
		if (hiddenQuad) result.add(new HiddenSubsetProducer(4));
		if (alcQuad) result.add(new AlmostLockedCandidatesGenerator(4));
		// One finder covers both ALS techniques and gets both flags.
		if (alsXz || alsXyWing) result.add(new AlsWingFinder(alsXz, alsXyWing));
		// Brute force comes last and is added only when a solved grid is given; with a null
		// solution and no technique enabled, the list is empty.
		if (solution != null) result.add(new BruteForceProducer(solution));
		return result;
	}

	public boolean isXChainEnabled() {
		return xChains;
	}

	public boolean isXyChainEnabled() {
		return xyChains;
	}

	public boolean isForcingChainEnabled() {
		return forcingChains;
	}

	public boolean isBidirectionalCycleEnabled() {
		return cycles;
	}

	public boolean isNishioEnabled() {
		return nishio;
	}

	public boolean isRegionChainEnabled() {
		return regionChains;
	}

	public boolean isContradictionEnabled() {
		return contradiction;
	}

	public boolean isDoubleForcingEnabled() {
		return doubleForcing;
	}
}
