/*
 * Shows a drawable that the user can pinch, double-tap and drag. Its whole transform lives in one
 * Matrix; every gesture edits that matrix and then fixBounds corrects it. fitImage resets the
 * matrix to a centred fit whenever the drawable or the view size changes. zoom tracks the ratio to
 * that fit, so zoomBy can clamp it. Both gesture detectors see every touch event, and the view
 * always consumes touches.
 */
package com.welnevio.spobby;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView con zoom: pellizco para ampliar o reducir, doble toque para alternar entre la imagen
 * ajustada y ampliada, y arrastre para moverla sin salir de sus bordes. Todo se aplica sobre la
 * matriz de la imagen (ScaleType.MATRIX). El zoom es relativo a la imagen ajustada a la vista.
 */
public class TouchImageView extends ImageView {

    /**
     * Zoom bounds: the image can never shrink below the fitted size, and can grow to at most four
     * times it.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix matrix = new Matrix();
    /**
     * Scratch array that fixBounds reuses to read the matrix, so nothing is allocated on each
     * touch move.
     */
    private float[] values = new float[9];
    /** Escala que ajusta la imagen a la vista (como FIT_CENTER). */
    private float fitScale = 1f;
    /** Zoom actual sobre fitScale; 1 es la imagen ajustada. */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is needed for GestureDetector to deliver the scroll
                // and double-tap events that follow.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fit returns to the fit, and at the fit the image zooms to 2.5
                // around the tap point, so double taps alternate 1 → 2.5 → 1.
                if (zoom > MIN_ZOOM) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so its negation moves the image
                // along with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable starts fitted at zoom 1, which drops the previous zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout and every size change refit the image, because the old matrix was
        // computed for a different size.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the whole gesture even when neither detector
        // acts on an event.
        return true;
    }

    /**
     * Centra la imagen ajustada a la vista y vuelve al zoom 1. Sin imagen o antes del primer
     * layout (ancho 0) no hay nada que ajustar; onSizeChanged lo repite después.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // For example, a 540×540 drawable in a 1080×1920 view gives min(2.0, 3.56) = 2.0. The
        // image becomes 1080×1080 and is shifted down by (1920 − 1080) / 2 = 420.
        fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        zoom = 1f;
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Multiplica el zoom por factor alrededor de (focusX, focusY), dentro de MIN_ZOOM y MAX_ZOOM.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        // For example, zoom 3 with a pinch factor of 2 is clamped to 4, so the factor actually
        // applied becomes 4 / 3 ≈ 1.33, which keeps the matrix and zoom in step.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        fixBounds();
    }

    /**
     * Mantiene la imagen dentro de la vista: centrada en el eje en que cabe, y sin dejar hueco en
     * los bordes en el eje en que es mayor que la vista.
     */
    private void fixBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        // The scale is uniform, so the X entry serves both axes; it equals fitScale × zoom.
        float scale = values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;
        // Moves by the difference between the allowed offset and the current one, so an image that
        // is already in bounds does not move.
        matrix.postTranslate(fixTrans(transX, getWidth(), imageWidth) - transX,
                fixTrans(transY, getHeight(), imageHeight) - transY);
        setImageMatrix(matrix);
    }

    private float fixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // When the content is no larger than the view on this axis it is centred; for example,
            // 540 of content in a 1080 view gives an offset of 270.
            return (viewSize - contentSize) / 2;
        }
        // When the content is larger, the offset is kept between viewSize − contentSize and 0.
        // With a view of 1080 and content of 2160, an offset of −1500 becomes −1080, so the right
        // edges meet, and an offset of 100 becomes 0.
        return Math.max(viewSize - contentSize, Math.min(0, trans));
    }
}
