package com.syratec.gnipcn.processors;

import com.syratec.gnipcn.beans.activity.ActivityBean;
import com.syratec.gnipcn.beans.activity.MatchingRuleBean;
import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * This is a helper pojo that will help processing the incoming activities in a centralized manner.
 * 
 */
public class ActivityProcessor {


	private final Logger logger								= Logger.getLogger(ActivityProcessor.class);
	private final static String className					= ActivityProcessor.class.getSimpleName();
	private final static String logLineHeader				= className + "#";

	
	/**
	 * Returns false when the whole activity should be dropped. On true, the activity's matching
	 * rules have been replaced by an array of the same length in which rules for unknown profiles
	 * are "discard" placeholders.
	 */
	public boolean checkActivityTags(ActivityBean activity){

		String method = "checkActivityTags";
		
		// An activity with no Gnip section, a null rules array or an empty one is rejected before
		// any rule is read.
		if(( activity.getGnip() == null ) || ( activity.getGnip().getMatching_rules() == null ) || ( activity.getGnip().getMatching_rules().length == 0 )){
				
			logger.error(logLineHeader+method+": the activity does not carry any matching rule. We will drop this activity. This should not happen.");
			return false;				//Discard this activity completely.
			
		}

		// Counts down once per discarded rule, so it ends as the number of kept rules; the array
		// keeps its full length.
		int numOfRules = activity.getGnip().getMatching_rules().length ;
			
		//As a first action compute the profileId for validation. Helper array: create it right now
		String[] 				tokenizedTag			= null;
		TextUtils				txtUtils				= new TextUtils();
		
		MatchingRuleBean rule = null;
		MatchingRuleBean[] finalRulesArray = new MatchingRuleBean[numOfRules];
			
			
		for( int counter = 0 ;  counter < activity.getGnip().getMatching_rules().length ; counter++ ){
				
			rule = activity.getGnip().getMatching_rules()[counter];

			// A single rule without a usable tag rejects the whole activity, even if other rules
			// are valid.
			if((rule.getTag() == null) || (rule.getTag().trim().isEmpty()) ){
				logger.error(logLineHeader+method+": a rule does not carry its accompanying tag. We will drop this activity. This should not happen."); 
				return false;
			}
			tokenizedTag = txtUtils.tokenizeText(rule.getTag(), ".");
			// A tag must split into exactly three dot-separated tokens; the middle token is used
			// as the profile id, so "a.P1.b" looks up profile P1.
			if( tokenizedTag.length != 3 ){
				//Discard the entire activity
				logger.error(logLineHeader+method+": the tag of the rule does not have a valid structure. We will drop this activity. This should not happen."); 
				return false;
			}
				
			if( SingletonDataCache.getUniqueInstance().containsProfile(tokenizedTag[1]) == false ){
				// we have arrived here because we have not found the profileId of the rule as key in our cache: replace the rule by a "discard" placeholder
				logger.warn(logLineHeader+method+": ATTENTION: we could not find the profileId coming with the Activity in our in-memory cache. There are several potential causes:");
				logger.warn(logLineHeader+method+": - The profile (or all the profiles for its corresponding tenant) has not been activated (on purpose).");
				logger.warn(logLineHeader+method+": - The profile (or all the profiles for its corresponding tenant) has not been activated (by error).");
				logger.warn(logLineHeader+method+": - The profile was deactivated through its rules, stopping the ingestion of activities, but for some reason it did not work at Gnip's side.");
				logger.warn(logLineHeader+method+": we'll DROP this particular rule. ");
				numOfRules--;
				// The slot is filled instead of removed, so indexes stay aligned with the incoming
				// rules and getProfilesList can skip it by its tag.
				finalRulesArray[counter] = new MatchingRuleBean("discard","discard");
			}else{
					
				//Profile activated, keep this on computing this rule
				finalRulesArray[counter] = activity.getGnip().getMatching_rules()[counter];
			}
		}
				
				
		//Once we arrive here, we can use the resulting array as the new value for our gnip_cn activity object. If we discarded all the rules we will tell our parent caller to discard directly this activity
		if(numOfRules == 0){
			logger.warn(logLineHeader+method+": ATTENTION: we have dropped all the rules included in this activity. We'll drop the entire activity. ");
			// For example, three rules that all name uncached profiles bring the count from 3 to
			// 0, and the activity is dropped.
			return false;
		}else{
			//At least, one rule is OK. Return the new array
			activity.getGnip().setMatching_rules(finalRulesArray);
			return true;
		}
	}

	
		
	
	/**
	 * Expects an activity that has passed checkActivityTags: the rules must be non-null with
	 * three-part tags, otherwise the tag lookup or token index fails. Returns each profile id
	 * once, in no set order.
	 */
	public ArrayList<String> getProfilesList(ActivityBean activity){
	    
		HashSet<String> 		deduplicator			= new HashSet<String>();
		String[] 				tokenizedTag			= null;
		TextUtils				txtUtils				= new TextUtils();
	    for(MatchingRuleBean rule : activity.getGnip().getMatching_rules()){
			// Placeholders from checkActivityTags carry the tag "discard" and name no profile.
			if( rule.getTag().equals("discard") )	continue;
	    	tokenizedTag = txtUtils.tokenizeText(rule.getTag(), "."); //Tokenize the tag according to our conventions
			deduplicator.add(tokenizedTag[1]);
	    }    
	    return new ArrayList<String>(deduplicator);
	}
}
