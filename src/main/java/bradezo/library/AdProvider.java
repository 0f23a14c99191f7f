package bradezo.library;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AdProvider {

	public static enum AD_PROVIDER
	{
		ADMOB,
		ADHUB,
		MMEDIA,
		APPNEXUS
	}
	// The network that serves the banner; AdMob unless set otherwise.
	public static AD_PROVIDER AdBannerProv = AD_PROVIDER.ADMOB;

	/**
	 * Whether the screen is at least widthDp dp wide, so a banner of that width fits.
	 */
	public static boolean canFit(int widthDp, Resources res)
	{
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.widthPixels / dm.density >= widthDp;
	}
}
