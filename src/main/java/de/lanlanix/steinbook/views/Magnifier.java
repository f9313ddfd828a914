/*
 * Image view that draws a zoomed circle above a touch point. The owner forwards touches to
 * onTouchEventFromOutside, which sets the zooming flag and the position and requests a redraw.
 * onDraw then samples the view's own drawing cache through a bitmap shader scaled by 2. It paints
 * that in a ringed circle THUMB_OFFSET pixels above the touch and adds a cross-hair. While the
 * view is not zooming, onDraw only rebuilds the drawing cache, so a snapshot exists for the next
 * zoom.
 */
package de.lanlanix.steinbook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.lanlanix.steinbook.R;

public class Magnifier extends AppCompatImageView {
    /**
     * Both offsets are raw pixels, not scaled by density like the circle radius.
     */
    private final static float THUMB_OFFSET = 400f;
    private final static float LINE_OFFSET = 25f;
    private final static float SIZE_OF_MAGNIFIER = 200f;
    private PointF zoomPosition;
    private Paint magnifiedCircle;
    private BitmapShader shader;
    private Matrix matrix;
    private boolean zooming;
    private Paint outerRing;
    /**
     * Reused buffer for the view's screen position, filled on each zoomed draw.
     */
    private int[] location;
    private Paint line;

    public Magnifier(Context context) {
        super(context); init();
    }

    public Magnifier(Context context, AttributeSet attrs) {
        super(context, attrs); init();
    }

    public Magnifier(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); init();
    }

    private void init() {
        zoomPosition = new PointF(0, 0);
        matrix = new Matrix();
        magnifiedCircle = new Paint();

        line = new Paint();
        line.setStrokeWidth(3);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeJoin(Paint.Join.ROUND);

        outerRing = new Paint();
        outerRing.setColor(getResources().getColor(R.color.colorPrimary));
        outerRing.setStrokeWidth(5);
        outerRing.setStyle(Paint.Style.STROKE);
        outerRing.setStrokeJoin(Paint.Join.ROUND);

        location = new int[2];
    }

    public void onTouchEventFromOutside(MotionEvent event) {
        // DOWN and MOVE turn zooming on, and UP and CANCEL turn it off. Any other action value
        // leaves the flag as it was.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                zooming = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                break;

            case MotionEvent.ACTION_UP:
                zooming = false;
        }
        // invalidate only schedules a draw, so setting zoomPosition after it still takes effect in
        // that draw.
        invalidate();
        zoomPosition = new PointF(event.getX(), event.getY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!zooming) {
            buildDrawingCache();

            return;
        }

        Bitmap bitmap = getDrawingCache();
        shader = getBitmapShader(bitmap);
        magnifiedCircle.setShader(shader);

        matrix.reset();

        getLocationOnScreen(location);
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.polygonViewCircleWidth);
        // Scales by 2 about a pivot derived from the touch point, the magnifier size and the
        // view's screen position. For example, a touch at (300, 500) in a view placed at (0, 100)
        // with stroke width s gives the pivot (400 - s, 600 + s).
        matrix.postScale(2f, 2f, zoomPosition.x + SIZE_OF_MAGNIFIER / 2 - location[0] - strokeWidth,
                zoomPosition.y + SIZE_OF_MAGNIFIER - location[1] + strokeWidth);

        magnifiedCircle.getShader().setLocalMatrix(matrix);

        // The radius is SIZE_OF_MAGNIFIER times the display density, e.g. 200 × 2.0 = 400 px. The
        // ring's radius adds its 5 px stroke width.
        canvas.drawCircle(zoomPosition.x, zoomPosition.y - THUMB_OFFSET, SIZE_OF_MAGNIFIER * getContext().getResources().getDisplayMetrics().density, magnifiedCircle);
        canvas.drawCircle(zoomPosition.x, zoomPosition.y - THUMB_OFFSET, SIZE_OF_MAGNIFIER * getContext().getResources().getDisplayMetrics().density + outerRing.getStrokeWidth(), outerRing);

        /* Cross-hair lines */
        canvas.drawLine(zoomPosition.x + LINE_OFFSET, zoomPosition.y - THUMB_OFFSET, zoomPosition.x - LINE_OFFSET, zoomPosition.y - THUMB_OFFSET, line);
        canvas.drawLine(zoomPosition.x, zoomPosition.y - LINE_OFFSET - THUMB_OFFSET, zoomPosition.x, zoomPosition.y + LINE_OFFSET - THUMB_OFFSET, line);
    }

    /**
     * Creates the shader only once, from the first drawing-cache bitmap it is given, and returns
     * that same shader on later calls.
     */
    private BitmapShader getBitmapShader(Bitmap bitmap) {
        if (shader == null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        return shader;
    }
}
