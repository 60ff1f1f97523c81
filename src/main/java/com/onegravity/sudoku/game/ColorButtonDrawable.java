/*
 * Draws a square color-choice button as a cached bitmap built from a color pair, whose two colors
 * are looked up in the coloring preferences. The bitmap is rebuilt whenever the bounds change or a
 * new pair is set, and draw only scales that cached bitmap into the current bounds. A digit from 1
 * to 9 gives a small bordered tile at that digit's spot in a 3x3 grid. Any other digit gives a
 * bordered swatch with the selected color on top and the other color below.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.app.core.game.ColorPair;
import com.soltevik.game.Color2;
import com.dravorio.app.util.ActivityUtils;
import com.onegravity.sudoku.setting.PreferenceKey;
import com.onegravity.sudoku.setting.SettingsManager;
import com.onegravity.sudoku4ever.free.R;

public class ColorButtonDrawable extends Drawable {

    private ColorPair colorPair;
    private final int digit;
    private final Paint paint;
    /**
     * Cached rendering. It stays null until the first bounds change or color pair, or when bitmap
     * creation returns null, and draw paints nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * Size in pixels from the button_color_size dimension. It is the intrinsic and minimum size
     * and the cap on the cached bitmap's size.
     */
    private final int buttonSize;

    private final int borderColor;

    public ColorButtonDrawable(ColorPair colorPair, Context context, int digit) {
        super();

        this.colorPair = colorPair;
        this.digit = digit;
        this.paint = new Paint();

        this.borderColor = Color.DKGRAY;

        Resources r = context.getResources();
        this.buttonSize = Math.round(r.getDimension(R.dimen.button_color_size));
    }

    /**
     * Paints a frame two pixels thick along all four edges of the given bitmap, so the bitmap
     * needs at least two pixels in each direction.
     */
    private void drawBorder(Bitmap bitmap) {
        if (this.bitmap == null) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // top and bottom
        for (int i = 0; i < width; i++) {
            bitmap.setPixel(i, 0, borderColor);
            bitmap.setPixel(i, 1, borderColor);

            bitmap.setPixel(i, height - 2, borderColor);
            bitmap.setPixel(i, height - 1, borderColor);
        }

        // left and right
        for (int i = 0; i < height; i++) {
            bitmap.setPixel(0, i, borderColor);
            bitmap.setPixel(1, i, borderColor);

            bitmap.setPixel(width - 2, i, borderColor);
            bitmap.setPixel(width - 1, i, borderColor);
        }
    }

    /**
     * Rebuilds the cached bitmap from the current colors. Bounds larger than buttonSize, or under
     * 2 pixels on a side, are replaced by a buttonSize square, so the bitmap never exceeds that
     * size and draw scales it to the real bounds.
     */
    private void redraw(Rect bounds) {
        if (bounds.width() > buttonSize ||
                bounds.height() > buttonSize ||
                bounds.width() < 2 ||
                bounds.height() < 2) {
            bounds = new Rect(0, 0, buttonSize, buttonSize);
        }

        Color2 color1 = colorPair.getSelectedColor();
        Color2 color2 = colorPair.getOtherColor();

        int colorInt1 = colorFor(color1);
        int colorInt2 = colorFor(color2);

        // create the bitmap
        bitmap = ActivityUtils.createBitmap(bounds.width(), bounds.height());
        if (bitmap == null) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        if (digit < 1 || digit > 9) {
            // paint selected color over whole bitmap
            bitmap.eraseColor(colorInt1);

            // paint other color in the bottom area
            int fillerHeight = (bounds.height() / 3) * 2;
            int filler2Height = bounds.height() - fillerHeight;
            Bitmap bitmap2 = ActivityUtils.createBitmap(bounds.width(), filler2Height);
            if (bitmap2 == null) {
                return;
            }
            bitmap2.eraseColor(colorInt2);
            canvas.drawBitmap(bitmap2, null,
                    new Rect(0, fillerHeight, bitmap2.getWidth(), fillerHeight + bitmap2.getHeight()), paint);

            // draw border
            drawBorder(bitmap);

        } else {
            // clear the whole bitmap
            bitmap.eraseColor(Color.TRANSPARENT);

            // paint digit area with the selected color
            int index = digit - 1;
            int w = bounds.width() / 2;
            int h = bounds.height() / 2;
            float wHalf = w / 2f;
            float hHalf = h / 2f;
            float x = (index % 3) * bounds.width() / 2f;
            float y = (index / 3) * bounds.height() / 2f;
            RectF digitArea = new RectF(x - wHalf, y - hHalf, x + wHalf, y + hHalf);
            digitArea.offsetTo(digitArea.left < 0 ? 0 : digitArea.left,
                    digitArea.top < 0 ? 0 : digitArea.top);
            float dx = digitArea.right > bounds.width() ? bounds.width() - digitArea.width() : digitArea.left;
            float dy = digitArea.bottom > bounds.height() ? bounds.height() - digitArea.height() : digitArea.top;
            digitArea.offsetTo(dx, dy);

            Bitmap digitBitmap = ActivityUtils.createBitmap(w, h);
            if (digitBitmap == null) {
                return;
            }
            digitBitmap.eraseColor(colorInt1);
            drawBorder(digitBitmap);
            canvas.drawBitmap(digitBitmap, null, digitArea, paint);
        }
    }

    /**
     * Maps the color's ordinal 1 to 5 onto the matching coloring preference. Null and any other
     * ordinal, including 0, give white.
     */
    private int colorFor(Color2 color) {
        if (color == null) {
            return Color.WHITE;
        }
        switch (color.ordinal()) {
            case 1:
                return SettingsManager.getIntPreference(PreferenceKey.LNF_COLORING_COLOR_1);
            case 2:
                return SettingsManager.getIntPreference(PreferenceKey.LNF_COLORING_COLOR_2);
            case 3:
                return SettingsManager.getIntPreference(PreferenceKey.LNF_COLORING_COLOR_3);
            case 4:
                return SettingsManager.getIntPreference(PreferenceKey.LNF_COLORING_COLOR_4);
            case 5:
                return SettingsManager.getIntPreference(PreferenceKey.LNF_COLORING_COLOR_5);
            default:
                return Color.WHITE;
        }
    }

    /**
     * The bitmap is cached, so a new color pair must redraw it now; otherwise the old colors remain
     * until the bounds change.
     */
    public void setColorPair(ColorPair colorPair) {
        this.colorPair = colorPair;
        redraw(getBounds());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        // A null source rectangle scales the whole bitmap into the bounds, which stretches it when
        // redraw capped its size.
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    /**
     * Intrinsic and minimum sizes all return buttonSize, so layouts ask for a buttonSize square.
     */
    @Override
    public int getIntrinsicHeight() {
        return buttonSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return buttonSize;
    }

    @Override
    public int getMinimumHeight() {
        return buttonSize;
    }

    @Override
    public int getMinimumWidth() {
        return buttonSize;
    }

    /**
     * Each bounds change rebuilds the bitmap at the new size before the next draw.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        redraw(bounds);
    }

    /**
     * Alpha and color filters are ignored, and the bitmap is always drawn with the same unmodified
     * paint.
     */
    @Override
    public void setAlpha(int alpha) {
        // nothing to do
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // nothing to do
    }

    @Override
    public int getOpacity() {
        // the digit variant leaves all but the digit's area transparent
        return digit < 1 || digit > 9 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

}
