package com.talmenix.filetools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Hands one file to the media scanner: connects when made, scans once connected, and disconnects
 * when the scan completes.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection _connection;
	private File _file;

	public SingleMediaScanner(Context context, File file) {
		_file = file;
		_connection = new MediaScannerConnection(context, this);
		_connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		_connection.scanFile(_file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		_connection.disconnect();
	}
}
