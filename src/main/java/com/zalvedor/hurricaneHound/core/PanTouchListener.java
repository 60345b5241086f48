/*
 * Turns single-finger drags on a TouchImageView into translations of its shared image matrix,
 * keeping the image edges within the range set by maxTranslateX and maxTranslateY. A touch that
 * ends within a few pixels of where it started counts as a click. Every event goes to the view's
 * scale detector first, so pinch zoom by ZoomScaleListener and panning share one matrix and one
 * mode field: 1 means dragging, 0 none, and 2 zooming.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class PanTouchListener implements View.OnTouchListener {

    final TouchImageView view;

    PanTouchListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = 0, dy = 0, scaleHeight, scaleWidth;

        // The detector runs first so a pinch can set mode to 2 through ZoomScaleListener before
        // this event is handled, which keeps the move branch from panning during a zoom.
        view.scaleDetector.onTouchEvent(event);
        // The current translation is read before the switch so each drag step is bounded against
        // where the image sits now.
        view.matrix.getValues(view.matrixValues);
        float x = view.matrixValues[Matrix.MTRANS_X];
        float y = view.matrixValues[Matrix.MTRANS_Y];
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // startPoint keeps the touch-down position for the tap test on release, while
                // lastPoint advances with every move.
                view.lastPoint.set(event.getX(), event.getY());
                view.startPoint.set(view.lastPoint);
                view.mode = 1; // drag
                break;
            case MotionEvent.ACTION_MOVE:
                if (view.mode == 1) {
                    float deltaX = curr.x - view.lastPoint.x; // x difference
                    float deltaY = curr.y - view.lastPoint.y; // y difference
                    dx = deltaX;
                    dy = deltaY;
                    scaleWidth = Math.round(view.scaledWidth * view.currentZoom);
                    scaleHeight = Math.round(view.scaledHeight * view.currentZoom);
                    // The rounded content size decides the case. Narrower than the view locks
                    // horizontal motion and bounds only y; shorter than the view locks vertical
                    // motion and bounds only x; otherwise both are bounded.
                    if (scaleWidth < view.viewWidth) {
                        dx = 0;
                        // Each bound keeps the translation within [-maxTranslateY, 0]. Example: y
                        // of -10 with deltaY 25 would reach 15, so dy becomes 10 and the image
                        // stops with y at 0.
                        if (y + deltaY > 0)
                            dy = -y;
                        else if (y + deltaY < -view.maxTranslateY)
                            dy = -(y + view.maxTranslateY);
                    }
                    else if (scaleHeight < view.viewHeight) {
                        dy = 0;
                        if (x + deltaX > 0)
                            dx = -x;
                        else if (x + deltaX < -view.maxTranslateX)
                            dx = -(x + view.maxTranslateX);
                    }
                    else {
                        if (x + deltaX > 0)
                            dx = -x;
                        else if (x + deltaX < -view.maxTranslateX)
                            dx = -(x+ view.maxTranslateX);

                        if (y + deltaY > 0)
                            dy = -y;
                        else if (y + deltaY < -view.maxTranslateY)
                            dy = -(y + view.maxTranslateY);
                    }
                    // postTranslate applies the step after the existing scale, so dx and dy are in
                    // screen pixels.
                    view.matrix.postTranslate(dx, dy);

                    // Updating lastPoint only after a drag step makes each delta relative to the
                    // previous move event.
                    view.lastPoint.set(curr.x, curr.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                view.mode = 0; // none
                // A release less than 3 pixels from the touch-down point on both axes counts as a
                // tap and triggers the view's click handling.
                int xDiff = (int) Math.abs(curr.x - view.startPoint.x);
                int yDiff = (int) Math.abs(curr.y - view.startPoint.y);
                if (xDiff < 3 && yDiff < 3)
                    view.performClick();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends dragging, so the remaining finger does not
                // pan until a new touch down.
                view.mode = 0; // none
                break;
        }

        // The matrix is reapplied for every event, including ones that changed nothing.
        view.setImageMatrix(view.matrix);

        view.invalidate();

        // Returning true keeps this listener receiving the rest of the gesture.
        return true; // indicate event was handled
    }
}
