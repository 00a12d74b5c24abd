// Stand-in for the old AdMob SDK's AdView, which can't be had here; it shows a plain placeholder with the word "Ad"
// once an ad is loaded, and fetches nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private static final int AD_AREA_COLOR = 0xFF3A3A3A;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(0xFFFFFFFF);
		setBackgroundColor(AD_AREA_COLOR);
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
