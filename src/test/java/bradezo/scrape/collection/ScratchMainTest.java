/*
 * Robolectric tests that drive the app the way the launcher does: launch() starts Start, takes the
 * intent it fires and builds ScratchMain from it, and each test then checks one job through the
 * real views. MediaPlayer creation is hooked in setUp so the tests can see whether music is
 * playing. Pixels are read back through ScratchView.DrawCanvas and compared with decoded
 * drawables. Because ScratchMain, Music and AdProvider keep state in static fields, tearDown
 * resets them so the outcome does not depend on test order.
 */
package bradezo.scrape.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.appnexus.opensdk.BannerAdView;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;
import com.sec.android.ad.AdHubView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import bradezo.library.AdProvider;
import bradezo.scrape.collection.library.Music;

/** Each job of the app, started as the launcher starts it: Start, then the ScratchMain that it opens. */
@RunWith(RobolectricTestRunner.class)
public class ScratchMainTest {

	final Application app = RuntimeEnvironment.getApplication();
	MediaPlayer mediaPlayer;
	ShadowMediaPlayer player;
	ActivityController<Start> start;

	@Before
	public void setUp() {
		// The host's part: the media info of Music's R.raw.sound, and only of it.
		DataSource sound = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ bradezo.scrape.collection.library.R.raw.sound);
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(sound) ? new ShadowMediaPlayer.MediaInfo() : null);
		// Each new MediaPlayer replaces the recorded one, so playing() and assertSame always look
		// at the most recently created player.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			mediaPlayer = created;
			player = shadow;
		});
	}

	@After
	public void tearDown() {
		// A new process starts with these static fields unset.
		Music.setScratchMainFocus(app, false);
		Music.setMemoryMainFocus(app, false);
		ScratchMain.PicMode = null;
		// Restores the default provider, because the ad test leaves AdBannerProv set to the last
		// enum value.
		AdProvider.AdBannerProv = AdProvider.AD_PROVIDER.ADMOB;
	}

	/**
	 * setup() runs Start through create, start and resume, and pause() follows because Start has
	 * just opened ScratchMain. Idling the main looper runs posted work such as layout, so sizes
	 * like ScratchView.Height are set before a test reads them.
	 */
	ActivityController<ScratchMain> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Start.class.getName(), launcher.getComponent().getClassName());
		start = Robolectric.buildActivity(Start.class, launcher).setup().pause();
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		ActivityController<ScratchMain> main = Robolectric.buildActivity(ScratchMain.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * This is false before any player has been created, and for a player that is paused or
	 * stopped.
	 */
	boolean playing() {
		return player != null && player.getState() == ShadowMediaPlayer.State.STARTED;
	}

	/**
	 * Renders the picture and what remains of its cover at the view's static size, the same way
	 * onDraw does.
	 */
	static Bitmap shown(ScratchView view) {
		Bitmap bitmap = Bitmap.createBitmap(ScratchView.Width, ScratchView.Height, Bitmap.Config.ARGB_8888);
		view.DrawCanvas(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Pixel (0,0) of the decoded drawable serves as the reference colour for the pixels checked in
	 * the view.
	 */
	int colourOf(int drawable) {
		return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
	}

	/**
	 * A colour with equal red, green and blue channels, as produced by a cover drawn with
	 * saturation 0.
	 */
	static boolean grey(int colour) {
		return Color.red(colour) == Color.green(colour) && Color.green(colour) == Color.blue(colour);
	}

	/**
	 * The cast truncates, so at a density of 1.5, dp(14) is 21 px.
	 */
	static int dp(int value) {
		return (int) (value * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
	}

	@Test
	public void launcherOpensScratchMainFullScreen() throws Exception {
		ScratchMain main = launch().get();
		assertFalse(main.isFinishing());
		assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Each of the six buttons must be a sixth of the screen width tall; a 480 px wide screen
		// gives 80 px buttons.
		int side = app.getResources().getDisplayMetrics().widthPixels / 6;
		for (int id : new int[] {R.id.new_pic, R.id.sound, R.id.mode, R.id.mode2, R.id.mode3, R.id.share})
			assertEquals(side, main.findViewById(id).getHeight());
		assertTrue(ScratchView.Height > 0);

		View root = main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The screenshot is written relative to the working directory, so the target directory
		// must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * All three events are dispatched at the same y. Because ScratchView draws the path on every
	 * event, the stroke covers the whole span from fromX to toX.
	 */
	static void drag(View view, float fromX, float toX, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void dragErasesTheCoverAlongItsPath() {
		ScratchMain main = launch().get();
		int y = ScratchView.Height / 2;
		drag(main.puzzleView, 10, ScratchView.Width - 10, y);
		Bitmap shown = shown(main.puzzleView);
		// With the 30 dp pen the stroke reaches 15 dp either side of y, so y+14 dp shows the
		// picture and y+16 dp still shows the background. With PicMode null, the cover is the
		// background and the first picture is p1.
		assertEquals(colourOf(R.drawable.p1), shown.getPixel(ScratchView.Width / 2, y + dp(14)));
		assertEquals(colourOf(R.drawable.background), shown.getPixel(ScratchView.Width / 2, y + dp(16)));
	}

	@Test
	public void modeButtonCyclesThePenWidth() {
		ScratchMain main = launch().get();
		View mode = main.findViewById(R.id.mode);
		// The pen starts at 30 dp, and each click steps it 10, 20, 30 dp with the matching pencil
		// icon, returning to the start after three clicks.
		assertEquals(dp(30), ScratchView.mPaint.getStrokeWidth(), 0);
		assertEquals(R.drawable.pencil3, shadowOf(mode.getBackground()).getCreatedFromResId());
		int[][] steps = {{10, R.drawable.pencil1}, {20, R.drawable.pencil2}, {30, R.drawable.pencil3}};
		for (int[] step : steps) {
			mode.performClick();
			assertEquals(dp(step[0]), ScratchView.mPaint.getStrokeWidth(), 0);
			assertEquals(step[1], shadowOf(mode.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void pictureButtonsSpinToTheNextPictureUnderTheirCover() {
		ScratchMain main = launch().get();
		ScratchView view = main.puzzleView;
		// The three buttons, in order, give the hidden, grey and colour covers, while ActiveInd
		// advances 1, 2, 3, which shows p2, p3 and p4.
		int[] buttons = {R.id.new_pic, R.id.mode2, R.id.mode3};
		int[] pictures = {R.drawable.p2, R.drawable.p3, R.drawable.p4};
		for (int i = 0; i < 3; i++) {
			// Waiting 2 s before each click clears the 1 s window left by the previous click.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			main.findViewById(buttons[i]).performClick();
			// A second click within 1 s is dropped.
			main.findViewById(buttons[i]).performClick();
			assertEquals(i + 1, ScratchMain.ActiveInd);
			// Hidden: the background over the picture; grey: a grey copy over it; colour: it over a grey copy.
			int cover = shown(view).getPixel(1, 1);
			// The pen is 30 dp wide, so a short stroke across y=1 clears the cover at (1,1).
			drag(view, 0, 5, 1);
			int under = shown(view).getPixel(1, 1);
			int picture = colourOf(pictures[i]);
			assertTrue(i == 0 ? cover == colourOf(R.drawable.background) : i == 1 ? grey(cover) : cover == picture);
			assertTrue(i == 2 ? grey(under) : under == picture);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Each picture change adds a full 360° turn to rotationY, so after the third change
			// the total is 1080.
			assertEquals(360 * (i + 1), view.getRotationY(), 0);
		}
		// After p84, p1 again.
		ScratchMain.ActiveInd = 83;
		// This click is not dropped, because the last loop pass already waited 2 s; (83+1) % 84
		// wraps it to 0.
		main.findViewById(R.id.new_pic).performClick();
		assertEquals(0, ScratchMain.ActiveInd);
	}

	@Test
	public void soundButtonAndFocusTurnTheMusicOffAndOn() {
		ScratchMain main = launch().get();
		View sound = main.findViewById(R.id.sound);
		assertTrue(playing());
		assertTrue(mediaPlayer.isLooping());
		sound.performClick();
		assertFalse(playing());
		assertEquals(R.drawable.sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
		sound.performClick();
		assertTrue(playing());
		assertEquals(R.drawable.sound_on, shadowOf(sound.getBackground()).getCreatedFromResId());
		// The music must follow window focus as well as the button.
		main.onWindowFocusChanged(false);
		assertFalse(playing());
		main.onWindowFocusChanged(true);
		assertTrue(playing());
	}

	@Test
	public void soundSettingIsKeptForTheNextStart() {
		// The first launch reads the default (on), and the click turns it off. The destroy saves
		// that setting, and turnSoundOnOff(!on) then puts the opposite value in memory, so the
		// next launch only passes if it reloads the saved value. The second pass repeats this from
		// off to on.
		for (boolean on : new boolean[] {false, true}) {
			ActivityController<ScratchMain> main = launch();
			assertEquals(!on, Music.isSoundOn());
			main.get().findViewById(R.id.sound).performClick();
			main.pause().stop().destroy();
			Music.turnSoundOnOff(!on);
			launch();
			assertEquals(on, Music.isSoundOn());
		}
	}

	@Test
	public void shareSavesWhatTheViewShowsAndOffersItOnce() {
		ActivityController<ScratchMain> controller = launch();
		ScratchMain main = controller.get();
		drag(main.puzzleView, 10, ScratchView.Width / 2, ScratchView.Height / 2);
		View share = main.findViewById(R.id.share);
		share.performClick();

		File file = new File(ScratchMain.LastSavedFile);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ScrapePrincess"), file.getParentFile());
		assertTrue(file.getName().matches("ScrapePrincess\\d+\\.png"));
		// The saved PNG must match, pixel for pixel, what the view shows after the drag.
		assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(shown(main.puzzleView)));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

		share.performClick();
		// A second click is ignored until the activity pauses and resumes.
		assertNull(shadowOf(main).getNextStartedActivity());
		controller.pause().resume();
		share.performClick();
		assertNotNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backEndsScratchMainAndThenStart() {
		ScratchMain main = launch().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Resuming Start after ScratchMain has finished with RESULT_OK must finish Start too.
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		start.resume();
		assertTrue(start.get().isFinishing());
	}

	@Test
	public void eachProviderInstallsItsBannerSizedByTheScreenWidth() {
		// The arrays are indexed by ordinal in enum order: ADMOB, ADHUB, MMEDIA, APPNEXUS. Each
		// pass sets a screen-width qualifier before launching, then checks the container's first
		// child type and its height in dp.
		Class<?>[] adViews = {AdView.class, AdHubView.class, MMAdView.class, BannerAdView.class};
		int[] containers = {R.id.ad, R.id.ad_layout, R.id.adBannerRelativeLayout, R.id.ad};
		String[] widths = {"w800dp", "w600dp", "w400dp", "w800dp"};
		int[] heights = {90, 60, 50, 90};
		for (AdProvider.AD_PROVIDER provider : AdProvider.AD_PROVIDER.values()) {
			int i = provider.ordinal();
			AdProvider.AdBannerProv = provider;
			RuntimeEnvironment.setQualifiers(widths[i]);
			ViewGroup container = launch().get().findViewById(containers[i]);
			assertTrue(adViews[i].isInstance(container.getChildAt(0)));
			assertEquals(dp(heights[i]), container.getHeight());
		}
	}

	@Test
	public void musicPlaysWhileEitherScreenHasFocus() {
		Music.turnSoundOnOff(true);
		Music.setScratchMainFocus(app, true);
		// The player created for the first focused screen is kept and reused.
		ShadowMediaPlayer first = player;
		Music.setMemoryMainFocus(app, true);
		Music.setScratchMainFocus(app, false);
		// Passing focus from one screen to the other neither creates a new player nor stops the
		// music; only when both screens lose focus does it stop.
		assertSame(first, player);
		assertTrue(playing());
		Music.setMemoryMainFocus(app, false);
		assertFalse(playing());

		Music.turnSoundOnOff(false);
		Music.setScratchMainFocus(app, true);
		// With sound turned off, even an explicit play() call leaves the player not started.
		Music.play(app);
		assertFalse(playing());
	}
}
