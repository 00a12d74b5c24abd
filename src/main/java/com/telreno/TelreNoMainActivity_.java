package com.telreno;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.squareup.otto.Subscribe;

/**
 * Subclass that keeps currentTab across recreation. TelreNoMainActivity sets its own layout in
 * onCreate, so no layout is set here.
 */
public final class TelreNoMainActivity_
    extends TelreNoMainActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // currentTab must be restored before super.onCreate, which selects the tab from it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void afterSetContentView_() {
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
        bundle.putSerializable("currentTab", currentTab);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            currentTab = ((Integer) savedInstanceState.getSerializable("currentTab"));
        }
    }

    // Otto looks for @Subscribe only among the methods declared by the registered object's own
    // class, and the screen registers this subclass, so the subscription is declared again here.
    @Subscribe
    @Override
    public void onPremiumStateChanged(PremiumChangedEvent event) {
        super.onPremiumStateChanged(event);
    }

}
