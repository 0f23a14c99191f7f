// Stand-in for Samsung AdHub's listener; the stand-in AdHubView calls it never, as it loads no ad.
package com.sec.android.ad;

public interface AdNotificationListener {

	void onAdReceived(AdHubView view);

	void onAdFailed(AdHubView view, Exception error);
}
