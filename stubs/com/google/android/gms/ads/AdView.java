/*
 * Stand-in for the ad service's banner view, which no registry here serves: a plain, empty View
 * with only the members MainActivity calls. It shows no ads and reaches no server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Ignores the adSize and adUnitId layout attributes that the library's AdView reads.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
