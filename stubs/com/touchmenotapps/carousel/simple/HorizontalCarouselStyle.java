/*
 * Stand-in for the carousel library class HorizontalCarouselStyle (not served by any registry
 * here): holds the style values a horizontal carousel layout reads.
 */
package com.touchmenotapps.carousel.simple;

import android.content.Context;

public class HorizontalCarouselStyle {

    private final int style;
    /** Width of a child as a part of the carousel's width. */
    private float childSizeRatio = 0.6f;

    public HorizontalCarouselStyle(Context context, int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setChildSizeRation(float childSizeRatio) {
        this.childSizeRatio = childSizeRatio;
    }

    public float getChildSizeRatio() {
        return childSizeRatio;
    }
}
