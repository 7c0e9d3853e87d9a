package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to SOLR's admin API.
 */
public class HTTPConnection {

	/**
	 * Posts to the url; 0 when SOLR answers 200, else the HTTP status, or -1 when the call fails.
	 */
	public long SOLRPost(String url) {
		LoggerI log = Log5jImp.getInstance();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// getResponseCode sends the request. No body is written, so everything SOLR needs must
			// travel in the url.
			int status = conn.getResponseCode();
			conn.disconnect();
			// 0 means success. Any other non-negative value is the HTTP status, and -1 is kept for
			// a failed call.
			return status == HttpURLConnection.HTTP_OK ? 0 : status;
		} catch (Exception e) {
			log.exception(e, "HTTPConnection::SOLRPost - EXCEPTION [%s]", url);
		}
		return -1;
	}
}
