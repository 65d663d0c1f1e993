/*
 * Turns four corner radii into a RoundRectShape with no inner hole, for the drawables in this
 * package.
 */
package com.braletor.bill.drawable;

import android.graphics.drawable.shapes.RoundRectShape;

class DrawableHelper {

    public static RoundRectShape getRoundRectShape(int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        // The eight slots hold x,y radius pairs clockwise from top-left. A radius of zero or less
        // leaves its pair at 0, which gives a square corner; for example, (8, 0, -1, 8) gives
        // [8,8,0,0,0,0,8,8].
        float[] outerRadii = new float[8];
        if (topLeftRadius > 0) {
            outerRadii[0] = outerRadii[1] = topLeftRadius;
        }
        if (topRightRadius > 0) {
            outerRadii[2] = outerRadii[3] = topRightRadius;
        }
        if (bottomRightRadius > 0) {
            outerRadii[4] = outerRadii[5] = bottomRightRadius;
        }
        if (bottomLeftRadius > 0) {
            outerRadii[6] = outerRadii[7] = bottomLeftRadius;
        }
        return new RoundRectShape(outerRadii, null, null);
    }

}
