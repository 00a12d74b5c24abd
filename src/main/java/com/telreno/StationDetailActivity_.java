package com.telreno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.telreno.model.Station;

/**
 * Subclass that reads the station extra (or the saved station), gets the input method service,
 * sets station_detail_wrapper, binds the comments pane and then runs initFragments and initView.
 */
public final class StationDetailActivity_
    extends StationDetailActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_detail_wrapper);
    }

    private void init_(Bundle savedInstanceState) {
        inputMethodManager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        injectExtras_();
        // Restored after the extra, so a recreated screen keeps the station it had.
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void afterSetContentView_() {
        // comments stays null where the layout has a single pane.
        comments = ((FrameLayout) findViewById(R.id.comments));
        initFragments();
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("station", station);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            station = savedInstanceState.getParcelable("station");
        }
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("station")) {
                try {
                    station = ((Station) extras_.getParcelable("station"));
                } catch (ClassCastException e) {
                    Log.e("StationDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

}
