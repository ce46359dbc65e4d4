package com.gardelin.merchant.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
	/**
	 * Each play counts its own repeats, so overlapping plays do not disturb each other. If loopCount
	 * is 0 or negative, the count never matches and the sound repeats without end.
	 */
	public static final void play(final Context context, final Integer soundId, final int loopCount) {
		final int[] playCount = {0};

		MediaPlayer mediaPlayer = MediaPlayer.create(context, soundId);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				System.out.println("wsx----" + playCount[0]);
				playCount[0]++;
				if (playCount[0] == loopCount) {
					mp.stop();
					mp.release();
					playCount[0] = 0;
				} else
					mp.start();
			}
		});
		mediaPlayer.start();
	}
}
