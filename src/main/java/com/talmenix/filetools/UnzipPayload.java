/*
 * Streams a zip archive on disk into a target folder entry by entry, making folders as entries
 * need them and copying file data through one reused 8 KiB buffer.
 */
package com.talmenix.filetools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipPayload {
	private String _zipFile;
	private String _location;

	public UnzipPayload(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;
	}

	/**
	 * Extracts every entry under the location, making the folders the entries need. Failures go
	 * to the caller.
	 */
	public void unzip() throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File target = new File(_location, ze.getName());
				if (ze.isDirectory()) {
					target.mkdirs();
				} else {
					// An entry such as a/b/c.txt can come before, or without, a directory entry
					// for a/b, so its parent folders are made here.
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						int count;
						// read stops at the end of the current entry, returning -1, not at the end
						// of the archive.
						while ((count = zin.read(buffer)) > 0) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
					}
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
	}
}
