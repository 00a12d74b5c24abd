package com.telreno.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telreno.TelreNoApplication;
import com.telreno.R;
import com.telreno.model.Comment;

import java.util.List;

/**
 * Shows each comment as one line: the author's name in bold and colored, followed by the comment
 * text.
 */
public class CommentAdapter extends ArrayAdapter<Comment> {

    private LayoutInflater inflater;

    /**
     * Constructor
     *
     * @param context             The current context.
     * @param resource            The resource ID for a layout file containing a TextView to use when
     *                            instantiating views.
     * @param objects The objects to represent in the ListView.
     */
    public CommentAdapter(Context context, int resource, List<Comment> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;

        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder is attached as the tag. Later calls reuse that row and skip findViewById.
        if (convertView == null) {
            holder = new CommentViewHolder(); // No data found, create a new data holder
            convertView = inflater.inflate(R.layout.row_comment, null); // Inflate the row layout

            // Relate the holder's fields with views on the rows layout
            holder.text = (TextView) convertView.findViewById(R.id.commentText);

            // Link's the holder to this convertView (row)
            convertView.setTag(holder);

        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        Comment comment = getItem(position); // Fetch data for item with given position
        // The name comes first so the spans can run from 0 to the name length. For example, "ann"
        // and "hi" become "ann hi", and only characters 0 to 3 are styled.
        SpannableString string = new SpannableString(comment.user_name + " " + comment.comment_text); // Combine the user name and the comment text in one styled string
        // Own comments and other people's comments differ only in the name color.
        if(comment.isMine()) {
            string.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.darkOrange)), 0, comment.user_name.length(), 0); // Color the own user name
        } else {
            string.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.darkPurple)), 0, comment.user_name.length(), 0); // Color another user's name
        }
        string.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.user_name.length(), 0); // Make the user name bold

        holder.text.setText(string); // Bind the data efficiently with the holder.
        // The typeface is set on every bind, so new rows and recycled rows end up the same.
        holder.text.setTypeface(TelreNoApplication.getApplication().getFonts().ROBOTO_LIGHT);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Comment comment = getItem(position);
        // ListView requires a type between 0 and getViewTypeCount() - 1. OWN and NOT_OWN give 0
        // and 1.
        return comment.isMine() ? CommentType.OWN.getType() : CommentType.NOT_OWN.getType();
    }

    @Override
    public int getViewTypeCount() {
        // This must be at least the number of distinct values getItemViewType can return. Here it
        // is 2.
        return CommentType.values().length;
    }

    public static class CommentViewHolder {
        public TextView text;
    }

    /**
     * The numbers are the view types reported to ListView, so they must stay unique and start at
     * 0.
     */
    public enum CommentType {
        OWN(0), NOT_OWN(1);

        private int type;

        CommentType(int type) {
            setType(type);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
