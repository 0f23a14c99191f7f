// Stand-in for Samsung AdHub's banner view: an empty grey banner, inflated from a layout. It
// loads no ad and makes no network call; it keeps only the members that ScratchMain calls.
package com.sec.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.sec.android.ad.info.AdSize;

public class AdHubView extends View {

	public AdHubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
	}

	public void init(Context context, String inventoryId, AdSize adSize) {
	}

	public void startAd() {
	}

	public void setListener(AdNotificationListener listener) {
	}
}
