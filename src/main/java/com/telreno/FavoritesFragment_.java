/*
 * Wires FavoritesFragment to the favorites layout and fixes the order of its setup. onCreate
 * builds the adapter and restores the saved list before the base onCreate runs. onCreateView
 * inflates the layout only when the base class returns no view, and onViewCreated then binds the
 * grid and the empty container before handing off. The list is saved and restored under the one
 * key "theFavorites", so both sides must keep it. Instances come from builder(), which attaches an
 * empty argument bundle.
 */
package com.telreno;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telreno.adapters.FavoritesAdapter_;

/**
 * Subclass that keeps the loaded favourites across recreation, creates the favourites adapter,
 * binds the list views and then runs initView.
 */
public final class FavoritesFragment_
    extends FavoritesFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        // getActivity() is usable here because a fragment is attached to its activity before
        // onCreate is called.
        adapter = FavoritesAdapter_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the adapter and any restored list already exist
        // when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        favList = ((GridView) findViewById(R.id.favList));
        emptyContainer = ((LinearLayout) findViewById(R.id.emptyContainer));
        ((FavoritesAdapter_) adapter).afterSetContentView_();
        // initView runs last, so it sees the list, the empty view and any restored favourites.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view; the inflated view is not attached
        // to the container, because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.favorites, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null until onCreateView has stored the root view, so lookups made before then find
     * nothing.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FavoritesFragment_.FragmentBuilder_ builder() {
        return new FavoritesFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key must match the one read in restoreSavedInstanceState_, or the list is lost on
        // recreation.
        bundle.putParcelableArrayList("theFavorites", theFavorites);
    }

    /**
     * A fresh start, or a bundle without the key, leaves theFavorites null, so initView downloads.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            theFavorites = savedInstanceState.getParcelableArrayList("theFavorites");
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private  FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The fragment gets an empty argument bundle, so it takes no arguments.
         */
        public FavoritesFragment build() {
            FavoritesFragment_ fragment_ = new FavoritesFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
