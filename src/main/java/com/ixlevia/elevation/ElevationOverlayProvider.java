package com.ixlevia.elevation;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

/**
 * Uses the surface color, the overlay color and the elevation to calculate what overlay
 * should be composited above a surface.
 */
public class ElevationOverlayProvider {

  private final boolean overlayEnabled;
  private final int overlayColor;
  private final int surfaceColor;
  private final float displayDensity;

  public ElevationOverlayProvider(Context context) {
    this.overlayEnabled = MediaSessionCompat.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    this.overlayColor = MediaSessionCompat.resolveColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT);
    this.surfaceColor = MediaSessionCompat.resolveColor(context, R.attr.colorSurface, Color.TRANSPARENT);
    this.displayDensity = context.getResources().getDisplayMetrics().density;
  }

  /**
   * When the color is the surface color, blends it with the overlay color at an opacity
   * based on the elevation.
   *
   * @param backgroundColor Base surface color.
   * @param elevation Elevation of surface.
   * @return The composited color, or the input color if no overlay applies.
   */
  public int compositeOverlay(int backgroundColor, float elevation) {
    // Only a color equal to the theme surface color, compared with its alpha forced to 255, gets
    // an overlay. Any other color, or a disabled overlay, is returned unchanged.
    if (!overlayEnabled
        || ColorUtils.setAlphaComponent(backgroundColor, 255) != surfaceColor) {
      return backgroundColor;
    }

    float overlayAlphaFraction = 0.0f;
    // A zero or negative elevation, or a non-positive density, leaves the overlay fraction at 0.
    if (displayDensity > 0 && elevation > 0) {
      float dp = elevation / displayDensity;
      // Elevation arrives in pixels and is turned into dp first. For example, 8 dp gives ln(9) *
      // 4.5 + 2 ≈ 11.9, so the fraction is about 0.119. The fraction is capped at 1.
      overlayAlphaFraction = Math.min(((float) Math.log1p(dp) * 4.5f + 2.0f) / 100.0f, 1.0f);
    }
    // The work below uses the opaque color, and the original alpha is put back on the result.
    int backgroundAlpha = Color.alpha(backgroundColor);
    int backgroundOpaque = ColorUtils.setAlphaComponent(backgroundColor, 255);
    int opaque = MediaSessionCompat.layerColor(backgroundOpaque, overlayColor, overlayAlphaFraction);

    return ColorUtils.setAlphaComponent(opaque, backgroundAlpha);
  }

  public boolean isEnabled() {
    return overlayEnabled;
  }
}
