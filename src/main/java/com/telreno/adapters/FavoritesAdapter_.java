/*
 * Creates a FavoritesAdapter for a Context through the static factory, the constructor being
 * private. Construction and rebind both run init_, which sets the inherited context field before
 * calling initAdapter, so that call sees the current context.
 */
package com.telreno.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class FavoritesAdapter_
    extends FavoritesAdapter
{
    private Context context_;

    private FavoritesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public View findViewById(int id) {
        // Throws ClassCastException unless the stored context is an Activity.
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

    public static FavoritesAdapter_ getInstance_(Context context) {
        return new FavoritesAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
