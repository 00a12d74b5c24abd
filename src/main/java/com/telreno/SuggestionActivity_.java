/*
 * Prepares SuggestionActivity for use in a fixed order. onCreate creates the REST client before
 * the base onCreate and then sets the suggestions layout. The setContentView override binds the
 * two text fields and the home click, then calls setupUi. The send item in the action bar menu
 * calls sendClicked. sendSuggestion returns at once and runs the base method on a background
 * thread. showMessage can be called from any thread, because it only posts the base method to the
 * main thread.
 */
package com.telreno;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.telreno.dao.SuggestionClient_;
import com.telreno.dto.SuggestionResponse;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * This subclass carries out SuggestionActivity's annotations: the suggestions layout, the text
 * fields, the home click, the send item of the action bar menu and the REST client. The sending
 * runs on BackgroundExecutor and its result is posted to the main thread.
 */
public final class SuggestionActivity_
    extends SuggestionActivity
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is created before super.onCreate, so it exists when the base onCreate and
        // setupUi run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the override below, which binds the views and calls setupUi.
        setContentView(R.layout.suggestions);
    }

    private void init_(Bundle savedInstanceState) {
        suggestionClient = new SuggestionClient_();
    }

    /**
     * Called after every setContentView overload; setupUi comes last, so it sees both text fields
     * already bound.
     */
    private void afterSetContentView_() {
        suggestionName = ((EditText) findViewById(R.id.suggestionName));
        suggestionText = ((EditText) findViewById(R.id.suggestionText));
        {
            View view = findViewById(android.R.id.home);
            // No listener is attached when no home view is found.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backPressed();
                    }

                }
                );
            }
        }
        setupUi();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        // The method returns the superclass result, which decides whether the menu is shown.
        menuInflater.inflate(R.menu.activity_suggestion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the item first; the send item is handled only if it declines.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        // Only the send item is handled here; any other item returns false, so it is not treated
        // as handled.
        if (itemId_ == R.id.menu_send) {
            sendClicked();
            return true;
        }
        return false;
    }

    @Override
    public void showMessage(final SuggestionResponse response) {
        // The base showMessage runs later on the main thread, not within this call; a
        // RuntimeException it throws is logged and not passed to the caller.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SuggestionActivity_.super.showMessage(response);
                } catch (RuntimeException e) {
                    Log.e("SuggestionActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void sendSuggestion() {
        // The base sendSuggestion runs on a background thread and this call returns at once; a
        // RuntimeException in it is logged and ends that task.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SuggestionActivity_.super.sendSuggestion();
                } catch (RuntimeException e) {
                    Log.e("SuggestionActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
