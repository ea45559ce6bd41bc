/*
 * Shows a 180-second countdown as four flip-card digit positions and finishes the host activity
 * when time runs out. onCreateView starts a CountDownTimer that ticks once a second. Each tick
 * turns the remaining milliseconds into whole seconds, and updateCountdownTextView splits them
 * into a minute value and second digits. It then calls the four flip methods, one per position;
 * each swaps drawables and chains two scale animations on views it looks up through the activity.
 * The timer field links startCountdown to onDestroyView, which cancels it.
 */
package com.tellelin.helpers;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.tellelin.android.R;

import java.util.ArrayList;
import java.util.List;

public class FlipCount extends Fragment {

    /**
     * Set by startCountdown and cancelled in onDestroyView, so onDestroyView relies on
     * onCreateView having run. Another startCountdown call replaces it without cancelling the
     * earlier timer.
     */
    CountDownTimer timer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.flip_count, container, false);

        // The 180 seconds become 180 000 ms in startCountdown, so the minute value passed to
        // flipMin2 is at most 3.
        startCountdown(180);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown goes with its view; a new view starts a new one.
        timer.cancel();
    }

    /**
     * Flips the position whose views end in 2 to digit. The flap up_2 takes the old top half from
     * up_back2, and up_back2 at once shows the new top half. The flap then folds away, down2
     * unfolds with the new bottom half, and that half is finally copied to down_back2.
     * updateCountdownTextView passes the ones digit of the seconds here.
     */
    public void flipSec2(int digit) {
        final ImageView img = (ImageView) getActivity().findViewById(R.id.up_back2);
        // Read before up_back2 gets the new image, so newImg still holds the top half currently on
        // display.
        Drawable newImg = img.getDrawable();

        final ImageView upImage = (ImageView) getActivity().findViewById(R.id.up_2);
        upImage.setImageDrawable(newImg);

        // Both moving views are hidden before they animate, so once their animations end they no
        // longer cover the back views beneath them.
        upImage.setVisibility(View.INVISIBLE);
        final ImageView down = (ImageView) getActivity().findViewById(R.id.down2);
        down.setVisibility(View.INVISIBLE);

        // The name is built from the digit, e.g. 7 looks up drawable up_7. A missing name gives id
        // 0, getDrawable then throws, and the caller catches it.
        int upResourceId = getResources().getIdentifier("up_" + digit, "drawable", getActivity().getPackageName());
        img.setImageDrawable(getResources().getDrawable(upResourceId));

        int downResourceId = getResources().getIdentifier("down_" + digit, "drawable", getActivity().getPackageName());
        down.setImageDrawable(getResources().getDrawable(downResourceId));

        // Height goes from full to zero with the pivot at the bottom edge (pivotY 1 relative to
        // self), so the old top half folds toward the middle over 100 ms while the width is
        // unchanged.
        Animation scaleAnimationUp = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        scaleAnimationUp.setDuration(100);
        scaleAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts only when the top flap has ended. Height grows from zero to full with the
                // pivot at the top edge over 200 ms, so one flip takes about 300 ms, inside the
                // one-second tick.
                Animation scaleAnimationDown = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                scaleAnimationDown.setDuration(200);
                scaleAnimationDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        ImageView down_back = (ImageView) getActivity().findViewById(R.id.down_back2);
                        // Copying the new bottom half to the back view keeps it visible after the
                        // animation, since down itself stays hidden.
                        down_back.setImageDrawable(down.getDrawable());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                down.startAnimation(scaleAnimationDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        upImage.startAnimation(scaleAnimationUp);

    }

    /**
     * Same flip on views up_back, up, down and down_back; updateCountdownTextView passes the tens
     * digit of the seconds here.
     */
    public void flipSec1(int digit) {
        final ImageView img = (ImageView) getActivity().findViewById(R.id.up_back);
        Drawable newImg = img.getDrawable();

        final ImageView upImage = (ImageView) getActivity().findViewById(R.id.up);
        upImage.setImageDrawable(newImg);

        upImage.setVisibility(View.INVISIBLE);
        final ImageView down = (ImageView) getActivity().findViewById(R.id.down);
        down.setVisibility(View.INVISIBLE);

        int upResourceId = getResources().getIdentifier("up_" + digit, "drawable", getActivity().getPackageName());
        img.setImageDrawable(getResources().getDrawable(upResourceId));

        int downResourceId = getResources().getIdentifier("down_" + digit, "drawable", getActivity().getPackageName());
        down.setImageDrawable(getResources().getDrawable(downResourceId));

        Animation scaleAnimationUp = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        scaleAnimationUp.setDuration(100);
        scaleAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation scaleAnimationDown = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                scaleAnimationDown.setDuration(200);
                scaleAnimationDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ImageView down_back = (ImageView) getActivity().findViewById(R.id.down_back);
                        down_back.setImageDrawable(down.getDrawable());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                down.startAnimation(scaleAnimationDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        upImage.startAnimation(scaleAnimationUp);

    }

    /**
     * Same flip on the views numbered 3; updateCountdownTextView always passes 0 here.
     */
    public void flipMin1(int digit) {
        final ImageView img = (ImageView) getActivity().findViewById(R.id.up_back3);
        Drawable newImg = img.getDrawable();

        final ImageView upImage = (ImageView) getActivity().findViewById(R.id.up_3);
        upImage.setImageDrawable(newImg);

        upImage.setVisibility(View.INVISIBLE);
        final ImageView down = (ImageView) getActivity().findViewById(R.id.down3);
        down.setVisibility(View.INVISIBLE);

        int upResourceId = getResources().getIdentifier("up_" + digit, "drawable", getActivity().getPackageName());
        img.setImageDrawable(getResources().getDrawable(upResourceId));

        int downResourceId = getResources().getIdentifier("down_" + digit, "drawable", getActivity().getPackageName());
        down.setImageDrawable(getResources().getDrawable(downResourceId));

        Animation scaleAnimationUp = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        scaleAnimationUp.setDuration(100);
        scaleAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation scaleAnimationDown = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                scaleAnimationDown.setDuration(200);
                scaleAnimationDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ImageView down_back = (ImageView) getActivity().findViewById(R.id.down_back3);
                        down_back.setImageDrawable(down.getDrawable());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                down.startAnimation(scaleAnimationDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        upImage.startAnimation(scaleAnimationUp);

    }

    /**
     * Same flip on the views numbered 4; updateCountdownTextView passes the minute value here.
     */
    public void flipMin2(int digit) {
        final ImageView img = (ImageView) getActivity().findViewById(R.id.up_back4);
        Drawable newImg = img.getDrawable();

        final ImageView upImage = (ImageView) getActivity().findViewById(R.id.up_4);
        upImage.setImageDrawable(newImg);

        upImage.setVisibility(View.INVISIBLE);
        final ImageView down = (ImageView) getActivity().findViewById(R.id.down4);
        down.setVisibility(View.INVISIBLE);

        int upResourceId = getResources().getIdentifier("up_" + digit, "drawable", getActivity().getPackageName());
        img.setImageDrawable(getResources().getDrawable(upResourceId));

        int downResourceId = getResources().getIdentifier("down_" + digit, "drawable", getActivity().getPackageName());
        down.setImageDrawable(getResources().getDrawable(downResourceId));

        Animation scaleAnimationUp = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        scaleAnimationUp.setDuration(100);
        scaleAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation scaleAnimationDown = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                scaleAnimationDown.setDuration(200);
                scaleAnimationDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ImageView down_back = (ImageView) getActivity().findViewById(R.id.down_back4);
                        down_back.setImageDrawable(down.getDrawable());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                down.startAnimation(scaleAnimationDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        upImage.startAnimation(scaleAnimationUp);

    }

    /**
     * Flips all four positions on every tick, including those whose digit did not change. Example:
     * 125 s gives seconds 5 and minutes 2; digits(5) is [5, 0], so flipSec1 gets 0, flipSec2 gets
     * 5, flipMin1 gets 0 and flipMin2 gets 2.
     */
    private void updateCountdownTextView(long secondsUntilFinished) {
        // Both values are remainders of 60, so for non-negative input they stay below 60 and
        // safeLongToInt never throws on them.
        long seconds = secondsUntilFinished % 60;
        long minutes = secondsUntilFinished / 60 % 60;
        // At a whole minute both second positions get 0 directly, e.g. 120 s flips to 0, 0, 0 and
        // 2.
        if (seconds == 0) {
            // Any exception from a flip, such as a missing view once the activity is gone or a
            // missing drawable, is swallowed. Flips already started keep running and the rest of
            // this tick is skipped.
            try {
                flipSec1(0);
                flipSec2(0);
                flipMin1(0);
                flipMin2(safeLongToInt(minutes));
            } catch (Exception ex) {
            }
        } else {
            // digits returns the ones digit first, so secOne is the ones digit and secTwo the tens
            // digit; for 47 s, digits(47) is [7, 4].
            int secOne = digits(safeLongToInt(seconds)).get(0);
            int secTwo = digits(safeLongToInt(seconds)).get(1);
            try {
                flipSec1(secTwo);
                flipSec2(secOne);
                flipMin1(0);
                flipMin2(safeLongToInt(minutes));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the decimal digits of i, least significant first. From 10 up the loop yields every
     * digit, e.g. 123 gives [3, 2, 1]. Below 10 a 0 is appended so that index 1 exists, e.g. 5
     * gives [5, 0]. For the values 0 to 59 used here the list has exactly two entries.
     */
    List<Integer> digits(int i) {
        List<Integer> digs = new ArrayList<Integer>();
        if (i >= 10) {
            while (i > 0) {
                digs.add(i % 10);
                i /= 10;
            }
        } else {
            digs.add(i % 10);
            digs.add(0);
        }
        return digs;
    }

    /**
     * Narrows only values that fit in an int; e.g. 3 000 000 000 throws IllegalArgumentException
     * instead of wrapping to a negative number.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * counter is in seconds and is unboxed and multiplied by 1000 as an int, so it must be
     * non-null and small enough for the product to fit.
     */
    public void startCountdown(Integer counter) {
        timer = new CountDownTimer((counter * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the partial second, e.g. 59 999 ms counts as 59 s.
                updateCountdownTextView(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // onDestroyView cancels the timer, so this runs only while the fragment has its view;
                // without an activity nothing is finished.
                if (FlipCount.this.getActivity() != null)
                    try {
                        FlipCount.this.getActivity().finish();
                    } catch (Exception ex) {
                    }
            }
        }.start();
    }
}
