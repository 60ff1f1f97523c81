package com.soltevik.app.cardview;

/**
 * Contains the default color constants for the CardView
 */
@SuppressWarnings("WeakerAccess")
public final class CardViewColors {
  /**
   * Compile-time constants, so a changed value only reaches code recompiled against this class.
   */
  public static final int cardview_dark_background = 0x7f06002a;
  public static final int cardview_light_background = 0x7f06002b;
  public static final int cardview_shadow_start_color = 0x7f06002d;
  public static final int cardview_shadow_end_color = 0x7f06002c;
}
