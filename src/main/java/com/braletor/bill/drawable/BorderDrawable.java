/*
 * Builds a two-layer drawable that shows a coloured border around a filled area. The bottom layer
 * is a rectangle in the border colour, and the top layer is a rectangle in the fill colour, inset
 * so that the border colour shows in the gap. The shorter constructors default the fill to white
 * and the flag to false. With the flag set, only the bottom edge is inset, which leaves a single
 * line under the fill.
 */
package com.braletor.bill.drawable;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class BorderDrawable extends LayerDrawable {

    public BorderDrawable(int pIntBorderColor, int pIntBorderWidth) {
        this(pIntBorderColor, pIntBorderWidth, Color.WHITE, false);
    }

    public BorderDrawable(int pIntBorderColor, int pIntBorderWidth, boolean pBlnBorderLine) {
        this(pIntBorderColor, pIntBorderWidth, Color.WHITE, pBlnBorderLine);
    }

    public BorderDrawable(int pIntBorderColor, int pIntBorderWidth, int pIntDrawableColor) {
        this(pIntBorderColor, pIntBorderWidth, pIntDrawableColor, false);
    }

    public BorderDrawable(int pIntBorderColor, int pIntBorderWidth, int pIntDrawableColor, boolean pBlnBorderLine) {
        super(createDrawables(pIntBorderColor, pIntBorderWidth, pIntDrawableColor, pBlnBorderLine));
    }

    /**
     * RoundRectShape with all-null arguments has no corner radii, so both layers draw plain
     * rectangles filling their bounds.
     */
    private static Drawable[] createDrawables(int pIntBorderColor, int pIntBorderWidth, int pIntDrawableColor, boolean pBlnBorderLine) {
        ShapeDrawable outerShapeDrawable = new ShapeDrawable();
        outerShapeDrawable.getPaint().setColor(pIntBorderColor);
        outerShapeDrawable.setShape(new RoundRectShape(null, null, null));

        ShapeDrawable innerShapeDrawable = new ShapeDrawable();
        innerShapeDrawable.getPaint().setColor(pIntDrawableColor);
        innerShapeDrawable.setShape(new RoundRectShape(null, null, null));

        // Index 0 is drawn first, so the fill layer covers the border layer except in the inset
        // gap. For example, width 2 with the flag false leaves 2 px of border on every side, while
        // the flag true leaves only a 2 px strip at the bottom.
        return new Drawable[]{outerShapeDrawable, pBlnBorderLine ? new InsetDrawable(innerShapeDrawable, 0, 0, 0, pIntBorderWidth) : new InsetDrawable(innerShapeDrawable, pIntBorderWidth)};
    }
}
