/*
 * Binds StationDetailFragment to the station_detail layout and fixes the order of its setup. In
 * onCreate the arguments are read first and the saved state second. The view lookups happen in
 * onViewCreated, and initView is called after them. The station and the Street View counter are
 * saved under "station" and "streetViewCounter" and read back under the same keys. waitForMap and
 * configureMap return at once: the first hands its work to a background thread, the second posts
 * its work to the main thread.
 */
package com.telreno;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.model.Station;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * This subclass carries out StationDetailFragment's annotations. It reads the station argument,
 * restores the saved station and Street View index, binds the views and runs initView. The map
 * polling goes to BackgroundExecutor and the map setup is posted to the main thread. Create
 * instances through builder().
 */
public final class StationDetailFragment_
    extends StationDetailFragment
{

    /**
     * Root view returned by onCreateView; findViewById searches only within it.
     */
    private View contentView_;
    /**
     * Created on the main thread with the fragment, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // The saved values win over the argument, so a recreated fragment keeps its station and
        // image index.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so station and streetViewCounter already hold their
        // values when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        availableText = ((TextView) findViewById(R.id.stationBikes));
        totalText = ((TextView) findViewById(R.id.stationRacks));
        freeText = ((TextView) findViewById(R.id.stationEmpty));
        addressText = ((TextView) findViewById(R.id.streetAddress));
        streetView = ((ImageView) findViewById(R.id.streetImageView));
        lastUpdated = ((TextView) findViewById(R.id.lastUpdated));
        // initView is called only after all six views are looked up.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; station_detail is inflated only if it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.station_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null until onCreateView has stored the root, so every lookup depends on
     * onViewCreated running after onCreateView.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * Builds the fragment together with its argument bundle, e.g. builder().station(s).build().
     */
    public static StationDetailFragment_.FragmentBuilder_ builder() {
        return new StationDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("station", station);
        // The counter is stored as a Serializable and cast back to Integer on restore; a bundle
        // written here always holds both keys.
        bundle.putSerializable("streetViewCounter", streetViewCounter);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            station = savedInstanceState.getParcelable("station");
            streetViewCounter = ((Integer) savedInstanceState.getSerializable("streetViewCounter"));
        }
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // No arguments, or no "station" key, leave station at its default value.
        if (args!= null) {
            if (args.containsKey("station")) {
                try {
                    station = ((Station) args.getParcelable("station"));
                } catch (ClassCastException e) {
                    Log.e("StationDetailFragment_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void configureMap() {
        // The base configureMap runs later on the main thread, not within this call; a
        // RuntimeException it throws is logged and not passed to the caller.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    StationDetailFragment_.super.configureMap();
                } catch (RuntimeException e) {
                    Log.e("StationDetailFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void waitForMap() {
        // The polling loop runs on a BackgroundExecutor thread, so initView returns at once.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    StationDetailFragment_.super.waitForMap();
                } catch (RuntimeException e) {
                    // A RuntimeException in the polling loop is logged here and ends that task.
                    Log.e("StationDetailFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        /**
         * Becomes the fragment's arguments in build(); station() fills it beforehand.
         */
        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        public StationDetailFragment build() {
            StationDetailFragment_ fragment_ = new StationDetailFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Stores the station under the same key that injectFragmentArguments_ reads; it returns
         * the builder so calls can be chained.
         */
        public StationDetailFragment_.FragmentBuilder_ station(Station station) {
            args_.putParcelable("station", station);
            return this;
        }

    }

}
