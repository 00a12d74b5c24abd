/*
 * Wires StationsFragment to the stations layout in a fixed order. onCreate first creates the
 * adapter and restores any saved station list, and only then runs the base onCreate. The view
 * comes from the base class, or is inflated from the stations layout when the base returns null.
 * onViewCreated looks up the grid and the empty container and then starts the fragment's own
 * setup. The station list survives recreation under the key "theStations". builder() creates
 * instances with an empty argument bundle.
 */
package com.telreno;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telreno.adapters.StationAdapter_;

/**
 * Subclass that keeps the loaded stations across recreation, creates the station adapter, binds
 * the list views and then runs initView.
 */
public final class StationsFragment_
    extends StationsFragment
{

    /**
     * Root view kept from onCreateView; findViewById searches only within it.
     */
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        // The adapter exists before the base onCreate and before any view is bound.
        adapter = StationAdapter_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring before super.onCreate means the base onCreate already sees the saved stations.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        stationList = ((GridView) findViewById(R.id.stationList));
        emptyContainer = ((LinearLayout) findViewById(R.id.emptyContainer));
        ((StationAdapter_) adapter).afterSetContentView_();
        // initView runs last, so it sees the list, the empty view and any restored stations.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached to the container; the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.stations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Before onCreateView has run there is no root, so every lookup returns null.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static StationsFragment_.FragmentBuilder_ builder() {
        return new StationsFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under the same key that restoreSavedInstanceState_ reads back.
        bundle.putParcelableArrayList("theStations", theStations);
    }

    /**
     * A fresh start, or a bundle without the key, leaves theStations null, so initView downloads.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            theStations = savedInstanceState.getParcelableArrayList("theStations");
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private  FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns a fresh fragment with an empty argument bundle.
         */
        public StationsFragment build() {
            StationsFragment_ fragment_ = new StationsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
