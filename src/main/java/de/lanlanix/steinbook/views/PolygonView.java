/*
 * Puts four circular handle views into a FrameLayout, keeps them in a SparseArray keyed 0 to 3,
 * and draws lines between their centres. setPoints moves the handles to given positions, and
 * getPoints reads their current positions back as new PointF objects. dispatchDraw draws the
 * outline first and the children after it, so the circles cover the ends of the lines. Each handle
 * has its own HandleTouchListener, which moves the handle with the finger, keeps it inside the
 * view, redraws the outline and hands every event on to the TouchPasser if one is set.
 */
package de.lanlanix.steinbook.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.lanlanix.steinbook.R;

/**
 * Four draggable corner handles joined by lines. Keys: 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right; each point is its handle's top-left, the handle being polygonViewCircleWidth
 * wide.
 */
public class PolygonView extends FrameLayout {

    /**
     * Gets every touch of a handle that is being dragged, with the handle's view.
     */
    public interface TouchPasser {
        void onTouchPassed(View view, MotionEvent event);
    }

    /**
     * init fills keys 0 to 3, so any key that setPoints receives must be one of these four.
     */
    private final SparseArray<View> handles = new SparseArray<>();
    private Paint line;
    private int circleWidth;
    private TouchPasser touchPasser;

    public PolygonView(Context context) {
        super(context);
        init();
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        circleWidth = getResources().getDimensionPixelSize(R.dimen.polygonViewCircleWidth);
        int color = getResources().getColor(R.color.colorPrimary);

        line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(color);
        // Three pixels, the same width as the circles' stroke, so the lines and the circle
        // outlines match.
        line.setStrokeWidth(3);

        for (int i = 0; i < 4; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(getResources().getColor(R.color.selected_area_curtain));
            circle.setStroke(3, color);

            View handle = new View(getContext());
            handle.setBackground(circle);
            handle.setOnTouchListener(new HandleTouchListener());
            // Each handle is a circleWidth square positioned by its top-left corner, so its centre
            // lies circleWidth / 2 to the right and below.
            addView(handle, new LayoutParams(circleWidth, circleWidth));
            handles.put(i, handle);
        }
    }

    public void setTouchPasser(TouchPasser touchPasser) {
        this.touchPasser = touchPasser;
    }

    public void setPoints(SparseArray<PointF> points) {
        // Only the keys present in points are moved; handles whose keys are missing stay where
        // they are.
        for (int i = 0; i < points.size(); i++) {
            View handle = handles.get(points.keyAt(i));
            handle.setX(points.valueAt(i).x);
            handle.setY(points.valueAt(i).y);
        }
    }

    public SparseArray<PointF> getPoints() {
        SparseArray<PointF> points = new SparseArray<>();
        for (int i = 0; i < handles.size(); i++) {
            // Fresh PointF copies of the handles' x and y, so changing the returned points does
            // not move any handle.
            points.put(handles.keyAt(i), new PointF(handles.valueAt(i).getX(), handles.valueAt(i).getY()));
        }
        return points;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Around the quadrilateral: top-left, top-right, bottom-right, bottom-left.
        int[] order = {0, 1, 3, 2};
        // Shifts each line end from the handle's top-left to the centre of its circle.
        float half = circleWidth / 2f;
        for (int i = 0; i < order.length; i++) {
            View from = handles.get(order[i]);
            // The modulo wraps the last step back to the start, so the lines run 0 to 1, 1 to 3, 3
            // to 2 and 2 to 0 and close the shape.
            View to = handles.get(order[(i + 1) % order.length]);
            canvas.drawLine(from.getX() + half, from.getY() + half, to.getX() + half, to.getY() + half, line);
        }
        // Children are drawn after the lines, which puts the circles on top of the line ends.
        super.dispatchDraw(canvas);
    }

    /**
     * Moves the handle with the finger, kept inside this view.
     */
    private class HandleTouchListener implements OnTouchListener {
        /**
         * The touch position at ACTION_DOWN, in the handle's own coordinates.
         */
        private float downX, downY;

        @Override
        public boolean onTouch(View handle, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The handle moves with the finger, so the finger stays at the same spot
                    // inside it and the offset from downX is the drag. Example: down at (15, 15)
                    // and a move reported at (5, 15) move the handle 10 pixels left.
                    float x = handle.getX() + event.getX() - downX;
                    float y = handle.getY() + event.getY() - downY;
                    // Clamps x to the range 0 to getWidth() - circleWidth so the whole circle
                    // stays inside the view. If the view is narrower than a circle, Math.max makes
                    // the result 0.
                    handle.setX(Math.max(0, Math.min(x, getWidth() - circleWidth)));
                    handle.setY(Math.max(0, Math.min(y, getHeight() - circleWidth)));
                    // dispatchDraw reads the handles' positions, so without this call the lines
                    // would not follow the handle.
                    invalidate();
                    break;
            }
            // Every action, up and cancel included, is passed on after the handle has moved.
            if (touchPasser != null) {
                touchPasser.onTouchPassed(handle, event);
            }
            // Consuming ACTION_DOWN is what makes the view receive the gesture's later move and up
            // events.
            return true;
        }
    }
}
