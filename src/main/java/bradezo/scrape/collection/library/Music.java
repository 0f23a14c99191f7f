package bradezo.scrape.collection.library;

import android.content.Context;
import android.media.MediaPlayer;

public class Music {
	private static MediaPlayer sound = null;
	private static boolean SoundIsOn = false;
	private static boolean isMemoryMainFocused = false;
	private static boolean isScratchMainFocused = false;
	private static boolean SoundIsPlaying = false;
	
	/**
	 * Informs whether this screen has focus, so the music keeps playing while
	 * the activities are exchanged, closed or opened
	 */
	public static void setMemoryMainFocus(Context c, boolean newFocus){
		// Set before play or stop, because both read these flags.
		isMemoryMainFocused = newFocus;
		if (newFocus )
			play(c);
		else
			stop();
	}
	/**
	 * Informs whether this screen has focus, so the music keeps playing while
	 * the activities are exchanged, closed or opened
	 */
	public static void setScratchMainFocus(Context c, boolean newFocus){
		isScratchMainFocused = newFocus;
		if (newFocus)
			play(c);
		else
			stop();		
	}

	public static void turnSoundOnOff(boolean newState){
		// Only stores the setting; music starts or stops on the next play or stop call.
		SoundIsOn = newState;
	}
	
	public static boolean isSoundOn(){
		return SoundIsOn;
	}
	
	private static void PlaySound(Context c) {
		// The flag keeps a second focused screen from creating another player; only StopSound
		// clears it.
		if (!SoundIsPlaying){
			try {
				sound = MediaPlayer.create(c, R.raw.sound);
				if (sound != null) {
					sound.setLooping(true);
					sound.start();
					SoundIsPlaying = true;
				}
			} catch (Exception e) {
				//Err playing
			}
		}
	}

	public static void play(Context c) {
		// Play music only if one of the focus booleans are true, and if the music is turned on
		if ((isMemoryMainFocused || isScratchMainFocused) && SoundIsOn){
			PlaySound(c);
		}
	}

	private static void StopSound() {
		if (sound != null) {
			sound.stop();
			sound.release();
			sound = null;
			SoundIsPlaying = false;
		}
	}

	public static void stop() {
		// Stop the music if it is turned off or no screen has focus
		if (!SoundIsOn)
			StopSound();
		else{
			// With sound on, music stops only when neither screen has focus, so moving between the
			// two keeps it playing.
			if ((!isMemoryMainFocused && !isScratchMainFocused)){
				StopSound();
			}
		}
	}
}
