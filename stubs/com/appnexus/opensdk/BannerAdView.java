// Stand-in for the AppNexus SDK's banner view: an empty grey banner. It loads no ad and makes no
// network call; it keeps only the members that ScratchMain calls.
package com.appnexus.opensdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class BannerAdView extends View {

	public BannerAdView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setPlacementID(String placementID) {
	}

	public void setShouldServePSAs(boolean shouldServePSAs) {
	}

	public void setOpensNativeBrowser(boolean opensNativeBrowser) {
	}

	public void setAdSize(int width, int height) {
	}

	public void loadAd() {
	}
}
