package com.telreno.adapters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telreno.helpers.ThreadPreconditions;
import com.telreno.model.Station;
import com.telreno.views.FavoriteView;
import com.telreno.views.FavoriteView_;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of favourite stations, each a FavoriteView bound to the station and the current location.
 */
@EBean
public class FavoritesAdapter extends BaseAdapter {

	public List<Station> mItems;

	private Location currentLocation;

	@RootContext
	Context context;

	@AfterInject
	void initAdapter() {
		mItems = new ArrayList<Station>();
	}

	public void updateElements(final List<Station> newElements) {
		// Must be called on the main thread, because the adapter notifies its views right away.
		ThreadPreconditions.checkOnMainThread();
		this.mItems = newElements;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Station getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return getItem(i).hashCode();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		FavoriteView fv;

		// Rows are always FavoriteView instances, so a recycled view can be cast back safely.
		if (view == null) {
			fv = FavoriteView_.build(context);
		} else {
			fv = (FavoriteView) view;
		}

		fv.bind(getItem(i), getCurrentLocation());

		return fv;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * A null location is ignored, so the last known position stays in use.
	 */
	public void setCurrentLocation(Location currentLocation) {
		if (currentLocation != null) {
			this.currentLocation = currentLocation;
			this.notifyDataSetChanged();
		}
	}

}
