/*
 * An ImageView whose image is drawn through one Matrix. fitImage sets that matrix to a
 * fit-and-centre transform whenever a new bitmap or view size arrives, and the zoom and pan
 * listeners work on the same matrix and fields.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image, then pinch-zooms (ZoomScaleListener) and pans (PanTouchListener)
 * it through its matrix. mode: 0 none, 1 drag, 2 zoom.
 */
public class TouchImageView extends ImageView
{
  Matrix matrix = new Matrix();
  /**
   * Nine slots, matching the 3×3 values that Matrix.getValues fills.
   */
  float[] matrixValues = new float[9];
  PointF lastPoint = new PointF();
  PointF startPoint = new PointF();
  int mode = 0;
  float minScale = 1f;
  float maxScale = 3f;
  float currentZoom = 1f;
  float viewWidth, viewHeight;
  /** The fitted image's size at zoom 1, and the blank margin on each side. */
  float scaledWidth, scaledHeight;
  float translateX, translateY;
  float maxTranslateX, maxTranslateY;
  ScaleGestureDetector scaleDetector;

  public TouchImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setClickable(true);
    scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
    // With the MATRIX scale type, ImageView draws using the image matrix instead of doing its own
    // fitting.
    setScaleType(ScaleType.MATRIX);
    setImageMatrix(matrix);
    setOnTouchListener(new PanTouchListener(this));
  }

  @Override
  public void setImageBitmap(Bitmap bm)
  {
    super.setImageBitmap(bm);
    // A new bitmap resets zoom and pan to the fitted view.
    fitImage();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    fitImage();
  }

  /** Scales the image to fit the view, centred, and resets the zoom. */
  private void fitImage()
  {
    Drawable d = getDrawable();
    // Before the first layout the view size is 0, so nothing is fitted until onSizeChanged runs.
    if (d == null || viewWidth == 0 || viewHeight == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
      return;
    float imageWidth = d.getIntrinsicWidth();
    float imageHeight = d.getIntrinsicHeight();
    // The smaller ratio keeps the whole image visible: an 800×600 image in a 1080×1920 view gives
    // min(1.35, 3.2) = 1.35, an image of 1080×810 and margins of 0 and 555.
    float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
    scaledWidth = scale * imageWidth;
    scaledHeight = scale * imageHeight;
    translateX = (viewWidth - scaledWidth) / 2;
    translateY = (viewHeight - scaledHeight) / 2;
    currentZoom = 1f;
    // At zoom 1 these reduce to minus twice the margin, which is 0 and -1110 in that example.
    maxTranslateX = viewWidth * currentZoom - viewWidth - translateX * 2 * currentZoom;
    maxTranslateY = viewHeight * currentZoom - viewHeight - translateY * 2 * currentZoom;
    matrix.setScale(scale, scale);
    matrix.postTranslate(translateX, translateY);
    // The matrix is passed in again so the view picks up the change.
    setImageMatrix(matrix);
  }
}
