/*
 * Runs a full-screen scratch-drawing screen: a ScratchView, a row of six square buttons and one
 * banner ad. onCreate sets the window flags, calls SetContentViewAD to choose the layout and ad
 * provider, then sizes the buttons and wires their listeners. The pen button cycles three stroke
 * widths into the static ScratchView.mPaint. The three picture buttons set the static PicMode
 * through ButClick and then redraw. The share button renders the view into the static toFile
 * bitmap, writes it as a PNG to external storage and offers it through an ACTION_SEND chooser.
 * quit releases the bitmaps and sets Start.isMainFinished before finishing.
 */
package bradezo.scrape.collection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appnexus.opensdk.BannerAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdNotificationListener;
import com.sec.android.ad.info.AdSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import bradezo.library.AdProvider;
import bradezo.library.GetScreenResolution;
import bradezo.scrape.collection.library.Music;

public class ScratchMain extends Activity {

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Every focus change is passed to Music together with the application context.
		Music.setScratchMainFocus(getApplicationContext(), hasFocus);
	}

	/**
	 * Captured in onCreate; onConfigurationChanged hands this stored configuration to super
	 * instead of newConfig.
	 */
	Configuration PortraitConfig;
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(PortraitConfig);  
	}

	/**
	 * Static pixel height for the ad container, from 50, 60 or 90 dp depending on which banner
	 * width fits; for example 90 dp at density 2.0 gives 180 px.
	 */
	public static int adparams_height;

	/**
	 * Picks the banner size first: 728x90 if AdProvider.canFit(728), else 480x60 if canFit(480),
	 * else 320x50. It then inflates the layout that matches AdProvider.AdBannerProv and attaches
	 * that provider's view. Any exception falls back to the AdMob layout, and if that also throws,
	 * the activity quits.
	 */
	public void SetContentViewAD(int adHubLayout, int admobLayout, int mmediaLayout)
	{
		int adWidth = 320;
		int adHeight = 50;
		
		try
		{
		    // Default 50 dp height, kept when neither wider size fits.
		    adparams_height= (int) TypedValue.applyDimension(
		    	    TypedValue.COMPLEX_UNIT_DIP, 
		    	    50, 
		    	    getResources().getDisplayMetrics()
		    	);
		    if (AdProvider.canFit(728, getResources()))
		    {
		    	adparams_height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
		    	adWidth = 728;
		    	adHeight = 90;
		    }
		    else if (AdProvider.canFit(480, getResources()))
		    {
		    	adparams_height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		    	adWidth = 480;
		    	adHeight = 60;
		    }
			switch (AdProvider.AdBannerProv)
			{
			    case ADHUB:
			    {
			    	setContentView(adHubLayout);
				    
			    	adhub_adview = (AdHubView) findViewById(R.id.AdLayout);
				    LinearLayout l = (LinearLayout) findViewById(R.id.ad_layout);
				    adparams = l.getLayoutParams();
				    adparams.height = adparams_height;
				    
					// AdHub gets only two sizes here, so the 480x60 case uses BANNER_320x50 while
					// its container stays 60 dp tall.
					switch (adHeight)
					{
					case 90:
						adhub_adview.init(this, Start.AdHubId, AdSize.TABLET_728x90);
						break;
					default:
						adhub_adview.init(this, Start.AdHubId, AdSize.BANNER_320x50);
					}
					
					adhub_adview.startAd();
				    
					// Both callbacks are empty, so a failed AdHub ad leaves the space blank and
					// does not trigger the AdMob fallback.
					adhub_adview.setListener(new AdNotificationListener(){

						@Override
						public void onAdReceived(AdHubView arg0) {
						}

						@Override
						public void onAdFailed(AdHubView arg0, Exception arg1) {
						}});

					break;
			    }
			    case MMEDIA:
			    {
			    	setContentView(mmediaLayout);

			        RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);

			        // This view is built in code rather than taken from the layout, so its size
			        // and placement are set below.
			        MMAdView adView = new MMAdView(this);
			        adView.setApid(Start.MMediaBannerId);
			        adView.setWidth(adWidth);
			        adView.setHeight(adHeight);


		            // Create relative layout parameters
		            RelativeLayout.LayoutParams adParams;
		                // The dp size is converted to pixels; for example 320 dp at density 1.5
		                // gives 480 px wide.
		                int widthInPixels = 
		                    (int)TypedValue.applyDimension(
		                            TypedValue.COMPLEX_UNIT_DIP, 
		                            adWidth, 
		                            getResources().getDisplayMetrics()
		                        );
		                int heightInPixels = 
		                    (int)TypedValue.applyDimension(
		                            TypedValue.COMPLEX_UNIT_DIP, 
		                            adHeight, 
		                            getResources().getDisplayMetrics()
		                        );
		                adParams = 
		                    new RelativeLayout.LayoutParams(
		                        widthInPixels, 
		                        heightInPixels);
		                // Pins the banner to the top centre of R.id.adBannerRelativeLayout.
		                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);						

		                adView.setLayoutParams(adParams);
		                adRelativeLayout.addView(adView);
		                MMRequest request = new MMRequest();
		                adView.setMMRequest(request);
		                
		                adView.getAd();
			        break;
			    }
			    case APPNEXUS:
			    {			    
			    	// Shares the AdMob layout because both providers add their view to the R.id.ad
			    	// LinearLayout.
			    	setContentView(admobLayout);
			    	BannerAdView bav = new BannerAdView(this);
				    bav.setPlacementID(Start.AppNexusBannerId);
				    // With PSAs allowed, the placement can show a public service ad when no paid
				    // ad is returned.
				    bav.setShouldServePSAs(true); 
					bav.setOpensNativeBrowser(true);
					bav.setAdSize(adWidth, adHeight);
					LinearLayout layout = (LinearLayout) findViewById(R.id.ad);
				    adparams = layout.getLayoutParams();
				    adparams.height = adparams_height;
					layout.addView(bav);
					bav.loadAd();
			    	break;
			    }
			    default:
			    {
			    	setContentView(admobLayout);
				    admob_adview = new AdView(this);
				    
				    // 90 maps to LEADERBOARD; both 50 and 60 map to BANNER.
				    switch (adHeight)
				    {
				    case 90:
				    	admob_adview.setAdSize(com.google.android.gms.ads.AdSize.LEADERBOARD);
				    	break;
				    default:
					    admob_adview.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
				    }
				    
				    admob_adview.setAdUnitId(Start.AdMobBannerId);
					LinearLayout l = (LinearLayout) findViewById(R.id.ad);
				    l.addView(admob_adview);
				    adparams = l.getLayoutParams();
				    adparams.height = adparams_height;

					// The request is tagged for child-directed treatment.
					AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
				    admob_adview.loadAd(adRequest);
				    
			    break;
			    }
			}
		} catch (Exception e)
		{
			// Repeats the default branch; setContentView replaces whatever layout the failed
			// branch had already inflated.
			try
			{
			    	setContentView(admobLayout);
				    admob_adview = new AdView(this);
				    
				    switch (adHeight)
				    {
				    case 90:
				    	admob_adview.setAdSize(com.google.android.gms.ads.AdSize.LEADERBOARD);
				    	break;
				    default:
					    admob_adview.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
				    }
				    
				    admob_adview.setAdUnitId(Start.AdMobBannerId);
					LinearLayout l = (LinearLayout) findViewById(R.id.ad);
				    l.addView(admob_adview);
				    adparams = l.getLayoutParams();
				    adparams.height = adparams_height;

					AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
				    admob_adview.loadAd(adRequest);
			} catch (Exception e2)
			{
				// If even the AdMob fallback throws, the screen cannot be built, so the activity
				// closes.
				quit();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try 
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        // Window features must be requested before setContentView, which SetContentViewAD
	        // calls below.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    	// Stored for onConfigurationChanged.
	    	PortraitConfig = getResources().getConfiguration();
			System.gc();
	    	ActiveInd =0;
			// Must run before the findViewById calls below, which look up views in the inflated
			// layout.
			SetContentViewAD(R.layout.game_scratch_adhub, R.layout.game_scratch_admob, R.layout.game_scratch_mmedia);
			
			puzzleView = (ScratchView)findViewById(R.id.puzzle);
			newImageButton = findViewById(R.id.new_pic);
			soundButton = findViewById(R.id.sound);
			modeButton = findViewById(R.id.mode);
			mode2Button = findViewById(R.id.mode2);
			mode3Button = findViewById(R.id.mode3);
			shareButton = findViewById(R.id.share);
			
			// Starts at the widest pen; onResume sets the matching pencil3 icon and the 30 dp
			// LineWidth.
			Mode = PEN_DRAW3;
	
			ViewGroup.LayoutParams params = modeButton.getLayoutParams();
			dm = GetScreenResolution.GetDispMetrics(getWindowManager());
			
			// Each of the six buttons becomes a square of screen width divided by
			// NUMBER_OF_BUTTON, using integer division; a 1080 px wide screen gives 180 x 180 px.
			params.width = dm.widthPixels/NUMBER_OF_BUTTON;
			params.height = dm.widthPixels/NUMBER_OF_BUTTON;
			
			params = newImageButton.getLayoutParams();
			params.width = dm.widthPixels/NUMBER_OF_BUTTON;
			params.height = dm.widthPixels/NUMBER_OF_BUTTON;

			params = soundButton.getLayoutParams();
			params.width = dm.widthPixels/NUMBER_OF_BUTTON;
			params.height = dm.widthPixels/NUMBER_OF_BUTTON;

			params = shareButton.getLayoutParams();
			params.width = dm.widthPixels/NUMBER_OF_BUTTON;
			params.height = dm.widthPixels/NUMBER_OF_BUTTON;

			params = mode2Button.getLayoutParams();
			params.width = dm.widthPixels/NUMBER_OF_BUTTON;
			params.height = dm.widthPixels/NUMBER_OF_BUTTON;

			params = mode3Button.getLayoutParams();
			params.width = dm.widthPixels/NUMBER_OF_BUTTON;
			params.height = dm.widthPixels/NUMBER_OF_BUTTON;

			modeButton.setOnClickListener(new View.OnClickListener()
			{					
				public void onClick(View v)
				{
					// Cycles PEN_DRAW1 to 2 to 3 and back, at 10, 20 and 30 dp times the density.
					// The icon shows the pen now selected. For example, at density 2.0 a tap in
					// PEN_DRAW3 gives a 20 px stroke and PEN_DRAW1.
					switch (Mode)
					{
						case PEN_DRAW1:
							modeButton.setBackgroundResource(R.drawable.pencil2);
							LineWidth = (int) (20 * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
							ScratchView.mPaint.setStrokeWidth(LineWidth);
							Mode = PEN_DRAW2;
							break;
						case PEN_DRAW2:
							modeButton.setBackgroundResource(R.drawable.pencil3);
							LineWidth = (int) (30 * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
							ScratchView.mPaint.setStrokeWidth(LineWidth);
							Mode = PEN_DRAW3;
							break;
						case PEN_DRAW3:
							modeButton.setBackgroundResource(R.drawable.pencil1);
							LineWidth = (int) (10 * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
							ScratchView.mPaint.setStrokeWidth(LineWidth);
							Mode = PEN_DRAW1;
							break;
					}
				}

			});
				
			newImageButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{	
					ButClick(PICTURE_MODE.PICTURE_HIDE);
				}
			});

			mode2Button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{	
					ButClick(PICTURE_MODE.PICTURE_GRAY);
				}
			});

			mode3Button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{	
					ButClick(PICTURE_MODE.PICTURE_COLOR);
				}
			});

			soundButton.setOnClickListener(new View.OnClickListener() 
			{				
				public void onClick(View v) 
				{
					// Toggles sound, updates the icon to match, and stops or starts playback.
					if (Music.isSoundOn())
					{
						soundButton.setBackgroundResource(R.drawable.sound_off);
						Music.turnSoundOnOff(false);
						Music.stop();
					}
					else
					{
						soundButton.setBackgroundResource(R.drawable.sound_on);
						Music.turnSoundOnOff(true);
						Music.play(MyContext);
					}
				}
			});

			shareButton.setOnClickListener(new View.OnClickListener() 
			{				
				public void onClick(View v) 
				{
					DoShare();
				}
			});

			// Set after the listeners are registered; clicks cannot arrive before onCreate
			// returns, so the sound listener sees it set.
			MyContext = getApplicationContext();
			
			Music.setScratchMainFocus(MyContext, true);
		} catch(NullPointerException e) 
		{
			// A missing view or running out of memory leaves the activity unusable, so it finishes
			// with RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
		catch(OutOfMemoryError e)
		{
			System.gc();
			setResult(RESULT_OK);
			finish();
		}
	}
	/**
	 * Time of the last accepted picture change; starting at 0 lets the first click through.
	 */
	long rotateTime = 0;
	View newImageButton;
	View soundButton;
	View shareButton;
	View modeButton;
	View mode2Button;
	View mode3Button;
	/**
	 * Ignores clicks within 1000 ms of the last accepted one. For example, a click at 5000 is
	 * accepted, one at 5600 is ignored (600 ms) and one at 6100 is accepted. It starts a 360° Y
	 * rotation, sets PicMode before calling SetPicture, and quits on OutOfMemoryError.
	 */
	void ButClick(PICTURE_MODE newPicMode)
	{
		try
		{	
			long time = System.currentTimeMillis();
			if (time - rotateTime > 1000)
			{
				ViewPropertyAnimator.animate(puzzleView).rotationYBy(360);
			PicMode = newPicMode;
			puzzleView.SetPicture();
			rotateTime = time;
			}
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			quit();
		}
	}
	
	// Modes
	public static final int PEN_DRAW1 = 2;
	public static final int PEN_DRAW2 = 3;
	public static final int PEN_DRAW3 = 4;
	/**
	 * Current pen as PEN_DRAW1..3 (2, 3, 4). It is static and persists across instances; the
	 * switches here handle only these three values.
	 */
	public static int Mode;
	/**
	 * Stroke width in pixels, computed as dp times density.
	 */
	static int LineWidth;
	public static int ActiveInd = 0;
	
	// Image modes
	public static enum PICTURE_MODE
	{
	   PICTURE_HIDE,
	   PICTURE_GRAY,
	   PICTURE_COLOR
	}
	/**
	 * Static; null until a picture button is first accepted by ButClick.
	 */
	public static PICTURE_MODE PicMode;
	
	ScratchView puzzleView;
	public Context MyContext;
	/**
	 * Full path of the PNG last written. It is set before the write, so it also holds the path
	 * after a failed save; DoShare reads it only after a successful one.
	 */
	public static String LastSavedFile;
	AdHubView adhub_adview;
	public AdView admob_adview;
	static ViewGroup.LayoutParams adparams;
	/**
	 * Blocks a second share until onResume clears it after returning from the chooser.
	 */
	boolean isShare = false;
	/**
	 * Static bitmap that holds the rendered picture; quit recycles it.
	 */
	static Bitmap toFile;
	static DisplayMetrics dm;
	private final int NUMBER_OF_BUTTON = 6;
	/**
	 * Allocates an ARGB_8888 bitmap, 4 bytes per pixel, of ScratchView.Width by Height; 720x1280
	 * is about 3.7 MB. puzzleView then draws into it through a Canvas. Always returns true.
	 */
	boolean PrepareSavePicture()
	{
		toFile = Bitmap.createBitmap(ScratchView.Width, ScratchView.Height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(toFile);
		puzzleView.DrawCanvas(canvas);
		return true;
	}
	
	public boolean StoreByteImage(String nameFile, boolean isSilent)
	{
		// The mkdirs result is not checked; if the folder cannot be created, opening the stream
		// fails below.
		File sdImageMainDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/ScrapePrincess"); 
		sdImageMainDirectory.mkdirs();
		File imageFile;
		FileOutputStream fileOutStream = null;
		boolean saved = false;
	    try
	     {
	    	// Appending the current milliseconds gives each save a new file name.
	    	String fileName = nameFile + System.currentTimeMillis();
	    	LastSavedFile = sdImageMainDirectory.toString() + "/" + fileName + ".png";
	        imageFile = new File(sdImageMainDirectory.toString() + "/"+ fileName + ".png");			
	        fileOutStream = new FileOutputStream(imageFile);
			if (this.PrepareSavePicture())
			{
	            // saved comes from compress; PNG is lossless, so the quality value 100 has no
	            // effect.
	            saved = toFile.compress(Bitmap.CompressFormat.PNG, 100, fileOutStream);
		        fileOutStream.flush();
		        fileOutStream.close();
			}
		} 
	    catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			saved = false;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the stream on the paths that failed before the close above.
			try
			{
				if (fileOutStream != null)
					fileOutStream.close();
			} catch (IOException e) {}
		}
		
		// True only when the picture was written and the file closed.
		return saved;
	}
	
	public void DoShare()
	{
		// Saves first and stops without sharing if the PNG could not be written.
		if (!isShare)
		{
			if (!this.StoreByteImage("ScrapePrincess", true))
				return;
			
			File shareFile = new File(ScratchMain.LastSavedFile);
	        
	        Uri uri = Uri.fromFile(shareFile);

	        isShare = true;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// The chooser is given an empty title.
			startActivity(Intent.createChooser(intent, ""));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back goes through quit so the bitmaps are released instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			quit();
			return true;
		} else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}	

	@Override
	public void onPause()
	{
		// Only the AdMob view is paused; the other providers' views receive no lifecycle calls
		// here.
		if (admob_adview != null)
			admob_adview.pause();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (admob_adview != null)
			admob_adview.resume();
		// Returning from the share chooser re-enables sharing.
		isShare = false;
		
			shareButton = findViewById(R.id.share);
		// Reapplies every button icon and recomputes LineWidth from the stored Mode each time the
		// screen resumes.
		switch (Mode)
		{
			case PEN_DRAW1:
				modeButton.setBackgroundResource(R.drawable.pencil1);
				LineWidth = (int) (10 * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
				break;
			case PEN_DRAW2:
				modeButton.setBackgroundResource(R.drawable.pencil2);
				LineWidth = (int) (20 * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
				break;
			case PEN_DRAW3:
				modeButton.setBackgroundResource(R.drawable.pencil3);
				LineWidth = (int) (30 * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
				break;
		}
		mode2Button.setBackgroundResource(R.drawable.images_grey);
		mode3Button.setBackgroundResource(R.drawable.images_color);
		newImageButton.setBackgroundResource(R.drawable.images);
		if (Music.isSoundOn())
			soundButton.setBackgroundResource(R.drawable.sound_on);
			else soundButton.setBackgroundResource(R.drawable.sound_off);
		shareButton.setBackgroundResource(R.drawable.share);		
	}	
	
	private void UnloadBitmaps()
	{
		// Resource 0 clears each button's background drawable.
		modeButton.setBackgroundResource(0);
		mode2Button.setBackgroundResource(0);
		mode3Button.setBackgroundResource(0);
		newImageButton.setBackgroundResource(0);
		soundButton.setBackgroundResource(0);
		shareButton.setBackgroundResource(0);		
	}
	
	@Override
	public void onDestroy()
	{
		if (admob_adview != null)
			admob_adview.destroy();
		try
		{
			// Saves the sound setting through Start.editor; a NullPointerException is swallowed so
			// destruction still reaches super.onDestroy.
			Start.editor.putBoolean("SoundIsOn", Music.isSoundOn());
			Start.editor.commit();
			System.gc();
		} catch (NullPointerException e) {}
		
		super.onDestroy();
	}
	
	public void quit()
	{
		UnloadBitmaps();
		// toFile is static and outlives the activity, so it is freed and nulled before finishing,
		// as are puzzleView's bitmaps.
		if (puzzleView != null)
		{
			puzzleView.FreeRes();
			puzzleView = null;
		}
		if (toFile != null)
		{
			toFile.recycle();
			toFile = null;
		}
		setResult(RESULT_OK);
		// Marks the main screen as finished for Start before the activity ends.
		Start.isMainFinished = true;
		super.finish();
	}

}
