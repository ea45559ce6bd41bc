// Stand-in for the ScratchView library's com.clock.scratch.ScratchView: a grey cover (with an
// optional watermark drawable stretched over it) that is erased where it is touched. After each
// move and touch-up it reports the percent of the cover erased, and once that reaches 100 it
// reports completion.
package com.clock.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {

    private static final int COVER_COLOR = 0xFFC0C0C0;
    /** About this many samples are taken along each side when measuring the erased area. */
    private static final int SAMPLES_PER_SIDE = 100;

    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap cover;
    private Canvas coverCanvas;
    private Drawable watermark;
    private EraseStatusListener listener;
    private boolean completed;
    private float lastX;
    private float lastY;

    public interface EraseStatusListener {
        void onProgress(int percent);

        void onCompleted(View view);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        eraser.setStrokeWidth(60f);
    }

    /** Draws the drawable stretched over the cover. A cover already drawn is redrawn whole. */
    public void setWatermark(int drawableRes) {
        watermark = getContext().getDrawable(drawableRes);
        if (coverCanvas != null) {
            drawCover();
            invalidate();
        }
    }

    public void setEraserSize(float eraserSize) {
        eraser.setStrokeWidth(eraserSize);
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(cover);
        drawCover();
    }

    private void drawCover() {
        coverCanvas.drawColor(COVER_COLOR, PorterDuff.Mode.SRC);
        if (watermark != null) {
            watermark.setBounds(0, 0, cover.getWidth(), cover.getHeight());
            watermark.draw(coverCanvas);
        }
        completed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cover != null) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (coverCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                coverCanvas.drawPoint(x, y, eraser);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                coverCanvas.drawLine(lastX, lastY, x, y, eraser);
                reportProgress();
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void reportProgress() {
        if (listener == null) {
            return;
        }
        int w = cover.getWidth();
        int h = cover.getHeight();
        int stepX = Math.max(1, w / SAMPLES_PER_SIDE);
        int stepY = Math.max(1, h / SAMPLES_PER_SIDE);
        int total = 0;
        int erased = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                total++;
                if ((cover.getPixel(x, y) >>> 24) == 0) {
                    erased++;
                }
            }
        }
        int percent = erased * 100 / total;
        listener.onProgress(percent);
        if (percent >= 100 && !completed) {
            completed = true;
            listener.onCompleted(this);
        }
    }
}
