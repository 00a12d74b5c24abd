/*
 * Prepares StationCommentsActivity before it loads its content. onCreate reads the station extra
 * before the base onCreate and then sets the wrapper layout. Every setContentView overload calls
 * afterSetContentView_, which wires the home button to backPressed and then calls loadUi, so
 * loadUi runs after each layout change with station already set.
 */
package com.telreno;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.telreno.model.Station;

/**
 * Subclass that reads the station extra, sets station_comments_wrapper, binds the home click and
 * then runs loadUi.
 */
public final class StationCommentsActivity_
    extends StationCommentsActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // The base onCreate requests the progress feature, which must come before the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_comments_wrapper);
    }

    private void init_(Bundle savedInstanceState) {
        // The extra is read before super.onCreate, so station is set before the base onCreate and
        // loadUi run.
        injectExtras_();
    }

    private void afterSetContentView_() {
        {
            View view = findViewById(android.R.id.home);
            // No listener is attached when no home view is found.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backPressed();
                    }

                }
                );
            }
        }
        loadUi();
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

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // Missing extras or a missing key leave station at its default value.
        if (extras_!= null) {
            if (extras_.containsKey("station")) {
                try {
                    station = ((Station) extras_.getParcelable("station"));
                } catch (ClassCastException e) {
                    Log.e("StationCommentsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

}
