/*
 * Shows a station's name and address in the app's light font, plus an image loaded from a URL,
 * inside a RelativeLayout. The view inflates station_info into itself in onFinishInflate and then
 * looks up its three children. build creates an instance and calls onFinishInflate directly, while
 * an instance declared in XML gets that call from the framework. setInfo depends on that lookup
 * having run.
 */
package com.telreno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreno.TelreNoApplication;
import com.telreno.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * Custom view holding a station's name, address and image
 */
public class StationInfoView extends RelativeLayout {

	protected TextView stationName;
	protected TextView stationAddress;
	protected ImageView stationImage;

	/**
	 * Ensures station_info is inflated and looked up only once, however many times onFinishInflate
	 * is called.
	 */
	private boolean mAlreadyInflated_ = false;

	/**
	 * Takes an AttributeSet so the view can be declared in a layout XML, but it inflates nothing
	 * until onFinishInflate.
	 */
	public StationInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public static StationInfoView build(Context context, AttributeSet attrs) {
		StationInfoView instance = new StationInfoView(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	/**
	 * Looks up the child views, once station_info has been inflated.
	 */
	private void findViews() {
		stationAddress = ((TextView) findViewById(R.id.stationAddress));
		stationImage = ((ImageView) findViewById(R.id.stationImage));
		stationName = ((TextView) findViewById(R.id.stationName));
	}

	@Override
	public void onFinishInflate() {
		if (!mAlreadyInflated_) {
			mAlreadyInflated_ = true;
			inflate(getContext(), R.layout.station_info, this);
			findViews();
		}
		super.onFinishInflate();
	}

	/**
	 * The child fields are only set after onFinishInflate, so calling this earlier fails on null
	 * views.
	 */
	public void setInfo(final String name, final String address, final String url) {

		TelreNoApplication.Fonts fonts = TelreNoApplication.getApplication().getFonts();
		stationName.setText(name);
		stationAddress.setText(address);
		stationName.setTypeface(fonts.ROBOTO_LIGHT);
		stationAddress.setTypeface(fonts.ROBOTO_LIGHT);
		
		ImageLoader.getInstance().displayImage(url, stationImage);
		stationImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// If the reflective lookup or set throws, the trace is printed and the image still loads,
		// only without crop-to-padding.
		try {
			// Enable crop-to-padding through the private field
			Field field = ImageView.class.getDeclaredField("mCropToPadding");
			field.setAccessible(true);
			field.set(stationImage, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
