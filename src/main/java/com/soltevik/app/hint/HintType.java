/*
 * Maps each hint kind to a base path for HTML asset pages, a name string resource, a description
 * string resource and an optional link that is resolved once, when the enum is first loaded. The
 * constructor calls AppContext.getContext(), so the application context must be available before
 * any code first touches HintType. getHtmlPath and getStepPagePath turn the base path into an
 * asset file name by appending ".html" or "_stepN.html", and openAsset prefixes that with the
 * HTML_RESOURCES string and opens it. The string getters return "" when a lookup fails, and
 * openAsset logs and returns null.
 */
package com.soltevik.app.hint;

import android.net.Uri;

import com.onegravity.sudoku4ever.free.R;

import com.soltevik.util.RecentLog;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This enumeration type defines the possible types of hints.
 */
public enum HintType {

	/**
	 * Each constant passes, in order, the asset base path without extension, the name resource,
	 * the description resource and the link resource; the check entries in this first group all
	 * pass R.string.none as their link.
	 */
	INCORRECT_DIGIT("hint_checks/IncorrectDigit", R.string.hint_incorrect_digit_name, R.string.hint_incorrect_digit_string,
			R.string.none),
	/**
	 * INCORRECT_DIGITS and INCORRECT_DIGITS_NODETAILS share one asset path, so they show the same
	 * HTML pages and differ only in their name and description strings.
	 */
	INCORRECT_DIGITS("hint_checks/IncorrectDigits", R.string.hint_incorrect_digits_name, R.string.hint_incorrect_digits_string,
			R.string.none),
	/** a brief variation of the INCORRECT_DIGITS hint with no
	 * details provided about the incorrectly placed digits. */
	INCORRECT_DIGITS_NODETAILS("hint_checks/IncorrectDigits", R.string.hint_incorrect_digits_nodetails_name,
			R.string.hint_incorrect_digits_nodetails_string, R.string.none),
	PENCIL_MARKS_2_ELIMINATE("hint_checks/PencilMarks2Eliminate",
			R.string.hint_pencil_marks_2eliminate_name, R.string.hint_pencil_marks_2eliminate_string,
			R.string.none),
	INCORRECT_PENCIL_MARKS("hint_checks/IncorrectPencilMarks", R.string.hint_incorrect_pencil_marks_name,
			R.string.hint_incorrect_pencil_marks_string, R.string.none),
	MISSING_PENCIL_MARKS("hint_checks/MissingPencilMarks", R.string.hint_missing_pencil_marks_name,
			R.string.hint_missing_pencil_marks_string, R.string.none),
	/**
	 * SOLUTION, NO_SOLUTION and MULTIPLE_SOLUTIONS each have their own page and their own name and
	 * description resources.
	 */
	SOLUTION("hint_checks/Solution", R.string.hint_solution_name, R.string.hint_solution_string, R.string.none),
	NO_SOLUTION("hint_checks/NoSolution", R.string.hint_no_solution_name, R.string.hint_no_solution_string,
			R.string.none),
	MULTIPLE_SOLUTIONS("hint_checks/MultipleSolutions", R.string.hint_multiple_solutions_name,
			R.string.hint_multiple_solutions_string, R.string.none),
	SUDOKU_SOLVED("hint_checks/SudokuSolved", R.string.hint_solved_name, R.string.hint_solved_string, R.string.none),
	ANALYSIS("hint_checks/Analysis", R.string.hint_analysis_name, R.string.hint_analysis_string, R.string.none),
	/**
	 * SOLVING_TECHNIQUES reuses the ANALYSIS name and description resources, so the two differ
	 * only in which HTML page they point to.
	 */
	SOLVING_TECHNIQUES("hint_checks/SolvingTechniques", R.string.hint_analysis_name, R.string.hint_analysis_string,
			R.string.none),
	ANALYSIS_FAILED("hint_checks/AnalysisFailed", R.string.hint_analysis_failed_name, R.string.hint_analysis_failed_string,
			R.string.none),
	/**
	 * ANALYSIS_PUZZLE_2_DIFFICULT shows the same name and description as ANALYSIS_FAILED but has
	 * its own page.
	 */
	ANALYSIS_PUZZLE_2_DIFFICULT("hint_checks/AnalysisBeyondNightmare",
			R.string.hint_analysis_failed_name, R.string.hint_analysis_failed_string, R.string.none),
	NO_HINTS("hint_checks/NoHints", R.string.hint_no_hints_name, R.string.hint_no_hints_string, R.string.none),
	TOO_FEW_GIVENS("hint_checks/TooFewGivens", R.string.hint_too_few_givens_name, R.string.hint_too_few_givens_string,
			R.string.none),
	/**
	 * From here on, most entries pass the name resource a second time as the description resource,
	 * so getDescription and toString return the technique's name rather than a separate sentence.
	 */
	HIDDEN_SINGLE("hint_rules/hidden/HiddenSingle", R.string.hint_hidden_single_name, R.string.hint_hidden_single_name,
			R.string.hint_hidden_single_url),
	FULL_HOUSE("hint_rules/hidden/FullHouse", R.string.hint_full_house_name, R.string.hint_full_house_name,
			R.string.hint_full_house_url),
	/**
	 * CLAIMING and POINTING share the SimpleLocking page but keep separate name, description and
	 * link resources, so only their text and link tell them apart.
	 */
	CLAIMING("hint_rules/fish/SimpleLocking", R.string.hint_claiming_name, R.string.hint_claiming_string,
			R.string.hint_claiming_url),
	POINTING("hint_rules/fish/SimpleLocking", R.string.hint_pointing_name, R.string.hint_pointing_string,
			R.string.hint_pointing_url),
	/**
	 * The three hidden subset sizes share the HiddenSubset page and differ only in their name and
	 * link resources.
	 */
	HIDDEN_PAIR("hint_rules/hidden/HiddenSubset", R.string.hint_hidden_pair_name, R.string.hint_hidden_pair_name,
			R.string.hint_hidden_pair_url),
	HIDDEN_TRIPLE("hint_rules/hidden/HiddenSubset", R.string.hint_hidden_triple_name,
			R.string.hint_hidden_triple_name, R.string.hint_hidden_triple_url),
	HIDDEN_QUAD("hint_rules/hidden/HiddenSubset", R.string.hint_hidden_quad_name, R.string.hint_hidden_quad_name,
			R.string.hint_hidden_quad_url),
	NAKED_SINGLE("hint_rules/naked/NakedSingle", R.string.hint_naked_single_name, R.string.hint_naked_single_name,
			R.string.hint_naked_single_url),
	/**
	 * NAKED_SINGLE_NO_CAND has its own page but the same name and link as NAKED_SINGLE, so users
	 * see both under one technique name.
	 */
	NAKED_SINGLE_NO_CAND("hint_rules/naked/NakedSingleNoCand", R.string.hint_naked_single_name,
			R.string.hint_naked_single_name, R.string.hint_naked_single_url),
	NAKED_PAIR("hint_rules/naked/NakedSubset", R.string.hint_naked_pair_name, R.string.hint_naked_pair_name,
			R.string.hint_naked_pair_url),
	NAKED_TRIPLE("hint_rules/naked/NakedSubset", R.string.hint_naked_triple_name, R.string.hint_naked_triple_name,
			R.string.hint_naked_triple_url),
	NAKED_QUAD("hint_rules/naked/NakedSubset", R.string.hint_naked_quad_name, R.string.hint_naked_quad_name,
			R.string.hint_naked_quad_url),
	/**
	 * The plain, finned and sashimi fish each share one page per family (SimpleFish, FinnedFish,
	 * SashimiFish), and the size is carried only by the name and link.
	 */
	XWING("hint_rules/fish/SimpleFish", R.string.hint_xwing_name, R.string.hint_xwing_name,
			R.string.hint_xwing_url),
	SWORDFISH("hint_rules/fish/SimpleFish", R.string.hint_swordfish_name, R.string.hint_swordfish_name,
			R.string.hint_swordfish_url),
	JELLYFISH("hint_rules/fish/SimpleFish", R.string.hint_jellyfish_name, R.string.hint_jellyfish_name,
			R.string.hint_jellyfish_url),
	FINNED_XWING("hint_rules/fish/FinnedFish", R.string.hint_finned_xwing_name, R.string.hint_finned_xwing_name,
			R.string.hint_finned_xwing_url),
	FINNED_SWORDFISH("hint_rules/fish/FinnedFish", R.string.hint_finned_swordfish_name,
			R.string.hint_finned_swordfish_name, R.string.hint_finned_swordfish_url),
	FINNED_JELLYFISH("hint_rules/fish/FinnedFish", R.string.hint_finned_jellyfish_name,
			R.string.hint_finned_jellyfish_name, R.string.hint_finned_jellyfish_url),
	SASHIMI_XWING("hint_rules/fish/SashimiFish", R.string.hint_sashimi_xwing_name, R.string.hint_sashimi_xwing_name,
			R.string.hint_sashimi_xwing_url),
	SASHIMI_SWORDFISH("hint_rules/fish/SashimiFish", R.string.hint_sashimi_swordfish_name,
			R.string.hint_sashimi_swordfish_name, R.string.hint_sashimi_swordfish_url),
	SASHIMI_JELLYFISH("hint_rules/fish/SashimiFish", R.string.hint_sashimi_jellyfish_name,
			R.string.hint_sashimi_jellyfish_name, R.string.hint_sashimi_jellyfish_url),
	WWING("hint_rules/wings/WWing", R.string.hint_w_wing_name, R.string.hint_w_wing_name,
			R.string.hint_w_wing_url),
	XYWING("hint_rules/wings/XYWing", R.string.hint_xy_wing_name, R.string.hint_xy_wing_name,
			R.string.hint_xy_wing_url),
	/**
	 * Every wing from XYZWING through RSTUVWXYZ_WING points to the shared "hint_rules/wings/Wing"
	 * page, while WWING and XYWING have pages of their own.
	 */
	XYZWING("hint_rules/wings/Wing", R.string.hint_xyz_wing_name, R.string.hint_xyz_wing_name,
			R.string.hint_xyz_wing_url),
	WXYZWING("hint_rules/wings/Wing", R.string.hint_wxyz_wing_name, R.string.hint_wxyz_wing_name,
			R.string.hint_wxyz_wing_url),
	VWXYZ_WING("hint_rules/wings/Wing", R.string.hint_vwxyz_wing_name, R.string.hint_vwxyz_wing_name,
			R.string.hint_vwxyz_wing_url),
	UVWXYZ_WING("hint_rules/wings/Wing", R.string.hint_uvwxyz_wing_name, R.string.hint_uvwxyz_wing_name,
			R.string.hint_uvwxyz_wing_url),
	TUVWXYZ_WING("hint_rules/wings/Wing", R.string.hint_tuvwxyz_wing_name, R.string.hint_tuvwxyz_wing_name,
			R.string.hint_tuvwxyz_wing_url),
	STUVWXYZ_WING("hint_rules/wings/Wing", R.string.hint_stuvwxyz_wing_name, R.string.hint_stuvwxyz_wing_name,
			R.string.hint_stuvwxyz_wing_url),
	RSTUVWXYZ_WING("hint_rules/wings/Wing", R.string.hint_rstuvwxyz_wing_name, R.string.hint_rstuvwxyz_wing_name,
			R.string.hint_rstuvwxyz_wing_url),
	/**
	 * All uniqueness tests share the hint_unique_name resource, so only the page and the link
	 * separate them.
	 */
	UNIQUENESS_TEST_1("hint_rules/uniqueness/UniquenessTest1", R.string.hint_unique_name, R.string.hint_unique_name,
			R.string.hint_unique_1_url),
	/**
	 * Tests 2 and 5 share a page but keep separate links.
	 */
	UNIQUENESS_TEST_2("hint_rules/uniqueness/UniquenessTest2and5", R.string.hint_unique_name,
			R.string.hint_unique_name, R.string.hint_unique_2_url),
	UNIQUENESS_TEST_5("hint_rules/uniqueness/UniquenessTest2and5", R.string.hint_unique_name,
			R.string.hint_unique_name, R.string.hint_unique_5_url),
	/**
	 * The hidden and naked variants of test 3 have separate pages but share the hint_unique_3_url
	 * link.
	 */
	UNIQUENESS_TEST_3_HIDDEN("hint_rules/uniqueness/UniquenessTest3Hidden", R.string.hint_unique_name,
			R.string.hint_unique_name, R.string.hint_unique_3_url),
	UNIQUENESS_TEST_3_NAKED("hint_rules/uniqueness/UniquenessTest3Naked", R.string.hint_unique_name,
			R.string.hint_unique_name, R.string.hint_unique_3_url),
	UNIQUENESS_TEST_4("hint_rules/uniqueness/UniquenessTest4", R.string.hint_unique_name,
			R.string.hint_unique_name, R.string.hint_unique_4_url),
	/**
	 * The four BUG entries share name and link and differ only by page.
	 */
	BUG_1("hint_rules/uniqueness/BivalueUniversalGrave1", R.string.hint_bug_name,
			R.string.hint_bug_name, R.string.hint_bug_url),
	BUG_2("hint_rules/uniqueness/BivalueUniversalGrave2", R.string.hint_bug_name,
			R.string.hint_bug_name, R.string.hint_bug_url),
	BUG_3("hint_rules/uniqueness/BivalueUniversalGrave3", R.string.hint_bug_name,
			R.string.hint_bug_name, R.string.hint_bug_url),
	BUG_4("hint_rules/uniqueness/BivalueUniversalGrave4", R.string.hint_bug_name,
			R.string.hint_bug_name, R.string.hint_bug_url),
	AVOIDABLE_RECTANGLE_1("hint_rules/uniqueness/AvoidableRectangle1", R.string.hint_avoidablerectangle_name,
			R.string.hint_avoidablerectangle_name, R.string.hint_avoidablerectangle_url),
	AVOIDABLE_RECTANGLE_2("hint_rules/uniqueness/AvoidableRectangle2", R.string.hint_avoidablerectangle_name,
			R.string.hint_avoidablerectangle_name, R.string.hint_avoidablerectangle_url),
	HIDDEN_UNIQUE_RECTANGLE("hint_rules/uniqueness/HiddenUniqueRectangle", R.string.hint_hiddenuniquerectangle_name,
			R.string.hint_hiddenuniquerectangle_name, R.string.hint_hiddenuniquerectangle_url),
	/**
	 * ALIGNED_PAIR_EXCLUSION displays the subset exclusion name but keeps its own pair link.
	 */
	ALIGNED_PAIR_EXCLUSION("hint_rules/AlignedPairExclusion", R.string.hint_aligned_subset_exclusion_name,
			R.string.hint_aligned_subset_exclusion_name, R.string.hint_aligned_pair_exclusion_url),
	ALIGNED_SUBSET_EXCLUSION("hint_rules/AlignedSubsetExclusion", R.string.hint_aligned_subset_exclusion_name,
			R.string.hint_aligned_subset_exclusion_name, R.string.hint_aligned_subset_exclusion_url),
	ALMOST_LOCKED_CANDIDATES_2("hint_rules/als/AlmostLockedCandidates2", R.string.hint_almostlockedcandidates_name,
			R.string.hint_almostlockedcandidates_name, R.string.hint_almostlockedcandidates_url),
	ALMOST_LOCKED_CANDIDATES_N("hint_rules/als/AlmostLockedCandidatesN", R.string.hint_almostlockedcandidates_name,
			R.string.hint_almostlockedcandidates_name, R.string.hint_almostlockedcandidates_url),
	ALMOST_LOCKED_SET_XZ("hint_rules/als/ALSXZ", R.string.hint_almostlockedset_xz_name,
			R.string.hint_almostlockedset_xz_name, R.string.hint_almostlockedset_xz_url),
	ALMOST_LOCKED_SET_XY_WING("hint_rules/als/ALSXYWing", R.string.hint_almostlockedset_xy_wing_name,
			R.string.hint_almostlockedset_xy_wing_name, R.string.hint_almostlockedset_xy_wing_url),
	/**
	 * ALMOST_LOCKED_SET_XY_CHAIN is the only rule entry here that passes R.string.none for its
	 * link.
	 */
	ALMOST_LOCKED_SET_XY_CHAIN("hint_rules/als/ALSXYChain", R.string.hint_almostlockedset_xy_chain_name,
			R.string.hint_almostlockedset_xy_chain_name, R.string.none),
	FORCING_XCHAIN_TURBOT("hint_rules/chaining/ForcingXChainTurbot", R.string.hint_forcing_xchainturbot_name,
			R.string.hint_forcing_xchainturbot_name, R.string.hint_forcing_xchainturbot_url),
	FORCING_XCHAIN("hint_rules/chaining/ForcingXChain", R.string.hint_forcing_xchain_name,
			R.string.hint_forcing_xchain_name, R.string.hint_forcing_xchain_url),
	REMOTE_PAIRS("hint_rules/chaining/RemotePairs", R.string.hint_remote_pairs_name,
			R.string.hint_remote_pairs_name, R.string.hint_remote_pairs_url),
	FORCING_XYCHAIN("hint_rules/chaining/ForcingXYChain", R.string.hint_forcing_xychain_name,
			R.string.hint_forcing_xychain_name, R.string.hint_forcing_xychain_url),
	FORCING_CHAIN("hint_rules/chaining/ForcingChain", R.string.hint_forcing_chain_name,
			R.string.hint_forcing_chain_name, R.string.hint_forcing_chain_url),
	BIDIRECTIONAL_XCYCLE("hint_rules/chaining/BidirectionalXCycle", R.string.hint_forcing_bidirectional_xcycle_name,
			R.string.hint_forcing_bidirectional_xcycle_name, R.string.hint_forcing_bidirectional_xcycle_url),
	BIDIRECTIONAL_YCYCLE("hint_rules/chaining/BidirectionalYCycle", R.string.hint_forcing_bidirectional_ycycle_name,
			R.string.hint_forcing_bidirectional_ycycle_name, R.string.hint_forcing_bidirectional_ycycle_url),
	BIDIRECTIONAL_CYCLE("hint_rules/chaining/BidirectionalCycle", R.string.hint_forcing_bidirectional_cycle_name,
			R.string.hint_forcing_bidirectional_cycle_name, R.string.hint_forcing_bidirectional_cycle_url),
	NISHIO_FORCING_CHAIN("hint_rules/chaining/NishioForcingChain", R.string.hint_nishio_forcing_chain_name,
			R.string.hint_nishio_forcing_chain_name, R.string.hint_nishio_forcing_chain_url),
	DYNAMIC_DOUBLE_FORCING_CHAIN("hint_rules/chaining/DynamicDoubleForcingChain", R.string.hint_dynamic_double_forcing_chain_name,
			R.string.hint_dynamic_double_forcing_chain_name, R.string.hint_dynamic_double_forcing_chain_url),
	DYNAMIC_CONTRADICTION_CHAIN("hint_rules/chaining/DynamicContradictionChain", R.string.hint_dynamic_contradiction_chain_name,
			R.string.hint_dynamic_contradiction_chain_name, R.string.hint_dynamic_contradiction_chain_url),
	REGION_FORCING_CHAIN("hint_rules/chaining/RegionForcingChain", R.string.hint_region_forcing_chain_name,
			R.string.hint_region_forcing_chain_name, R.string.hint_region_forcing_chain_url),
	/**
	 * The dynamic region forcing chain reuses the link of REGION_FORCING_CHAIN, and
	 * DYNAMIC_CELL_FORCING_CHAIN below reuses the CELL_FORCING_CHAIN link.
	 */
	DYNAMIC_REGION_FORCING_CHAIN("hint_rules/chaining/DynamicRegionForcingChain", R.string.hint_dynamic_region_forcing_chain_name,
			R.string.hint_dynamic_region_forcing_chain_name, R.string.hint_region_forcing_chain_url),
	CELL_FORCING_CHAIN("hint_rules/chaining/CellForcingChain", R.string.hint_cell_forcing_chain_name,
			R.string.hint_cell_forcing_chain_name, R.string.hint_cell_forcing_chain_url),
	DYNAMIC_CELL_FORCING_CHAIN("hint_rules/chaining/DynamicCellForcingChain", R.string.hint_dynamic_cell_forcing_chain_name,
			R.string.hint_dynamic_cell_forcing_chain_name, R.string.hint_cell_forcing_chain_url),
	SUE_DE_COQ("hint_rules/SueDeCoq", R.string.hint_sue_de_coq_name, R.string.hint_sue_de_coq_name,
			R.string.hint_sue_de_coq_url),

	/**
	 * BRUTE_FORCE closes the list and, like the checks, passes R.string.none for its link.
	 */
	BRUTE_FORCE("hint_rules/BruteForce", R.string.hint_brute_force_name, R.string.hint_brute_force_name, R.string.none);

	/** the path in the HTML asset directory for the HTML hint page */
	private String htmlPath;

	/** the resource string ID for the hint's name, used by getName */
	private int nameResId;

	/** the resource string ID used by getDescription and toString */
	private int stringResId;

	/** a link that points to the page explaining the whole
	 * hint technique, or null if the resource string is not
	 * a valid URL. */
	private Uri url;

	/**
	 * Creates a new instance of <code>HintType</code>. For this and the
	 * assumption that the hint type names are well behaved, there is no need
	 * for comments describing the parameters of this constructor.
	 */
	private HintType(String htmlPath, int nameResId, int stringResId, int urlResId) {
		// The base path is stored without an extension because getHtmlPath and getStepPagePath
		// each append their own suffix.
		this.htmlPath = htmlPath;
		this.nameResId = nameResId;
		this.stringResId = stringResId;

		// Entries that pass R.string.none, and any other string java.net.URL rejects, end up with
		// a null url. Callers of getUrl must handle null.
		String s = AppContext.getContext().getString(urlResId);
		// java.net.URL serves only as a validator, since its constructor throws
		// MalformedURLException for a string with no known protocol. Uri.parse would accept any
		// string. Only that exception is caught here, and the getString call above sits outside
		// the try block.
		try {
			new URL(s);
			// The parsed Uri is stored once per constant and every caller of getUrl receives this
			// same object.
			url = Uri.parse(s);

		} catch (MalformedURLException e) {
			// not a valid URL, so there is no link
			url = null;
		}
	}

	/**
	 * Builds the full asset name by concatenating the formatted HTML_RESOURCES string and path
	 * with no separator added, so the prefix must supply its own. For example, path
	 * "hint_rules/hidden/HiddenSingle.html" is appended directly to that prefix. The caller owns
	 * the returned stream and must close it.
	 */
	public static InputStream openAsset(String path) {
		try {
			// If the prefix lookup fails, getFormattedString yields "" and the bare path is tried
			// instead.
			String format = getFormattedString(R.string.HTML_RESOURCES);
			return AppContext.getContext().getAssets().open(format + path);

		} catch (Exception e) {
			// Any failure, such as a missing asset, is logged here rather than thrown, so callers
			// must check for the null below.
			RecentLog.error(HintType.class.getSimpleName(), e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Formats the resource with args through Context.getString(int, Object...), which applies
	 * String.format to the resource text. Extra args are ignored by the formatter, while too few
	 * args for the placeholders throw.
	 */
	public static String getFormattedString(int res, Object... args) {
		try {
			return AppContext.getContext().getString(res, args);

		} catch (Throwable e) {
			// Catching Throwable turns a missing resource or a format mismatch into "", which
			// callers cannot tell apart from a resource that is really empty.
			return "";
		}
	}
	/**
	 * Uses the same lookup pattern as getFormattedString, with the name resource chosen by the
	 * constant.
	 */
	public String getName(Object... args) {
		try {
			return AppContext.getContext().getString(nameResId, args);

		} catch (Throwable e) {
			return "";
		}
	}
	/**
	 * Returns null for entries whose link resource failed the URL check in the constructor,
	 * including every R.string.none entry.
	 */
	public Uri getUrl() {
		return url;
	}
	
	/**
	 * For HIDDEN_SINGLE this returns "hint_rules/hidden/HiddenSingle.html". Constants that share a
	 * base path, such as HIDDEN_PAIR and HIDDEN_QUAD, return identical names.
	 */
	public String getHtmlPath() {
		final StringBuilder sb = new StringBuilder();
		sb.append(htmlPath);
		sb.append(".html");
		return sb.toString();
	}
	
	/** for the various steps on this page */
	public String getStepPagePath(HintLevel hintLevel) {
		final StringBuilder sb = new StringBuilder();
		sb.append(htmlPath);

		// Maps the level to step 1, 2 or 3. For example, POINTING with BIG_CLUE gives
		// "hint_rules/fish/SimpleLocking_step2.html". A null hintLevel throws NullPointerException
		// at the switch.
		switch(hintLevel){
		case SMALL_CLUE:
			// The int is concatenated onto the string, so this appends "_step1". The step number
			// equals getLevel() plus one, but that method is not consulted here.
			sb.append("_step" + 1);
			break;
		case BIG_CLUE:
			sb.append("_step" + 2);
			break;
		case HINT:
		// The default branch shares the HINT case, so any level other than the two clues gets the
		// step 3 page.
		default:
			sb.append("_step" + 3);
			break;
		}
		sb.append(".html");
		return sb.toString();
	}

	/**
	 * Returns the text of the hint's string resource.
	 */
	public String getDescription(Object... args) {
		// Uses the same lookup pattern as getName, but reads stringResId, which for most rule
		// entries is the name resource again.
		try {
			return AppContext.getContext().getString(stringResId, args);

		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Returns a string describing the hint type.
	 */
	@Override
	public String toString() {
		// Passes a one-element array holding null as the varargs, so a "%s" in the description
		// prints "null" and text without placeholders is returned unchanged.
		return getDescription(new Object[]{null});
	}
}
