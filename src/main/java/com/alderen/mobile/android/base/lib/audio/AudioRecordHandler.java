/*
 * Runs on a background thread: it opens the output file, sets up an AMR narrow-band MediaRecorder
 * on the microphone, then polls every 100 ms while the recording flag is set. Each poll sends the
 * amplitude and checks the limit. The UI thread drives it through setRecording, which updates the
 * clock under the same lock the loop uses for recordTime. When the loop ends, resources are
 * released and the callback is posted; if anything throws, nothing is posted.
 */
package com.alderen.mobile.android.base.lib.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.alderen.mobile.android.base.lib.util.LogUtil;

import java.io.FileOutputStream;

/**
 * Records from the microphone to a file while isRecording() is true; the length counts from
 * setRecording(true) to setRecording(false) (or the limit). While recording it posts
 * message 4 with the current amplitude (Integer) to the handler; at the 60 second limit it posts
 * message 3 and stops. When the recording has ended the callback runs on the handler's thread with
 * the file path.
 */
public class AudioRecordHandler implements Runnable {
	private static final float MAX_RECORD_SECONDS = 60f;
	private static final long POLL_MILLIS = 100;

	private final String path;
	private final Handler handler;
	private final TaskCallback callback;
	private volatile boolean recording = false;
	private volatile float recordTime = 0;
	private volatile long startMillis;

	public AudioRecordHandler(String path, Handler handler, TaskCallback callback) {
		this.path = path;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void run() {
		MediaRecorder recorder = null;
		FileOutputStream out = null;
		try {
			// The file is opened here and handed to the recorder, so it exists once recording starts.
			out = new FileOutputStream(path);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(out.getFD());
			recorder.prepare();
			recorder.start();
			// The loop only runs if setRecording(true) came before it is reached. Otherwise stop
			// follows start at once, which the recorder can reject, and then no callback is
			// posted.
			while (recording) {
				synchronized (this) {
					// The release may have fixed the length meanwhile.
					if (recording) {
						recordTime = elapsedSeconds();
					}
				}
				// At 60.0 s the loop posts message 3 and leaves. The finally block then clears the
				// flag, so isRecording turns false without setRecording(false), and recordTime
				// keeps the last measured value.
				if (recordTime >= MAX_RECORD_SECONDS) {
					handler.sendEmptyMessage(3);
					break;
				}
				handler.sendMessage(handler.obtainMessage(4, recorder.getMaxAmplitude()));
				Thread.sleep(POLL_MILLIS);
			}
			recorder.stop();
		} catch (Exception e) {
			LogUtil.log("AudioRecordHandler", "record failed: " + e);
			// Returning here still runs finally but skips the callback, so a failed recording
			// shows up only in the log.
			return;
		} finally {
			recording = false;
			if (recorder != null) {
				try {
					recorder.release();
				} catch (Exception ignored) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
		// Run on the handler's thread, after the touch handling that ended the recording has
		// decided whether the clip is kept.
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.callback(path);
				}
			});
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/** true starts the clock (the press); false stops it, fixing the length at that moment. */
	public synchronized void setRecording(boolean recording) {
		if (recording && !this.recording) {
			startMillis = SystemClock.elapsedRealtime();
			recordTime = 0;
		} else if (!recording && this.recording) {
			recordTime = elapsedSeconds();
		}
		this.recording = recording;
	}

	private float elapsedSeconds() {
		return (SystemClock.elapsedRealtime() - startMillis) / 1000f;
	}

	/** Seconds recorded so far. */
	public float getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(float recordTime) {
		this.recordTime = recordTime;
	}
}
