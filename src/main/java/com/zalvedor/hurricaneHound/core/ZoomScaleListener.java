/*
 * Handles pinch gestures for a TouchImageView. It sets mode to zoom when a gesture starts and
 * multiplies currentZoom by each scale factor, kept between minScale and maxScale. It also
 * recomputes the maxTranslateX and maxTranslateY limits that PanTouchListener uses to bound
 * panning, and applies the scale to the shared matrix. When the scaled image fits the view on
 * either axis it scales about the view center, otherwise about the fingers' focus point. When
 * zooming out, it pulls the translation back into range.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Matrix;
import android.util.Log;
import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TouchImageView view;

    ZoomScaleListener(TouchImageView view) {
        super();
        this.view = view;
    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d("scale", "begin zoom");
        // Mode 2 makes PanTouchListener ignore move events until the next touch down.
        view.mode = 2; // zoom
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The detector's factor is relative to the previous onScale call, so currentZoom
        // accumulates the product of all steps.
        float mScaleFactor = detector.getScaleFactor();
        float origScale = view.currentZoom;
        Log.d("scale", "scalefactor = " + mScaleFactor);
        Log.d("scale", "origscale = " + origScale);

        view.currentZoom *= mScaleFactor;

        // When the clamp hits, the factor is recomputed so the matrix moves only to the limit.
        // Example: currentZoom 3, maxScale 4 and factor 1.5 give 4.5, which is clamped to 4, and
        // the matrix is scaled by 4 / 3.
        if (view.currentZoom > view.maxScale) {
            view.currentZoom = view.maxScale;
            mScaleFactor = view.maxScale / origScale;
        } else if (view.currentZoom < view.minScale) {
            view.currentZoom = view.minScale;
            mScaleFactor = view.minScale / origScale;
        }

        // The pan limit grows with zoom. Example: viewWidth 1000, currentZoom 2 and translateX 0
        // give 2000 - 1000 = 1000, so the x translation may range from -1000 to 0.
        view.maxTranslateX = view.viewWidth * view.currentZoom - view.viewWidth - view.translateX * 2 * view.currentZoom;
        view.maxTranslateY = view.viewHeight * view.currentZoom - view.viewHeight - view.translateY * 2 * view.currentZoom;

        // Content that fits on either axis is scaled about the view center; larger content is
        // scaled about the gesture's focus point.
        if (view.scaledWidth * view.currentZoom <= view.viewWidth || view.scaledHeight * view.currentZoom <= view.viewHeight) {
            view.matrix.postScale(mScaleFactor, mScaleFactor, view.viewWidth / 2, view.viewHeight / 2);
            if (mScaleFactor < 1) {
                view.matrix.getValues(view.matrixValues);
                float x = view.matrixValues[Matrix.MTRANS_X];
                float y = view.matrixValues[Matrix.MTRANS_Y];
                if (mScaleFactor < 1) {
                    // When the content is narrower than the view, only y is pulled back into
                    // range; otherwise only x is.
                    if (Math.round(view.scaledWidth * view.currentZoom) < view.viewWidth) {
                        if (y < -view.maxTranslateY)
                            view.matrix.postTranslate(0, -(y + view.maxTranslateY));
                        else if (y > 0)
                            view.matrix.postTranslate(0, -y);
                    } else {
                        if (x < -view.maxTranslateX)
                            view.matrix.postTranslate(-(x + view.maxTranslateX), 0);
                        else if (x > 0)
                            view.matrix.postTranslate(-x, 0);
                    }
                }
            }
        } else {
            view.matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
            view.matrix.getValues(view.matrixValues);
            float x = view.matrixValues[Matrix.MTRANS_X];
            float y = view.matrixValues[Matrix.MTRANS_Y];
            // Clamping after a shrink restores the same [-maxTranslate, 0] range that
            // PanTouchListener enforces while dragging.
            if (mScaleFactor < 1) {
                if (x < -view.maxTranslateX)
                    view.matrix.postTranslate(-(x + view.maxTranslateX), 0);
                else if (x > 0)
                    view.matrix.postTranslate(-x, 0);
                if (y < -view.maxTranslateY)
                    view.matrix.postTranslate(0, -(y + view.maxTranslateY));
                else if (y > 0)
                    view.matrix.postTranslate(0, -y);
            }
        }
        // Returning true tells the detector the factor was consumed, so the next factor is
        // measured from this point.
        return true;
    }
}
