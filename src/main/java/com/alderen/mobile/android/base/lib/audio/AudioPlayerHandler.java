/*
 * Keeps at most one MediaPlayer alive in a lazily created singleton. startPlay first stops any
 * current player, then prepares and starts a new one synchronously. Every way out (completion,
 * error, exception or stopPlayer) goes through finish, which releases the player and reports its
 * path. All methods lock the instance, so callbacks and calls from other threads see the same
 * player and path.
 */
package com.alderen.mobile.android.base.lib.audio;

import android.media.MediaPlayer;
import android.os.Handler;

import com.alderen.mobile.android.base.lib.util.LogUtil;

/**
 * Process-wide player for one audio file at a time. Whenever playback ends (finished, stopped or
 * failed) message 2 with the file path is sent to the handler that started or stopped it.
 */
public class AudioPlayerHandler {
	private static AudioPlayerHandler instance;

	private MediaPlayer player;
	private String playingPath;

	private AudioPlayerHandler() {
	}

	public static synchronized AudioPlayerHandler getInstance() {
		if (instance == null) {
			instance = new AudioPlayerHandler();
		}
		return instance;
	}

	public synchronized boolean isPlaying() {
		return player != null;
	}

	public synchronized void startPlay(String path, final Handler handler) {
		// The previous clip's end message goes to the new caller's handler, not to the one that
		// started that clip.
		stopPlayer(handler);
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		playingPath = path;
		try {
			mp.setDataSource(path);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					finish(mp, handler);
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer p, int what, int extra) {
					finish(mp, handler);
					return true;
				}
			});
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			LogUtil.log("AudioPlayerHandler", "play failed: " + e);
			finish(mp, handler);
		}
	}

	public synchronized void stopPlayer(Handler handler) {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception ignored) {
			}
			finish(player, handler);
		}
	}

	/** Releases mp if it is still the current player and reports the end of its path. */
	private synchronized void finish(MediaPlayer mp, Handler handler) {
		// A player that was already replaced or released must not clear the newer one or report a
		// second time; e.g. an error arriving after stopPlayer finds player null and returns.
		if (mp != player) {
			return;
		}
		String path = playingPath;
		player = null;
		playingPath = null;
		try {
			mp.release();
		} catch (Exception ignored) {
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(2, path));
		}
	}
}
