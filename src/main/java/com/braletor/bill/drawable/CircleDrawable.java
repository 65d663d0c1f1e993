/*
 * Fills a rounded rectangle with one colour, and each corner's radius can be set separately. The
 * shape looks circular when the radii are at least half the side of square bounds.
 */
package com.braletor.bill.drawable;

import android.graphics.drawable.ShapeDrawable;

public class CircleDrawable extends ShapeDrawable {

    public CircleDrawable(int backgroundColor, int radius) {
        this(backgroundColor, radius, radius, radius, radius);
    }

    public CircleDrawable(int backgroundColor, int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        getPaint().setColor(backgroundColor);
        setShape(DrawableHelper.getRoundRectShape(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius));
    }
}
