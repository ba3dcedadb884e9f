/*
 * Stand-in for the ad SDK's banner view (an ad service, not rebuilt): loadAd shows a plain
 * placeholder banner, with no network, and destroy clears it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * The request goes unused.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.rgb(255, 235, 59));
		setTextColor(Color.BLACK);
		setPadding(0, 16, 0, 16);
		setText("Ad");
	}

	public void destroy() {
		setBackground(null);
		setText(null);
	}
}
