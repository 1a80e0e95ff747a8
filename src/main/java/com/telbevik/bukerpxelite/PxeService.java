/*
 * Runs the PXE servers for as long as the service exists. onCreate takes a wake lock, then starts
 * two commands through Utils.runSuCommand: dnsmasq in proxy-DHCP mode pointing clients at the boot
 * file, and udpsvd serving the TFTP folder through tftpd. onDestroy releases the lock and kills
 * those processes by name. Both command lines are built from the shared preferences and the WLAN
 * IPv4 address, and broadcastIp and _pxepath must be set before buildDNSMASQ reads them.
 */
package com.telbevik.bukerpxelite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.talmenix.networktools.AndroidInterface;

import java.io.File;

public class PxeService extends Service {
	private String _sdcard, _tftppath, _pxepath,DHCP_PROXY_LAUNCH;
	private String _tftpdEXEC,_dnsmaEXEC,_dhcpdConf,pxefile_name,broadcastIp,_ip,_dhcp;
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;
	private TalmenixApplication application;

	
	public boolean onUnbind(Intent intent){
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();

		application =(TalmenixApplication)getApplication();
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    // SCREEN_DIM_WAKE_LOCK keeps the CPU on with the screen dimmed; it is acquired with no
	    // timeout and released in onDestroy.
	    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "BukerPXE");
	    manWakeLock(true);
		
		this._ip = getLocalIpv4Address();
		
		this._sdcard = application.settings.getString( "sdcard", "/mnt/sdcard/");
		// With the default root, the tftp fallback is /mnt/sdcard/bukerpxelite/tftpboot.
		this._tftppath = application.settings.getString("tftp", _sdcard+"bukerpxelite/tftpboot");
		this.pxefile_name = application.settings.getString("pxe_file", "pxelinux.0");
		getLocalIpv4Address().split(".");
		String newip = getLocalIpv4Address().substring(0, getLocalIpv4Address().lastIndexOf("."));
		// The dnsmasq dhcp-boot value of file, server name and server address, for example
		// /mnt/sdcard/bukerpxelite/pxelinux.0,bukerpxe,192.168.1.23.
		this._pxepath = _sdcard+"bukerpxelite/"+pxefile_name+","+"bukerpxe"+","+getLocalIpv4Address();
		this.broadcastIp=newip+".255";
		 // Built only after broadcastIp and _pxepath are set, since buildDNSMASQ reads both.
		 _tftpdEXEC =  buildTFTP();
		 _dnsmaEXEC =  buildDNSMASQ();
		Utils.runSuCommand(_dnsmaEXEC);
		Log.d("DNS >>>>>>>>>>", _dnsmaEXEC);
		Utils.runSuCommand(_tftpdEXEC);
	}
	
	private String buildTFTP() {
		// udpsvd listens on UDP port 69 on every interface and hands each request to tftpd, which
		// serves files from _tftppath.
		return "/data/data/com.telbevik.bukerpxelite/bin/udpsvd -vE 0.0.0.0 69 /data/data/com.telbevik.bukerpxelite/bin/tftpd " + _tftppath;
	}
	
	private String buildDNSMASQ() {
		// A dhcp-range ending in proxy makes dnsmasq send only boot information alongside the
		// network's own DHCP server, without leasing addresses; further options come from the
		// ltsp.conf that TalmenixApplication installs.
		String confString="/data/data/com.telbevik.bukerpxelite/bin/dnsmasq "
				+ "--pid-file=/data/data/com.telbevik.bukerpxelite/var/d.pid "
				+ "--dhcp-range="+broadcastIp+",proxy "
				+ "--dhcp-boot="+_pxepath+" " +
				 "--conf-file=/data/data/com.telbevik.bukerpxelite/conf/ltsp.conf ";
		Log.d(">>>-DnsMasqConf->>>",confString);
		return confString;
	}



	private void doublecheck(File _file) {
		if (_file.exists()) {
			Log.d(_file.getName() + " FOUND", _file.getPath());
		} else {
			Log.d(_file.getName() + " NOT NOT NOT FOUND", _file.getPath());
		}
		if (_file.canRead()) {
			Log.d(_file.getName() + " Can be read", _file.getPath());
		} else {
			Log.d(_file.getName() + "NOT NOT NOT ABLE TO READ", _file.getPath());
		}
		if (_file.canExecute()) {
			Log.d(_file.getName() + " is Executable", _file.getPath());
		} else {
			Log.d(_file.getName() + " is NOT NOT NOT Executable", _file.getPath());
		}
	}
	
	/**
	 * true acquires and false releases; any Throwable, such as one from releasing a lock that is
	 * not held, is swallowed.
	 */
	private void manWakeLock(Boolean _state){
		if (wakeLock != null) {
	    	try {
	    		if(_state){
	    			wakeLock.acquire();
	    			Log.v("WAKELOCK", "Starting wakelock");
	    		}else{
	    			wakeLock.release();
	    			Log.v("WAKELOCK", "Releasing wakelock");
	    		}
	    	}
	    	catch (Throwable th) {
		    }
	    }
	    else{
	   	  Log.e("WAKELOCK >>> ERR", "Wakelock reference is null");
	    }
	}
	
	public static String getLocalIpv4Address() {
		 return AndroidInterface.getWlanInterfaceIp();
	}
	
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		manWakeLock(false);
		Log.d("End TFTPD","End TFTPD");
		// killall matches by process name, so every process with these names is stopped, not only
		// those started here.
		Utils.runSuCommand("killall dnsmasq");
		Utils.runSuCommand("killall udpsvd");
		Utils.runSuCommand("killall tftpd");
		Utils.runSuCommand("killall udpsvd");
		Utils.runSuCommand("killall dnsmasq");
       
	}
}
