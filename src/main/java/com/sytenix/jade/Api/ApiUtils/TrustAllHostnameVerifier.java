/*
 * Hostname verifier that returns whatever the platform default HttpsURLConnection verifier decides
 * for each host and session.
 */
package com.sytenix.jade.Api.ApiUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// 按系统默认规则校验主机名与服务器证书是否匹配
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
