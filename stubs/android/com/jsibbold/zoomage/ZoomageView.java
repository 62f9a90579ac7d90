// Stand-in for com.jsibbold.zoomage.ZoomageView (zoomage), which cannot be had with support 28. A pinch zooms
// the image between 1x and 8x; while zoomed, one finger moves it.
package com.jsibbold.zoomage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomageView extends ImageView {

    private static final float MAX_SCALE = 8f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector detector;
    private ScaleType unzoomedScaleType;
    private float scale = 1f;
    private int dragPointerId = -1;
    private float lastX, lastY;

    public ZoomageView(Context context) {
        super(context);
        init();
    }

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Only pinch gestures are detected here; the library's ZoomageView can also zoom on a
        // double tap, which this stub never does.
        detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                if (newScale == scale) {
                    return true;
                }
                if (scale == 1f) {
                    // Start from the matrix the current scale type draws with.
                    unzoomedScaleType = getScaleType();
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                matrix.postScale(newScale / scale, newScale / scale, d.getFocusX(), d.getFocusY());
                scale = newScale;
                if (scale == 1f) {
                    setScaleType(unzoomedScaleType);
                } else {
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (scale > 1f && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            if (event.getPointerId(0) == dragPointerId) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
            }
            dragPointerId = event.getPointerId(0);
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            dragPointerId = -1;
        }
        return true;
    }
}
