/*
 * Reads text styling from a style resource once, in the constructor, and applies it to a
 * TextPaint. A fallback typeface is resolved lazily from the font family name, or from the
 * typeface index plus the text style. When the font family points to a font resource, fetchFont
 * loads it through ResourcesCompat, swaps it in and reports through a FontCallback.
 * updateDrawState and updateMeasureState apply the current typeface at once, then fetch the font
 * with a TextAppearanceCallback so the paint is styled again once loading finishes.
 */
package com.soltevik.app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.R;

/**
 * This class represents the font and styling attributes found in a TextAppearance style.
 * <p>
 * If the fontFamily attribute refers to a font resource, it is loaded through
 * {@link ResourcesCompat#getFont}. The typeface itself is created from the fontFamily name or, without one,
 * from the typeface attribute.
 */
public class TextAppearance {
    private static final String TAG = "TextAppearance";
    public final int textStyle;
    private final int fontResourceId;
    public final String fontFamily;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final int typefaceIndex;
    public final ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    
    /**
     * Mutable, unlike the other style values; applyToPaint reads its current value on each call.
     */
    public float textSize;
    
    /**
     * Null until resolveTypeface runs, and replaced by the loaded font when fetchFont succeeds.
     */
    private Typeface typeface;
    /**
     * Set once loading succeeds, fails or turns out not to be needed; from then on fetchFont
     * reports the current typeface as cached.
     */
    private boolean fontResolved = false;

    /**
     * Loads the text appearance from the specified text appearance resource id.
     *
     * @param context Application context.
     * @param id      The text appearance resource id from which the font attributes are to be loaded.
     */
    public TextAppearance(Context context, int id) {
        // Each typed array is recycled once it has been read, so every value is copied into a
        // field before recycle.
        TypedArray textAppearance = context.obtainStyledAttributes(id, R.styleable.TextAppearance);
        this.textSize = textAppearance.getDimension(R.styleable.TextAppearance_android_textSize, 0);
        this.textColor = AppearanceAttrs.resolveColorStateList(context, textAppearance,
                R.styleable.TextAppearance_android_textColor);
        AppearanceAttrs.resolveColorStateList(context, textAppearance,
                R.styleable.TextAppearance_android_textColorHint);
        AppearanceAttrs.resolveColorStateList(context, textAppearance,
                R.styleable.TextAppearance_android_textColorLink);

        this.textStyle = textAppearance.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
        // 1 selects sans serif
        this.typefaceIndex = textAppearance.getInt(R.styleable.TextAppearance_android_typeface, 1);

        // The fontFamily attribute is preferred over android:fontFamily when both are present. The
        // chosen index gives both the resource id (0 when the value is not a reference) and the
        // family name.
        int fontFamilyId = textAppearance.hasValue(R.styleable.TextAppearance_fontFamily)
                ? R.styleable.TextAppearance_fontFamily : R.styleable.TextAppearance_android_fontFamily;
        this.fontResourceId = textAppearance.getResourceId(fontFamilyId, 0);
        this.fontFamily = textAppearance.getString(fontFamilyId);
        textAppearance.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor = AppearanceAttrs.resolveColorStateList(context, textAppearance,
                R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = textAppearance.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        this.shadowDy = textAppearance.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        this.shadowRadius = textAppearance.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        textAppearance.recycle();

        TypedArray materialTextAppearance =
                context.obtainStyledAttributes(id, R.styleable.MaterialTextAppearance);
        // Letter spacing comes from a second attribute set. hasLetterSpacing records whether the
        // style set it, because a value of 0 alone can't show that.
        this.hasLetterSpacing =
                materialTextAppearance.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
        this.letterSpacing =
                materialTextAppearance.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0);
        materialTextAppearance.recycle();
    }

    /**
     * Loads the fontFamily (or fallback typeface) from the style.
     */
    private void resolveTypeface() {
        // The font family name is tried first; once typeface is non-null, later calls change
        // nothing.
        if (this.typeface == null && this.fontFamily != null) {
            typeface = Typeface.create(this.fontFamily, this.textStyle);
        }

        if (this.typeface == null) {
            // Without a typeface from the name, the index picks a system family and the text style
            // is applied afterwards; for example, index 2 with BOLD gives a bold serif.
            switch (this.typefaceIndex) {
                case 1: // sans serif
                    this.typeface = Typeface.SANS_SERIF;
                    break;

                case 2: // serif
                    this.typeface = Typeface.SERIF;
                    break;

                case 3: // monospace
                    this.typeface = Typeface.MONOSPACE;
                    break;

                default:
                    this.typeface = Typeface.DEFAULT;
            }
            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    /**
     * Returns the resolved Typeface for this TextAppearance.
     */
    public Typeface getTypeface() {
        resolveTypeface();
        return typeface;
    }

    /**
     * Loads the font specified by the fontFamily attribute.
     */
    public void fetchFont(Context context, FontCallback callback) {
        // Resolving first ensures a typeface exists for the paths that call back straight away.
        resolveTypeface();

        // There is no font resource to load, so the fallback typeface counts as final.
        if (fontResourceId == 0) {
            fontResolved = true;
        }

        if (fontResolved) {
            callback.onFontRetrieved(typeface, true);
            return;
        }

        try {
            // Every outcome, including a thrown exception, sets fontResolved, so a failed load is
            // not retried and later calls report the fallback typeface as cached.
            ResourcesCompat.getFont(context, fontResourceId, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrievalFailed(int reason) {
                    fontResolved = true;
                    callback.onFontRetrievalFailed(reason);
                }

                @Override
                public void onFontRetrieved(Typeface typeface) {
                    // The text style from the style resource is applied to the loaded font before
                    // it replaces the fallback.
                    TextAppearance.this.typeface =
                            Typeface.create(typeface, textStyle);
                    fontResolved = true;
                    callback.onFontRetrieved(TextAppearance.this.typeface, false);
                }
            }, null);
        } catch (Resources.NotFoundException e) {
            // A missing resource is reported as FONT_NOT_FOUND; any other exception is logged and
            // reported as a load error.
            fontResolved = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d(TAG, "Error loading font " + fontFamily, e);
            fontResolved = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    public void updateDrawState(Context context, TextPaint textPaint, FontCallback callback) {
        resolveTypeface();
        // The fallback typeface is applied before fetching so the paint is usable while the font
        // loads; on the cached path the callback applies the same typeface again.
        applyToPaint(textPaint, typeface);
        fetchFont(context, new TextAppearanceCallback(this, textPaint, callback));

        // The color is picked for the paint's drawableState and falls back to the list's default
        // color; with no text color the paint is set to black.
        if (textColor != null) {
            textPaint.setColor(
                    textColor.getColorForState(
                            textPaint.drawableState, textColor.getDefaultColor()));
        } else {
            textPaint.setColor(Color.BLACK);
        }

        // Without a shadow color the shadow is transparent, so setShadowLayer still runs but draws
        // nothing visible.
        int shadowColor = this.shadowColor != null
                ? this.shadowColor.getColorForState(
                textPaint.drawableState, this.shadowColor.getDefaultColor())
                : Color.TRANSPARENT;

        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadowColor);
    }

    /**
     * Does the same typeface and size work as updateDrawState, but leaves colors and shadow
     * untouched.
     */
    public void updateMeasureState(Context context, TextPaint textPaint, FontCallback callback) {
        resolveTypeface();
        applyToPaint(textPaint, typeface);
        fetchFont(context, new TextAppearanceCallback(this, textPaint, callback));
    }

    public void applyToPaint(TextPaint tp, Typeface typeface) {
        tp.setTypeface(typeface);

        // Styles the typeface lacks are faked on the paint.
        int fake = textStyle & ~typeface.getStyle();
        // Example: textStyle BOLD|ITALIC with a bold-only typeface leaves fake = ITALIC, so fake
        // bold is off and the text gets a -0.25 skew.
        tp.setFakeBoldText((fake & Typeface.BOLD) != 0);
        tp.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0);
        tp.setTextSize(textSize);
        // Letter spacing is changed only when the style defined it; otherwise the paint keeps its
        // current value.
        if (hasLetterSpacing) {
            tp.setLetterSpacing(letterSpacing);
        }
    }
}
