/*
 * Holds two colors and an index that picks the selected one, 1 meaning the first; switchSelection
 * flips the index and the getters derive the selected and other colors from it. Both colors and
 * the index round-trip through a Bundle under keys prefixed "ColorPair_".
 */
package com.app.core.game;

import android.os.Bundle;

import com.soltevik.game.Color2;
import com.soltevik.app.text.StringUtils;

import java.io.Serializable;

/** Pair of colors of which one is selected */
public class ColorPair implements Serializable {
    private static final long serialVersionUID = -1168592855922906232L;
    private Color2 first;
    private Color2 second;
    private int selectedIndex;
    public ColorPair(Color2 color1, Color2 color2) {
        this.first = color1;
        this.second = color2;
        // A new pair starts with the first color selected.
        selectedIndex = 1;
    }
    public ColorPair(Bundle bundle) {
        String prefix = ColorPair.class.getSimpleName() + "_";
        try {
            // A missing key gives null, and Enum.valueOf then throws NullPointerException, so an
            // absent color becomes NOCOLOR.
            first = Color2.valueOf(bundle.getString(prefix + "color1"));
        } catch (NullPointerException ex) {
            first = Color2.NOCOLOR;
        }
        try {
            second = Color2.valueOf(bundle.getString(prefix + "color2"));
        } catch (NullPointerException ex) {
            second = Color2.NOCOLOR;
        }
        selectedIndex = bundle.getInt(prefix + "selectedColor");
    }
    public void saveToBundle(Bundle bundle) {
        String prefix = ColorPair.class.getSimpleName() + "_";
        bundle.putString(StringUtils.concat(prefix, "color1"), first.name());
        bundle.putString(prefix + "color2", second.name());
        bundle.putInt(prefix + "selectedColor", selectedIndex);
    }
    /**
     * Compares only the two colors in order; which one is selected is ignored.
     */
    public boolean matches(ColorPair other) {
        return other != null
                && this.first.equals(other.first)
                && this.second.equals(other.second);
    }
    // toggles the selected index between 1 and 2
    public void switchSelection() {
        // An index of 1 gives |1 - 3| = 2, and an index of 2 gives |2 - 3| = 1.
        selectedIndex = Math.abs(selectedIndex - 3);
    }
    public Color2 getSelectedColor() {
        // Any index other than 1, including 0 from a Bundle without the key, selects the second
        // color.
        return selectedIndex == 1 ? first : second;
    }
    public Color2 getOtherColor() {
        return selectedIndex == 1 ? second : first;
    }
    public boolean hasDifferentColors() {
        return !first.equals(second);
    }
}
