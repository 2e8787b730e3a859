/*
 * Takes one snapshot of the recordings folder's entries at construction and hands out two parallel
 * arrays built from it. The names serve for display, and the absolute paths open the same entries
 * by index.
 */
package com.brisatra.droid.hatkaraoke.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * Lists the recordings folder, HatKaraoke on the external storage, where the recorder writes its
 * files. The folder is read once, when the object is made.
 */
public class FileManager {

	private static final String RECORD_FOLDER = "HatKaraoke";

	/**
	 * Empty, never null, when the folder is missing or empty.
	 */
	private File[] mFiles;

	public FileManager(Activity activity) {
		// listFiles returns null when the folder does not exist or cannot be read. Subfolders are
		// listed as well, in whatever order listFiles gives.
		File[] files = new File(Environment.getExternalStorageDirectory(), RECORD_FOLDER).listFiles();
		mFiles = (files != null) ? files : new File[0];
	}

	/**
	 * File names, in the same order and length as getListAbsFile().
	 */
	public String[] getListFile() {
		String[] names = new String[mFiles.length];
		for (int i = 0; i < mFiles.length; i++) {
			names[i] = mFiles[i].getName();
		}
		return names;
	}

	/**
	 * Absolute paths, in the same order and length as getListFile().
	 */
	public String[] getListAbsFile() {
		String[] paths = new String[mFiles.length];
		for (int i = 0; i < mFiles.length; i++) {
			paths[i] = mFiles[i].getAbsolutePath();
		}
		return paths;
	}
}
