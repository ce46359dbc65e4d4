package com.gardelin.merchant.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
	/**
	 * Static, so overlapping plays share one counter. If loopCount is 0 or negative, the count
	 * never matches and the sound repeats without end.
	 */
	private static int playCount = 0;

	public static final void play(final Context context, final Integer soundId, final int loopCount) {

		MediaPlayer mediaPlayer = MediaPlayer.create(context, soundId);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				System.out.println("wsx----" + playCount);
				playCount++;
				if (playCount == loopCount) {
					mp.stop();
					mp.release();
					playCount = 0;
				} else
					mp.start();
			}
		});
		mediaPlayer.start();
	}
}
