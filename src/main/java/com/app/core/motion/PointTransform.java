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
        // point is both input and output: its incoming values are the base position, and both
        // entries are overwritten at the end.
        float px = point[0];
        float py = point[1];
        // Maps 0..1 to -1..1 around the centre. For example, x = 0.75 gives gx = 0.5 and x = 0
        // gives -1.
        float gx = (x - 0.5f) * 2;
        float gy = (y - 0.5f) * 2;
        px += translateX;
        py += translateY;
        // Scale terms are offsets added after translation, so a zero scale adds nothing rather
        // than collapsing the point.
        float sx = px + scaleX * gx;
        float sy = py + scaleY * gy;
        float rpx = w * gx;
        float rpy = h * gy;
        double a = (float) Math.toRadians(pathAngle);
        float rotationRadians = (float) Math.toRadians(rotation);
        // The (w·gx, h·gy) offset is turned by pathAngle and weighted by rotation in radians r.
        // With pathAngle 0, sx gains -h·gy·r and sy gains w·gx·r.
        sx += (float) (-Math.sin(a) * rpx - Math.cos(a) * rpy) * rotationRadians;
        sy += (float) (+Math.cos(a) * rpx - Math.sin(a) * rpy) * rotationRadians;
        point[0] = sx;
        point[1] = sy;
    }
    float rotation, translateY, translateX, scaleX, scaleY, pathAngle;
    /**
     * Reset to default view
     */
    public void reset() {
        // pathAngle keeps its value. With the other five fields at zero, transformPoint returns
        // the incoming point unchanged.
        rotation = 0;
        translateY = translateX = scaleX = scaleY = 0;
    }
    public void setRotation(KeyCycleOscillator rotation, float splineologyposition) {
        // A null argument leaves the current value as it is, and the same holds in every setter
        // below.
        if (rotation != null) {
            this.rotation = rotation.getSlope(splineologyposition);
        }
    }
    public void setRotationAndAngle(SplineSet rotation, float splineologyposition) {
        if (rotation != null) {
            this.rotation = rotation.getSlope(splineologyposition);
            this.pathAngle = rotation.get(splineologyposition);
        }
    }
    public void setScale(KeyCycleOscillator scaleX, KeyCycleOscillator scaleY, float splineologyposition) {
        if (scaleX == null && scaleY == null) {
            return;
        }
        if (scaleX != null) {
            this.scaleX = scaleX.getSlope(splineologyposition);
        }
        if (scaleY != null) {
            this.scaleY = scaleY.getSlope(splineologyposition);
        }
    }
    public void setScaleKeys(SplineSet scaleX, SplineSet scaleY, float splineologyposition) {
        if (scaleX != null) {
            this.scaleX = scaleX.getSlope(splineologyposition);
        }
        if (scaleY != null) {
            this.scaleY = scaleY.getSlope(splineologyposition);
        }
    }
    public void setTranslate(KeyCycleOscillator translateX, KeyCycleOscillator translateY, float splineologyposition) {
        if (translateX != null) {
            this.translateX = translateX.getSlope(splineologyposition);
        }
        if (translateY != null) {
            this.translateY = translateY.getSlope(splineologyposition);
        }
    }
    public void setTranslateKeys(SplineSet translateX, SplineSet translateY, float splineologyposition) {
        if (translateX != null) {
            this.translateX = translateX.getSlope(splineologyposition);
        }
        if (translateY != null) {
            this.translateY = translateY.getSlope(splineologyposition);
        }
    }
}
