package com.soltevik.app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Helpers for resolving styled attributes.
 */
public class AppearanceAttrs {

    /**
     * Return the color state list for an attributed text style.
     *
     * @param context Used to retrieve the colors.
     * @param attr    The TypedArray from which to retrieve the styled attributes.
     * @param index   The index of the styled attribute in the TypedArray
     * @return the ColorStateList for the attribute Colors or null if not specified.
     */
    public static ColorStateList resolveColorStateList(Context context,
                                                        TypedArray attr, int index) {
        // Prefers loading the referenced resource through AppCompatResources. Falls back to the
        // array's own lookup when there is no reference or the loader returns null.
        if (attr.hasValue(index)) {
            int resourceId = attr.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return attr.getColorStateList(index);
    }

    /**
     * Same rules as resolveColorStateList, for a TintTypedArray.
     */
    public static ColorStateList resolveColorStateListCompat(
            Context context, TintTypedArray attr, int index) {
        if (attr.hasValue(index)) {
            int resourceId = attr.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return attr.getColorStateList(index);
    }

    public static int resolveDimensionPixelSize(Context context,
                                                TypedArray typedArray, int index, int defaultValue) {
        TypedValue tv = new TypedValue();
        // A theme attribute reference is resolved against the context's theme, with tv.data as the
        // attribute id; any other value is read directly.
        if (typedArray.getValue(index, tv) && tv.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray attr = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
            int result = attr.getDimensionPixelSize(0, defaultValue);
            // The temporary array must be recycled before the result is returned.
            attr.recycle();
            return result;
        }

        return typedArray.getDimensionPixelSize(index, defaultValue);
    }

    public static Drawable resolveDrawable(
            Context context, TypedArray attr, int index) {
        if (attr.hasValue(index)) {
            int resourceId = attr.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable value = AppCompatResources.getDrawable(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return attr.getDrawable(index);
    }

    public static TextAppearance createTextAppearance(
            Context context, TypedArray attr, int index) {
        // Returns null when the attribute is absent or is not a resource reference.
        if (!attr.hasValue(index)) {
            return null;
        }
        int resourceId = attr.getResourceId(index, 0);
        if (resourceId != 0) {
            return new TextAppearance(context, resourceId);
        }

        return null;
    }

    /**
     * The threshold is inclusive, so a font scale of exactly 1.3 counts as large.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Inclusive at 2.0; every extra-large scale also counts as large.
     */
    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
