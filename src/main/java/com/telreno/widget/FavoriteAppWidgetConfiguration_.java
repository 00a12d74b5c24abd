/*
 * Restores theStations from the saved bundle before the superclass's onCreate runs, so that field
 * is already set during it, then sets the widget_favorite_config layout. Each setContentView
 * overload calls the platform version first and then afterSetContentView_. That method binds
 * listView and stationName, routes the list's item clicks to stationListItemClicked by position,
 * and ends in initView, so the views exist before initView runs.
 */
package com.telreno.widget;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.telreno.R;

/**
 * Subclass that keeps the loaded stations across recreation, sets widget_favorite_config, binds
 * the list, the name field and the list's item clicks, and then runs initView.
 */
public final class FavoriteAppWidgetConfiguration_
    extends FavoriteAppWidgetConfiguration
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_favorite_config);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void afterSetContentView_() {
        listView = ((ListView) findViewById(R.id.stationList));
        stationName = ((EditText) findViewById(R.id.stationName));
        {
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.stationList));
            // A layout without stationList gives null here, and the click listener is then not
            // set.
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        stationListItemClicked(position);
                    }

                }
                );
            }
        }
        // Runs again on every setContentView call, not only the first.
        initView();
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
        // Saved under the same key that restoreSavedInstanceState_ reads; on first creation the
        // bundle is null and theStations stays as it was.
        bundle.putParcelableArrayList("theStations", theStations);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            theStations = savedInstanceState.getParcelableArrayList("theStations");
        }
    }

}
