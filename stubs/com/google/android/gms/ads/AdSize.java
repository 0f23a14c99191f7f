// Stand-in for the Google Mobile Ads SDK's banner sizes: 320x50 and 728x90 dp.
package com.google.android.gms.ads;

public enum AdSize {
	BANNER,
	LEADERBOARD
}
