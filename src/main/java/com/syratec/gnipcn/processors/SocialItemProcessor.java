/*
 * Turns one incoming activity into SocialItem records, one per profile named in its rule tags, and
 * prepares what later steps need from them. getSocialItems asks ActivityProcessor for the profile
 * ids, looks each up in the shared SingletonDataCache and calls getFilledSocialItem, which returns
 * null whenever the activity must be dropped. segregateByTenant groups the resulting items by
 * tenant id for persisting. getNotification4Item builds the header/body notification bean for one
 * item, parsing its tenant and group ids as numbers.
 */
package com.syratec.gnipcn.processors;

import com.syratec.gnipcn.beans.activity.ActivityBean;
import com.syratec.gnipcn.beans.activity.NotificationBean;
import com.syratec.gnipcn.beans.activity.NotificationBodyBean;
import com.syratec.gnipcn.beans.activity.NotificationHeaderBean;
import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.pojos.SocialItem;
import com.syratec.gnipcn.utils.Keys;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.syratec.gnipcn.utils.TextUtils;
import com.syratec.gnipcn.utils.TimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.log4j.Logger;

public class SocialItemProcessor {
	
	private final Logger logger = Logger.getLogger (SocialItemProcessor.class);
	private static final String className = SocialItemProcessor.class.getSimpleName();
	private static final String logLineHeader = className + "#";

	/**
	 * Fills a new item with a random UUID as its own id and returns null at the first rule the
	 * activity breaks: bad id, older than a day, empty body, no provider, or no usable handle
	 * name. The caller must have checked that the profile exists in the cache, because the
	 * stickiness lookup near the end dereferences it without a null check.
	 */
	private SocialItem getFilledSocialItem (String tenantId, String profileId, String groupId, ActivityBean activity) {

		final String  method = "getFilledSocialItem";

		final String itemId = UUID.randomUUID().toString();
		final SocialItem sitem = new SocialItem (itemId, tenantId, profileId, groupId);
		// Epoch seconds, the unit the 86400-second age window below is measured in.
		final long now = System.currentTimeMillis() / 1000;

		// By default the date published takes the current time
		sitem.setDatePublished(now);

		if ((activity.getPostedTime() != null) && (!activity.getPostedTime().trim().isEmpty())) {			
			try {
				sitem.setDatePublished (new TimeUtils().humanToEpoch(activity.getPostedTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "GMT"));
			} catch (ParseException e) {
				LoggingUtils.logError(e, logger, className, method, "when trying to parse a date in human format as a Unix epoch", null, true);
			}
		}

		final TextUtils txtUtils;
		if ((activity.getId() != null) && (!activity.getId().trim().isEmpty())) {			
			txtUtils = new TextUtils();
			// Only an id that splits on ':' into exactly three tokens is kept, and its third token
			// becomes the social item id. This branch is also the only place txtUtils gets
			// assigned, which the actor-link split further down relies on.
			final String[] tokens = txtUtils.tokenizeText(activity.getId(), ":");
			if ( (tokens != null) && (tokens.length == 3)){
				sitem.setSocialItemId(tokens[2]);
			} else {
				logger.error(logLineHeader + method + ": the activity's id has an unexpected structure. We will have to drop this item.");
				return null;
			}
		} else {
			logger.error(logLineHeader + method + ": the activity's id is not there. We will have to drop this item.");
			return null;
		}	

		// Ensuring that only one-day old items are being added...
		final long timeGap = (now - sitem.getDatePublished());
		// 86400 seconds is one day. A publish date in the future gives a negative gap and is
		// accepted.
		if (timeGap > 86400) {
			logger.warn(logLineHeader + method + ": the item is an oldie. We'll ignore it. Difference in seconds: " + timeGap);
			return null;
		}

		if ((activity.getBody() != null) && (!activity.getBody().trim().isEmpty())) {
			sitem.setText(activity.getBody().trim());
			if ((activity.getObject()!=null) && (activity.getObject().getSummary()!=null) && (!activity.getObject().getSummary().trim().isEmpty())){
				// Titles are capped at 80 characters: a 120-character summary keeps its first 80,
				// and a 50-character one is used whole.
				if (activity.getObject().getSummary().trim().length() > 80) {
					sitem.setTitle (activity.getObject().getSummary().trim().substring(0, 80));
				} else {
					sitem.setTitle(activity.getObject().getSummary().trim());
				}
			} else {
				// Without a summary the title is taken from the text
				if (sitem.getText().length() > 80) {
					sitem.setTitle (sitem.getText().substring(0, 80));
				} else {
					sitem.setTitle(sitem.getText());
				}
			}							
		} else {
			logger.warn(logLineHeader + method + ": the item carries an empty body. We'll ignore it. ");
			return null;
		}

		sitem.setUrl("");
		if (activity.getLink() != null) {
			sitem.setUrl(activity.getLink());
		}

		if ( (activity.getProvider()==null) || (activity.getProvider().getDisplayName()==null) || (activity.getProvider().getDisplayName().trim().isEmpty()) ) {
			logger.error(logLineHeader + method + ": the item comes without an specified provider service. We'll ignore it. ");
			return null;
		} else {
			final String source = activity.getProvider().getDisplayName().toLowerCase(); // We need to put everything in lowercases so we can use a switch ;-)
			sitem.setSource(source);					
			// The five providers listed here get media type 1 and every other provider gets 3. The
			// raw lowercased name is also kept as the source.
			switch (source) {
			case "twitter":
				sitem.setMediatype(1);
				break;
			case "facebook":					
				sitem.setMediatype(1);
				break;
			case "reddit":
				sitem.setMediatype(1);
				break;
			case "google":
				sitem.setMediatype(1);
				break;						
			case "youtube":
				sitem.setMediatype(1);
				break;
			default:
				sitem.setMediatype(3);
			}

			final String actorLink = activity.getActor().getLink();
			final String author = activity.getActor().getDisplayName();
			String authorAccount = activity.getActor().getPreferedUsername();

			// Without a preferred username nor an actor link there is no way to get a handle name, so the item is ignored.
			if ( 
					((authorAccount==null) || (authorAccount.trim().isEmpty())) &&
					((actorLink==null) || (actorLink.trim().isEmpty()))
					) {
				logger.error(logLineHeader + method + ": the item comes without a potential 'handle name'. We'll ignore it. ");						
				return null;
			}
			// The handle name may be derived from the last segment of the actor link
			final String[] tokens = txtUtils.tokenizeText(actorLink, "/");
			if ( (authorAccount==null) || (authorAccount.trim().isEmpty()) ) {
				if (tokens.length==4){
					authorAccount = tokens[3];
				}
			}
			// Both fallbacks failed, for example the username is empty and the link splits into a
			// number of tokens other than four.
			if ( (authorAccount==null) || (authorAccount.trim().isEmpty()) ){							
				logger.error(logLineHeader + method + ": the item comes without a potential 'handle name'. We'll ignore it. ");
				return null;
			} else {
				// The display name falls back to the handle, so the author field is never set to
				// null or blank here.
				if ( (author==null) || (author.trim().isEmpty()) ){
					// This is necessary to avoid empty displaynames...
					sitem.setAuthor(authorAccount);
				} else {							
					sitem.setAuthor(author);
				}
				sitem.setAuthorAccount(authorAccount);
				sitem.setLanguage("");
				if ( (activity.getActor().getLanguages()!=null) && (activity.getActor().getLanguages().length>0) && (activity.getActor().getLanguages()[0]!=null) ) {
					// A language tag longer than four characters is cut to its first two, so
					// "en-US" becomes "en", while "en" or "es" stay as they are.
					if (activity.getActor().getLanguages()[0].length() > 4) {
						sitem.setLanguage(activity.getActor().getLanguages()[0].substring(0, 2));
					} else {
						sitem.setLanguage(activity.getActor().getLanguages()[0]);
					}
				}

				// For Twitter posts we will fill up this field
				sitem.setPictureURL("");
				if (
						(activity.getTwitter_entities()!=null) &&
						(activity.getTwitter_entities().getMedia()!=null) &&
						(activity.getTwitter_entities().getMedia().length>0) &&
						(activity.getTwitter_entities().getMedia()[0]!=null)
						) {

					final String display_url = activity.getTwitter_entities().getMedia()[0].getDisplay_url();
					final String expanded_url = activity.getTwitter_entities().getMedia()[0].getExpanded_url();
					final String media_url = activity.getTwitter_entities().getMedia()[0].getMedia_url();
					final String media_url_https = activity.getTwitter_entities().getMedia()[0].getMedia_url_https();
					final String twitterUrl = activity.getTwitter_entities().getMedia()[0].getUrl(); 

					// These checks run in sequence and each non-blank field overwrites the one
					// before it. The media page url therefore wins when present, then https media
					// url, media url, expanded url and display url in that order.
					if ( (display_url!=null) && (!display_url.trim().isEmpty()) ) {
						sitem.setPictureURL(display_url);
					}
					if ( (expanded_url!=null) && (!expanded_url.trim().isEmpty()) ) {
						sitem.setPictureURL(expanded_url);
					}
					if ( (media_url!=null) && (!media_url.trim().isEmpty()) ) {
						sitem.setPictureURL(media_url);
					}
					if ( (media_url_https!=null) && (!media_url_https.trim().isEmpty()) ) {
						sitem.setPictureURL(media_url_https);
					}
					if ( (twitterUrl!=null) && (!twitterUrl.trim().isEmpty()) ) {
						sitem.setPictureURL(twitterUrl);
					}
				}

				sitem.setVideoURL("");					

				sitem.setLinkCaption("");

				sitem.setIconURL("");

				if (activity.getActor().getImage() != null) {
					sitem.setIconURL(activity.getActor().getImage());
				}

				// The comparison ignores case, so a verb of "Share" also marks the item as a
				// retweet.
				if ( (activity.getVerb()!=null) && (activity.getVerb().toLowerCase().equals("share") )) {
					sitem.setRetweet(1);
				}

				// At this point we should take a look at if the profile has been enabled for stickiness and if so,
				// pass the corresponding values to force the related effects.
				if (
						SingletonDataCache
						.getUniqueInstance()
						.getGnipProfile(profileId)
						.getAgentStickiness()
						.trim().equals("1")
						) {
					// A profile whose agent stickiness is "1" after trimming gets its items
					// pre-marked as responded and worked by the fixed id "-999".
					sitem.setWasResponded(1);
					sitem.setWorkedById("-999");
				}

			}

		}

		return sitem;		
	}


	/**
	 * Returns null instead of an empty list when no profile produced an item, so callers must
	 * check for null. A profile id missing from the cache is logged and skipped, and the remaining
	 * profiles are still processed.
	 */
	public ArrayList<SocialItem> getSocialItems (ActivityBean activity) {

		final ArrayList<SocialItem> resultList = new ArrayList<SocialItem>();
		SocialItem tmpSitem = null;
		ArrayList<String> tmpListProfiles = null;
		final ActivityProcessor aproc = new ActivityProcessor();
		final String method = "getSocialItems";


		tmpListProfiles = aproc.getProfilesList(activity);

		// For each profileId present in the rules tags...
		for (String profileId : tmpListProfiles) {
			// We retrieve the tenantId and the groupId
			if (!(SingletonDataCache.getUniqueInstance().getGnipProfile(profileId)==null)){
				tmpSitem = getFilledSocialItem (
						SingletonDataCache.getUniqueInstance().getGnipProfile(profileId).getTenantId(),
						profileId,
						SingletonDataCache.getUniqueInstance().getGnipProfile(profileId).getGroupId(),
						activity);
			} else {
				logger.error(logLineHeader + method + ": the profile with id '" + profileId + "' has not been configured correctly at the database side. We'll drop this item. This is grave. ");
				continue;
			}
			// getFilledSocialItem has already logged why it returned null. This message only ties
			// the drop to this activity.
			if (tmpSitem == null) {
				logger.error(logLineHeader + method + ": we could not fill one of the SocialItems for this Activity. We'll drop this item. Check out the logs. ");
			} else {
				resultList.add(tmpSitem);
			}
		}

		// An empty result is reported as null rather than as an empty list.
		if (resultList.size()==0) {
			return null;
		} else {
			return resultList;
		}

	}


	/**
	 * Keeps the input order within each tenant's list. Items whose tenant id is null share a
	 * single null key, which HashMap allows.
	 */
	public HashMap<String, ArrayList<SocialItem>> segregateByTenant (ArrayList<SocialItem> singleList) {

		final HashMap<String, ArrayList<SocialItem>> resultMap = new HashMap<String, ArrayList<SocialItem>>();
		ArrayList<SocialItem> slist = null; 

		// bulk array is assumed to contain all the items that we have to persist
		for (SocialItem sitem : singleList) {
			if (!resultMap.containsKey(sitem.getTenantId())) {
				slist = new ArrayList<SocialItem>();
				slist.add(sitem);
				resultMap.put(sitem.getTenantId(), slist);						
			} else {
				resultMap.get(sitem.getTenantId()).add(sitem);
			}				
		}

		return resultMap;

	}

	/**
	 * Long.valueOf throws NumberFormatException for a null or non-numeric tenant or group id, and
	 * that exception goes straight to the caller. The same four values are written both into the
	 * header/body pair and onto the notification itself.
	 */
	public NotificationBean getNotification4Item (SocialItem socialItem) throws NumberFormatException{

		final NotificationBean notification = new NotificationBean();
		final NotificationHeaderBean header = new NotificationHeaderBean();
		final NotificationBodyBean body = new NotificationBodyBean();

		// Header
		header.setMsgType(Keys.MSG_OFFER_CHERRY_PICKING_SOCIAL_INTERACTION);
		header.setTenantId(Long.valueOf(socialItem.getTenantId()));
		// Body
		body.setInteractionId(socialItem.getId());
		body.setGroupId(Long.valueOf(socialItem.getGroupId()));

		// Everything - header and body - are pulled together into the notification generic bean
		notification.setMsgType(Keys.MSG_OFFER_CHERRY_PICKING_SOCIAL_INTERACTION);
		notification.setTenantId(Long.valueOf(socialItem.getTenantId()));
		notification.setInteractionId(socialItem.getId());
		notification.setGroupId(Long.valueOf(socialItem.getGroupId()));
		notification.setHeader(header);
		notification.setBody(body);

		return notification;

	}

}
