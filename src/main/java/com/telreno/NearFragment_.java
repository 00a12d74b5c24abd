/*
 * Extends NearFragment with its view wiring: onCreateView uses the parent's view or inflates
 * near_map, and onViewCreated binds the station text views, nearest-station layout and map
 * container into inherited fields before calling initAll. zoomLevel is written to the saved-state
 * bundle and read back from it. findViewById searches the stored content view, so lookups only
 * succeed after onCreateView. Instances come from builder(), which attaches an empty arguments
 * bundle.
 */
package com.telreno;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NearFragment_
    extends NearFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring before super.onCreate means NearFragment's own onCreate already sees the saved
        // zoomLevel.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        stationName = ((TextView) findViewById(R.id.stationName));
        stationDistance = ((TextView) findViewById(R.id.stationDistance));
        nearestLayout = ((LinearLayout) findViewById(R.id.nearestLayout));
        stationBikes = ((TextView) findViewById(R.id.stationBikes));
        stationEmpty = ((TextView) findViewById(R.id.stationEmpty));
        mapContainer = ((FrameLayout) findViewById(R.id.mapContainer));
        // initAll runs last, so every inherited view field is assigned before it uses them.
        initAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A non-null view from NearFragment is used as is; near_map is inflated only when the
        // parent supplies none, with attachToRoot false because the fragment manager adds the view
        // itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.near_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            // Returns null until onCreateView has stored a view.
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static NearFragment_.FragmentBuilder_ builder() {
        return new NearFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("zoomLevel", zoomLevel);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Nothing is read on a first start; otherwise the value comes from the "zoomLevel" key
        // written in onSaveInstanceState.
        if (savedInstanceState!= null) {
            zoomLevel = ((Float) savedInstanceState.getSerializable("zoomLevel"));
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private  FragmentBuilder_() {
            args_ = new Bundle();
        }

        public NearFragment build() {
            NearFragment_ fragment_ = new NearFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
