package com.twitter.hbc.core.endpoint;

import com.twitter.hbc.core.HttpConstants;

/**
 * Stand-in (not part of the product): hbc 2.2.0, the newest served, has no endpoint for the GNIP 2.0
 * real-time stream, so this one gives its path, /stream/{product}/accounts/{account}/publishers/twitter/{label}.json,
 * with ?backfillMinutes=N when a backfill is asked for. Built into the main code (see pom.xml).
 */
public class RealTimeEnterpriseStreamingEndpoint_v2 extends RawEndpoint {

  public RealTimeEnterpriseStreamingEndpoint_v2(String account, String product, String label) {
    super("/stream/" + product + "/accounts/" + account + "/publishers/twitter/" + label + ".json", HttpConstants.HTTP_GET);
  }

  public RealTimeEnterpriseStreamingEndpoint_v2(String account, String product, String label, int backfillMinutes) {
    this(account, product, label);
    addQueryParameter("backfillMinutes", String.valueOf(backfillMinutes));
  }
}
