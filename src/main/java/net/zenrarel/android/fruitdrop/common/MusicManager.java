package net.zenrarel.android.fruitdrop.common;

import android.content.Context;
import android.media.MediaPlayer;

import net.zenrarel.android.fruitdrop.R;

/*
 * Plays the game's music, one track at a time
 */
public class MusicManager {

	//The tracks, by the number that start is given
	private static final int[] TRACKS = { R.raw.frigid_triumph, R.raw.superbia };

	//Player of the track that plays now, if any
	private static MediaPlayer player;

	/*
	 * Plays the given track in place of whatever played before
	 */
	public static void start(Context context, int music, boolean loop) {
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(context, TRACKS[music]);
		player.setLooping(loop);
		player.start();
	}
}
