/*
 * Fills a new DisplayMetrics from the WindowManager's default display and returns it to the
 * caller.
 */
package bradezo.library;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GetScreenResolution {

	public static DisplayMetrics GetDispMetrics(WindowManager wm)
	{
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
