package com.talmenix.networktools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class AndroidInterface {
	/**
	 * IPv4 address of the WLAN interface wlan0 as dotted text, or null when there is none.
	 */
	public static String getWlanInterfaceIp() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			if (wlan != null) {
				for (InetAddress address : Collections.list(wlan.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}
}
