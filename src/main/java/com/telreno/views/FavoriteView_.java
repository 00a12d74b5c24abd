/*
 * Subclass that inflates row_favorite into the FavoriteView itself and then assigns every
 * @ViewById field by id. build constructs an instance and runs the inflation step at once, which
 * makes the returned row ready for bind.
 */
package com.telreno.views;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.R;

public final class FavoriteView_
    extends FavoriteView
{

    private Context context_;
    /**
     * Guards against inflating twice, since onFinishInflate runs from build and may run again from
     * the framework.
     */
    private boolean mAlreadyInflated_ = false;

    public FavoriteView_(Context context) {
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
        stationImage = ((ImageView) findViewById(R.id.stationImage));
        stationAddress = ((TextView) findViewById(R.id.stationAddress));
        commentsButton = ((Button) findViewById(R.id.commentsButton));
        stationDistance = ((TextView) findViewById(R.id.stationDistance));
        stationBikes = ((TextView) findViewById(R.id.stationBikes));
        stationName = ((TextView) findViewById(R.id.stationName));
        stationEmpty = ((TextView) findViewById(R.id.stationEmpty));
        favorite = ((LinearLayout) findViewById(R.id.favorite));
        lastUpdate = ((TextView) findViewById(R.id.lastUpdate));
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.row_favorite, this);
            // The lookups must come after inflate, because findViewById only finds the children
            // just added.
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * A view created in code never gets onFinishInflate from the framework, so build calls it
     * directly.
     */
    public static FavoriteView build(Context context) {
        FavoriteView_ instance = new FavoriteView_(context);
        instance.onFinishInflate();
        return instance;
    }

}
