package com.telreno;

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

}
