/*
 * Shows a station's comments, lets the user post new ones and delete their own. Once the views are
 * bound, initStuff reads the user name from the default shared preferences and starts
 * loadComments. loadComments fetches the list through commentClient off the main thread and passes
 * it to commentsLoaded, or passes an empty list on failure. commentsLoaded builds the station
 * header and the adapter that later sends and deletes update in place. Sending and deleting share
 * the one progressDialog field, and each result method dismisses it before it changes the list or
 * shows a toast.
 */
package com.telreno;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.telreno.adapters.CommentAdapter;
import com.telreno.dao.CommentClient;
import com.telreno.dto.CommentHolder;
import com.telreno.dto.CommentList;
import com.telreno.dto.CommentResponse;
import com.telreno.helpers.AlertDialogFragment;
import com.telreno.helpers.DeviceUuidFactory;
import com.telreno.helpers.GoogleStreetView;
import com.telreno.helpers.ToastHelper;
import com.telreno.model.Comment;
import com.telreno.model.Station;
import com.telreno.views.StationInfoView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.rest.RestService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

@EFragment(R.layout.station_comments)
public class StationCommentsFragment extends SherlockFragment {
    /**
     * Filled from the fragment arguments under the "station" key before the views exist; its
     * unique id selects the comments to fetch and is stamped on each comment sent.
     */
    @FragmentArg
    Station station;

    @ViewById
    EditText commentText;

    @ViewById
    ImageView stationImage;

    @ViewById
    ListView commentsList;

    @RestService
    CommentClient commentClient;

    /**
     * Read once in initStuff, so a preference changed later is not seen until the views are set up
     * again.
     */
    private String theUserName;
    /**
     * Null until commentsLoaded runs; the send and delete result methods add to and remove from
     * it.
     */
    private CommentAdapter commentAdapter;
    /**
     * Shared by send and delete: whichever flow started last owns it, and its result method
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    @AfterViews
    void initStuff() {
        // The spinner turned on here is turned off in commentsLoaded, which runs on both the
        // success and the failure path.
        getSherlockActivity().setProgressBarIndeterminateVisibility(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to the default name string when the preference was never set.
        theUserName = preferences.getString("userNamePref", getString(R.string.username_default));
        loadComments();
    }

    @Background
    void loadComments() {
        try {
            // Any exception from the fetch or from reading the result goes to couldntLoadComments,
            // so the spinner is still cleared.
            CommentList comments = commentClient.getCommentsFromStation(station.getUniqueId());
            commentsLoaded(comments.getComments());
        } catch (Exception ex) {
            ex.printStackTrace();
            couldntLoadComments();
        }
    }

    @UiThread
    void couldntLoadComments() {
        ToastHelper.show(this, R.string.error_loading_comments);
        // An empty list, so the spinner stops and a comment sent now still shows
        commentsLoaded(new ArrayList<Comment>());
    }

    @UiThread
    void commentsLoaded(List<Comment> comments) {
        getSherlockActivity().setProgressBarIndeterminateVisibility(false);
        // The header is added before setAdapter, and it takes list position 0, so the comment at
        // index n of the list shows at position n + 1.
        StationInfoView headerView = StationInfoView.build(getActivity(), null);
        headerView.setInfo(station.getName(), station.getAddress(), GoogleStreetView.getUrlForLocation(station.getLocation(), 640, 480, 90));
        commentsList.addHeaderView(headerView);
        commentAdapter = new CommentAdapter(getActivity(), 0, comments);
        commentsList.setAdapter(commentAdapter);
        commentsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, int position, long l) {
                // The list adapter wraps the comments with the header view, whose item is null
                final Comment theComment = (Comment) adapterView.getAdapter().getItem(position);
                // Only the user's own comments open the confirmation; long presses on the header
                // or on others' comments do nothing.
                if (theComment != null && theComment.isMine()) {
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(getString(R.string.warning), getString(R.string.comment_delete_confirmation),
                            new AlertDialogFragment.OnDialogActionListener() {
                                @Override
                                public void onDialogDoneAction(String tag) {
                                    // Shown before the background delete starts; deleteSuccessful
                                    // or deleteError dismisses it.
                                    progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setMessage(getString(R.string.deleting_comment));
                                    progressDialog.show();
                                    deleteComment(theComment);
                                }
                            }, new AlertDialogFragment.OnDialogActionListener() {
                                @Override
                                public void onDialogDoneAction(String tag) {
                                }
                            });
                    // A random tag gives each dialog shown a fresh tag.
                    alertDialogFragment.show(getSherlockActivity().getSupportFragmentManager(), UUID.randomUUID().toString());
                }
                // Returning true consumes every long press, including ignored ones, so no normal
                // item click follows it.
                return true;
            }
        });
    }

    @Background
    void deleteComment(Comment theComment) {
        try {
            // Deletes by the id the comment came with from the server, or the id sendComment
            // copied into it.
            commentClient.deleteComment(theComment.id);
            deleteSuccessful(theComment);
        } catch (Exception ex) {
            ex.printStackTrace();
            deleteError();
        }
    }

    @UiThread
    void deleteSuccessful(Comment comment) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Removes the same object that the long press took from the adapter.
        commentAdapter.remove(comment);
        commentAdapter.notifyDataSetChanged();
    }

    @UiThread
    void deleteError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ToastHelper.show(this, R.string.error_deleting_comments);
    }

    @Click(R.id.sendComment)
    void sendCommentClicked() {
        // The raw text length is checked without trimming: "abc" (3) is rejected, "abcd" (4) is
        // sent, and spaces count.
        if (commentText.getText().toString().length() < 4) {
            ToastHelper.show(this, R.string.comment_too_short);
        } else {
            // Shown before the background send starts; commentSent or commentError dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.sending_comment));
            progressDialog.show();
            sendComment();
        }
    }

    @Background
    void sendComment() {
        CommentHolder commentHolder = new CommentHolder();
        Comment comment = new Comment();
        comment.comment_text = commentText.getText().toString();
        // The device's UUID, as a string, identifies the sending device alongside the user name.
        comment.device_id = new DeviceUuidFactory(getActivity()).getDeviceUuid().toString();
        comment.station_id = station.getUniqueId();
        comment.user_name = theUserName;
        commentHolder.comment = comment;
        try {
            CommentResponse response = commentClient.sendComment(commentHolder);
            // Any status other than "ok" is passed on with the response so the server's messages
            // can be shown.
            if (response.status.equals("ok")) {
                // The server's copy carries the id that deleting the comment needs
                comment.id = response.comment.id;
                commentSent(comment);
            } else {
                commentError(response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null response marks a failure with nothing from the server, which selects the
            // generic message.
            commentError(null);
        }
    }

    @UiThread
    void commentSent(Comment comment) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        commentAdapter.add(comment);
        commentAdapter.notifyDataSetChanged();
        // The field is cleared only on success, so text that failed to send stays in place for
        // another try.
        commentText.setText("");
    }

    @UiThread
    void commentError(CommentResponse response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response == null) {
            ToastHelper.show(this, R.string.comment_send_error);
        } else {
            // The server messages are joined into one toast, e.g. "too short" and "banned" become
            // "too short, banned".
            ToastHelper.show(this, StringUtils.join(response.error_message, ", "));
        }
    }
}
