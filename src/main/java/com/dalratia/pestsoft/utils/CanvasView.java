package com.dalratia.pestsoft.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing surface of DrawActivity: finger strokes (pen, rectangle, dot, eraser) over an optional
 * picture, with undo and redo. Strokes are kept in the picture's coordinates, so getBitmap()
 * returns the picture at its own size with the strokes on it (without a picture: the view's size
 * on white). The eraser removes strokes only, never the picture.
 */
public class CanvasView extends View {

    public enum Mode { DRAW, ERASER }

    public enum Drawer { PEN, RECTANGLE, DOT }

    private static final float MIN_STROKE_WIDTH = 3F;
    private static final float MAX_STROKE_WIDTH = 60F;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;
        final float startX;
        final float startY;

        Stroke(Paint paint, float startX, float startY) {
            this.paint = paint;
            this.startX = startX;
            this.startY = startY;
        }
    }

    private final List<Stroke> mStrokes = new ArrayList<>();
    /** Number of strokes shown; the ones after it can be redone. */
    private int mShown = 0;
    private Stroke mCurrent;
    private Bitmap mBitmap;
    private Mode mMode = Mode.DRAW;
    private Drawer mDrawer = Drawer.PEN;
    private float mStrokeWidth = 12F;
    private int mStrokeColor = Color.BLACK;
    private boolean mDirty = false;

    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setDrawer(Drawer drawer) {
        mDrawer = drawer;
    }

    public float getPaintStrokeWidth() {
        return mStrokeWidth;
    }

    public void setPaintStrokeWidth(float width) {
        mStrokeWidth = Math.max(MIN_STROKE_WIDTH, Math.min(MAX_STROKE_WIDTH, width));
    }

    public void setPaintStrokeColor(int color) {
        mStrokeColor = color;
    }

    /** True once anything was drawn, undone, redone or cleared. */
    public boolean getDirty() {
        return mDirty;
    }

    /** The picture to draw on. */
    public void drawBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /** Removes all strokes; they cannot be redone. */
    public void clear() {
        mStrokes.clear();
        mShown = 0;
        mDirty = true;
        invalidate();
    }

    /** False when there is no stroke left to take back. */
    public boolean undo() {
        if (mShown == 0) {
            return false;
        }
        mShown--;
        mDirty = true;
        invalidate();
        return true;
    }

    public boolean redo() {
        if (mShown == mStrokes.size()) {
            return false;
        }
        mShown++;
        mDirty = true;
        invalidate();
        return true;
    }

    /** The picture with the strokes, at the picture's size. */
    public Bitmap getBitmap() {
        int width = mBitmap != null ? mBitmap.getWidth() : Math.max(getWidth(), 1);
        int height = mBitmap != null ? mBitmap.getHeight() : Math.max(getHeight(), 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        render(canvas);
        return result;
    }

    /** Maps the picture onto the view, fitted and centred; identity without a picture. */
    private Matrix pictureToView() {
        Matrix matrix = new Matrix();
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    private void render(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        // Strokes go on their own layer so that the eraser clears strokes, not the picture.
        int layer = canvas.saveLayer(null, null);
        for (int i = 0; i < mShown; i++) {
            canvas.drawPath(mStrokes.get(i).path, mStrokes.get(i).paint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(pictureToView());
        render(canvas);
        canvas.restore();
    }

    private Paint newPaint(float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(mStrokeWidth / scale);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(mStrokeColor);
        paint.setStyle(mDrawer == Drawer.DOT ? Paint.Style.FILL : Paint.Style.STROKE);
        if (mMode == Mode.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix toView = pictureToView();
        Matrix toPicture = new Matrix();
        toView.invert(toPicture);
        float[] point = {event.getX(), event.getY()};
        toPicture.mapPoints(point);
        float scale = toView.mapRadius(1F);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke drops the ones that were undone.
                while (mStrokes.size() > mShown) {
                    mStrokes.remove(mStrokes.size() - 1);
                }
                mCurrent = new Stroke(newPaint(scale), point[0], point[1]);
                if (mDrawer == Drawer.DOT) {
                    mCurrent.path.addCircle(point[0], point[1], mStrokeWidth / scale, Path.Direction.CW);
                } else {
                    mCurrent.path.moveTo(point[0], point[1]);
                }
                mStrokes.add(mCurrent);
                mShown = mStrokes.size();
                mDirty = true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mCurrent == null) {
                    return false;
                }
                if (mDrawer == Drawer.PEN) {
                    mCurrent.path.lineTo(point[0], point[1]);
                } else if (mDrawer == Drawer.RECTANGLE) {
                    mCurrent.path.reset();
                    mCurrent.path.addRect(Math.min(mCurrent.startX, point[0]), Math.min(mCurrent.startY, point[1]),
                            Math.max(mCurrent.startX, point[0]), Math.max(mCurrent.startY, point[1]), Path.Direction.CW);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mCurrent = null;
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
