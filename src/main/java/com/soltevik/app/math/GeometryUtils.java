/*
 * Static float geometry helpers: Euclidean distance computed in double through Math.hypot, the
 * farthest of four rectangle corners from a point, and linear interpolation.
 */
package com.soltevik.app.math;

public final class GeometryUtils {
    public static float distance(float x1, float y1, float x2, float y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return (float) Math.hypot(dx, dy);
    }

    /**
     * Distance from the point (leftX, topY) to the furthest corner of the rectangle
     * spanned by (rightX, rightY) and (startX, startY).
     */
    public static float maxCornerDistance(float leftX,
                                          float topY, float rightX, float rightY, float startX, float startY) {
        // The corners pair x from {rightX, startX} with y from {rightY, startY}. On ties the later
        // distance wins, so four equal distances return distance4, which has the same value.
        float distance1 = distance(leftX, topY, rightX, rightY);
        float distance2 = distance(leftX, topY, startX, rightY);
        float distance3 = distance(leftX, topY, startX, startY);
        float distance4 = distance(leftX, topY, rightX, startY);

        if (distance1 > distance2 && distance1 > distance3 && distance1 > distance4) {
            return distance1;
        } else if (distance2 > distance3 && distance2 > distance4) {
            return distance2;
        } else if (distance3 > distance4) {
            return distance3;
        } else {
            return distance4;
        }
    }

    /**
     * A ratio of 0 gives startPoint and 1 gives endPoint; 0.25 between 0 and 8 gives 2. Ratios
     * outside 0 to 1 extrapolate.
     */
    public static float lerp(float startPoint, float endPoint, float ratio) {
        return ratio * endPoint + (1 - ratio) * startPoint;
    }
}
