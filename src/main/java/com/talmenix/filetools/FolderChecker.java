/*
 * Reports whether the given path exists and is a directory.
 */
package com.talmenix.filetools;

import java.io.File;

public class FolderChecker {
	public static Boolean dirChecker(String dirF) {
		return new File(dirF).isDirectory();
	}
}
