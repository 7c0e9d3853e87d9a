/*
 * Runs a single background worker that takes author requests from an in-memory queue and resolves
 * each one against existing author records. Freedom tenants are handled through a per-tenant SOLR
 * client, and all other tenants through the database. Producers call putRequest; run waits up to
 * 30 seconds for a request and, when none arrives, retries Twitter requests that RateLimits held
 * back after a limit error. SOLR clients are cached by domain id for the thread's lifetime and
 * closed once stopThread ends the loop.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.solr.client.solrj.impl.CloudSolrClient;

public class AuthorManagerThread extends Thread {
	/**
	 * Volatile so that a stopThread call from another thread is seen by the loop in run. The loop
	 * checks it only between polls, so stopping can take up to the 30-second poll timeout.
	 */
	private volatile boolean alive;
	private static AuthorManagerThread cInstance = null;
	private BlockingQueue<Author> listOfRequests = null;
	/**
	 * Cache of SOLR clients, keyed by the Five9 domain id that handleRequest90 passes in.
	 * getSOLRConnection fills it, and run closes every client in it when it exits.
	 */
	private Map<String, CloudSolrClient> mapOfSolrConnection = null;
	private RateLimits rateLimits = null;

	/**
	 * Lazily creates the shared instance, synchronized so that concurrent first callers get the
	 * same object. The constructor is package-private, so code in this package can still build
	 * separate instances.
	 */
	public static synchronized AuthorManagerThread getInstance() {
		if (cInstance == null) {
			cInstance = new AuthorManagerThread();
		}
		return cInstance;
	}

	AuthorManagerThread() {
		listOfRequests = new LinkedBlockingQueue<Author>();
		rateLimits = new RateLimits();
		mapOfSolrConnection = new ConcurrentHashMap<String, CloudSolrClient>();
		alive = true;
	}

	/**
	 * Must be called before start, because Thread.setDaemon throws IllegalThreadStateException on
	 * a thread that is already running.
	 */
	public void makeMeDaemon(boolean setDaemon) {
		this.setDaemon(setDaemon);
	}

	/**
	 * Returns the cached client for the key, creating and caching one on first use. If creation
	 * throws, or yields null (which ConcurrentHashMap.put rejects with an exception), the result
	 * is null and nothing is cached, so the next request tries again.
	 */
	private CloudSolrClient getSOLRConnection(String tenantId, String zkHosts) {
		try {
			CloudSolrClient cloudSolrClient = mapOfSolrConnection.get(tenantId);
			if (cloudSolrClient == null) {
				cloudSolrClient = SOLRAuthorRequests.getSOLRConnection(zkHosts, tenantId);
				mapOfSolrConnection.put(tenantId, cloudSolrClient);
			}
			if (cloudSolrClient != null) {
				return cloudSolrClient;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void stopThread() {
		this.alive = false;
	}

	/**
	 * Null requests are ignored. The queue is unbounded, so offer always succeeds without
	 * blocking.
	 */
	void putRequest(Author request) {
		if (request == null) {
			return;
		}
		listOfRequests.offer(request);
	}

	/**
	 * Waits up to the given number of seconds and returns null on timeout or on interrupt; run
	 * treats both as an idle pass.
	 */
	private Author getRequest(int timeInSeconds) {
		try {
			return listOfRequests.poll(timeInSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	@Override
	public void run() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("AuthorThread Started... v 9.0");
		while (alive) {
			try {
				// A null result means the 30-second wait expired with nothing queued, which is
				// when held-back Twitter requests get their turn.
				Author lvCurrentRequest = getRequest(30);
				if (lvCurrentRequest != null) {
					long tenantId = 0;
					try {
						// A tenant id that does not parse as a long is logged and the request is
						// dropped, not re-queued.
						tenantId = Long.parseLong(lvCurrentRequest.getTenantId());
					} catch (Exception e) {
						log.error(" ERROR GETTING TENANTID OF THIS REQUEST");
						
						continue;
					}
					log.debug("  tenantid of this request %s", tenantId);
				    // Freedom tenants go to the SOLR-based handler and all others to the
				    // database-based one; handleInternalQueuedRequest applies the same split.
				    if(AuthorManagerSCCDataBaseConnection.getInstance().checkFreedomTenantByTenantId(tenantId)) {
				    	handleRequest90(lvCurrentRequest);
				    }else {
				    	handleRequest85(lvCurrentRequest);
				    }
				} else {
					handleInternalQueuedRequest();
				}
			} catch (Exception e) {
				log.exception(e, "EXCEPTION: FacebookAuthorThread");

			}
		}
		// Reached only after alive is cleared; each cached client is closed once as the thread
		// ends.
		for (CloudSolrClient cloudSolrClient : mapOfSolrConnection.values()) {
			SOLRAuthorRequests.close(cloudSolrClient);
		}
		log.debug("AuthorThread Ended...");

	}

	/**
	 * Resolves the request against SOLR by Facebook account, by Twitter account, or else by email.
	 * When a matching author exists, the social item is pointed at that author's id; otherwise the
	 * request's data is enriched where needed and written as a contact.
	 */
	private void handleRequest90(Author request) {
		if (request == null) {
			return;
		}
		LoggerI log = Log5jImp.getInstance();
		log.debug("handleRequest:: ******ID[%s]", request.getId());
		log.debug("");
		log.debug("FREEDOM TENANT");
		log.debug("");
		Author lvDatabaseAuthor = null;

		// With no client available, the request goes back to the tail of the main queue and is
		// retried on a later pass.
		CloudSolrClient cloudSolrClient = getSOLRConnection(request.getFive9DomainId(), request.getZkHosts());
		if (cloudSolrClient == null) {
			log.error("handleRequest:: CONNECTION NOT AVAILABLE FOR TENANT [%s]", request.getTenantId());
			putRequest(request);
			return;
		}
		
		if (request.isLoadFacebookAuthor()) {
			// The Facebook user id is preferred over the user name; if both are null the key stays
			// empty and no lookup is made.
			String lvFBId = "";
			if(request.getFacebookUserId() != null) {
				lvFBId = request.getFacebookUserId();
			}else if(request.getFacebookUserName() != null) {
				lvFBId = request.getFacebookUserName();
			}
			log.debug("handleRequest:: LOAD FACEBOOK INFO******ID[%s] userId[%s]", request.getId(), lvFBId);
			// Keys of two characters or fewer skip the lookup, e.g. "ab" leaves lvDatabaseAuthor
			// null, so the profile is loaded and written as a new contact.
			if (lvFBId.length() > 2) {
				lvDatabaseAuthor = SOLRAuthorRequests.getAuthorBySocialAccount(cloudSolrClient, request.getFive9DomainId(), lvFBId);
			}
			if (lvDatabaseAuthor != null) {
				SOLRAuthorRequests.updateSocialItemAuthor(request.getTenantId(), lvDatabaseAuthor.getId(), request.getId());
				return;
			} else {
				SOLRAuthorRequests.loadFacebookInformationToAuthor(request);
				SOLRAuthorRequests.updateContactInSOLR(cloudSolrClient, request);
				return ;
			}
		} else if (request.isLoadTwitterAuthor()) {
			lvDatabaseAuthor = SOLRAuthorRequests.getAuthorBySocialAccount(cloudSolrClient, request.getFive9DomainId(), request.getTwitterUserName());
			if (lvDatabaseAuthor != null) {
				SOLRAuthorRequests.updateSocialItemAuthor(request.getTenantId(), lvDatabaseAuthor.getId(), request.getId());
				return ;
			} else {
				// The limiter decides whether this access token may call Twitter now; when it
				// refuses, this method does nothing further with the request.
				if (rateLimits.addTwitterRequest(request.getTwitterAccessToken(), request)) {
					// A result of -2 marks the token as limited and parks the request in that
					// token's internal queue. getRequests later returns it from there once the
					// token may execute again.
					if (SOLRAuthorRequests.loadTwitterInformation(request) == -2) {
						rateLimits.setLimitError(request.getTwitterAccessToken(), request);
						rateLimits.addTwitterRequestToInternalQueue(request.getTwitterAccessToken(), request);
						log.debug("Twitter Limit Reached:: Adding to internal Queue");
						return;
					}else {
						SOLRAuthorRequests.updateContactInSOLR(cloudSolrClient, request);
					}
				}
			}
		} else {
			lvDatabaseAuthor = SOLRAuthorRequests.getAuthorByEmail(cloudSolrClient, request.getFive9DomainId(), request.getEmail());
			if (lvDatabaseAuthor != null) {
				
				// The stored author takes the request's tenant id before the database update, then
				// the social item is linked to the stored id.
				lvDatabaseAuthor.setTenantId(request.getTenantId());
				SOLRAuthorRequests.updateContactInDatabase(lvDatabaseAuthor);
				SOLRAuthorRequests.updateSocialItemAuthor(request.getTenantId(), lvDatabaseAuthor.getId(), request.getId());
				return ;
			}else {
				SOLRAuthorRequests.updateContactInSOLR(cloudSolrClient, request);
				return ;
			}
		}
	}

	/**
	 * Database-based counterpart of handleRequest90. Paths that do not return early end by linking
	 * the request to a previous author id, to a contact matched by personal data, or by saving it
	 * as a new author with its accounts. Any exception, including a tenant id that is not a
	 * number, is logged and ends handling.
	 */
	private void handleRequest85(Author request) {
		LoggerI log = Log5jImp.getInstance();
		if (request == null) {
			return;
		}
		try {
			
			
			log.debug("handleRequest:: ******ID[%s]", request.getId());
			log.debug("");
			log.debug("85 TENANT");
			log.debug("");
			log.debug(" Changing from author 90 to author 85");
			log.debug("");
			Author lvDatabaseAuthor = null;
			String lvPersonId = null;
			
			if (request.isLoadFacebookAuthor()) {
				log.debug("handleRequest:: Facabook  ******ID[%s]", request.getId());
				String lvFBId = "";
				if(request.getFacebookUserId() != null) {
					lvFBId = request.getFacebookUserId();
				}else if(request.getFacebookUserName() != null) {
					lvFBId = request.getFacebookUserName();
				}
				log.debug("handleRequest:: LOAD FACEBOOK INFO******ID[%s] userId[%s]", request.getId(), lvFBId);
				long tenantId = Long.parseLong(request.getTenantId());
				// Here the key must be longer than three characters, one more than the SOLR path
				// requires: "abcd" is looked up, "abc" is not.
				if(lvFBId != null && lvFBId.length() > 3) {
					lvDatabaseAuthor = AuthorAccount.gotAccountImageURLInDatabase85(tenantId,lvFBId,AuthorAccount.ACCOUNT_FACEBOOK  );
				}
				
				
				// A stored author with a Facebook account leaves lvDatabaseAuthor set, so the code
				// after the branches links the request to that author's id.
				if(lvDatabaseAuthor != null && lvDatabaseAuthor.getAccount(AuthorAccount.ACCOUNT_FACEBOOK) != null) {
					AuthorAccount authorAccount = new AuthorAccount();
					authorAccount.setHandleId(request.getFacebookUserId());
					authorAccount.setHandleName(request.getFacebookUserName());
					
					// The profile URL uses the handle name when it is longer than 5 characters and
					// otherwise falls back to the numeric id, or to the name when there is no id.
					if(authorAccount.getHandleName() != null && authorAccount.getHandleName().length() > 5) {
					   authorAccount.setProfileURL("https://www.facebook.com/" + authorAccount.getHandleName());
					}else  {
					   authorAccount.setProfileURL("https://www.facebook.com/" + (authorAccount.getHandleId() != null ? authorAccount.getHandleId() : authorAccount.getHandleName()));
					
					}
					authorAccount.setType(AuthorAccount.ACCOUNT_FACEBOOK);
					request.addAccount85(authorAccount);
					
					
					

					log.debug("handleRequest:: ******ID[%s] NAME[%s] FNAME[%s] Already contains Facebook Data",
							request.getId(), request.getName(), request.getFname());
					
				}else {
				// With no stored Facebook author, the profile is fetched and the request goes on
				// to the personal-data match or new-author save below.
				request.loadFacebookInformation();
				
				}
			}else if(request.isLoadTwitterAuthor()) {

				log.debug("handleRequest:: Twitter  ******ID[%s]", request.getId());
				lvDatabaseAuthor = AuthorAccount.gotAccountImageURLInDatabase85(Long.parseLong(request.getTenantId()),request.getTwitterUserName(), AuthorAccount.ACCOUNT_TWITTER  );
				
				
				if(lvDatabaseAuthor != null && lvDatabaseAuthor.getAccount(AuthorAccount.ACCOUNT_TWITTER) != null) {
					AuthorAccount authorAccount = new AuthorAccount();
					authorAccount.setHandleId(request.getTwitterUserName());
					authorAccount.setHandleName(request.getTwitterUserName());
					
					// Handles of three characters or fewer give the bare site URL, e.g. "abc"
					// yields the address with no handle appended.
					if(authorAccount.getHandleName() != null && authorAccount.getHandleName().length() > 3) {
					   authorAccount.setProfileURL("https://www.twitter.com/" + authorAccount.getHandleName());
					}else  {
					   authorAccount.setProfileURL("https://www.twitter.com/");
					
					}
					request.addAccount85(authorAccount);
					
					
					authorAccount.setType(AuthorAccount.ACCOUNT_TWITTER);

					log.debug("handleRequest:: ******ID[%s] NAME[%s] FNAME[%s] Already contains Twitter Data",
							request.getId(), request.getName(), request.getFname());
					
				}else {
					// When the limiter refuses, the request is neither loaded nor saved in this
					// call and the method returns.
					if (rateLimits.addTwitterRequest(request.getTwitterAccessToken(), request)) {
						// A -2 result parks the request on the token's internal queue as in
						// handleRequest90; any other result continues below with the loaded
						// Twitter data.
						if(request.loadTwitterInformation() == -2) {
							rateLimits.setLimitError(request.getTwitterAccessToken(), request);
							rateLimits.addTwitterRequestToInternalQueue(request.getTwitterAccessToken(), request);
							log.debug("Twitter Limit Reached:: Adding to internal Queue");
							return;
						}
					}else {
						log.debug("Twitter Limit Reached:: Queueing request");
						return;
					}
				}
				
			}
			else {
				log.debug("handleRequest::  REQUEST WITH AUTHOR DATA******ID[%s]", request.getId());
				// Plain author requests are first matched by existing accounts. A match adopts
				// that person id, relinks the social item and updates the stored author without
				// touching its bio.
				lvPersonId = request.checkIfAccountsExistsInDatabase();
				if (lvPersonId != null) {
					log.debug("Account with Request Author In Database previous Id  [%s]", lvPersonId);
					request.updateSocialItemAuthor(lvPersonId); 
					request.setId(lvPersonId);
					
					request.updateAuthorInDatabaseWithNoBIOUpdate();
					return;				
				}
			}
			String lvPreviousAuthorId = null;
			// Only the Facebook and Twitter branches set lvDatabaseAuthor, so a previous id here
			// always comes from an account match.
			if(lvDatabaseAuthor != null) {
				log.debug("handleRequest:: WITH PREVIOUD ID lvPreviousAuthorId ******ID[%s] [%s]", request.getId(), lvDatabaseAuthor.getId());
				lvPreviousAuthorId = lvDatabaseAuthor.getId();
			}
			if ( lvPreviousAuthorId != null) {
				log.debug("Found Previous AuthorId in Database [%s]", lvPreviousAuthorId);
				if (lvDatabaseAuthor == null) {
					request.saveNewAuthorInDatabase();
				}

				log.debug("Updating item with Previous AuthorId in Database itemId [%s] [%s]", request.getItemId(), lvPreviousAuthorId);
				// Accounts and the social item are both updated to the previous id, so no new
				// author is created on this path.
				request.updateAuthorAccounts( lvPreviousAuthorId);
				request.updateSocialItemAuthor( lvPreviousAuthorId);
				return;
			}
			log.debug("Previous AuthorId NOT FOUND in Database Cheking on Personal data");
			
			// Second chance: a contact found by personal data supplies the id. If no author with
			// that id exists for the tenant, the request is first saved as a new author, then its
			// accounts and item are linked to it.
			lvPreviousAuthorId = request.getContactIdFromPersonalData(); 
			if(lvPreviousAuthorId != null) {
				Author lvAuthor = AuthorManager.getAuthor(Long.parseLong(request.getTenantId()),lvPreviousAuthorId);
				if(lvAuthor == null) {
					request.saveNewAuthorInDatabase();
				}
				request.updateAuthorAccounts( lvPreviousAuthorId);
				request.updateSocialItemAuthor( lvPreviousAuthorId);
				return;
			}

			log.debug("handleRequest:: Saving new Author lvPreviousAuthorId ******ID[%s]", request.getId());
			// With no match of any kind, the request is saved as a new author and its accounts are
			// saved with a null argument.
			request.saveNewAuthorInDatabase();
			request.saveAuthorAccounts(null);
	
	
		
	}catch(Exception e) {
		log.exception(e,"handleRequest:: Twitter  ******ID[%s] EXCEPTION", request.getId() );
	}
	
	}

	/**
	 * Takes at most four held-back Twitter requests from RateLimits and routes each exactly as run
	 * does, returning whether any were taken. Requests with an unparseable tenant id are skipped.
	 */
	private boolean handleInternalQueuedRequest() {
		LoggerI log = Log5jImp.getInstance();
		List<Author> listOfauthors = rateLimits.getRequests();
		if (listOfauthors != null && listOfauthors.size() > 0) {

			for (Author request : listOfauthors) {
				long tenantId = 0;
				try {
					tenantId = Long.parseLong(request.getTenantId());
				} catch (Exception e) {
					log.error(" ERROR GETTING TENANTID OF THIS REQUEST");
					
					continue;
				}
				log.debug("  tenantid of this request %s", tenantId);
			    if(AuthorManagerSCCDataBaseConnection.getInstance().checkFreedomTenantByTenantId(tenantId)) {
			    	handleRequest90(request);
			    }else {
			    	handleRequest85(request);
			    }

			}
			return true;

		}
		return false;
	}
}
