/*
 * Subclass that inflates near_station_view into the NearStationView and assigns its four @ViewById
 * text fields by id. build constructs an instance and inflates it immediately, so bind can be
 * called on the result.
 */
package com.telreno.views;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.telreno.R;

public final class NearStationView_
    extends NearStationView
{

    private Context context_;
    /**
     * Keeps the layout from being inflated a second time when onFinishInflate runs more than once.
     */
    private boolean mAlreadyInflated_ = false;

    public NearStationView_(Context context) {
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
        stationDistance = ((TextView) findViewById(R.id.stationDistance));
        stationBikes = ((TextView) findViewById(R.id.stationBikes));
        stationName = ((TextView) findViewById(R.id.stationName));
        stationEmpty = ((TextView) findViewById(R.id.stationEmpty));
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Inflation must come before the lookups, since findViewById searches only the
            // children added here.
            inflate(getContext(), R.layout.near_station_view, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * Views made in code don't get onFinishInflate from the framework, so build triggers it.
     */
    public static NearStationView build(Context context) {
        NearStationView_ instance = new NearStationView_(context);
        instance.onFinishInflate();
        return instance;
    }

}
