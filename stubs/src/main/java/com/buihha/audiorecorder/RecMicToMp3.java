/*
 * Captures no sound, unlike a microphone recorder: only the time between startRecording and
 * stopRecording shapes the output. A 10 s take gives round(10000 × 44100 / 1152 / 1000) = 383
 * silent frames of 417 bytes at 128 kbps. A failed write is only logged and leaves recordVideoMeta
 * unsaved.
 */
package com.buihha.audiorecorder;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.UserRecordVideo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the microphone to MP3 recorder (com.buihha.audiorecorder.RecMicToMp3), only the
 * members FullScreenPlayFragment calls. There is no microphone: stopRecording writes an MP3 of
 * silence as long as the time recorded (silent MPEG-1 Layer III frames, mono, 44.1 kHz, 128 kbps,
 * or 64 kbps when highquality is false) into the recordings folder
 * <external storage>/HatKaraoke/<name>.mp3, then names and saves recordVideoMeta.
 */
public class RecMicToMp3 {
	private static final String TAG = "RecMicToMp3";
	// The recordings folder, below the external storage directory.
	private static final String FOLDER = "HatKaraoke";
	// Samples per MPEG-1 Layer III frame, and the sample rate.
	private static final int FRAME_SAMPLES = 1152;
	private static final int SAMPLE_RATE = 44100;

	/**
	 * Read when recording starts: true gives 128 kbps, false 64 kbps.
	 */
	public boolean highquality;
	/**
	 * The row of the recording in progress. stopRecording sets its file name and saves it.
	 */
	public UserRecordVideo recordVideoMeta;

	private String mNameFile = null;
	private boolean mRecording = false;
	private boolean mHighQuality = false;
	private long mStartedAt = 0;

	public void setNameFile(String nameFile) {
		mNameFile = nameFile;
	}

	public String getNameFile() {
		return mNameFile;
	}

	/**
	 * Returns at once. The recording runs until stopRecording.
	 */
	public void startRecording() {
		if (mRecording) {
			return;
		}
		mRecording = true;
		mHighQuality = highquality;
		mStartedAt = SystemClock.elapsedRealtime();
	}

	public boolean isRecording() {
		return mRecording;
	}

	/**
	 * Does nothing when not recording. Otherwise writes the file, then sets its absolute path on
	 * recordVideoMeta and saves the row.
	 */
	public void stopRecording() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		long millis = SystemClock.elapsedRealtime() - mStartedAt;
		File file = newFile();
		try {
			writeSilence(file, millis);
		} catch (IOException e) {
			Log.e(TAG, "stopRecording() : " + e);
			return;
		}
		if (recordVideoMeta != null) {
			recordVideoMeta.setFileName(file.getAbsolutePath());
			recordVideoMeta.save();
		}
	}

	// <folder>/<safe name>.mp3, with _1, _2, ... added when the file exists.
	private File newFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
		dir.mkdirs();
		// Characters a file name cannot hold become spaces, and runs of spaces one space.
		String name = mNameFile == null ? ""
				: mNameFile.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}\\s]+", " ").trim();
		if (name.length() > 80) {
			name = name.substring(0, 80).trim();
		}
		if (name.length() == 0 || name.startsWith(".")) {
			name = "recording" + name;
		}
		File file = new File(dir, name + ".mp3");
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, name + "_" + i + ".mp3");
		}
		return file;
	}

	// Silent frames: a 4-byte header (sync, MPEG-1, Layer III, no CRC, bit rate, 44.1 kHz, no
	// padding, mono), then zeros (side info and main data), so every granule is empty.
	private void writeSilence(File file, long millis) throws IOException {
		int kbps = mHighQuality ? 128 : 64;
		byte[] frame = new byte[144 * kbps * 1000 / SAMPLE_RATE];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) (mHighQuality ? 0x90 : 0x50);
		frame[3] = (byte) 0xC0;
		long frames = Math.max(1, Math.round(millis * (double) SAMPLE_RATE / FRAME_SAMPLES / 1000));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
		} finally {
			out.close();
		}
	}
}
