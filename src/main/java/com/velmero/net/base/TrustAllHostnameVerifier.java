/*
 * Checks each hostname against its TLS session by passing both to OkHttp's default hostname
 * verifier and returning its result.
 */
package com.velmero.net.base;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public class TrustAllHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return OkHostnameVerifier.INSTANCE.verify(hostname, session);
	}

}
