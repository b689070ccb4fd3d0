package com.lanvirel.mywebcam.utilities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * Pages the tab fragments in the ViewPager and keeps the ActionBar's selected tab and the pager's
 * page in step, telling the activity each time a tab is selected.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	/** Implemented by the activity that holds the tabs */
	public interface OnTabChangedListener {
		public void onTabChanged();
	}

	private final SherlockFragmentActivity mActivity;
	private final ActionBar mActionBar;
	private final ViewPager mViewPager;
	private final OnTabChangedListener mOnTabChangedCallback;
	/**
	 * The two lists stay index-aligned: position i pages class i with arguments i, in the order
	 * addTab was called.
	 */
	private final ArrayList<Class<?>> mTabClasses = new ArrayList<Class<?>>();
	private final ArrayList<Bundle> mTabArgs = new ArrayList<Bundle>();

	public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mActionBar = activity.getSupportActionBar();
		mViewPager = pager;
		// The activity must implement OnTabChangedListener, or this throws ClassCastException.
		mOnTabChangedCallback = (OnTabChangedListener) activity;
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/** Adds a tab whose page is a new instance of the fragment class, given the arguments */
	public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle args) {
		mTabClasses.add(fragmentClass);
		mTabArgs.add(args);
		// The pager must know the new page before the bar gets the tab, since adding a tab can
		// select it and move the pager there.
		notifyDataSetChanged();
		tab.setTabListener(this);
		mActionBar.addTab(tab);
	}

	@Override
	public int getCount() {
		return mTabClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The pager calls this only when it holds no fragment for the position yet; each page gets
		// its own arguments bundle.
		return Fragment.instantiate(mActivity, mTabClasses.get(position).getName(), mTabArgs.get(position));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Swipes arrive here too, through onPageSelected, so the activity hears of every change.
		mViewPager.setCurrentItem(tab.getPosition());
		mOnTabChangedCallback.onTabChanged();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the bar's tab runs onTabSelected, which moves the pager to the same page and
		// tells the activity.
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
