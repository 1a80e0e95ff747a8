/*
 * Fetches a URL with an HTTP GET and streams the response body into targetFileName inside
 * targetDirectory, returning true only when the whole copy finishes. A status other than 200 is
 * thrown as an IOException so it shares the catch block that logs and returns false. The finally
 * block closes the file and shuts down the client's connections on both paths.
 */
package com.talmenix.filetools;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManager {

	public boolean downloadFile(String sourceFileUrl, String targetDirectory, String targetFileName) {
		boolean filedownloaded = true;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(sourceFileUrl);

		Message message = Message.obtain();
		FileOutputStream outputStream = null;

		try {
			HttpResponse response = httpClient.execute(get);
			StatusLine status = response.getStatusLine();
			Log.d("Downloader", "Request returned status " + status);
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException();
			} else {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				// getContentLength gives -1 when the length is unknown, which makes arg2 zero.
				int fileSize = (int) entity.getContentLength();

				outputStream = new FileOutputStream(new File(targetDirectory + "/" + targetFileName));

				byte buffer[] = new byte[1024 * 8];

				int bytesRead = 0;
				int bufferReaded = 0;
				// read returns -1 at end of stream, which ends the loop; each pass copies up to 8
				// KB.
				while ((bufferReaded = inputStream.read(buffer)) > 0) {

					message = Message.obtain();
					bytesRead = bytesRead + bufferReaded;
					// Whole kilobytes by integer division: after 20,000 bytes, arg1 is 19.
					message.arg1 = bytesRead / 1024;
					message.arg2 = fileSize / 1024; // получаем информацию об
													// объеме загруженных данных
													// и общем размере файла
													// через поле arg1 и arg2
													// объекта Message

					outputStream.write(buffer, 0, bufferReaded);
				}
				outputStream.close();
			}
		} catch (IOException exception) {
			Log.d("File Downloader", "Can't download file '" + sourceFileUrl
					+ "' to '" + targetDirectory + "/" + targetFileName + "'.");

			filedownloaded = false;
		} finally {
			try { if (outputStream != null) { outputStream.close(); } } catch (IOException e) { }
			httpClient.getConnectionManager().shutdown();
		}
		message = Message.obtain();
		return filedownloaded;
	}
}
