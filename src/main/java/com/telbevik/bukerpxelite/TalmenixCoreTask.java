/*
 * Holds the app data directory path and offers chmod through a child process plus whole-file text
 * reads and writes. Failures are logged and reported through return values, false or an empty
 * list, instead of being thrown.
 */
package com.telbevik.bukerpxelite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TalmenixCoreTask {
	
	private static final String TAG = null;

	/**
	 * Null until setPath is called; TalmenixApplication sets it to the app's data directory.
	 */
	public String DATA_FILE_PATH;
	

	public void setPath(String path) { this.DATA_FILE_PATH = path; }
	
	public boolean chmod(String filePath, String permissions) {
		try {
			// Runs chmod without a shell and blocks until it exits. Exit status 0 means success,
			// and any exception gives false.
			return Runtime.getRuntime().exec(new String[] { "chmod", permissions, filePath }).waitFor() == 0;
		} catch (Exception e) {
			Log.d(TAG, "Can't chmod " + filePath + ": " + e.getMessage());
			return false;
		}
	}

	public ArrayList<String> readLinesFromFile(String file) {
		File inputFile = new File(file);
		ArrayList<String> lineList = new ArrayList<String>();
		// A missing or unreadable file yields an empty list; an error mid-read keeps the trimmed
		// lines read so far.
		if(inputFile.canRead()) {
			InputStream fIn = null;
			BufferedReader input = null;
			String temp;
			try {
				fIn = new FileInputStream(inputFile);
				input = new BufferedReader(new InputStreamReader(fIn), 8192);
				while((temp = input.readLine()) != null){ lineList.add(temp.trim()); }
			} catch (Exception e) {
				Log.d(TAG, "Unexpected error - Here is what I know: "+e.getMessage());
			}
			finally {
				try { fIn.close(); input.close(); } catch (Exception e) { }
			}
		}
		return lineList;
	}
	
	public boolean writeLinesToFile(String file, String content) {
		FileOutputStream fOut = null;
		Log.d(TAG, "Writing " + content.length() + " bytes to file: " + file);
		try {
			fOut = new FileOutputStream(file);
			// Overwrites the file rather than appending, encoding with the platform default
			// charset.
			fOut.write(content.getBytes());
			fOut.flush();
		} catch (Exception e) {
			Log.d(TAG, "Unexpected error - Here is what I know: " + e.getMessage());
			return false;
		}
		finally { try { if(fOut != null) { fOut.close(); } } catch (IOException e2) { return false; } }
		return true;
	}

}
