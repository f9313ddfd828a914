/*
 * Draws a list of shapes over the view, each with its own fill paint and stroke paint. The shapes
 * and paints sit in two lists matched by index, which addShape and clear always change together.
 * Each onDraw sizes every shape to the view's current width and height before painting it.
 */
package de.lanlanix.steinbook.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay over the camera preview. Each shape is scaled from its standard size to this view's
 * size, then filled and outlined.
 */
public class HUDCanvasView extends View {
    private final List<Shape> shapes = new ArrayList<>();
    private final List<Paint[]> paints = new ArrayList<>();

    public HUDCanvasView(Context context) {
        super(context);
    }

    public HUDCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addShape(Shape shape, Paint fill, Paint stroke) {
        // The caller's stroke paint is changed in place, so the same Paint object passed elsewhere
        // also becomes a stroke.
        stroke.setStyle(Paint.Style.STROKE);
        shapes.add(shape);
        paints.add(new Paint[] {fill, stroke});
    }

    public void clear() {
        shapes.clear();
        paints.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < shapes.size(); i++) {
            Shape shape = shapes.get(i);
            // This runs on every draw, so a shape keeps up with any change in the view's size
            // without being added again.
            shape.resize(getWidth(), getHeight());
            shape.draw(canvas, paints.get(i)[0]);
            // The outline is drawn after the fill so that it stays visible on top of it.
            shape.draw(canvas, paints.get(i)[1]);
        }
    }
}
