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
import com.telreno.dao.ProblemClient_;
import com.telreno.dto.ProblemResponse;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * This subclass carries out ProblemActivity's annotations: the problem layout, the text fields,
 * the home click, the send item of the action bar menu and the REST client. The sending runs on
 * BackgroundExecutor and its result is posted to the main thread.
 */
public final class ProblemActivity_
    extends ProblemActivity
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem);
    }

    private void init_(Bundle savedInstanceState) {
        problemClient = new ProblemClient_();
    }

    private void afterSetContentView_() {
        problemText = ((EditText) findViewById(R.id.problemText));
        userName = ((EditText) findViewById(R.id.userName));
        userMail = ((EditText) findViewById(R.id.userMail));
        {
            View view = findViewById(android.R.id.home);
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
        menuInflater.inflate(R.menu.activity_problem, menu);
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
        if (itemId_ == R.id.menu_send) {
            sendClicked();
            return true;
        }
        return false;
    }

    @Override
    public void showMessage(final ProblemResponse response) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ProblemActivity_.super.showMessage(response);
                } catch (RuntimeException e) {
                    Log.e("ProblemActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void sendProblem() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ProblemActivity_.super.sendProblem();
                } catch (RuntimeException e) {
                    Log.e("ProblemActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
