/*
 * Subclass that inflates row_station into the StationView and assigns its eight @ViewById fields
 * by id. build constructs an instance and runs that step immediately, so bind can be called on the
 * returned row.
 */
package com.telreno.views;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.R;

public final class StationView_
    extends StationView
{

    private Context context_;
    /**
     * Prevents inflating row_station twice when onFinishInflate is called by both build and the
     * framework.
     */
    private boolean mAlreadyInflated_ = false;

    public StationView_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        stationBikes = ((TextView) findViewById(R.id.stationBikes));
        stationAddress = ((TextView) findViewById(R.id.stationAddress));
        stationDistance = ((TextView) findViewById(R.id.stationDistance));
        stationFree = ((TextView) findViewById(R.id.stationFree));
        favorite = ((ImageView) findViewById(R.id.favorite));
        stationMap = ((ImageView) findViewById(R.id.stationMap));
        stationName = ((TextView) findViewById(R.id.stationName));
        station = ((FrameLayout) findViewById(R.id.station));
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.row_station, this);
            // The lookups must follow inflate, because findViewById only finds the children it
            // just added.
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * A view created in code never receives onFinishInflate from the framework, so build calls it
     * itself.
     */
    public static StationView build(Context context) {
        StationView_ instance = new StationView_(context);
        instance.onFinishInflate();
        return instance;
    }

}
