/*
 * Limits requests for one Twitter access token to 160 per 900-second window and queues Author
 * requests beyond that limit. addRequest counts a request first and then asks canExecuteRequests,
 * which rolls the window forward once it has expired. Refused requests go to an internal queue
 * that callers drain with poll.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TwitterAccessTokenControl
{
	private static int MAX_REQUESTS_QUEUED = 20000;
	/**
	 * Window length in seconds, 1*60*15 = 900, matching periodTime, which is also kept in seconds.
	 */
	private static int PERIOD_DURATION = 1*60*15;
	private static int TOTAL_REQUESTS_ALLOWED = 160;
	
	private String accessToken;
	private int numberOfRequestsForPeriod;
	private long periodTime;
	
	private ConcurrentLinkedQueue<Author> listOfRequests = null;
	
	public TwitterAccessTokenControl() 
	{
		accessToken = null;
		numberOfRequestsForPeriod = 0;
		periodTime  = System.currentTimeMillis()/1000;
		listOfRequests = new ConcurrentLinkedQueue<Author>();
	}
	
	/**
	 * Sets the count to the limit itself, so canExecuteRequests still returns true at 160; the
	 * next addRequest raises it to 161 and is refused.
	 */
	public void reachedLimit()
	{
		numberOfRequestsForPeriod = TOTAL_REQUESTS_ALLOWED;
	}

	
	public String getAccessToken() 
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	
	public void addRequestToQueue(Author request)
	{
		LoggerI log = Log5jImp.getInstance();
		
		int lvSize = listOfRequests.size();
		
		// The size check runs before adding, so a queue of exactly 20000 still accepts one more
		// and reaches 20001; past that, requests are logged and dropped.
		if(lvSize > MAX_REQUESTS_QUEUED)
		{
			log.error("TwitterAccessTokenControl:  MAX INTERNAL QUEUE LIMIT REACHED size[%d]", lvSize);
			return;
		}
		
		log.debug("TwitterAccessTokenControl:  Adding request to internal Twitter Control Queue size[%d]", lvSize);
		listOfRequests.add(request);
	}
	
	public Author poll()
	{
		return listOfRequests.poll();
	}

	public int size()
	{
		return listOfRequests.size();
	}
	
	public boolean canExecuteRequests()
	{

		//well first checking the time window
		Long now = (System.currentTimeMillis()/1000);
		Long difference = now - periodTime;
		
		// The window start moves by exactly one period per call, so after an idle gap of 3000 s
		// the next calls see 3000, then 2100, then 1200 seconds elapsed, and each of them resets
		// the count.
		if(difference > PERIOD_DURATION)
		{
			//new period is set and requests starts over
			periodTime = periodTime + PERIOD_DURATION;
			numberOfRequestsForPeriod = 0;
			
		}

		if(numberOfRequestsForPeriod <= TOTAL_REQUESTS_ALLOWED)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * The request is counted before the check, so in a fresh window calls 1 through 160 return
	 * true and the 161st returns false and is queued.
	 */
	boolean addRequest(Author request)
	{
		
		numberOfRequestsForPeriod++;
		
		if(canExecuteRequests())
		{
			return true;
		}else
		{
			addRequestToQueue(request);
			return false;
		}
	}

	
}
