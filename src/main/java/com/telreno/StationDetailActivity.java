/*
 * Chooses single-pane or two-pane mode by whether the inflated layout has a comments container. It
 * then places the detail fragment for the station passed in the intent and, in two-pane mode, the
 * comments fragment too. The action bar gets an up button, a favorite toggle backed by
 * FavoritesLogic, and a share provider. In single-pane mode only, it also gets a comments item
 * that opens a separate comments activity.
 */
package com.telreno;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.telreno.helpers.ToastHelper;
import com.telreno.logic.FavoritesLogic;
import com.telreno.model.Station;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * Shows the details of a station and, when the layout has room for the
 * comments pane, the station's comments next to them.
 */
@EActivity(R.layout.station_detail_wrapper)
public class StationDetailActivity extends SherlockPurchasesAndFlurryFragmentActivity {

    /**
     * Read from the intent extra "station" and kept in the saved instance state, so a recreated
     * activity still has it.
     */
    @Extra("station")
    @InstanceState
    Station station;

    /**
     * Present only in layouts with a comments pane; when it is null, the activity runs in
     * single-pane mode.
     */
    @ViewById
    FrameLayout comments;

    /**
     * Checked for null before use in hideKeyboard.
     */
    @SystemService
    InputMethodManager inputMethodManager;

    @AfterViews
    void initFragments() {
        // Without a station there is nothing to show, so the activity closes instead of building
        // fragments that need one.
        if (station == null) {
            finish();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            StationDetailFragment detailFragment = StationDetailFragment_.builder().station(station).build();
            ft.replace(R.id.details, detailFragment);
            // The comments fragment is placed only when the layout has a container for it.
            if (isTwoPaneMode()) {
                StationCommentsFragment commentsFragment = StationCommentsFragment_.builder().station(station).build();
                ft.replace(R.id.comments, commentsFragment);
            }
            // One commit applies both replacements together.
            ft.commit();
        }
    }

    @AfterViews
    void initView() {
        initActionBar();
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Only in two-pane mode is the comments text field on screen; HIDE_IMPLICIT_ONLY leaves a
        // keyboard the user opened explicitly.
        if (inputMethodManager != null && isTwoPaneMode()) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.station);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_detail, menu);
        MenuItem commentMenu = menu.findItem(R.id.menu_comments);
        // Hidden in two-pane mode, because the comments are already visible next to the details.
        commentMenu.setVisible(!isTwoPaneMode());
        MenuItem favoriteMenu = menu.findItem(R.id.menu_favorite);
        // The icon and title show the current favorite state; onOptionsItemSelected flips both
        // when the item is tapped.
        if (FavoritesLogic.getInstance().isFavorite(station)) {
            favoriteMenu.setIcon(R.drawable.favorited);
            favoriteMenu.setTitle(R.string.del_favorite);
        } else {
            favoriteMenu.setIcon(R.drawable.not_favorited);
            favoriteMenu.setTitle(R.string.add_favorite);
        }
        final MenuItem shareMenu = menu.findItem(R.id.menu_share);
        // The provider runs the share itself, using the intent set here.
        ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenu.getActionProvider();
        shareActionProvider.setShareIntent(getDefaultShareIntent());
        return true;
    }

    private Intent getDefaultShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Arguments go in this order: station name, network name, bike count, free count; it must
        // match the placeholders in the string resource.
        String shareText = getString(R.string.share_detail_text, station.getName(), station.getNetwork().getName(), station.getBikes(), station.getFree());
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            // Nothing to do here, since the share provider handles the tap; the item is still
            // reported as handled.
            case R.id.menu_share: {
                break;
            }
            case R.id.menu_comments: {
                Intent commentsIntent = new Intent(this, StationCommentsActivity_.class);
                commentsIntent.putExtra("station", station);
                startActivity(commentsIntent);
                break;
            }
            case R.id.menu_favorite: {
                // Toggles the stored state and updates this same item, so the menu matches without
                // being rebuilt.
                if (FavoritesLogic.getInstance().isFavorite(station)) {
                    FavoritesLogic.getInstance().deleteFavorite(station);
                    ToastHelper.show(getApplicationContext(), R.string.del_favorite_text);
                    item.setIcon(R.drawable.not_favorited);
                    item.setTitle(R.string.add_favorite);
                } else {
                    FavoritesLogic.getInstance().markAsFavorite(station);
                    ToastHelper.show(getApplicationContext(), R.string.add_favorite_text);
                    item.setIcon(R.drawable.favorited);
                    item.setTitle(R.string.del_favorite);
                }
                break;
            }
            default: {
                // Items not listed here are reported as not handled.
                handled = false;
                break;
            }
        }
        return handled;
    }

    private boolean isTwoPaneMode() {
        // The comments view is bound only when the inflated layout contains it.
        return (comments != null);
    }
}
