/*
 * Integer style resource identifiers for the card view: a base style plus default, dark and light
 * variants.
 */
package com.soltevik.app.cardview;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class CardViewStyles {

  public static final int Base_CardView = 0x7f10000f;
  public static final int CardView = 0x7f1000ea;
  public static final int CardView_Dark = 0x7f1000eb;
  public static final int CardView_Light = 0x7f1000ec;
}
