/*
 * Computes where a point ends up under a view's animated scale, translation and rotation at one
 * position of a motion. The setters sample rates of change (slopes) from KeyCycleOscillator or
 * SplineSet curves at that position into package fields, which keep their values until set again
 * or reset. transformPoint then adds their effect, weighted by the point's offset from the view
 * center, to the coordinates already in the array.
 */
package com.app.core.motion;

import androidx.constraintlayout.motion.widget.KeyCycleOscillator;
import androidx.constraintlayout.motion.widget.SplineSet;

/** Applies scale, translation and rotation to a point */
public class PointTransform {
    /**
     * Transforms a point by the current scale, translation and rotation
     *
     * @param x normalized X position (0..1)
     * @param y normalized Y position (0..1)
     * @param w view width
     * @param h view height
     * @param point array of 2 containing (x,y), receives the result
     */
    public void transformPoint(float x, float y, int w, int h, float[] point) {
        float px = point[0];
        float py = point[1];
        // Maps 0..1 to -1..1 around the center, so x = 0.75 gives gx = 0.5.
        float gx = (x - 0.5f) * 2;
        float gy = (y - 0.5f) * 2;
        // The incoming coordinates are the base that translation, scale and rotation are added to.
        px += translateX;
        py += translateY;
        float sx = px + scaleX * gx;
        float sy = py + scaleY * gy;
        float rpx = w * gx;
        float rpy = h * gy;
        double pathAngleRadians = (float) Math.toRadians(pathAngle);
        float rotationRadians = (float) Math.toRadians(rotation);
        // With pathAngle 0, sin is 0 and cos is 1, so these two lines add -rpy times r to x and
        // rpx times r to y, turning (rpx, rpy) a quarter turn and scaling it by the rotation slope
        // r in radians.
        sx += (float) (-Math.sin(pathAngleRadians) * rpx - Math.cos(pathAngleRadians) * rpy) * rotationRadians;
        sy += (float) (+Math.cos(pathAngleRadians) * rpx - Math.sin(pathAngleRadians) * rpy) * rotationRadians;
        point[0] = sx;
        point[1] = sy;
    }
    float rotation, translateY, translateX, scaleX, scaleY, pathAngle;
    /**
     * Reset to default view
     */
    public void reset() {
        // pathAngle is not cleared here, so a later transformPoint still uses the last angle set
        // by setRotationAndAngle.
        rotation = 0;
        translateY = translateX = scaleX = scaleY = 0;
    }
    public void setRotation(KeyCycleOscillator rotation, float position) {
        if (rotation != null) {
            this.rotation = rotation.getSlope(position);
        }
    }
    public void setRotationAndAngle(SplineSet rotation, float position) {
        if (rotation != null) {
            this.rotation = rotation.getSlope(position);
            // Only the spline version sets pathAngle, and it takes the curve value itself rather
            // than its slope.
            this.pathAngle = rotation.get(position);
        }
    }
    public void setScale(KeyCycleOscillator scaleX, KeyCycleOscillator scaleY, float position) {
        if (scaleX == null && scaleY == null) {
            return;
        }
        if (scaleX != null) {
            this.scaleX = scaleX.getSlope(position);
        }
        if (scaleY != null) {
            this.scaleY = scaleY.getSlope(position);
        }
    }
    public void setScaleKeys(SplineSet scaleX, SplineSet scaleY, float position) {
        if (scaleX != null) {
            this.scaleX = scaleX.getSlope(position);
        }
        if (scaleY != null) {
            this.scaleY = scaleY.getSlope(position);
        }
    }
    public void setTranslate(KeyCycleOscillator translateX, KeyCycleOscillator translateY, float position) {
        if (translateX != null) {
            this.translateX = translateX.getSlope(position);
        }
        if (translateY != null) {
            this.translateY = translateY.getSlope(position);
        }
    }
    public void setTranslateKeys(SplineSet translateX, SplineSet translateY, float position) {
        if (translateX != null) {
            this.translateX = translateX.getSlope(position);
        }
        if (translateY != null) {
            this.translateY = translateY.getSlope(position);
        }
    }
}
