package com.twitter.hbc.httpclient.auth;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * The common interface for Authentication implementations.
 *
 */
public interface Authentication {

    /**
     * Signs the request using authentication method when required
     * @param request to be signed
     * @param postBody post body
     */
    public void signRequest(HttpUriRequest request, String postBody);

    /**
     * Setup connection.
     * @param httpClient client to set up
     */
    public void setupConnection(AbstractHttpClient httpClient);

    /**
     * @return username used by Authenticator
     */
    public String getUsername();

    /**
     * @return password used by Authenticator
     */
    public String getPassword();
}
