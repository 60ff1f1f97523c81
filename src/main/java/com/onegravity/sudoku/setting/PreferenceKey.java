/*
 * Catalogs stored settings: each constant pairs the SharedPreferences key string with a typed
 * default. The constructor chosen by the argument types records the ValueType and fills only the
 * field holding that kind of default. Enum defaults are kept as name strings together with their
 * enum class, and parseEnumValue turns a stored name back into a constant. The settings fragments
 * look preferences up through getKey and pass these constants to SettingsManager.resetSetting to
 * restore defaults.
 */
package com.onegravity.sudoku.setting;

import java.io.Serializable;

import com.app.core.game.AutoPencilMode;
import com.app.core.game.CellState;
import com.app.core.game.HighlightMode;
import com.dravorio.app.util.ActivityUtils.Orientation;
import com.dravorio.app.util.ActivityUtils.ScreenMode;
import com.onegravity.sudoku.game.input.InputMode;
import com.soltevik.game.SudokuGame;

public enum PreferenceKey implements Serializable {
    // various settings
    DB_HAS_BEEN_INITIALIZED("db_has_been_initialized", false),
    DB_VERSION("DATABASE_VERSION", 0),
    SETTINGS_MIGRATED_V0110("SETTINGS_MIGRATED_V0110", false),
    SETTINGS_MIGRATED_V0130("SETTINGS_MIGRATED_V0130", false),
    SETTINGS_MIGRATED_V0150("SETTINGS_MIGRATED_V0150", false),
    // last played puzzle nr
    LAST_PUZZLE_NR("LAST_PUZZLE_NR", -1),
    /**
     * Enum constructor: the generic bound forces the class and the default to be the same enum,
     * and only the name "VERY_EASY" is kept as stringValue.
     */
    LAST_SELECTED_DIFFICULTY("LAST_SELECTED_DIFFICULTY", SudokuGame.Difficulty.class, SudokuGame.Difficulty.VERY_EASY),
    LAST_PLAYED_TYPE("LAST_PLAYED_TYPE", SudokuGame.GameType.class, SudokuGame.GameType.NORMAL),
    /**
     * The eight string-valued LAST_PLAYED_ keys share one default of eight "-2" fields separated
     * by '|'. It is stored as a plain STRING, so nothing here splits or checks the fields.
     */
    LAST_PLAYED_NORMAL("LAST_PLAYED_NORMAL", "-2|-2|-2|-2|-2|-2|-2|-2"),
    LAST_PLAYED_JIGSAW("LAST_PLAYED_JIGSAW", "-2|-2|-2|-2|-2|-2|-2|-2"),
    LAST_PLAYED_NORMAL_ASTERISK("LAST_PLAYED_NORMAL_ASTERISK", "-2|-2|-2|-2|-2|-2|-2|-2"),
    LAST_PLAYED_NORMAL_CENTERDOT("LAST_PLAYED_NORMAL_CENTERDOT", "-2|-2|-2|-2|-2|-2|-2|-2"),
    LAST_PLAYED_NORMAL_COLOR("LAST_PLAYED_NORMAL_COLOR", "-2|-2|-2|-2|-2|-2|-2|-2"),
    LAST_PLAYED_NORMAL_HYPER("LAST_PLAYED_NORMAL_HYPER", "-2|-2|-2|-2|-2|-2|-2|-2"),
    LAST_PLAYED_NORMAL_PERCENT("LAST_PLAYED_NORMAL_PERCENT", "-2|-2|-2|-2|-2|-2|-2|-2"),
    LAST_PLAYED_NORMAL_X("LAST_PLAYED_NORMAL_X", "-2|-2|-2|-2|-2|-2|-2|-2"),
    // Ad stuff
    AD_COUNTER("ad_counter", 2),
    NEWMENU_HINT_SHOWN("newmenu_hint_shown", false),
    USE_INTERSTITIALS("interstitials", true),
    // last filter choices
    SUDOKU_FILTER("sudokufilter", SudokuGame.State.PLAYING.name()),
    SHOW_EMPTY_FOLDERS("sudokufilter_showemptyfolders", false),
    SETTINGS_CURRENT_TAB("settings_currentTab", "TAB1"),
    // orientation and screen mode
    ORIENTATION("orientation", Orientation.class, Orientation.SENSOR),
    SCREENMODE_PORTRAIT("screenmode_portrait", ScreenMode.class, ScreenMode.AUTOMATIC),
    SCREENMODE_LANDSCAPE("screenmode_landscape", ScreenMode.class, ScreenMode.AUTOMATIC),
    // input settings
    LEFTY_PLAYER("lefty_player", false),
    INPUT_METHOD("input_method", InputMode.class, InputMode.DIGIT_FIRST),
    USE_7X2_KEYPAD("use_7x2_keypad", false),
    // setting related to game playing
    STAY_AWAKE("stay_awake", true),
    ONSCREEN_MENUBUTTON("use_onscreen_menubutton", false),
    GAME_TIME("game_time", true),
    GAME_STATISTICS("game_statistics", true),
    PROTECT_CELLS("protect_cells", false),
    DOUBLE_TAP("double_tap", false),
    HIGHLIGHT_CELL_ON_TOUCH("highlight_cell_on_touch", true),
    /**
     * Unlike the LNF color keys, this uses the single-int constructor, so getSecondIntValue
     * returns 0 for it.
     */
    HIGHLIGHT_CELL_ON_TOUCH_COLOR("lnf_highlight_cell_on_touch_color", -939458816),
    // Sound and Haptic feedback
    SOUND_BUTTON("sound_button", false),
    SOUND_BOARD("sound_board", false),
    HAPTIC_BUTTON("haptic_button", false),
    HAPTIC_BOARD("haptic_board", false),
    // Assistance
    @Deprecated MODIFY_CELL("modify_cell", true),
    @Deprecated SCREENMODE("screenmode", ScreenMode.class, ScreenMode.AUTOMATIC),
    ASSISTANCE("assistance", true),
    /**
     * The key string "check_button" differs from the constant name. AssistanceSettingsFragment
     * finds the preference only through getKey, so the XML must use the string.
     */
    CHECK_FUNCTION_MODE("check_button", CellState.class, CellState.ILLOGICAL),
    HIGHLIGHT_ERRORS("highlight_errors", CellState.class, CellState.ILLOGICAL),
    /**
     * The default AUTO_ERASE is not AUTO_SET, so AssistanceSettingsFragment leaves the initial
     * pencil marks checkbox enabled while this default is in effect.
     */
    AUTO_PENCIL_MODE("auto_pencil", AutoPencilMode.class, AutoPencilMode.AUTO_ERASE),
    INITIAL_PENCIL_MARKS("compute_pencil_marks_at_game_start", false),
    HIGHLIGHT_SELECTED_DIGIT("highlight_selected_digit", HighlightMode.class, HighlightMode.TOGETHER),
    HIGHLIGHT_FULLCELL_4_PENCILMARKS("highlight_fullcell_4_pencilmarks", false),
    HIGHLIGHT_COMPLETED("highlighting_completed", true),
    // Look & Feel
    LNF_THEME("lnf_theme", "light"),
    LNF_SHOW_GRID_MARGIN("lnf_show_grid_margin", true),
    /**
     * Two-int constructor: the first number goes to intValue and the second to secondIntValue
     * (parameters dayValue and nightValue), and callers choose between getIntValue and
     * getSecondIntValue.
     */
    LNF_GRADIENT_START_COLOR("lnf_gradient_start_color",
            -3355444, -14342875),
    LNF_GRADIENT_END_COLOR("lnf_gradient_end_color",
            -5061904, -12698050),
    LNF_DIGIT_FONT_TYPE("lnf_digits_fonttype", FontFamily.class, FontFamily.SANS_SERIF),
    LNF_DIGIT_FONT_SIZE("lnf_digits_fontsize", DigitFontSize.class, DigitFontSize.REGULAR),
    LNF_DIGIT_FONT_STYLE("lnf_digits_fontstyle",  FontStyle.class,  FontStyle.REGULAR),
    LNF_DIGIT_FONT_COLOR_SOLVED("lnf_digits_fontcolor_solved",
            -16777216, -3289651),
    LNF_DIGIT_FONT_STYLE_GIVENS("lnf_digits_fontstyle_givens",  FontStyle.class,  FontStyle.BOLD),
    LNF_DIGIT_FONT_COLOR_GIVEN("lnf_digits_fontcolor_givens",
            -16777216, -3289651),
    LNF_DIGIT_FONT_COLOR_WRONG("lnf_digits_fontcolor_wrong",
            -65536, -65536),
    LNF_PENCIL_MARKS_FONT_TYPE("lnf_pencil_marks_fonttype", FontFamily.class, FontFamily.SANS_SERIF),
    LNF_PENCIL_MARKS_FONT_STYLE("lnf_pencil_marks_fontstyle",  FontStyle.class,  FontStyle.REGULAR),
    LNF_PENCIL_MARKS_FONT_SIZE("lnf_pencil_marks_fontsize", PencilMarkFontSize.class, PencilMarkFontSize.REGULAR),
    LNF_PENCIL_MARKS_FONT_COLOR("lnf_pencil_marks_fontcolor",
            -16777216, -3289651),
    LNF_OUTER_GRID_LINES("lnf_outer_grid_lines", GridLineWidth.class, GridLineWidth.REGULAR),
    LNF_OUTER_GRID_COLOR("lnf_outer_grid_color",
            -16777216, -3289651),
    LNF_INNER_GRID_LINES("lnf_inner_grid_lines", GridLineWidth.class, GridLineWidth.REGULAR),
    LNF_INNER_GRID_COLOR("lnf_inner_grid_color",
            -16777216, -3289651),
    LNF_GRID_COLOR("lnf_grid_color",
            -1, -16777216),
    LNF_SECONDARY_GRID("lnf_secondary_grid", true),
    LNF_SECONDARY_GRID_COLOR("lnf_secondary_grid_color",
            -1907998, -12303292),
    LNF_EXTRA_REGIONS_COLOR_1("lnf_extra_regions_color_1",
            889126912, 1358888960),
    /**
     * When both numbers are equal, as here with 872480512 twice, both getters return the same
     * default.
     */
    LNF_EXTRA_REGIONS_COLOR_2("lnf_extra_regions_color_2",
            872480512, 872480512),
    LNF_EXTRA_REGIONS_COLOR_3("lnf_extra_regions_color_3",
            872415487, 872415487),
    LNF_EXTRA_REGIONS_COLOR_4("lnf_extra_regions_color_4",
            889192192, 889192192),
    LNF_CELL_GIVEN_COLOR("lnf_cell_given_color",
            13816530, 13816530),
    LNF_CELL_SELECTED_COLOR("lnf_cell_selected_color",
            -939463168, -939458816),
    LNF_CELL_HIGHLIGHTED_COLOR("lnf_cell_highlighted_color",
            -922747136, -922764544),
    LNF_HIGHLIGHT_COLORCHANGE("lnf_highlight_colorchange", true),
    LNF_CELL_ALTERNATE_HIGHLIGHTED_COLOR("lnf_cell_alternate_highlighted_color",
            -922784768, -922777600),
    TOGGLE_COLORING("toggle_coloring", false),
    LNF_COLORING_COLOR_1("lnf_coloring_color_1",
            -5570646, -5570646),
    LNF_COLORING_COLOR_2("lnf_coloring_color_2",
            -86, -86),
    LNF_COLORING_COLOR_3("lnf_coloring_color_3",
            -12080, -12080),
    LNF_COLORING_COLOR_4("lnf_coloring_color_4",
            -3092225, -3092225),
    LNF_COLORING_COLOR_5("lnf_coloring_color_5",
            -1, -1),
    LNF_HINT_HIGHLIGHT_COLOR_1("lnf_hint_highlight_color_1",
            -2147418368, -2147418368),
    LNF_HINT_HIGHLIGHT_COLOR_2("lnf_hint_highlight_color_2",
            -2130706688, -2130706688),
    LNF_HINT_HIGHLIGHT_COLOR_3("lnf_hint_highlight_color_3",
            -2130732800, -2130732800),
    LNF_HINT_REGION_COLOR_1("lnf_hint_region_color_1",
            1686415088, 1686415088),
    LNF_HINT_REGION_COLOR_2("lnf_hint_region_color_2",
            1692842053, 1692842053),
    LNF_HINT_REGION_COLOR_3("lnf_hint_region_color_3",
            1691526880, 1691526880),
    LNF_HINT_REMOVED_COLOR("lnf_hint_removed_color",
            -65536, -65536),
    LNF_HINT_LINK_COLOR("lnf_hint_link_color",
            -26368, -26368),
    LNF_SELECTED_GRID_COLOR("LNF_SELECTED_GRID_COLOR",
            -1996512487, -1996512487),
    // Experts Hint
    HINT_BUTTON("hint_button", false),
    ASUS_WORKAROUND("asus_woraround", false),
    // hint techniques
    useFullHouse("useFullHouse", true),
    useHiddenSingle("useHiddenSingle", true),
    useHiddenPair("useHiddenPair", true),
    useHiddenTriple("useHiddenTriple", true),
    useHiddenQuad("useHiddenQuad", true),
    useNakedSingle("useNakedSingle", true),
    useNakedPair("useNakedPair", true),
    useNakedTriple("useNakedTriple", true),
    useNakedQuad("useNakedQuad", true),
    useLockedCandidates("useLockedCandidates", true),
    useXWing("useXWing", true),
    useFinnedXWing("useFinnedXWing", true),
    useSwordfish("useSwordfish", true),
    useFinnedSwordfish("useFinnedSwordfish", true),
    useJellyfish("useJellyfish", true),
    useFinnedJellyfish("useFinnedJellyfish", true),
    useWWing("useWWing", true),
    useXYWing("useXYWing", true),
    useXYZWing("useXYZWing", true),
    useWXYZWing("useWXYZWing", true),
    useVWXYZWing("useVWXYZWing", true),
    useUVWXYZWing("useUVWXYZWing", true),
    useTUVWXYZWing("useTUVWXYZWing", true),
    useSTUVWXYZWing("useSTUVWXYZWing", true),
    useRSTUVWXYZWing("useRSTUVWXYZWing", true),
    useALCPairs("useALCPairs", true),
    useALCTriple("useALCTriple", true),
    useALCQuad("useALCQuad", true),
    useSueDeCoq("useSueDeCoq", true),
    useBUG("useBUG", true),
    useUniquenessTest("useUniquenessTest", true),
    useHiddenUniqueRectangle("useHiddenUniqueRectangle", true),
    useAvoidableRectangle("useAvoidableRectangle", true),
    useAlignedPairExclusion("useAlignedPairExclusion", true),
    useAlignedTripleExclusion("useAlignedTripleExclusion", true),
    useALSXZ("useALSXZ", true),
    useALSXYWing("useALSXYWing", true),
    useXForcingChains("useXForcingChains", true),
    useXYForcingChains("useXYForcingChains", true),
    useForcingChains("useForcingChains", true),
    useCycles("useCycles", true),
    useNishioForcingChains("useNishioForcingChains", true),
    useRegionForcingChains("useRegionForcingChains", true),
    useCellForcingChains("useCellForcingChains", true),
    useDynamicContradictionChains("useDynamicContradictionChains", true),
    useDynamicDoubleForcingChains("useDynamicDoubleForcingChains", true),
    // deprecated hint techniques
    @Deprecated useForcingChainsAndCycles("useForcingChainsAndCycles", true),
    @Deprecated useMultipleForcingChains("useMultipleForcingChains", true),
    @Deprecated useDynamicForcingChains("useDynamicForcingChains", true),
    @Deprecated useDynamicForcingChainsPlus("useDynamicForcingChainsPlus", true),
    /**
     * This lone semicolon ends the constant list. It is required because the enum declares fields
     * and methods after the constants.
     */
    ;

    /**
     * Tells which field holds the default: BOOLEAN uses booleanValue, INT uses intValue and
     * secondIntValue, and STRING and ENUM use stringValue.
     */
    public enum ValueType {
        BOOLEAN,
        INT,
        LONG,
        STRING,
        ENUM,
    }

    /**
     * Every constructor assigns this field, so no constant is left without a type.
     */
    private ValueType valueType;

    private String key;
    /**
     * Fields not set by the chosen constructor keep Java defaults (false, 0, null); for example,
     * getStringValue on a BOOLEAN key returns null.
     */
    private boolean booleanValue;
    private String stringValue;
    /**
     * Set only by the enum constructor, so it is null for every non-ENUM key.
     */
    private Class<? extends Enum<?>> enumClass;
    private int intValue;
    /**
     * Set only by the two-int constructor; single-int keys such as DB_VERSION leave it at 0.
     */
    private int secondIntValue;

    /**
     * Boolean default; the int, string and enum fields stay at their defaults.
     */
    PreferenceKey(String key, boolean value) {
        valueType = ValueType.BOOLEAN;
        this.key = key;
        this.booleanValue = value;
    }

    /**
     * Single int default; secondIntValue remains 0.
     */
    PreferenceKey(String key, int value) {
        valueType = ValueType.INT;
        this.key = key;
        this.intValue = value;
    }

    PreferenceKey(String key, int dayValue, int nightValue) {
        valueType = ValueType.INT;
        this.key = key;
        this.intValue = dayValue;
        this.secondIntValue = nightValue;
    }

    /**
     * String default; used for free text and also for SUDOKU_FILTER's enum name stored without its
     * class.
     */
    PreferenceKey(String key, String value) {
        valueType = ValueType.STRING;
        this.key = key;
        this.stringValue = value;
    }

    <T extends Enum<T>> PreferenceKey(String key, Class<T> enumClass, Enum<T> value) {
        // Records the enum class so parseEnumValue can convert stored names later.
        valueType = ValueType.ENUM;
        this.key = key;
        this.enumClass = enumClass;
        // Stores name() rather than the constant, so the default has the same string form a
        // ListPreference would save.
        this.stringValue = value.name();
    }

    /**
     * Meaningful only for BOOLEAN keys; other keys return false.
     */
    public boolean getBooleanValue() {
        return booleanValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Second int default for two-int keys; single-int keys return 0.
     */
    public int getSecondIntValue() {
        return secondIntValue;
    }

    /**
     * For ENUM keys this returns the default's name, such as "AUTO_ERASE" for AUTO_PENCIL_MODE.
     */
    public String getStringValue() {
        return stringValue;
    }

    /**
     * The cast is unchecked because enumClass is a wildcard type, so the caller's T decides the
     * return type. AUTO_PENCIL_MODE.parseEnumValue("AUTO_SET") yields AutoPencilMode.AUTO_SET, and
     * Enum.valueOf throws IllegalArgumentException for a name that is not a constant.
     */
    @SuppressWarnings("unchecked")
    <T extends Enum<T>> T parseEnumValue(String name) {
        return Enum.valueOf((Class<T>) enumClass, name);
    }

    /**
     * Package-private, so code in this package can choose which getter holds the default.
     */
    ValueType getValueType() {
        return valueType;
    }

    /**
     * The SharedPreferences key; the fragments pass it to findPreference and compare it with
     * changed keys in onSharedPreferenceChanged.
     */
    public String getKey() {
        return key;
    }
}
