/*
 * Feeds a ViewPager from a prebuilt list of page views. It adds the view for a position to the
 * container when the pager asks for that page and removes it when the pager discards it. Each view
 * serves as its own page key, which is why isViewFromObject compares by identity.
 */
package com.zt.proverty.assessment.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SubjectAdapter extends PagerAdapter {
	private static final String TAG = "SubjectAdapter";
	private Context mContext;
	private ArrayList<View> mSubjects = new ArrayList<View>();

	public SubjectAdapter(Context context, ArrayList<View> datas) {
		mContext = context;
		// The given list replaces the default empty one and is kept by reference, so the caller
		// owns its contents.
		mSubjects = datas;
	}

	@Override
	public int getCount() {
		return mSubjects.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// The super call returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
		// pages that already exist after the list changes.
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view looked up by position rather than the object passed in; both are the
		// same view while the list is unchanged.
		container.removeView(mSubjects.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.i(TAG, "instantiateItem, position: " + position);
		container.addView(mSubjects.get(position));
		return mSubjects.get(position);
	}

}
