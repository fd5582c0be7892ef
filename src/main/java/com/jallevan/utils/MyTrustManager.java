package com.jallevan.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust for the IP location service (Utils2.httpsConnectoon). The service sits at a private
 * address that no public authority certifies, so its own certificate is accepted while it is
 * within its validity dates; MyHostnameVerifier still checks that it names the host.
 */
class MyTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("no client certificates are accepted");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("no server certificate");
		}
		chain[0].checkValidity();
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
