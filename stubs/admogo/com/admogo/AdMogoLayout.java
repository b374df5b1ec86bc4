/*
 * Stand-in for the AdMogo ad SDK (not available here): a banner layout that shows a plain visible
 * placeholder instead of a fetched ad, tells its listener onReceiveAd when it is attached to a
 * window and onClickAd when it is tapped.
 */
package com.admogo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdMogoLayout extends LinearLayout {
	private AdMogoListener listener;

	public AdMogoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView banner = new TextView(context);
		banner.setText("AD");
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(255, 204, 0));
		banner.setGravity(Gravity.CENTER);
		banner.setMinHeight(48);
		addView(banner, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickAd();
				}
			}
		});
	}

	public void setAdMogoListener(AdMogoListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onReceiveAd();
		}
	}
}
