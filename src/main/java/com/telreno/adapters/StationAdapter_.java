/*
 * Creates a StationAdapter for a Context through getInstance_, the constructor being private.
 * init_ sets the inherited context field, which getView uses to build rows, and then calls
 * initAdapter, which replaces both lists with new empty ones.
 */
package com.telreno.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class StationAdapter_
    extends StationAdapter
{
    private Context context_;

    private StationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        context = context_;
        initAdapter();
    }

    public static StationAdapter_ getInstance_(Context context) {
        return new StationAdapter_(context);
    }

    public void rebind(Context context) {
        // Rebinding therefore also empties the items, so they must be reloaded with
        // updateElements.
        context_ = context;
        init_();
    }

}
