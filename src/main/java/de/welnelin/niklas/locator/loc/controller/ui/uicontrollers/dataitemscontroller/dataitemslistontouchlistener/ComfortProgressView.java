/*
 * Draws a TextView's text, then paints one color over a horizontal share of its width, growing
 * from the left edge or, when inverted, from the right. The share is set from outside and takes
 * effect on the next draw.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ComfortProgressView extends TextView {

    //voribele

    private int                 progressColor;

    /**
     * Share of the width to fill, where 1 covers the whole view; it stays 0 until set.
     */
    private float               procentualProgress;

    private boolean               inverseDirection;

    //methoden

    public ComfortProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        rememberAttributes(attrs);
    }

    private void   rememberAttributes(final AttributeSet attrs){
        this.inverseDirection = attrs.getAttributeBooleanValue(null, "com.example.locator.controller.ui.dataitemscontroller.inverseDirection", false);
        this.progressColor =    attrs.getAttributeIntValue(    null, "com.example.locator.controller.ui.dataitemscontroller.progressColor", 0);
    }

    public void    setProcentualProgress(float procentualProgress){
        this.procentualProgress = procentualProgress;
    }

    @Override
    protected void  onDraw(Canvas canvas){
        super.onDraw(canvas);

        if(!this.inverseDirection){
            // Example: progress 0.25 on a 400-pixel view clips to x 0..100; the inverse branch
            // clips to 300..400.
            canvas.clipRect(0, 0, this.procentualProgress * getWidth(), getHeight());
        }
        else{
            canvas.clipRect((1.0F - this.procentualProgress) * getWidth(), 0, getWidth(), getHeight());
        }

        canvas.drawColor(this.progressColor);
    }
}
