/*
 * Static helpers for packed ARGB color ints: alpha-compositing one color over another, and
 * replacing a color's alpha byte.
 */
package com.soltevik.app.typeface;

import android.graphics.Color;

public final class ColorUtils {


    private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<double[]>();


    /**
     * Composites {@code foreground} over {@code background}, both possibly
     * translucent, and returns the result.
     */
    public static int blend(int foreground, int background) {
        int a1 = Color.alpha(foreground);
        int a2 = Color.alpha(background);
        // Combined coverage of the two layers. For example, a1=128 and a2=128 give 255 -
        // 127*127/255 = 255 - 63 = 192, with integer division truncating.
        int a = 255 - (255 - a1) * (255 - a2) / 255;
        return Color.argb(a,
                blendChannel(Color.red(foreground), a1, Color.red(background), a2, a),
                blendChannel(Color.green(foreground), a1, Color.green(background), a2, a),
                blendChannel(Color.blue(foreground), a1, Color.blue(background), a2, a));
    }

    private static int blendChannel(int cf, int af, int cb, int ab, int a) {
        // A fully transparent result gets channel 0, which also prevents dividing by zero below.
        if (a == 0) return 0;
        // Each channel is weighted by its layer's alpha, and the sum is divided by the result
        // alpha scaled by 255.
        return ((255 - af) * (cb * ab) + cf * 255 * af) / (a * 255);
    }

    /**
     * Set the alpha component of {@code color} to be {@code alpha}.
     */
    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Masking keeps the RGB bytes and the shift puts alpha in the top byte. Alpha 255 makes
        // the int negative, which is normal for an opaque ARGB value.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
