package com.telbevik.bukerpxelite;

import android.util.Log;

public class Utils {
	/**
	 * Runs the command as root through su, found on PATH, and waits for it to end. A failure is
	 * logged, not thrown.
	 */
	public static void runSuCommand(String command) {
		try {
			Runtime.getRuntime().exec(new String[] { "su", "-c", command }).waitFor();
		} catch (Exception e) {
			Log.e("Utils", "su failed for '" + command + "'", e);
		}
	}
}
