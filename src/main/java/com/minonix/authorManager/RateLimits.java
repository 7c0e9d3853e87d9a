/*
 * Tracks Twitter request limits per access token, giving each token its own
 * TwitterAccessTokenControl. That control decides whether a request may run now and holds requests
 * parked after a limit error. The worker asks addTwitterRequest before calling Twitter, reports a
 * limit with setLimitError plus addTwitterRequestToInternalQueue, and later drains parked requests
 * through getRequests.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class RateLimits {
	/**
	 * Keyed by access token; entries are created on demand and never removed here.
	 */
	private Map<String, TwitterAccessTokenControl>  mapOfTwitterLimits = new ConcurrentHashMap<String, TwitterAccessTokenControl>();
	



	/**
	 * Only tokens already registered by addTwitterRequest or addTwitterRequestToInternalQueue are
	 * marked; unknown tokens and null arguments are ignored.
	 */
	public void setLimitError(String accessToken, Author request) {
		if(accessToken == null || request == null) {
			return ;
		}
		
		TwitterAccessTokenControl lvControlLimit = mapOfTwitterLimits.get(accessToken);
		if(lvControlLimit == null) {
			return ;
		}

		lvControlLimit.reachedLimit();
	}
	
	/**
	 * Returns false for a null token or request; otherwise the token's control decides.
	 */
	boolean addTwitterRequest(String accessToken, Author request) {
		if(accessToken == null || request == null) {
			return false;
		}
		TwitterAccessTokenControl lvControlLimit = mapOfTwitterLimits.get(accessToken);
		// When two threads each create a control, putIfAbsent keeps the first one and both use it.
		if(lvControlLimit == null) {
			lvControlLimit = new TwitterAccessTokenControl();
			lvControlLimit.setAccessToken(accessToken);
			mapOfTwitterLimits.putIfAbsent(accessToken, lvControlLimit);
			lvControlLimit = mapOfTwitterLimits.get(accessToken);
		}
		
		
		return lvControlLimit.addRequest(request);
	}
	
	/**
	 * Creates the token's control the same way addTwitterRequest does if it is missing, then parks
	 * the request on it.
	 */
	void addTwitterRequestToInternalQueue(String accessToken, Author request) {
		if(accessToken == null || request == null) {
			return ;
		}
		TwitterAccessTokenControl lvControlLimit = mapOfTwitterLimits.get(accessToken);
		if(lvControlLimit == null) {
			lvControlLimit = new TwitterAccessTokenControl();
			lvControlLimit.setAccessToken(accessToken);
			mapOfTwitterLimits.putIfAbsent(accessToken, lvControlLimit);
			lvControlLimit = mapOfTwitterLimits.get(accessToken);
		}
		
		
		 lvControlLimit.addRequestToQueue(request);
	}
	
	

	/**
	 * Takes one request from each token whose control allows execution and stops once more than
	 * three are collected, so a call returns at most four. Tokens later in the map wait for a
	 * following call.
	 */
	public List<Author> getRequests() {
		LoggerI log = Log5jImp.getInstance();
		List<Author> lvListOfRequests = new LinkedList<Author>();
		Iterator<Entry<String, TwitterAccessTokenControl>> it = mapOfTwitterLimits.entrySet().iterator();
		while (it.hasNext()) {
			if (lvListOfRequests.size() > 3) {
				return lvListOfRequests;
			}
			Map.Entry<String, TwitterAccessTokenControl> entry = it.next();
			TwitterAccessTokenControl lvControlLimit = entry.getValue();
			if (lvControlLimit.canExecuteRequests() == true) {
				log.debug("Twitter:: get Internal  Requests AccessToken [%s] size [%d] ",lvControlLimit.getAccessToken(), lvControlLimit.size());
				Author lvRequest = lvControlLimit.poll();
				if (lvRequest != null) {
					log.debug("Twitter:: GOT REQUEST [%s] AccessToken [%s] size [%d]",lvRequest.getId(),lvControlLimit.getAccessToken(), lvControlLimit.size());
					lvListOfRequests.add(lvRequest);
				}
			}
		}

		return lvListOfRequests;
	}
	
	/**
	 * Drains every parked request of every token, regardless of whether the token may execute.
	 */
	public List<Author> getRequestsWihtoutCheck() {
		List<Author> lvListOfRequests = new LinkedList<Author>();
		Iterator<Entry<String, TwitterAccessTokenControl>> it = mapOfTwitterLimits.entrySet().iterator();
		while (it.hasNext()) {
			
			Map.Entry<String, TwitterAccessTokenControl> entry = it.next();
			TwitterAccessTokenControl lvControlLimit = entry.getValue();		
				Author lvRequest = lvControlLimit.poll();
				while (lvRequest != null) {
					
					lvListOfRequests.add(lvRequest);
					lvRequest = lvControlLimit.poll();
				}

		}

		return lvListOfRequests;
	}
}
