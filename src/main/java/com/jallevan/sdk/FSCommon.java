package com.jallevan.sdk;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class FSCommon {

	public static String ParseDDNS(String strDDNS) {

		String strIP = strDDNS;
		try {
			// A literal IP passes straight through, but a hostname triggers a blocking DNS lookup.
			InetAddress addr = InetAddress.getByName(strDDNS);
			strIP = addr.getHostAddress();
		} catch (UnknownHostException e) {
			// unresolvable: fall back to the given host string
		}
		return strIP;
	}

}
