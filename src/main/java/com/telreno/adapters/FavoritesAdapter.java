package com.telreno.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.telreno.views.FavoriteView;
import com.telreno.views.FavoriteView_;
import com.googlecode.androidannotations.annotations.EBean;

/**
 * The station list of StationAdapter, with each row a FavoriteView bound to the station and the
 * current location.
 */
@EBean
public class FavoritesAdapter extends StationAdapter {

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

}
