package bradezo.scrape.collection;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import bradezo.scrape.collection.library.Music;

/**
 * The launcher: reads the saved sound setting and opens ScratchMain. When ScratchMain has quit,
 * it ends too.
 */
public class Start extends Activity {

	// The publisher's ad ids; the stand-in ad SDKs in stubs/ need none.
	public static String AdHubId = "";
	public static String MMediaBannerId = "";
	public static String AppNexusBannerId = "";
	public static String AdMobBannerId = "";

	// ScratchMain saves SoundIsOn through it in onDestroy.
	public static SharedPreferences.Editor editor;
	public static boolean isMainFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		editor = settings.edit();
		Music.turnSoundOnOff(settings.getBoolean("SoundIsOn", true));
		isMainFinished = false;
		setContentView(R.layout.start);
		startActivity(new Intent(this, ScratchMain.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isMainFinished)
			finish();
	}
}
