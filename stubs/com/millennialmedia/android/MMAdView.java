// Stand-in for Millennial Media's banner view: an empty grey banner. It loads no ad and makes
// no network call; it keeps only the members that ScratchMain calls.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MMAdView extends View {

	public MMAdView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setApid(String apid) {
	}

	public void setWidth(int widthDp) {
	}

	public void setHeight(int heightDp) {
	}

	public void setMMRequest(MMRequest request) {
	}

	public void getAd() {
	}
}
