/*
 * Pages a ViewPager through five fixed info images, each shown in a view inflated from
 * info_main_screen. instantiateItem inflates a page, adds it to the container and returns the view
 * itself as the page key; isViewFromObject compares keys by identity, and destroyItem removes the
 * same view again. A touch on the last page's image finishes the hosting activity, so the context
 * passed in must be an Activity.
 */
package com.tellelin.android_v2.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelin.android.R;

public class InfoListAdapter extends PagerAdapter {

    private Context context;
	private LayoutInflater layoutInflater;

	private int[] image_resources = { R.drawable.info1, R.drawable.info2,
			R.drawable.info3, R.drawable.info4, R.drawable.info5 };

	public InfoListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return image_resources.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The cast assumes every key is a LinearLayout, which must be the root type of
		// info_main_screen.
		return view == ((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.info_main_screen, container,
				false);

		ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
		// position runs from 0 to 4 because getCount returns the array's length.
		imageView.setImageResource(image_resources[position]);

		container.addView(view);
		// Touching the last page closes the info screen
		if (position == 4) {
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((Activity) context).finish();
                    // Returning true consumes the event, so any touch on that image, not only a
                    // completed tap, ends the activity.
                    return true;
                }
            });
        }
		return view;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);
	}
}
