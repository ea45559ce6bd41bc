/*
 * Detects a five-finger touch on this view and passes the touch points to the hosting
 * StampMateScreenActivity. Each new finger's landing position is stored by pointer id in
 * mActivePointers. When the count first reaches five, a recount is posted DELAY ms later, and
 * mTouchesFlag stops further recounts from being scheduled meanwhile. The recount either hands the
 * array to the activity or calls stampMateFail. stampMateFail and stampMateSuccess both empty the
 * array, reset the flag, swap the activity's two status TextViews and tint the background.
 */
package com.tellelin.android_v2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellelin.android.R;
import com.tellelin.android.StampMateScreenActivity;

public class StampMateView extends View {

    private Paint mPaint;
    private Paint textPaint;
    /**
     * Landing position per pointer id; no touch action removes a single entry, and only
     * stampMateFail and stampMateSuccess empty it.
     */
    private SparseArray<PointF> mActivePointers;
    /**
     * Set when a recount is scheduled and cleared only by stampMateFail or stampMateSuccess; while
     * it is set, reaching five points schedules nothing.
     */
    private Boolean mTouchesFlag = false;
    private static final int DELAY = 50; //milliseconds
    private int colors[] = { Color.BLUE, Color.GREEN, Color.MAGENTA,
            Color.BLACK, Color.CYAN, Color.GRAY, Color.RED, Color.DKGRAY,
            Color.LTGRAY, Color.YELLOW };

    private static final int SIZE = 40;


    public StampMateView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(); }


    private void initView() {
        mActivePointers = new SparseArray<PointF>();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE );
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(20);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For ACTION_POINTER_DOWN this index names the finger that just landed; for ACTION_DOWN it
        // is 0.
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        int maskedAction = event.getActionMasked();

        // Only the two down actions are handled; moves and lifts leave the stored points
        // unchanged.
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN: // major event - a finger
                // touches the screen
            case MotionEvent.ACTION_POINTER_DOWN: { // minor event - another
                // finger touches the screen

                PointF f = new PointF();
                f.x = event.getX(pointerIndex);
                f.y = event.getY(pointerIndex);
                // put replaces an entry with the same pointer id, so the size counts distinct ids.
                mActivePointers.put(pointerId, f);


                break;
            }
        }

        invalidate();
        // Example: the fifth distinct finger makes the size 5 while the flag is false, so the
        // recount is posted; a sixth finger landing within the 50 ms makes the recount 6, which
        // fails.
        if (mActivePointers.size() == 5 && mTouchesFlag == false) {
            mTouchesFlag = true;
            // The no-argument Handler uses the looper of the thread delivering touch events, so
            // checkForTouches runs on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkForTouches();

                }
            }, DELAY);

        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Counts again because more fingers may have landed during DELAY; any other count than five
     * fails, which clears the points and re-arms the check. The activity receives this view's own
     * SparseArray, not a copy.
     */
    private void checkForTouches () {
        // hands the points to the activity once five fingers are down
        if (mActivePointers.size() == 5) {
            ((StampMateScreenActivity) this.getContext()).copyPointsToActivity(mActivePointers);
        } else {
            stampMateFail();
        }
    }


    /**
     * The getContext casts here and below throw ClassCastException unless the view sits in a
     * StampMateScreenActivity; the background is restored after 1000 ms through resetBackground.
     */
    public void stampMateFail() {
        mActivePointers.clear();
        mTouchesFlag = false; //lets the functions be called again
        ((TextView) ((StampMateScreenActivity) this.getContext()).findViewById(R.id.stampMateText)).setVisibility(View.INVISIBLE);
        ((TextView) ((StampMateScreenActivity) this.getContext()).findViewById(R.id.stampMateInfo)).setVisibility(View.VISIBLE);
        ((TextView) ((StampMateScreenActivity) this.getContext()).findViewById(R.id.stampMateInfo)).setText("Failed :-(");
        invalidate();
        this.setBackgroundColor(Color.parseColor("#f05b57"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetBackground();

            }
        }, 1000);

    }

    /**
     * Same steps as stampMateFail with the success text and tint, but it posts no resetBackground
     * call.
     */
    public void stampMateSuccess() {
        mActivePointers.clear();
        mTouchesFlag = false; //lets the functions be called again
        ((TextView) ((StampMateScreenActivity) this.getContext()).findViewById(R.id.stampMateText)).setVisibility(View.INVISIBLE);
        ((TextView) ((StampMateScreenActivity) this.getContext()).findViewById(R.id.stampMateInfo)).setVisibility(View.VISIBLE);
        ((TextView) ((StampMateScreenActivity) this.getContext()).findViewById(R.id.stampMateInfo)).setText("Success :-)");
        invalidate();
        this.setBackgroundColor(Color.parseColor("#63ff73"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);

    }

    /**
     * Undoes the text swap and background tint made by stampMateFail and stampMateSuccess.
     */
    public void resetBackground() {
        ((TextView) ((StampMateScreenActivity) this.getContext()).findViewById(R.id.stampMateText)).setVisibility(View.VISIBLE);
        ((TextView) ((StampMateScreenActivity) this.getContext()).findViewById(R.id.stampMateInfo)).setVisibility(View.INVISIBLE);
        this.setBackgroundColor(Color.parseColor("#ffffff"));

    }

}
