// Stand-in for Samsung AdHub's banner sizes.
package com.sec.android.ad.info;

public enum AdSize {
	BANNER_320x50,
	TABLET_728x90
}
