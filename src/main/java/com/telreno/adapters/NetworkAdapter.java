package com.telreno.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreno.R;
import com.telreno.helpers.Units;
import com.telreno.model.Network;

import java.util.List;

public class NetworkAdapter extends BaseAdapter {

    private List<Network> objects;
    private LayoutInflater inflater;
    private Location currentLocation;

    /**
     * These colors are read once in the constructor. -1 stays only until then.
     */
    private int red = -1;
    private int darkRed = -1;
    private int green = -1;
    private int yellow = -1;

    /**
     * Constructor
     *
     * @param networks The networks to represent in the ListView.
     */
    public NetworkAdapter(Context context, List<Network> networks, Location currentLocation) {
        this.objects = networks;
        this.currentLocation = currentLocation;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        darkRed = context.getResources().getColor(R.color.darkRed);
        red = context.getResources().getColor(R.color.lightRed);
        yellow = context.getResources().getColor(R.color.lightOrange);
        green = context.getResources().getColor(R.color.lightGreen);
    }

    /**
     * Rows redraw so their distances use the new position.
     */
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
        this.notifyDataSetChanged();
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return this.objects.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return this.objects.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The id is the network's hashCode, so equal networks share an id.
        return getItem(position).hashCode();
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the root View,
     * unless you use {@link android.view.LayoutInflater#inflate(int, android.view.ViewGroup, boolean)}
     * to specify a root view and to prevent attachment to the root.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check
     *                    that this view is non-null and of an appropriate type before
     *                    using. If it is not possible to convert this view to display
     *                    the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkHolder holder = null;

        if (convertView == null) {
            holder = new NetworkHolder(); // No data found, create a new data holder
            // The row is inflated without a parent, so no parent layout params are applied.
            convertView = inflater.inflate(R.layout.row_network, null); // Inflate the row layout

            // Relate the holder's fields with views on the rows layout
            holder.name = (TextView) convertView.findViewById(R.id.networkName);
            holder.distance = (TextView) convertView.findViewById(R.id.networkDistance);

            // Link's the holder to this convertView (row)
            convertView.setTag(holder);

        } else {
            holder = (NetworkHolder) convertView.getTag();
        }

        Network network = objects.get(position);

        // Underscores in network names are shown as spaces.
        holder.name.setText(network.getName().replace("_", " "));
        // Without a known position, the distance cell shows "?" and its background color is left
        // unchanged.
        if (this.currentLocation != null) {
            Location loc = new Location("");
            // The coordinates are stored as degrees times one million. For example, 52370216 / 1E6
            // gives 52.370216 degrees.
            loc.setLatitude(network.getLatitudeE6() / 1E6);
            loc.setLongitude(network.getLongitudeE6() / 1E6);
            float distanceMeters = loc.distanceTo(this.currentLocation);
            holder.distance.setText(Units.distanceString(distanceMeters));

            // The color bands use kilometres: under 25 is green, 25 to 100 is yellow, over 100 to
            // 500 is red, and over 500 is dark red.
            float distance = distanceMeters / 1000;

            if (distance > 500) {
                holder.distance.setBackgroundColor(darkRed);
            } else if (distance > 100) {
                holder.distance.setBackgroundColor(red);
            } else if (distance < 25) {
                holder.distance.setBackgroundColor(green);
            } else {
                holder.distance.setBackgroundColor(yellow);
            }
        } else {
            holder.distance.setText("?");
        }

        return convertView;
    }

    private static class NetworkHolder {

        public TextView name;
        public TextView distance;
    }
}
