package com.telreno.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * Shows one fragment per action bar tab in a container. Each fragment is created the first time
 * its tab is selected and then only hidden and shown, so its views and loaded data stay.
 */
public class TabsAdapter implements ActionBar.TabListener {

	public interface OnNewTabSelectedListener {
		void onNewTabSelected(int newTabIndex);
	}

	private static final class TabInfo {
		final int index;
		final String tag;
		final Class<?> fragmentClass;
		final Bundle args;
		Fragment fragment;

		TabInfo(int index, Class<?> fragmentClass, Bundle args) {
			this.index = index;
			this.tag = fragmentClass.getName();
			this.fragmentClass = fragmentClass;
			this.args = args;
		}
	}

	private final SherlockFragmentActivity activity;
	private final ActionBar actionBar;
	private final int containerId;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private OnNewTabSelectedListener onNewTabSelectedListener;
	private Fragment currentFragment;

	public TabsAdapter(SherlockFragmentActivity activity, ActionBar actionBar, int containerId) {
		this.activity = activity;
		this.actionBar = actionBar;
		this.containerId = containerId;
	}

	public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle args) {
		TabInfo info = new TabInfo(tabs.size(), fragmentClass, args);
		// After a recreation the fragment manager already holds the fragment under its tag.
		info.fragment = activity.getSupportFragmentManager().findFragmentByTag(info.tag);
		tabs.add(info);

		// The tag and listener must be set first: adding the first tab selects it at once.
		tab.setTag(info);
		tab.setTabListener(this);
		actionBar.addTab(tab);
	}

	public void setOnNewTabSelectedListener(OnNewTabSelectedListener listener) {
		this.onNewTabSelectedListener = listener;
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		TabInfo info = (TabInfo) tab.getTag();
		if (info.fragment == null) {
			info.fragment = Fragment.instantiate(activity, info.fragmentClass.getName(), info.args);
			ft.add(containerId, info.fragment, info.tag);
		} else {
			ft.show(info.fragment);
		}
		currentFragment = info.fragment;

		// Null while the tabs are being added
		if (onNewTabSelectedListener != null) {
			onNewTabSelectedListener.onNewTabSelected(info.index);
		}
		// The options menu depends on the shown tab (search only on the stations list)
		activity.supportInvalidateOptionsMenu();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		TabInfo info = (TabInfo) tab.getTag();
		if (info.fragment != null) {
			ft.hide(info.fragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
