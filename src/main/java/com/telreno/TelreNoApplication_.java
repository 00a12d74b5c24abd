package com.telreno;

import com.squareup.otto.Produce;

public final class TelreNoApplication_
    extends TelreNoApplication
{


    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
    }

    // Otto looks for producers only among the registered object's own methods
    @Produce
    @Override
    public PremiumChangedEvent producePremiumChangedEvent() {
        return super.producePremiumChangedEvent();
    }

}
