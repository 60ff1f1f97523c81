/*
 * Checks ElevationOverlayProvider under a dark and a light Material Components theme: in the dark
 * one the surface colour gets a white overlay whose strength grows with elevation, in the light
 * one colours come back unchanged. provider() wraps the application in the given theme so the
 * provider reads that theme's attributes; elevations are passed in pixels, hence the
 * multiplication by density.
 */
package com.ixlevia.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayProviderTest {

    private static ElevationOverlayProvider provider(int theme) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
        return new ElevationOverlayProvider(context);
    }

    @Test
    public void darkSurfaceIsLightenedByElevation() {
        ElevationOverlayProvider provider = provider(com.google.android.material.R.style.Theme_MaterialComponents);
        assertTrue(provider.isEnabled());
        // the dark theme's surface and overlay colours
        int surface = 0xFF121212;
        int overlay = Color.WHITE;
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

        // Zero elevation means no overlay, so the surface is returned as it is.
        assertEquals(surface, provider.compositeOverlay(surface, 0));
        int at8dp = provider.compositeOverlay(surface, 8 * density);
        // 8 dp: (ln(9) * 4.5 + 2) / 100 of the overlay over the surface
        float fraction = ((float) Math.log1p(8) * 4.5f + 2f) / 100f;
        // The overlay alpha is rounded to 0..255 before blending: at 8 dp the fraction is about
        // 0.119, alpha 30, so red is 18 + 237 * 30 / 255, about 46, checked with one unit of
        // slack.
        int expected = Math.round(0x12 + (Color.red(overlay) - 0x12) * Math.round(fraction * 255) / 255f);
        assertEquals(expected, Color.red(at8dp), 1);
        // White over a grey stays grey, so red equals blue.
        assertEquals(Color.red(at8dp), Color.blue(at8dp));
        assertEquals(0xFF, Color.alpha(at8dp));
        int at24dp = provider.compositeOverlay(surface, 24 * density);
        assertTrue(Color.red(at24dp) > Color.red(at8dp));

        // the surface alpha is kept; other colours are left alone
        assertEquals(0x80, Color.alpha(provider.compositeOverlay(0x80121212, 8 * density)));
        assertEquals(Color.RED, provider.compositeOverlay(Color.RED, 8 * density));
    }

    @Test
    public void lightThemeHasNoOverlay() {
        ElevationOverlayProvider provider = provider(com.google.android.material.R.style.Theme_MaterialComponents_Light);
        assertFalse(provider.isEnabled());
        assertEquals(Color.WHITE, provider.compositeOverlay(Color.WHITE, 100));
    }
}
