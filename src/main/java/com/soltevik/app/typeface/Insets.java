/*
 * Immutable left, top, right and bottom offsets that can only be built through the factory. The
 * factory hands back the shared EMPTY instance whenever all four are zero. equals and hashCode
 * both work on the same four fields.
 */
package com.soltevik.app.typeface;

import com.soltevik.app.text.StringUtils;

public final class Insets {
    public static final Insets EMPTY = new Insets(0, 0, 0, 0);

    public final int left, top, right, bottom;

    private Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static Insets of(int left, int top, int right, int bottom) {
        // The OR of the four ints is zero only when each one is zero, so negative or mixed values
        // always get a new instance.
        if ((left | top | right | bottom) == 0) {
            return EMPTY;
        } else {
            return new Insets(left, top, right, bottom);
        }
    }


    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required rather than instanceof, so only Insets instances
        // compare equal.
        if (o == null || Insets.class != o.getClass()) return false;
        Insets insetsRect = (Insets) o;
        if (bottom != insetsRect.bottom) return false;
        if (left != insetsRect.left) return false;
        if (right != insetsRect.right) return false;
        if (top != insetsRect.top) return false;
        return true;
    }

    @Override public int hashCode() {
        // Uses the common 31-multiplier hash over left, top, right and bottom in that order, so
        // values that equals treats as equal hash alike.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }


    @Override public String toString() {
        return StringUtils.startBuilder("Insets{left=")
                .append(left).append(", top=").append(top).
                append(", right=").append(right).append(", bottom=").append(bottom).append('}')
                .toString();
    }
}
