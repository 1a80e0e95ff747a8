/*
 * Returns the absolute path of the platform's primary external storage directory.
 */
package com.talmenix.filetools;

import android.os.Environment;

import java.io.File;

public class SDCard {
	public static String getSdCard() {
		File extStore = Environment.getExternalStorageDirectory();
		return extStore.getAbsolutePath();
	}
}
