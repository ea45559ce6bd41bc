/*
 * Shows the info screen as swipeable pages. onCreate inflates info_screen and gives its ViewPager
 * an InfoListAdapter built with this activity.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.tellelin.android_v2.ui.InfoListAdapter;

public class InfoActivity extends GenericScreen {
    InfoListAdapter adapter;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_screen);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new InfoListAdapter(this);
        viewPager.setAdapter(adapter);
    }
}
