/*
 * Groups unrelated static helpers: building digit BitSets and testing unions of them, joining
 * arrays or set bits into strings, asset paths for the HTML help and statistics pages, theme
 * lookups passed on to Material Components, and two flags read from billing and settings. The
 * class holds no state and cannot be instantiated. Each method depends only on its arguments,
 * except those that read the application context, the settings or the billing status.
 */
package android.support.v4.media.session;

import android.content.Context;

import com.billing.standin.Billing;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;

import java.util.Arrays;
import java.util.BitSet;

/**
 * The app's own static helpers (not the support library's media session class).
 */
public final class MediaSessionCompat {

    /** Asset folder of the help pages and statistics templates. */
    private static final String HTML_FOLDER = "html/";

    /**
     * Private, so the class is used only through its static methods.
     */
    private MediaSessionCompat() {}

    /** A new BitSet holding only the given digit. */
    public static BitSet digitSet(int digit) {
        // The size is only a hint: a digit above 9 still works because BitSet grows, while a
        // negative digit throws IndexOutOfBoundsException.
        BitSet bits = new BitSet(10);
        bits.set(digit);
        return bits;
    }

    /**
     * The union of the first n sets if none of them is empty and the union holds exactly n bits,
     * else null.
     */
    public static BitSet unionOfSize(BitSet[] sets, int n) {
        // The union has n bits only when the n sets together cover exactly n digits. Example: n=2
        // with {3,5} and {3,5} gives {3,5}, which is returned. {3,5} and {3,7} give 3 bits, so the
        // result is null. With n=0 the empty union is returned, not null. n must not exceed
        // sets.length.
        BitSet union = new BitSet(10);
        for (int i = 0; i < n; i++) {
            // An empty set returns null at once, before the size test.
            if (sets[i].isEmpty()) return null;
            union.or(sets[i]);
        }
        return union.cardinality() == n ? union : null;
    }

    /** The items joined with the separator. */
    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives an empty string, and a null item is appended as "null".
        for (int i = 0; i < items.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** The set bits, ascending, joined with the separator. */
    public static String joinBits(BitSet bits, String separator) {
        // BitSet.stream yields the set indices in ascending order, and boxing lets them go through
        // join. Example: bits 1, 4 and 7 with ", " give "1, 4, 7".
        return join(bits.stream().boxed().toArray(), separator);
    }

    /** The values joined with the separator. */
    public static String joinValues(int[] values, String separator) {
        return join(Arrays.stream(values).boxed().toArray(), separator);
    }

    /** URL base of the help pages, for WebView.loadUrl. */
    public static String htmlAssetUrl() {
        return "file:///android_asset/" + HTML_FOLDER;
    }

    /** Asset-relative folder of the statistics templates. */
    public static String htmlAssetFolder() {
        return HTML_FOLDER;
    }

    /** Title of the about dialog. */
    public static CharSequence aboutTitle() {
        return SudokuApplication.getAppContext().getString(R.string.app_name);
    }

    /** A boolean theme attribute, or the default. */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }

    /** A colour theme attribute, or the default. */
    public static int resolveColor(Context context, int attr, int defaultColor) {
        return MaterialColors.getColor(context, attr, defaultColor);
    }

    /** The overlay colour blended over the background colour at the given alpha fraction. */
    public static int layerColor(int backgroundColor, int overlayColor, float overlayAlpha) {
        return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
    }

    /** Whether the paid (no-ads) version was bought; the billing stand-in answers unpaid. */
    public static boolean L() {
        return Billing.isPaid();
    }

    /** Whether the user chose interstitial ads instead of a banner. */
    public static boolean Y() {
        return SettingsManager.getBoolean(PreferenceKey.USE_INTERSTITIALS);
    }
}
