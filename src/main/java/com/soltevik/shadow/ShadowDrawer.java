/*
 * Paints soft drop shadows on a Canvas as gradients of one base color at three alpha levels.
 * setBaseColor derives the dark, mid and light colors. drawArcShadow fills a pie slice with a
 * radial gradient, and drawRectShadow fills a band with a vertical linear gradient. Each draws
 * under the given matrix between save and restore. The color and stop arrays are static and
 * rewritten on every draw, so all instances share them.
 */
package com.soltevik.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import com.soltevik.app.typeface.ColorUtils;

public class ShadowDrawer {
    private static final int[] radialColors = new int[4];
    private static final float[] radialStops = new float[] {0.0f,0.0f,0.5f,1.0f};
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[] {0.0f,0.5f,1.0f};

    private int darkColor;
    private int midColor;
    private int lightColor;

    private final Path path = new Path();
    private Paint erasePaint = new Paint();
    private final Paint basePaint = new Paint();
    private final Paint arcPaint;
    private final Paint rectPaint;

    public ShadowDrawer() {
        setBaseColor(Color.BLACK);
        erasePaint.setColor(Color.TRANSPARENT);
        arcPaint = new Paint(Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);
        rectPaint = new Paint(arcPaint);
    }

    public void drawArcShadow(
            Canvas canvas, Matrix matrix, RectF inset, int amt, float fudgeStart, float fudgeSweep) {
        // A negative sweep selects the inverse look: no clipping, the rectangle is not grown, and
        // the gradient runs from light to dark outward.
        boolean isInverse = fudgeSweep < 0;

        Path shadowPath = path;
        if (isInverse) {
            radialColors[0] = 0;
            radialColors[1] = lightColor;
            radialColors[2] = midColor;
            radialColors[3] = darkColor;
        } else {
            // Outline of the arc itself, later excluded from the shadow
            shadowPath.rewind();
            shadowPath.moveTo(inset.centerX(), inset.centerY());
            shadowPath.arcTo(inset, fudgeStart, fudgeSweep);
            shadowPath.close();

            // The caller's RectF grows by amt on every side, so the shadow extends past the arc
            // just traced.
            inset.inset(-amt, -amt);
            radialColors[0] = 0;
            radialColors[1] = darkColor;
            radialColors[2] = midColor;
            radialColors[3] = lightColor;
        }

        float radius = inset.width() / 2;
        // RadialGradient needs a positive radius, so a degenerate rectangle draws nothing.
        if (radius <= 0) {
            return;
        }
        // Example: radius 50 and amt 10 give a ratio of 0.8 and stops 0, 0.8, 0.9, 1.0, so the
        // colored ring covers the outer amt pixels.
        float ratio = 1.0f - (amt / radius);
        radialStops[1] = ratio;
        radialStops[2] = ratio + ((1.0f - ratio) / 2.0f);
        arcPaint.setShader(new RadialGradient(inset.centerX(), inset.centerY(), radius,
                radialColors, radialStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(matrix);
        if (!isInverse) {
            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
            canvas.drawPath(shadowPath, erasePaint);
        }
        canvas.drawArc(inset, fudgeStart, fudgeSweep, true, arcPaint);
        canvas.restore();
    }

    public void drawRectShadow(Canvas canvas, Matrix matrix, RectF rect, int amt) {
        // The band gains amt above while its bottom stays fixed: top 100, bottom 120 and amt 10
        // become top 90, bottom 120. The caller's rect is changed.
        rect.bottom += amt;
        rect.offset(0, -amt);
        linearColors[0] = lightColor;
        linearColors[1] = midColor;
        linearColors[2] = darkColor;
        rectPaint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                linearColors, linearStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, rectPaint);
        canvas.restore();
    }

    public Paint getBasePaint() {
        return basePaint;
    }

    public void setBaseColor(int color) {
        // Alphas 0x44, 0x14 and 0x00 are applied to the same color, and basePaint takes the
        // darkest.
        darkColor = ColorUtils.withAlpha(color, 0x44);
        midColor = ColorUtils.withAlpha(color, 0x14);
        lightColor = ColorUtils.withAlpha(color, 0x00);
        basePaint.setColor(darkColor);
    }
}
