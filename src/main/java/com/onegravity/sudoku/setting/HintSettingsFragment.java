/*
 * Builds the hint settings screen from the settings_hints XML resource. Every key on it goes to
 * the base class through getOtherKeys, while the colour and list getters return empty lists.
 * initPreferences is empty, so setup beyond the base class does nothing.
 */
package com.onegravity.sudoku.setting;

import com.onegravity.sudoku4ever.free.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every hint-related key goes to the other-keys category, and the other two categories are left
 * empty.
 */
public class HintSettingsFragment extends PreferenceSettingsFragment {

    /**
     * Served by getListKeys. Collections.emptyList is immutable, so neither empty list can be
     * filled later.
     */
    private final static List<PreferenceKey> emptySettingsOne
            = Collections.emptyList();

    /**
     * Served by getColorKeys, so no hint preference is handled as a colour.
     */
    private final static List<PreferenceKey> emptySettingsTwo
            = Collections.emptyList();

    /**
     * Arrays.asList gives a fixed-size list, so this set cannot grow at runtime. For a new hint
     * technique to be handled by this fragment, its key has to be added to this declaration. Apart
     * from the hint button and Asus workaround keys, the entries are one toggle per solving
     * technique.
     */
    private final static List<PreferenceKey> hintSettings = Arrays.asList (
            PreferenceKey.HINT_BUTTON,
            PreferenceKey.ASUS_WORKAROUND,
            PreferenceKey.useFullHouse,
            PreferenceKey.useHiddenSingle,
            PreferenceKey.useHiddenPair,
            PreferenceKey.useHiddenTriple,
            PreferenceKey.useHiddenQuad,
            PreferenceKey.useNakedSingle,
            PreferenceKey.useNakedPair,
            PreferenceKey.useNakedTriple,
            PreferenceKey.useNakedQuad,
            PreferenceKey.useLockedCandidates,
            PreferenceKey.useXWing,
            PreferenceKey.useFinnedXWing,
            PreferenceKey.useSwordfish,
            PreferenceKey.useFinnedSwordfish,
            PreferenceKey.useJellyfish,
            PreferenceKey.useFinnedJellyfish,
            PreferenceKey.useWWing,
            PreferenceKey.useXYWing,
            PreferenceKey.useXYZWing,
            PreferenceKey.useWXYZWing,
            PreferenceKey.useVWXYZWing,
            PreferenceKey.useUVWXYZWing,
            PreferenceKey.useTUVWXYZWing,
            PreferenceKey.useSTUVWXYZWing,
            PreferenceKey.useRSTUVWXYZWing,
            PreferenceKey.useALCPairs,
            PreferenceKey.useALCTriple,
            PreferenceKey.useALCQuad,
            PreferenceKey.useSueDeCoq,
            PreferenceKey.useBUG,
            PreferenceKey.useUniquenessTest,
            PreferenceKey.useHiddenUniqueRectangle,
            PreferenceKey.useAvoidableRectangle,
            PreferenceKey.useAlignedPairExclusion,
            PreferenceKey.useAlignedTripleExclusion,
            PreferenceKey.useALSXZ,
            PreferenceKey.useALSXYWing,
            PreferenceKey.useXForcingChains,
            PreferenceKey.useXYForcingChains,
            PreferenceKey.useForcingChains,
            PreferenceKey.useCycles,
            PreferenceKey.useNishioForcingChains,
            PreferenceKey.useRegionForcingChains,
            PreferenceKey.useCellForcingChains,
            PreferenceKey.useDynamicContradictionChains,
            PreferenceKey.useDynamicDoubleForcingChains
    );

    @Override
    protected List<PreferenceKey> getColorKeys() {
        return emptySettingsTwo;
    }

    @Override
    protected List<PreferenceKey> getListKeys() {
        return emptySettingsOne;
    }

    @Override
    protected List<PreferenceKey> getOtherKeys() {
        return hintSettings;
    }

    /**
     * No preference on this screen is adjusted after loading, so the hook is left empty.
     */
    @Override
    protected void initPreferences() {
    }

    @Override
    protected int getXmlResId() {
        return R.xml.settings_hints;
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_hints_title;
    }
}
