/*
 * Scans /mnt for entries named sdcard, external_sd or extSdCard, ignoring case, and returns those
 * bare names rather than full paths. Each call puts a new list in the shared static field, so
 * lists returned earlier stay as they were.
 */
package com.talmenix.filetools;

import java.io.File;
import java.util.ArrayList;

public class StorageDevices {
	public void StorageDevies() {
	}

	private static ArrayList fnames;

	public static ArrayList<String> getCards() {
		fnames = new ArrayList<String>();
		File storageDir = new File("/mnt/");
		if (storageDir.isDirectory()) {
			String[] dirList = storageDir.list();
			// list() returns null when the directory cannot be read
			if (dirList != null) {
				for (String _dir : dirList) {
					if (_dir.equalsIgnoreCase("sdcard")
							|| _dir.equalsIgnoreCase("external_sd")
							|| _dir.equalsIgnoreCase("extSdCard")) {
						fnames.add(_dir);
					}
				}
			}
		}
		return fnames;
	}

}
