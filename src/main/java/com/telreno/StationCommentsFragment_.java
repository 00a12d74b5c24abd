/*
 * The fragment class that StationDetailActivity actually creates through builder(): it reads the
 * station argument, creates the concrete comment client, binds the layout views and the send
 * button, and then calls initStuff once the view exists. Each @Background method of the parent is
 * overridden to run the parent body on BackgroundExecutor, and each @UiThread method to post the
 * parent body to handler_. Because the parent's calls between these methods, such as loadComments
 * calling commentsLoaded, dispatch to these overrides, they switch threads without the parent
 * doing so itself. The nested FragmentBuilder_ packs the station into the argument bundle that
 * init_ later reads.
 */
package com.telreno;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telreno.dao.CommentClient_;
import com.telreno.dto.CommentResponse;
import com.telreno.model.Comment;
import com.telreno.model.Station;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.List;

public final class StationCommentsFragment_
    extends StationCommentsFragment
{

    /**
     * Set in onCreateView; while it is null, findViewById returns null.
     */
    private View contentView_;
    private Handler handler_ = new Handler();

    /**
     * Runs before super.onCreate, so station and commentClient are set before any of the parent's
     * lifecycle code can use them.
     */
    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        commentClient = new CommentClient_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * The fields are assigned before initStuff because the chain it starts reaches commentsList
     * and commentText.
     */
    private void afterSetContentView_() {
        commentText = ((EditText) findViewById(R.id.commentText));
        stationImage = ((ImageView) findViewById(R.id.stationImage));
        commentsList = ((ListView) findViewById(R.id.commentsList));
        {
            View view = findViewById(R.id.sendComment);
            // A layout without the send button simply gets no click listener.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        sendCommentClicked();
                    }

                }
                );
            }
        }
        initStuff();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment normally returns null here, so the layout is inflated with
        // attachToRoot false and the fragment manager adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.station_comments, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only now, after contentView_ has been stored by onCreateView.
        afterSetContentView_();
    }

    /**
     * Looks views up inside this fragment's own view, not in the activity's window.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * The "station" key matches the one FragmentBuilder_ writes; with no bundle or no key, station
     * stays null, and a value of the wrong type is logged and also left null.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("station")) {
                try {
                    station = ((Station) args.getParcelable("station"));
                } catch (ClassCastException e) {
                    Log.e("StationCommentsFragment_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void couldntLoadComments() {
        // The parent body calls commentsLoaded, which comes back through the override below, so
        // the list is set up in a later message rather than within this one.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // A RuntimeException from the parent body is logged and not rethrown, so it does
                // not propagate out of the handler message.
                try {
                    StationCommentsFragment_.super.couldntLoadComments();
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void deleteSuccessful(final Comment comment) {
        // Posted so the adapter is changed on the handler's thread, not on the executor thread
        // that finished the delete.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    StationCommentsFragment_.super.deleteSuccessful(comment);
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void commentSent(final Comment comment) {
        // Posted so the adapter and the text field are changed on the handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    StationCommentsFragment_.super.commentSent(comment);
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void deleteError() {
        // Posted to dismiss the dialog and show the toast on the handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    StationCommentsFragment_.super.deleteError();
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void commentError(final CommentResponse response) {
        // Posted from the executor thread that ran sendComment, carrying the response or null.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    StationCommentsFragment_.super.commentError(response);
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void commentsLoaded(final List<Comment> comments) {
        // Receives the list from the executor thread, or the empty list from couldntLoadComments,
        // and hands it to the handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    StationCommentsFragment_.super.commentsLoaded(comments);
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void deleteComment(final Comment theComment) {
        // The parent catches its own failures and routes them to deleteError, so this catch sees
        // only what escapes that handling.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    StationCommentsFragment_.super.deleteComment(theComment);
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void sendComment() {
        // In the parent, the lines that build the comment sit outside its try, so a
        // RuntimeException there ends in this catch and no result method runs.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    StationCommentsFragment_.super.sendComment();
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void loadComments() {
        // Started from initStuff; the fetch blocks on the worker thread instead of the handler's
        // thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    StationCommentsFragment_.super.loadComments();
                } catch (RuntimeException e) {
                    Log.e("StationCommentsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Obtained only through builder(), since its constructor is private.
     */
    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        /**
         * Each call creates a new fragment and gives it this builder's bundle as its arguments.
         */
        public StationCommentsFragment build() {
            StationCommentsFragment_ fragment_ = new StationCommentsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Returns the builder itself so calls can be chained before build().
         */
        public StationCommentsFragment_.FragmentBuilder_ station(Station station) {
            args_.putParcelable("station", station);
            return this;
        }

    }

}
