/*
 * Builds a FavoritesAdapter subclass bound to a Context, reachable only through getInstance_
 * because the constructor is private. The constructor and rebind both store the context and call
 * init_, which assigns the inherited context field first and initAdapter second.
 */
package com.telreno.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class NewFavoriteAdapter_
    extends FavoritesAdapter
{
    private Context context_;

    private NewFavoriteAdapter_(Context context) {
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

    public static NewFavoriteAdapter_ getInstance_(Context context) {
        return new NewFavoriteAdapter_(context);
    }

    public void rebind(Context context) {
        // Swapping the context re-runs initAdapter as well.
        context_ = context;
        init_();
    }

}
