/*
 * Prepares the app's data directory before any activity or service runs. It points a
 * TalmenixCoreTask at that directory, opens the default shared preferences that Main and
 * PxeService read through settings, creates the bin, var and conf folders, and installs bundled
 * raw resources there. The dnsmasq, udpsvd and tftpd binaries and the payload zip are copied only
 * when missing and are then marked executable, while ltsp.conf is copied on every start. Each copy
 * goes through copyFile, which streams the resource to disk and then sets its mode with the core
 * task's chmod.
 */
package com.telbevik.bukerpxelite;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.talmenix.filetools.SingleMediaScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TalmenixApplication extends Application{
	
	public NotificationManager notificationManager;
	private Context context;
	private TalmenixCoreTask coreTask;
	private Notification notification;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	public SharedPreferences settings = null;
	public SharedPreferences.Editor preferenceEditor = null;
	
	
	private final String MSG_TAG = "Buker -> TalmenixApplication";
	
	@Override
	public void onCreate() {
		super.onCreate();
		coreTask = new TalmenixCoreTask();
		coreTask.setPath(this.getApplicationContext().getFilesDir().getParent());
		this.settings = PreferenceManager.getDefaultSharedPreferences(this);
    	this.preferenceEditor = settings.edit();
    	// Folders come first because the copies below write into bin and conf, and
    	// FileOutputStream does not create parent folders.
    	checkDirs();
    	
    	File dnsmasq = new File(coreTask.DATA_FILE_PATH + "/bin" + "/dnsmasq");
    	if (dnsmasq.exists()){
    		Log.d("DNSMAQ EXISTS", "And its Sexy");
    		// Marked executable even when the file already exists.
    		dnsmasq.setExecutable(true);
    	}
    	else {copyFile(coreTask.DATA_FILE_PATH + "/bin" + "/dnsmasq", "0755", R.raw.dnsmasq); dnsmasq.setExecutable(true);}
	
    	// The payload that Main's unZipIt extracts onto the storage root.
    	File payloadZip = new File(coreTask.DATA_FILE_PATH + "/bukerpxe.zip");
    	if (payloadZip.exists()){
    		Log.d("BukerPxeZip Exists", "And its Sexy");
    		payloadZip.setExecutable(true);
    	}
    	else {copyFile(coreTask.DATA_FILE_PATH + "/bukerpxe.zip", "0755", R.raw.bukerpxelite); payloadZip.setExecutable(true);}
    	
    	File udpsvd = new File(coreTask.DATA_FILE_PATH + "/bin" + "/udpsvd");
    	if (udpsvd.exists()){
    		Log.d("UDPSVD EXISTS", "And its Sexy");
    		udpsvd.setExecutable(true);
    	}
    	else {copyFile(coreTask.DATA_FILE_PATH + "/bin" + "/udpsvd", "0755", R.raw.udpsvd);udpsvd.setExecutable(true);}
    	
    	File tftpd = new File(coreTask.DATA_FILE_PATH + "/bin" + "/tftpd");
    	if (tftpd.exists()){
    		Log.d("TFTPD EXISTS", "And its Sexy");
    		tftpd.setExecutable(true);
    	}
    	else {copyFile(coreTask.DATA_FILE_PATH + "/bin" + "/tftpd", "0755", R.raw.tftpd);tftpd.setExecutable(true);}
    	
    	File ltsp = new File(coreTask.DATA_FILE_PATH + "/conf" + "/ltsp.conf");
    	if (ltsp.exists()){
    		Log.d("LTSP EXISTS", "And its Sexy");
    		// Copied in both branches, so the bundled ltsp.conf replaces whatever is on disk at
    		// each start.
    		copyFile(coreTask.DATA_FILE_PATH + "/conf" + "/ltsp.conf", "0755", R.raw.ltsp);
    		ltsp.setReadable(true);
    	}
    	else {copyFile(coreTask.DATA_FILE_PATH + "/conf" + "/ltsp.conf", "0755", R.raw.ltsp);ltsp.setReadable(true);}
	
	}
	

	/**
	 * Creates each of bin, var and conf one level deep with mkdir and only toasts on failure;
	 * nothing is created when the data directory itself is missing.
	 */
	public void checkDirs() {
		File dataFileDir = new File(coreTask.DATA_FILE_PATH);
		if(!dataFileDir.exists()) {
			displayToastMessage("Application data-dir does not exist!");
		} else {
		    String[] dirs = {"/bin", "/var", "/conf"};
		    for(String currentDir : dirs) {
		    	File tempDir = new File(coreTask.DATA_FILE_PATH + currentDir);
		    	if(!tempDir.exists()) {
		    		if(!tempDir.mkdir()) { displayToastMessage("Couldn't create " + currentDir + " directory!"); }
		    	} else { Log.d(MSG_TAG, "Directory '" + tempDir.getAbsolutePath() + "' already exists!"); }
		    }
		}
	}
	
	/**
	 * Works on the fixed /sdcard/bukerpxelite tree, not the sdcard setting. Order matters because
	 * mkdir creates one level: the empty entry makes the base before tftpboot, and tftpboot comes
	 * before its subfolders.
	 */
	public void checkSDDirs() {
		File dataFileDir = new File(coreTask.DATA_FILE_PATH);
		if(!dataFileDir.exists()) {
			displayToastMessage("Application data-dir does not exist!");
		} else {
		    String[] dirs = {"","/tftpboot","/tftpboot/pxelinux.cfg","/tftpboot/images"};
		    for(String currentDir : dirs) {
		    	File tempDir = new File( "/sdcard/bukerpxelite"+ currentDir);
		    	tempDir.setWritable(true);
		    	new SingleMediaScanner(this, tempDir);
		    	if(!tempDir.exists()) {
		    		if(!tempDir.mkdir()) { displayToastMessage("Couldn't create " + tempDir + " directory!"); }
		    	} else { Log.d(MSG_TAG, "Directory '" + tempDir.getAbsolutePath() + "' already exists!"); }
		    }
		}
	}

	
	
	/**
	 * Returns null on success or an error message, and runs chmod only after a successful copy.
	 */
	private String copyFile(String filename, String permissions, int raw) {
		String error = copyFile(filename, raw);
		if(error == null && !this.coreTask.chmod(filename, permissions)) {
			error = "Can't change file-permission for '" + filename + "'!";
		}
		return error;
	}
	
	/**
	 * Copies in 1 KB chunks until read returns no more bytes. An IOException returns a message,
	 * and the finally block closes both streams either way.
	 */
	private String copyFile(String filename, int raw) {
		File dstFile = new File(filename);
		Log.d(MSG_TAG, "Copying file '" + filename + "' ...");
		InputStream srcFile = this.getResources().openRawResource(raw);
		byte[] buffer = new byte[1024];
		int bytesRead;
		String error = null;
		OutputStream dst = null;
		try {
				dst = new FileOutputStream(dstFile);
				while((bytesRead = srcFile.read(buffer)) > 0) {
					dst.write(buffer, 0, bytesRead);
				}
				dst.close();
				srcFile.close();
		} catch(IOException e) {
			return "Couldn't install file - " + filename + "!";
		} finally {
			try { srcFile.close(); if (dst != null) { dst.close(); } } catch (IOException e) { }
		}
		return error;
	}

	
	public boolean chmod(String filePath, String permissions) {
		return false;
	}


	/**
	 * Uses the application context, so it works from onCreate with no activity shown.
	 */
	public void displayToastMessage(String _msg){
		  Toast.makeText(getApplicationContext(), _msg, Toast.LENGTH_LONG).show();
	  }

}
