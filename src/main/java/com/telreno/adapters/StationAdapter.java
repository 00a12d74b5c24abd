/*
 * Supplies StationView rows for stations and filters them by text. updateElements installs one
 * list as both the shown items and the filter source. StationFilter builds a matching sublist, and
 * publishResults swaps it into mItems, which getCount, getItem and getView read. Each row receives
 * the current location when it is bound.
 */
package com.telreno.adapters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.telreno.helpers.ThreadPreconditions;
import com.telreno.model.Station;
import com.telreno.views.StationView;
import com.telreno.views.StationView_;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@EBean
public class StationAdapter extends BaseAdapter implements Filterable {

	/**
	 * Rows currently shown; replaced by each filter result.
	 */
	public List<Station> mItems;
	/**
	 * Unfiltered source that every filter pass searches.
	 */
	public List<Station> mOriginal;
	private final Object mLock = new Object();
	private StationFilter mFilter;

	private Location currentLocation;

	@RootContext
	Context context;

	@AfterInject
	void initAdapter() {
		mItems = new ArrayList<Station>();
		mOriginal = new ArrayList<Station>();
	}

	public void updateElements(final List<Station> newElements) {
		ThreadPreconditions.checkOnMainThread();
		// Both fields now reference the same list, so a later empty query publishes newElements
		// itself as the shown list.
		this.mItems = newElements;
		this.mOriginal = this.mItems;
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
		StationView sv;

		// A recycled row is always a StationView built here, since the adapter has a single view
		// type.
		if (view == null) {
			sv = StationView_.build(context);
		} else {
			sv = (StationView) view;
		}

		sv.bind(getItem(i), getCurrentLocation());

		return sv;
	}
	
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new StationFilter();
		}
		return mFilter;
	}
	
	private class StationFilter extends Filter {

		/**
		 * The match is a case-insensitive substring test on address or name, not a prefix test;
		 * for example "main" keeps a station whose address is "12 Main St".
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Initiate our results object
			FilterResults results = new FilterResults();

			// If the current list is null, fill it from the original list
			if (mItems == null) {
				synchronized (mLock) {
					mItems = new ArrayList<Station>(mOriginal);
				}
			}

			// No prefix is sent to filter by so we're going to send back the
			// original array
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					results.values = mOriginal;
					results.count = mOriginal.size();
				}
			} else {
				// Local to here so we're not changing actual array
				final List<Station> values = mOriginal;
				final int count = values.size();

				final List<Station> newValues = new ArrayList<Station>(count);

				for (int i = 0; i < count; i++) {
					final Station value = values.get(i);
					if (StringUtils.containsIgnoreCase(value.getAddress(),
							prefix.toString())
							|| StringUtils.containsIgnoreCase(value.getName(),
									prefix.toString())) {

						// Add it to the list.
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}		
		
		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread, so the swap happens on the same thread where getView reads
			// mItems.
			mItems = (ArrayList<Station>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				// When nothing matches, the data set is invalidated instead of being marked as
				// changed.
				notifyDataSetInvalidated();
			}
		}		
	}
	
	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		// A null fix is ignored, so rows keep showing distances from the last known location.
		if (currentLocation != null) {
			this.currentLocation = currentLocation;
			this.notifyDataSetChanged();
		}
	}

}
