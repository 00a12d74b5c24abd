/*
 * Shows the comments screen for the Station passed in the "station" extra, closing at once when
 * the extra is missing. After the views are set up it fills the action bar and places a
 * StationCommentsFragment built with that station into R.id.comments. Flurry analytics sessions
 * are opened in onStart and closed in onStop.
 */
package com.telreno;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.telreno.model.Station;
import com.flurry.android.FlurryAgent;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;

@EActivity(R.layout.station_comments_wrapper)
public class StationCommentsActivity extends SherlockFragmentActivity {
	
	@Extra("station")
	Station station;
	
	String theUserName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Flurry
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Flurry
		FlurryAgent.onEndSession(this);
	}
	
	@AfterViews
	void loadUi() {
		if (station == null) {
			// if we don't have info, lets just leave
			finish();
			// Returning stops the action bar and fragment setup, which both read station.
			return;
		}
		initActionBar();
		initFragment();
	}
	
	private void initActionBar() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The stored user name falls back to the username_default string; the station name set
		// afterwards is the subtitle left showing.
		theUserName = preferences.getString("userNamePref",
				getString(R.string.username_default));
		getSupportActionBar().setSubtitle(theUserName);
		getSupportActionBar().setTitle(R.string.comments_title);
		getSupportActionBar().setSubtitle(station.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void initFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		StationCommentsFragment commentsFragment = StationCommentsFragment_
				.builder().station(station).build();
		// replace swaps out any fragment already in the container rather than stacking a second
		// one.
		ft.replace(R.id.comments, commentsFragment);
		ft.commit();
	}
	
	@Click(android.R.id.home)
	void backPressed() {
		finish();
	}

}
