/*
 * Holds one author record for a tenant and moves it between an in-memory field store, the author
 * and socialitems tables, and Twitter and Facebook profile lookups. An instance works in one of
 * two modes: the three-argument constructor fills mapOfFields and mapOfFieldsId, and most getters
 * and setters then read and write that map, while the no-argument constructor leaves the map null
 * so the same accessors fall back to private fields. The social loaders fill values from a fetched
 * profile and append an AuthorAccount to listOfAccounts, which the account methods then walk to
 * look up, save or update per tenant. Each database method loads the MySQL driver class, takes a
 * tenant connection from TenantAccessManager, runs one prepared statement and disconnects in a
 * finally block, returning null or -1 when the driver or connection is missing.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.Version;
import com.restfb.json.JsonObject;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Some accessors always use the private fields, even in map mode: getName, getMname, getItemId and
 * the Long, int and Double setter overloads. Values set through them never reach mapOfFields, so
 * map-based readers such as toJSON do not see them.
 */
public class Author {
    /**
     * Field name to string value store for map mode, keyed by fieldsNames constant names.
     * ConcurrentHashMap rejects null keys and values, which is why most setters return early on
     * null. It is null after the no-argument constructor, and that null is the test every
     * mode-aware accessor makes.
     */
    Map<String,String> mapOfFields;
    /**
     * Keys take the form FIELD_NAME_ID_ plus a field name, e.g. FIELD_NAME_ID_city, each mapped to
     * an id string; the three-argument constructor seeds 21 of them.
     */
    Map<String,String> mapOfFieldsId;

    /**
     * Serialized by toJSON and filled through addAccounts. It is a separate list from
     * listOfAccounts, which is the one the database and social-network methods use.
     */
    List<SOLRAuthorAccount> accounts;
    /**
     * Null after the no-argument constructor, so addNote needs map mode or a prior setNotes.
     */
    List<SOLRNote> notes;
    
    /**
     * Stored and returned by its accessors only; no other method in this class reads this flag.
     * The Facebook credentials below feed loadFacebookInformation.
     */
    boolean loadFacebookAuthor;
    String facebookAccessToken;
    String facebookUserId = null;
    String facebookUserName = null;
    
    /**
     * Read only through its accessors. loadTwitterInformation requires all three of the token, the
     * token secret and the user name, and returns -1 if any is null.
     */
    boolean loadTwitterAuthor;
    String twitterAccessToken;
    String twitterAccessTokenSecret;
    String twitterUserName;
    /**
     * Passed as the OAuth consumer key in loadTwitterInformation; setTwitterConsumerKey and
     * setTwitterConsumerSecret must run before loading to use other values.
     */
    String twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    String twitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public void setTwitterConsumerKey(String twitterConsumerKey) {
        this.twitterConsumerKey = twitterConsumerKey;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    public void setTwitterConsumerSecret(String twitterConsumerSecret) {
        this.twitterConsumerSecret = twitterConsumerSecret;
    }

    public String getZkHosts() {
        return zkHosts;
    }

    public void setZkHosts(String zkHosts) {
        this.zkHosts = zkHosts;
    }
    /**
     * Held only for its getter and setter; no other method here reads it.
     */
    String zkHosts;
    
    /**
     * Per-domain field ids from SOLRAuthorRequests.getVCCfieldIds, keyed by plain field name. It
     * is null when no domain id was given, in which case the constructor uses the defaults 101 to
     * 121 for every seeded id.
     */
    Map<String,String> mapOfVCCFieldIds;
    
    /**
     * Set to domainId when one is given, otherwise to the tenant id; null after the no-argument
     * constructor.
     */
    String five9DomainId; 
    
    
    
    /**
     * Topic objects appended by AddTopic and emitted whole as toJSON's topics value.
     */
    JSONArray  mListOfTopics;
    
    
    /**
     * Map-mode constructor. tenantId and id must be non-null, since ConcurrentHashMap.put throws
     * NullPointerException on a null value. The domain id, when given, also selects per-domain
     * field ids.
     */
    public Author(String tenantId, String id, String domainId) {
    	mapOfFields = new ConcurrentHashMap<>();
    	mapOfFieldsId = new ConcurrentHashMap<>();
        accounts = new LinkedList<>();
        notes = new LinkedList<>();
        listOfAccounts = new LinkedList<>();
        mListOfTopics = new JSONArray();
        if ( domainId != null ) {
        	five9DomainId = domainId;
        	// The lookup result may be null; each block below checks for that before reading from
        	// it.
        	mapOfVCCFieldIds =   SOLRAuthorRequests.getVCCfieldIds(tenantId, domainId);
        } else {
        	five9DomainId = tenantId;
        }
        // Both timestamps are whole seconds since the epoch, stored as strings, e.g.
        // 1,700,000,123,456 ms becomes "1700000123".
        Long now = System.currentTimeMillis()/1000;
        // The objtype entry is not a fieldsNames constant, so no typed accessor reads it; it is
        // reachable only through getField or the map.
        mapOfFields.put("objtype", "author");
        mapOfFields.put(fieldsNames.tenant_Id.name(), tenantId);
        mapOfFields.put(fieldsNames.id.name(), id );    
        mapOfFields.put(fieldsNames.creation_time.name(), now.toString());
        mapOfFields.put(fieldsNames.modification_time.name(), now.toString());
        // Each of the 21 blocks that follow seeds one FIELD_NAME_ID_ entry. It uses the per-domain
        // id when mapOfVCCFieldIds has one for that field, and otherwise a fixed default from 101
        // (number1) to 121 (avatar). With no domain id, FIELD_NAME_ID_city becomes "109"; with a
        // map holding city -> "7", it becomes "7".
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.number1.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.number1.name(), "101");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.number1.name(), mapOfVCCFieldIds.get(fieldsNames.number1.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.number2.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.number2.name(), "102");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.number2.name(), mapOfVCCFieldIds.get(fieldsNames.number2.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.number3.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.number3.name(), "103");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.number3.name(), mapOfVCCFieldIds.get(fieldsNames.number3.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.first_name.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.first_name.name(), "104");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.first_name.name(), mapOfVCCFieldIds.get(fieldsNames.first_name.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.last_name.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.last_name.name(), "105");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.last_name.name(), mapOfVCCFieldIds.get(fieldsNames.last_name.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.company.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.company.name(), "106");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.company.name(), mapOfVCCFieldIds.get(fieldsNames.company.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.street.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.street.name(), "107");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.street.name(), mapOfVCCFieldIds.get(fieldsNames.street.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.street2.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.street2.name(), "108");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.street2.name(), mapOfVCCFieldIds.get(fieldsNames.street2.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.city.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.city.name(), "109");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.city.name(), mapOfVCCFieldIds.get(fieldsNames.city.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.state.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.state.name(), "110");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.state.name(), mapOfVCCFieldIds.get(fieldsNames.state.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.zip.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.zip.name(), "111");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.zip.name(), mapOfVCCFieldIds.get(fieldsNames.zip.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.country.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.country.name(), "112");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.country.name(), mapOfVCCFieldIds.get(fieldsNames.country.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.email.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.email.name(), "113");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.email.name(), mapOfVCCFieldIds.get(fieldsNames.email.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.influence_score.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.influence_score.name(), "114");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.influence_score.name(), mapOfVCCFieldIds.get(fieldsNames.influence_score.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.spam_score.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.spam_score.name(), "115");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.spam_score.name(), mapOfVCCFieldIds.get(fieldsNames.spam_score.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.enterprise_score.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.enterprise_score.name(), "116");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.enterprise_score.name(), mapOfVCCFieldIds.get(fieldsNames.enterprise_score.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.gender.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.gender.name(), "117");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.gender.name(), mapOfVCCFieldIds.get(fieldsNames.gender.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.birthday.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.birthday.name(), "118");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.birthday.name(), mapOfVCCFieldIds.get(fieldsNames.birthday.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.timezone.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.timezone.name(), "119");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.timezone.name(), mapOfVCCFieldIds.get(fieldsNames.timezone.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.bio.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.bio.name(), "120");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.bio.name(), mapOfVCCFieldIds.get(fieldsNames.bio.name()));
        }
        if ((mapOfVCCFieldIds == null) || (mapOfVCCFieldIds.get(fieldsNames.avatar.name()) == null )) {
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.avatar.name(), "121");
        } else{
        	mapOfFieldsId.put("FIELD_NAME_ID_" + fieldsNames.avatar.name(), mapOfVCCFieldIds.get(fieldsNames.avatar.name()));        
        }

        
        // Social networks stuff
        loadFacebookAuthor = false ;
        // Credentials start null, so both loaders take their early-exit path until the setters
        // supply them.
        facebookAccessToken = null;
        facebookUserId = null;
        
        loadTwitterAuthor = false ;
        twitterAccessToken = null;
        twitterAccessTokenSecret = null;
        twitterUserName = null;
         
    }
    /**
     * Field mode: mapOfFields, mapOfFieldsId, accounts, notes and five9DomainId stay null, so
     * accessors fall back to the private fields and toJSON emits no accounts. tenantId starts at
     * -1, so getTenantId returns "-1" until it is set.
     */
    public Author() {
        tenantId = -1L;
        id = "";
        name = "";
        fname = null;
        lname = "";
        mname = "";
        email = "";
        gender = null;
        locale = "";
        influenceScore = 0.0;
        timezone = "";
        locationName ="";
        listOfAccounts = new LinkedList<>();
        itemId = "";
        birthDate = 0L;
        bio = "";
        spamScore = 0;
        enterpriseScore = 0;
        
        loadFacebookAuthor = false ;
        facebookAccessToken = null;
        facebookUserId = null;
        
        loadTwitterAuthor = false ;
        twitterAccessToken = null;
        twitterAccessTokenSecret = null;
        twitterUserName = null;
        imageURL = null;
     
        mListOfTopics = new JSONArray();
    }
    public String getFive9DomainId() {
        return five9DomainId;
    }
   
    
    
    /**
     * Constant names are the literal keys in mapOfFields and the suffixes of FIELD_NAME_ID_ keys,
     * so renaming a constant changes the keys written and read.
     */
    enum fieldsNames {
        tenant_Id,
        id,
        spam_score,
        enterprise_score,
        name,
        first_name,
        last_name,
        email,
        gender,
        locale,
        influence_score,
        timezone,
        location_name,
        birthday,
        bio,
        accounts,
        topics,
        modification_time,
        creation_time,
        number1,
        number2,
        number3,
        company,
        street,
        street2,
        city,
        state,
        zip,
        country,
        avatar
    }
    /**
     * getAvatar reads this only in field mode; in map mode it reads the avatar map entry instead.
     */
    String imageURL;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
    
    /**
     * Copies every field and field id of newContact into this author, overwriting equal keys and
     * keeping keys present only here. It runs only when both ids match ignoring case. An
     * exception, such as a null id on newContact or a contact without field maps, ends the merge
     * silently, and any entries already copied stay.
     */
    public void mergeContact( Author  newContact) {
        try {
            if ( newContact == null )
                return;
            if (newContact.getId().equalsIgnoreCase(getId()) == false)
                return;
            for(Map.Entry<String, String> currentNewField : newContact.getMapOfFields().entrySet()) {
                AddField(currentNewField.getKey(), currentNewField.getValue());
            }
            for(Map.Entry<String, String> currentNewFieldId : newContact.getMapOfFieldsIds().entrySet()) {
                AddFieldId(currentNewFieldId.getKey(), currentNewFieldId.getValue());
            }

        }
        catch (Exception e) {

        }
    }
 
    /**
     * Appends without checking for duplicates, so the same topic added twice appears twice in
     * toJSON.
     */
    public void AddTopic(JSONObject topic)	{
    	mListOfTopics.put(topic);
    }
    
    public List<SOLRNote> getNotes() {
        return notes;
    }

    public void setNotes(List<SOLRNote> notes) {
        this.notes = notes;
    }

    public void addNote(SOLRNote note) {
        notes.add(note);
    }
    
    
    /**
     * Returns the list itself, so callers' changes alter what toJSON serializes.
     */
    public List<SOLRAuthorAccount> getAccounts() {
        return accounts;
    }
    
    /**
     * Sets the account's id field to a fresh random UUID before appending. Adding the same object
     * twice gives two list entries that share the later id.
     */
    public void addAccounts(SOLRAuthorAccount account) {
        account.putField(SOLRAuthorAccount.fieldsNames.id.name(), UUID.randomUUID().toString());
        accounts.add(account);
    }
    
    /**
     * Null is ignored. The list it feeds is the one the lookup, save and update methods below
     * walk.
     */
    public void addAccount(AuthorAccount account) {
        if (account == null) {
            return;
        }
        listOfAccounts.add(account);
    }

    public void setAccounts(List<SOLRAuthorAccount> accounts) {
        this.accounts = accounts;
    }

    /**
     * A null key or value is ignored, because ConcurrentHashMap would reject it. In field mode the
     * null map makes put throw; that is swallowed, so nothing is stored.
     */
    public void AddField(String  field, String value) {
        try {
            if ( field == null || value == null)
                return;
            mapOfFields.put(field, value);
        }catch (Exception e) {

        }
    }

    /**
     * Same null handling as AddField, applied to the field-id map; keys are stored exactly as
     * given, without the FIELD_NAME_ID_ prefix being added.
     */
    public void AddFieldId(String  field, String value) {
        try {
            if ( field == null || value == null)
                return;
            mapOfFieldsId.put(field, value);
        }catch (Exception e) {

        }
    }
    
    
    /**
     * Asks each AuthorAccount, in list order, for a contact id within this tenant and returns the
     * first non-null one. It returns null when the list is empty, no account matches, or anything
     * throws, e.g. a tenant id that Long.parseLong cannot read.
     */
    public String getAuthorIdFromAccount() {
        try {
            LoggerI log = Log5jImp.getInstance();
            log.debug("Author:: getAuthorIdFromAccount [%s]", this.getTenantId().toString());
            
            for (Iterator<AuthorAccount> i = listOfAccounts.iterator(); i.hasNext(); ) {
                AuthorAccount account = i.next();
                long tenantId = Long.parseLong(this.getTenantId());
                String authorId = account.getContactIdFromAccount(tenantId); 
                if (authorId != null) {
                    return authorId;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
    
    /**
     * Passes the numeric tenant id and currentAuthorId to updateAccount on every account. There is
     * no catch, so a non-numeric tenant id or a failing update reaches the caller and leaves later
     * accounts unvisited.
     */
    public void updateAuthorAccounts(String currentAuthorId) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("Author:: updateAuthorAccounts [%s]", this.getTenantId().toString());

            
        for (Iterator<AuthorAccount> i = listOfAccounts.iterator(); i.hasNext(); ) {
            AuthorAccount account = i.next();
            long tenantId = Long.parseLong(this.getTenantId());
            account.updateAccount(tenantId,currentAuthorId);
        }
    }
    
    /**
     * Returns the first account whose type equals type ignoring case, or null. A null type matches
     * nothing, since equalsIgnoreCase(null) is false.
     */
    public AuthorAccount getAccount(String type) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("Author:: updateAuthorAccounts [%s]", this.getTenantId().toString());

            
        for (Iterator<AuthorAccount> i = listOfAccounts.iterator(); i.hasNext(); ) {
            AuthorAccount account = i.next();
            if ( account.getType().equalsIgnoreCase(type)) {
                return account;
            }
        }
        return null;
    }
    
    /**
     * Saves each account under currentAuthorId when it is given, which lets the accounts be
     * attached to an existing author id, and otherwise under this author's own id. There is no
     * catch, so one failure stops the remaining saves.
     */
    public void saveAuthorAccounts(String currentAuthorId) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("Author:: saveAuthorAccounts [%s]", this.getTenantId().toString());

            
        for (Iterator<AuthorAccount> i = listOfAccounts.iterator(); i.hasNext(); ) {
            AuthorAccount account = i.next();
            long tenantId =  Long.parseLong(this.getTenantId());
            if ( currentAuthorId == null) {
                account.saveAccount(tenantId, this.getId());
            }else {
                account.saveAccount(tenantId, currentAuthorId);
            }
        }
    }
    
    /**
     * Prints to standard output. Both maps must be non-null: in field mode the size calls throw
     * NullPointerException.
     */
    public void printContactInfo() {
        System.out.println("--------------  CONTACT " + this.getId()
                + " Total Fields " +  this.mapOfFields.size()
                + " Total ids " + this.mapOfFieldsId.size() + " --------------------------------------");
        for(Map.Entry<String,String> entry : mapOfFields.entrySet()) {
            System.out.println( entry.getKey() + " " + entry.getValue().toString()+ " " + this.getFieldId(entry.getKey()));
        }
        System.out.println( "IDS ONLY --------------------------------------------------------------------------------------");
        for(Map.Entry<String,String> entryId : mapOfFieldsId.entrySet()) {
            System.out.println( entryId.getKey() + " " + entryId.getValue().toString());
        }
        System.out.println("--------------------------------------------------------------------------------------");
    }
    
    /**
     * Reads mapOfFields directly, so it needs map mode and returns null for an absent key.
     */
    public Object getField(String name)  {
        return mapOfFields.get(name);
    }
    
    /**
     * Expects the full stored key, e.g. FIELD_NAME_ID_email, not the bare field name.
     */
    public  String  getFieldId(String name)  {
        return mapOfFieldsId.get(name);
    }
    
    /**
     * In map mode it returns the map entry as is, even when that is null. The private Long is used
     * only in field mode, where an unset tenant yields "-1".
     */
    public String getTenantId() {
        try{
        if (mapOfFields != null)
             return mapOfFields.get(fieldsNames.tenant_Id.name());
        } catch (Exception e) {
            
        }
        return String.valueOf(tenantId);

    }

    /**
     * Null is ignored. In field mode the string must parse as a Long; otherwise the catch parses
     * it again and NumberFormatException reaches the caller.
     */
    public void setTenantId(String tenantId) {
        if ( tenantId == null)
            return;
        try{
        if ( mapOfFields != null)
            mapOfFields.put(fieldsNames.tenant_Id.name(), tenantId);
        else
            this.tenantId = Long.valueOf(tenantId);
        } catch (Exception e) {
            this.tenantId =  Long.valueOf(tenantId);
        }
    }

    /**
     * Map mode reads the id entry written by the constructor; field mode returns the private id,
     * which is "" on a fresh instance.
     */
    public String getId() {
        try {
        if (mapOfFields != null)
            return mapOfFields.get(fieldsNames.id.name());
        else
            return id;
        } catch (Exception e) {
            return id;
        }
    }

    public void setId(String id) {
        if ( id == null)
            return;
        try{
        if (mapOfFields != null)
            mapOfFields.put(fieldsNames.id.name(), id);
        else
            this.id = id;
        } catch (Exception e){
            this.id = id;
        }

    }

    /**
     * Field mode falls back to imageURL; map mode reads only the avatar entry.
     */
    public String  getAvatar() {
        if (mapOfFields == null)
            return imageURL;
        return mapOfFields.get(fieldsNames.avatar.name());
    }

    /**
     * Requires map mode: with mapOfFields null, the put throws NullPointerException and nothing
     * here catches it.
     */
    public void setAvatar(String avatar) {
        if ( avatar != null)
            mapOfFields.put(fieldsNames.avatar.name(), avatar);
    }

    /**
     * Field mode returns the int as text, "0" on a fresh instance; map mode returns the entry, or
     * null when it was never set.
     */
    public String getSpamScore() {
        try{
            if ( mapOfFields != null)
                return mapOfFields.get(fieldsNames.spam_score.name());
            else
                return String.valueOf(spamScore);
        } catch (Exception e) {
            return String.valueOf(spamScore);
        }
    }

    /**
     * Map mode stores the string unparsed, so a non-numeric value is kept there as is; only field
     * mode parses it into the int.
     */
    public void setSpamScore(String spamScore) {
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.spam_score.name(), spamScore);
            else
                this.spamScore = Integer.parseInt(spamScore);
        }catch (Exception e) {
            Integer.parseInt(spamScore);
        }
    }

    /**
     * Same two-mode rule as getSpamScore, for the enterprise score.
     */
    public String getEnterpriseScore() {
        try {
            if (mapOfFields != null)
                return  mapOfFields.get(fieldsNames.enterprise_score.name());
            else
                return String.valueOf(enterpriseScore);
        }catch (Exception e) {
            return  String.valueOf(enterpriseScore);
        }
    }

    /**
     * Map mode stores the text unparsed. In field mode a non-numeric string fails to parse, and
     * the catch's second parse throws NumberFormatException to the caller.
     */
    public void setEnterpriseScore(String enterpriseScore) {
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.enterprise_score.name(), enterpriseScore);
            else
                this.enterpriseScore = Integer.parseInt(enterpriseScore);
        }catch (Exception e) {
            this.enterpriseScore = Integer.parseInt(enterpriseScore);
        }
    }

    /**
     * Map mode reads the first_name entry; field mode reads fname, which is null on a fresh
     * no-argument instance.
     */
    public String getFname() {
        try {
            if (mapOfFields != null)
                return mapOfFields.get(fieldsNames.first_name.name());
            else
                return fname;
        } catch (Exception e) {
            return fname;
        }
    }

    /**
     * Map mode stores the trimmed name while field mode stores it untrimmed, e.g. "  Ann " becomes
     * "Ann" only in map mode.
     */
    public void setFname(String fname) {
        if ( fname ==  null)
            return;
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.first_name.name(), fname.trim());
            else
                this.fname = fname;
        } catch (Exception e) {
            this.fname = fname;
        }
    }

    public String getLname() {
        try {
            if (mapOfFields != null)
                return mapOfFields.get(fieldsNames.last_name.name());
            else
                return lname;

        } catch (Exception e) {
            return lname;
        }
    }

    /**
     * Same trimming difference as setFname: only the map receives the trimmed last name.
     */
    public void setLname(String lname) {
        if ( lname == null)
            return;
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.last_name.name(), lname.trim());
            else
                this.lname = lname;
        } catch (Exception e) {
            this.lname = lname;
        }
    }

    /**
     * Both database email lookups read the address through this mode-aware getter.
     */
    public String getEmail() {
        try {
            if (mapOfFields != null)
                return mapOfFields.get(fieldsNames.email.name());
            else
                return email;
        } catch (Exception e) {
            return email;
        }
    }

    /**
     * Null is ignored, so an earlier email survives a profile that has none.
     */
    public void setEmail(String email) {
        if ( email == null)
            return;
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.email.name(), email);
            else
                this.email = email;
        }
        catch (Exception e) {
            this.email = email;
        }

    }

    /**
     * Reduces the stored gender text to a code, ignoring case: "female" gives 2, "male" gives 1,
     * and anything else, including null or "unknown", gives 0. toJSON and both author-table writes
     * use this code rather than the text.
     */
    public int getGender() {
        String genderString =  getGenderString();
        if ( genderString == null)
            return 0;
        if ( genderString.equalsIgnoreCase("female"))
            return 2;
        if ( genderString.equalsIgnoreCase("male"))
            return 1;
        return 0;
    }
    /**
     * Returns the raw text as stored, without the code conversion done by getGender.
     */
    public String getGenderString() {
        try {
        if (mapOfFields != null)
            return mapOfFields.get(fieldsNames.gender.name());
        else
            return gender;
        } catch (Exception e) {
            return gender;
        }
    }

    /**
     * The text is stored unchecked, so any word other than male or female later reads back as code
     * 0.
     */
    public void setGender(String gender) {
        if ( gender == null)
            return;
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.gender.name(), gender);
            else
                this.gender = gender;
        }catch (Exception e) {
            this.gender = gender;
        }
    }
    
    /**
     * Maps a code back to text, e.g. 2 becomes "female"; any other code, such as 0 or 3, becomes
     * "unknown", which getGender reads back as 0.
     */
    public void setGender(Integer gender) {
        if ( gender == null)
            return;
        String genderString = gender == 1 ? "male" : gender == 2 ? "female" : "unknown"; // the words getGender() reads
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.gender.name(), genderString);
            else
                this.gender = genderString;
        }catch (Exception e) {
            this.gender =  genderString;
        }
    }

    public String  getLocale() {
        try {
            if (mapOfFields != null)
                return mapOfFields.get(fieldsNames.locale.name());
            else
                return locale;
        } catch (Exception e){
            return locale;
        }
    }

    /**
     * Null is ignored, so a profile without a language keeps the earlier locale.
     */
    public void setLocale( String locale) {
        if ( locale == null)
            return;
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.locale.name(), locale);
            else
                this.locale = locale;
        } catch (Exception e) {
            this.locale = locale;
        }
    }

    /**
     * Field mode formats the Double, e.g. 0.0 becomes "0.0"; map mode returns the raw text or
     * null.
     */
    public String getInfluenceScore() {
        try {
        if (mapOfFields != null)
           return mapOfFields.get(fieldsNames.influence_score.name());
        else
            return String.valueOf(influenceScore);
        }catch (Exception e) {
            return String.valueOf(influenceScore);
        }
    }

    /**
     * Map mode stores the text unparsed; field mode parses it, e.g. "3.5" becomes 3.5, and a
     * non-numeric value throws NumberFormatException from the catch's second parse.
     */
    public void setInfluenceScore(String influenceScore ) {
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.influence_score.name(), influenceScore);
            else
                this.influenceScore = Double.parseDouble(influenceScore);
        }catch (Exception e) {
            this.influenceScore = Double.parseDouble(influenceScore);
        }
    }

    public String getTimezone() {
        try {
        if (mapOfFields != null)
            return mapOfFields.get(fieldsNames.timezone.name());
        else
            return timezone;
        } catch (Exception e) {
            return timezone;
        }
    }

    /**
     * Null is ignored; the loaders pass a profile time zone that may be absent.
     */
    public void  setTimezone(String timezone) {
        if ( timezone == null)
            return;
        try {
        if (mapOfFields != null)
            mapOfFields.put(fieldsNames.timezone.name(), timezone);
        else
            this.timezone = timezone;
        }catch (Exception e) {
            this.timezone = timezone;
        }
    }

    public String getLocationName() {
        try {
            if (mapOfFields != null)
                return mapOfFields.get(fieldsNames.location_name.name());
            else
                return locationName;
        } catch (Exception e) {
            return locationName;
        }
    }

    /**
     * Null is ignored, so a missing profile location keeps the earlier value.
     */
    public void setLocationName(String locationName) {
        if ( locationName == null)
                return;
        try {
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.location_name.name(), locationName);
            else
                this.locationName = locationName;
        }catch (Exception e) {
            this.locationName = locationName;
        }
    }

    /**
     * Field mode returns the Long as text, "0" on a fresh instance; map mode returns the birthday
     * entry or null.
     */
    public String getBirthDate() {
        try {
            if (mapOfFields != null)
                return mapOfFields.get(fieldsNames.birthday.name());
            else
               return String.valueOf(birthDate);
        }catch (Exception e) {
            return String.valueOf(birthDate);
        }
    }

    /**
     * Map mode stores the string as given; field mode parses it into the long, and unparseable
     * text throws NumberFormatException from the catch's second parse.
     */
    public void setBirthDate(String birthDate) {
        try {
            if (mapOfFields != null) {
                mapOfFields.put(fieldsNames.birthday.name(), birthDate);
            }
            else
                this.birthDate = Long.parseLong(birthDate);
        }catch (Exception e) {
            this.birthDate = Long.parseLong(birthDate);
        }

    }

    public String  getBio() {
        try {
            if (mapOfFields != null)
                return mapOfFields.get(fieldsNames.bio.name());
            else
                return bio;
        }catch (Exception e) {
            return bio;
        }
    }

    /**
     * Null is ignored, so a profile without a description keeps the earlier bio.
     */
    public void  setBio( String bio) {
        if ( bio == null)
            return;
        try{
            if (mapOfFields != null)
                mapOfFields.put(fieldsNames.bio.name(), bio);
            else
                this.bio = bio;
        }catch (Exception e) {
            this.bio = bio;
        }
    }








    /**
     * Field-mode storage that the accessors fall back to when mapOfFields is null. itemId, name
     * and mname are read and written only here, whatever the mode.
     */
    private Long tenantId ;
    private String id ;
    private
    String itemId;

    private 
    int spamScore ;
    private 
    int enterpriseScore;

    private 
    String name;
    private 
    String fname;
    private 
    String lname;
    private 
    String mname;
    
    private 
    String email;
    private 
    String gender;



    private
    String locale;
    private
    Double influenceScore;
    private  
    String timezone;

    private
    String locationName;
    private 
    Long birthDate;
    private
    String bio;
    /**
     * Initialized by both constructors. The social loaders append to it, and the lookup, save and
     * update methods walk it in insertion order.
     */
    private 
    List<AuthorAccount>	 listOfAccounts;

	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	/**
	 * Always reads the private field, in both modes; saveNewAuthorInDatabase and
	 * updateAuthorInDatabase write it to the name column.
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public List<AuthorAccount> getListOfAccounts() {
		return listOfAccounts;
	}
	public void setListOfAccounts(List<AuthorAccount> listOfAccounts) {
		this.listOfAccounts = listOfAccounts;
	}

	public void setFive9DomainId(String five9DomainId) {
		this.five9DomainId = five9DomainId;
	}

	/**
	 * Writes only the private Long. In map mode getTenantId never reads it, so setTenantId(String)
	 * is needed there.
	 */
	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}
  

	/**
	 * Like the int, Double and Long overloads below, it writes only the private field, which the
	 * map-mode getters never read.
	 */
	public void setSpamScore(int spamScore) {
		this.spamScore = spamScore;
	}

	public void setEnterpriseScore(int enterpriseScore) {
		this.enterpriseScore = enterpriseScore;
	}

	public void setInfluenceScore(Double influenceScore) {
		this.influenceScore = influenceScore;
	}

	/**
	 * Both social loaders call this overload with a long argument, so their birth dates stay in
	 * the private field and never reach mapOfFields.
	 */
	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}
	
	/**
	 * Builds the author's JSON view from the mode-aware getters. name joins first and last name
	 * with a space, so a missing part appears as the text null, e.g. first name Ann and no last
	 * name give "Ann null". authorId and personId both carry the id, and enterpriseInfluence and
	 * authorSpam repeat the two scores. If any step throws, it logs and returns null.
	 */
	public JSONObject   toJSON() {
	    LoggerI log = Log5jImp.getInstance();

	    try {
	            JSONObject lvJSON = new JSONObject();
	            lvJSON.put("id", this.getId());
	            lvJSON.put("name", this.getFname() + " " + this.getLname());
	            lvJSON.put("firstName", this.getFname() );
	            lvJSON.put("lastName", this.getLname());
	            lvJSON.put("email", this.getEmail());
	            lvJSON.put("influenceScore", this.getInfluenceScore());
	            lvJSON.put("spamScore", this.getSpamScore());
	            lvJSON.put("enterpriseScore", this.getEnterpriseScore());
	            lvJSON.put("gender", this.getGender());
	            lvJSON.put("birthday", this.getBirthDate());
	            lvJSON.put("timezone", this.getTimezone());
	            lvJSON.put("locale", this.getLocale());
	            lvJSON.put("locationName", this.getLocationName());
		        lvJSON.put("bio", this.getBio());
		        lvJSON.put("authorId", getId() );
		        lvJSON.put("personId", getId() );
		        lvJSON.put("enterpriseInfluence", getEnterpriseScore() );
		        lvJSON.put("authorSpam", getSpamScore() );
		        // imageURL comes from the first account, in list order, whose image_url is longer
		        // than 5 characters. Later accounts are still serialized, but their images are not
		        // checked.
		        boolean gotImage = false;
		        JSONArray lvAccounts = new JSONArray();
		        if ( accounts != null) {
			        for(SOLRAuthorAccount   iAccount : accounts) {
			        	 lvAccounts.put(iAccount.toJSON());
			        	 if ( gotImage == false)
			        	 {
			        		 String lvImageURL = iAccount.getField(SOLRAuthorAccount.fieldsNames.image_url.name());
			        		 if ( lvImageURL != null &&	lvImageURL.length() > 5)
					     {
			        			 lvJSON.put("imageURL",lvImageURL);
			        			 gotImage = true;
					     }
			        	 }
			        }
		        }
		        // getAvatar may return null, and org.json's put with a null value removes the key
		        // instead of storing it.
		        if ( gotImage == false)
		        {
		        	lvJSON.put("imageURL",this.getAvatar());
		        }
		        lvJSON.put("topics", mListOfTopics);
	            
		 return lvJSON;
	    }
	    catch( Exception e) {
	        log.exception(e, "EXCEPTION: Author::toJSON");
	    }
	    return null;
	}

	/**
	 * Runs one UPDATE on this tenant's socialitems rows. It returns without action when the MySQL
	 * driver class cannot be loaded or no write connection is available, and it logs SQL failures
	 * instead of throwing them.
	 */
	public void    updateSocialItemAuthor(String previousAuthorId) {
	    // Moves the social items of the current author id over to the previous author id
	    LoggerI log = Log5jImp.getInstance();
	    
	    log.debug("updateSocialItemAuthor:  previous authorId[%s]  current id[%s]",previousAuthorId, getId());

	    try {
	        // Class.forName loads the JDBC driver; when it is missing, the method ends silently
	        // before any connection is taken.
	        Class.forName("com.mysql.jdbc.Driver");
	    }
	    catch(ClassNotFoundException e)
	    {
	        return;
	    }
	    ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(getTenantId()), TenantAccessManager.WRITE_CONNECTION);
	    if ( odbcAccess  == null)
	    {
	        return;
	    }
	    
	    try
	    {
            // The tenantId condition limits the change to this tenant's rows, even if another
            // tenant's rows carry the same person id.
            String    lvQuery = "UPDATE socialitems set personId = ? WHERE tenantId = ? AND personId = ?";
            

            odbcAccess.CreatePrepareStatement(lvQuery);
            
            // Binding order follows the placeholders: new personId, tenant, then old personId.
            // Swapping the first and third would move items in the opposite direction.
            odbcAccess.SetField(1, previousAuthorId);
            odbcAccess.SetField(2, getTenantId() );
            odbcAccess.SetField(3, getId() );
            
            odbcAccess.InsertUpdate();
	    }
	    catch(Exception e)	
	    {
	        log.exception(e, "EXCEPTION: updateSocialItemAuthor");	
	    }
	    finally
	    {
	        // Runs on success and on failure. It is reached only after a connection was obtained,
	        // since the earlier returns come before this try.
	        odbcAccess.Disconnect();
	    }
	}

	
	public String getContactIdFromPersonalData()
	{
	    LoggerI log = Log5jImp.getInstance();
	    if ( getEmail() == null || getEmail().length()  <= 5 || getEmail().toLowerCase().contains("null"))
	    {
	        log.error("getContactIdFromEmail:  email is empty or bad");
	        return null;
	    }

	    try
	    {
	        Class.forName("com.mysql.jdbc.Driver");
	    }
	    catch(ClassNotFoundException e)
	    {
	        return null;
	    }
	    // Uses a read connection; both the tenant and the email are bound as strings from the
	    // getters.
	    ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(getTenantId()), TenantAccessManager.READ_CONNECTION);
	    if ( odbcAccess  == null)
	    {
	        return null;
	    }
	    try
	    {
	        
	        String  lvQuery = "SELECT id FROM author " +
	                "WHERE tenantId = ? AND (email = ?)";
	        odbcAccess.CreatePrepareStatement(lvQuery);
	        odbcAccess.SetField(1,this.getTenantId());
	        odbcAccess.SetField(2,this.getEmail());
	        ResultSet r = odbcAccess.Select();
	        // Only the first row is used, so with duplicate emails the row the database returns
	        // first decides the result.
	        if (r.next())
	            return r.getString("id");
	    }
	    catch(Exception e)	
	    {
	        log.exception(e, "EXCEPTION: getContactIdFromEmail");
	    }
	    finally
	    {
	        odbcAccess.Disconnect();
	    }
	    return null; 
	}
        
	/**
	 * Returns 1 when authorId exists under tenantId, 0 when it exists under another tenant or not
	 * at all, and -1 when the driver, connection or query fails. The query matches on id alone,
	 * and the tenant is checked in Java on the first row: a row with tenant 7 gives 1 for argument
	 * 7 and 0 for argument 8.
	 */
	public int  authorExists(Long tenantId, String authorId)
	{
	    LoggerI log = Log5jImp.getInstance();

	    try
	    {
	        Class.forName("com.mysql.jdbc.Driver");
	    }
	    catch(ClassNotFoundException e)
	    {
	        return -1;
	    }
	    ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
	    if ( odbcAccess  == null)
	    {
	        return -1;
	    }
	    try
	    {
	        
	        String  lvQuery = "SELECT tenantId FROM author WHERE  id = ?";
	        odbcAccess.CreatePrepareStatement(lvQuery);
	        odbcAccess.SetField(1, authorId);
	        ResultSet r = odbcAccess.Select();
	        if (r.next())
	        {
	            Long lvTenantId = r.getLong("tenantId");
	            // Long.equals compares the two values, not their references.
	            if ( !lvTenantId.equals(tenantId))
	            {
	                return 0;
	            }
	            return 1;
	        }
	    }
	    catch(Exception e)	
	    {
	        log.exception(e, "EXCEPTION: authorExists");
	        return -1;
	    }
	    finally
        {
	        odbcAccess.Disconnect();
        }
	    return 0; 
	}
	
	/**
	 * Inserts this author as a new row with 15 values and returns InsertUpdate's result, or -1
	 * when the driver, connection or insert fails. personId is bound to the author's own id and
	 * gender to the numeric code from getGender. Name and middle name come from the private fields
	 * in both modes.
	 */
	public int	saveNewAuthorInDatabase()
	{
	    LoggerI log = Log5jImp.getInstance();

	    try
	    {
	        Class.forName("com.mysql.jdbc.Driver");
	    }
	    catch(ClassNotFoundException e)
	    {
	        return -1;
	    }
	    ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(getTenantId()), TenantAccessManager.WRITE_CONNECTION);
	    if ( odbcAccess  == null)
	    {
	        return -1;
	    }

	    try
	    {

	        // The column list and the placeholder count must stay in step with the 15 SetField
	        // calls below; parameter 14 repeats the id for personId.
	        String  lvQuery = "INSERT INTO author (id,tenantId, name, firstName, middleName, lastName, email, influenceScore,birthday,gender,timezone,locale,locationName,personId,bio)" +
	                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
	        odbcAccess.CreatePrepareStatement(lvQuery);
	        
	        log.debug("saveNewAuthorInDatabase:  with author Id[%s] name[%s] fname[%s] query[%s] ", getId(),getName(), getFname(), lvQuery);

	        odbcAccess.SetField(1,this.getId());
	        odbcAccess.SetField(2,this.getTenantId());
	        odbcAccess.SetField(3,this.getName());
	        odbcAccess.SetField(4,this.getFname());
	        odbcAccess.SetField(5,this.getMname());
	        odbcAccess.SetField(6,this.getLname());
	        odbcAccess.SetField(7,this.getEmail());
	        odbcAccess.SetField(8,this.getInfluenceScore());
	        // Bound as text: in map mode this is the birthday entry, which may be null, and in
	        // field mode it is the formatted Long.
	        odbcAccess.SetField(9,this.getBirthDate());
	        odbcAccess.SetField(10,this.getGender());
	        odbcAccess.SetField(11,this.getTimezone());
	        odbcAccess.SetField(12,this.getLocale());
	        odbcAccess.SetField(13,this.getLocationName());
	        odbcAccess.SetField(14,this.getId());
            odbcAccess.SetField(15,this.getBio());
	        

	        int lvRes = odbcAccess.InsertUpdate();
	        
	        log.debug("saveNewAuthorInDatabase:  with author Id[%s] result [%d]",getId(),lvRes);

	        
	        
	        return lvRes;
	    }
	    catch(Exception e)
	    {
	        log.exception(e, "EXCEPTION: saveNewAuthorInDatabase");
	        return -1;
	    }
	    finally
	    {
	        odbcAccess.Disconnect();
	    }
	}
	
	/**
	 * Returns 0 when the profile loaded, -2 when Twitter reports a rate limit and -1 on every other
	 * path.
	 */
	public int	loadTwitterInformation()
	{
	    LoggerI log = Log5jImp.getInstance();
	    Twitter    lvTwitter = null;
	    try
	    {
	        // All three credentials are required; the consumer key and secret are taken from the
	        // fields as they are, without a check.
	        if ( getTwitterAccessToken()  == null  || getTwitterAccessTokenSecret() == null || getTwitterUserName() == null)
	        {
	            log.debug("loadTwitterInformation getTwitterAccessToken or  getTwitterAccessTokenSecret are NULL");
	            return -1;
	        }

	        ConfigurationBuilder 	lvConfig = new ConfigurationBuilder();
	        lvConfig.setOAuthConsumerKey(twitterConsumerKey);
	        lvConfig.setOAuthConsumerSecret(twitterConsumerSecret);
	        lvConfig.setOAuthAccessToken(getTwitterAccessToken());
	        lvConfig.setOAuthAccessTokenSecret(getTwitterAccessTokenSecret());
	        TwitterFactory lvTwitterFactory = new TwitterFactory(lvConfig.build());
	        lvTwitter = lvTwitterFactory.getInstance();
	        if ( lvTwitter == null)
	            return -1;
	        
	        // showUser takes the screen name held in twitterUserName. A TwitterException here,
	        // including rate limiting, goes to the catch below.
	        User 	lvUser = lvTwitter.showUser(getTwitterUserName());
	        if ( lvUser == null)
	        {
	            return -1;
	        }
	        Long userId = lvUser.getId();
            log.debug("User: [%s] id[%s] image url [%s] screenName [%s] url[%s] location[%s]", lvUser.getName(), userId.toString(),lvUser.getProfileImageURL(), lvUser.getScreenName(),lvUser.getURL(),lvUser.getLocation());
            log.debug("loadTwitterInformation loaded username data[%s] ", getTwitterUserName()); 
            
	        // In map mode most profile values land in mapOfFields, but setName and
	        // setBirthDate(0L) write only the private fields. setBio, setLocale, setTimezone and
	        // setLocationName ignore nulls, so earlier values survive.
	        this.setName(lvUser.getName());
	        this.setBio(lvUser.getDescription());
	        this.setGender("unknown");
	        this.setLocale(lvUser.getLang());
	        this.setTimezone(lvUser.getTimeZone());
	        this.setLocationName(lvUser.getLocation());
	        this.setBirthDate(0L);
	        AuthorAccount   lvAuthorAccount = new   AuthorAccount();
	        lvAuthorAccount.setType(AuthorAccount.ACCOUNT_TWITTER);
	        lvAuthorAccount.setHandleName(lvUser.getScreenName());
	        Long twitterUserId = lvUser.getId();
	        lvAuthorAccount.setHandleId(twitterUserId.toString());
	        lvAuthorAccount.setUpdateTime(System.currentTimeMillis()/1000);
	        lvAuthorAccount.setImageURL(lvUser.getProfileImageURL());
	        // A handle name longer than 5 characters is appended to the profile base; a shorter
	        // one, such as "ann", falls back to the numeric user id.
	        if ( lvAuthorAccount.getHandleName() != null && lvAuthorAccount.getHandleName().length() > 5)
            {
                lvAuthorAccount.setProfileURL("https://www.twitter.com/" +  lvAuthorAccount.getHandleName()); 
            }
            else
            {
                lvAuthorAccount.setProfileURL("https://www.twitter.com/" +  lvAuthorAccount.getHandleId()); 
            }

	        // The account is added only on success; every failure path returns before this line.
	        addAccount(lvAuthorAccount);
	        return 0;
	    }
	    catch (TwitterException e)
	    {
	        // Status code 88 is checked alongside exceededRateLimitation, so either signal yields
	        // -2; other Twitter errors are logged and fall through to -1. Only TwitterException is
	        // caught, so other runtime exceptions reach the caller.
	        if ( e.exceededRateLimitation() ||e.getStatusCode() == 88 )
	        {
	            return -2; // RATE LIMIT
	        }
	        log.exception(e, "EXCEPTION: Author::getUserImformation");

	    }
	    return -1;
	}
	
    /**
     * Returns the person id from the first account, in list order, that accountExists finds for
     * this tenant, or null. There is no catch, so a non-numeric tenant id throws
     * NumberFormatException to the caller.
     */
    public String    checkIfAccountsExistsInDatabase()
    {
        LoggerI log = Log5jImp.getInstance();
        log.debug("Author:: checkIfAccountsExistsInDatabase v2.0 [%s]", this.getTenantId().toString());
        
        for (Iterator<AuthorAccount> i = listOfAccounts.iterator(); i.hasNext(); ) {
            AuthorAccount account = i.next();
            long tenantId = Long.parseLong(this.getTenantId());
            String lvPersonId = account.accountExists(tenantId); 
            if (lvPersonId != null) {
                return lvPersonId;
            }
        }
        return null;
    }
    
    /**
     * Static lookup that skips deleted rows (deletionTime = 0). It rejects emails of 2 characters
     * or fewer, or containing "null" in any case. Its length limit is lower than
     * getContactIdFromPersonalData's, so "ab@c" is queried here but rejected there.
     */
    public static String    getAuthorFromEmail(Long tenantId, String email)
    {
        LoggerI log = Log5jImp.getInstance();
        if ( email  == null || email.length()  <= 2 || email.toLowerCase().contains("null"))
        {
            log.error("getAuthorFromEmail:  email is empty or bad");
            return null;
        }

        try
        {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch(ClassNotFoundException e)
        {
            return null;
        }
        ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
        if ( odbcAccess  == null)
        {
            return null;
        }
        try
        {
            
            String  lvQuery = "SELECT id FROM author " +
                    "WHERE tenantId = ? AND email = ? and deletionTime = 0";
            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1,tenantId);
            odbcAccess.SetField(2,email);
            ResultSet r = odbcAccess.Select();
            if (r.next())
                return r.getString("id");
        }
        catch(Exception e)  
        {
            log.exception(e, "EXCEPTION: getAuthorFromEmail");
        }
        finally
        {
            odbcAccess.Disconnect();
        }
        return null; 
    }
    
    /**
     * Finds the most recent socialitems row for personId with a positive workedById, joined to
     * users for the email, and returns it as AgentData. It returns null when no row exists, the
     * newest row belongs to another tenant, or its starttime is older than the window. With now at
     * 1,000,000 and a window of 3,600, the cutoff is 996,400, so a row started at 996,000 yields
     * null.
     */
    static public AgentData   getWorkedByIdForAuthor(Long tenantId, String personId, Long historicalInSeconds) {
        LoggerI log = Log5jImp.getInstance();
        try {
            if (personId == null) {
                log.error("getWorkedByIdForAuthor:  personId is empty or bad");
                return null;
            }

            try {
                Class.forName("com.mysql.jdbc.Driver");
            } catch (ClassNotFoundException e) {
                return null;
            }
            ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
            if (odbcAccess == null) {
                return null;
            }
            try {

                // The query does not filter on tenant and fetches only the single newest row. An
                // older row for this tenant is therefore never considered when another tenant's
                // row is newer.
                String lvQuery = "SELECT socialitems.workedById, socialitems.starttime, users.email, socialitems.tenantId  FROM socialitems LEFT JOIN users on users.id = socialitems.workedById "
                        + "WHERE socialitems.personId = ? AND socialitems.workedById > 0 order by socialitems.starttime DESC limit 1";
                odbcAccess.CreatePrepareStatement(lvQuery);
                odbcAccess.SetField(1, personId);
                ResultSet r = odbcAccess.Select();
                if (r.next()) {
                    // tenantId is unboxed and compared as a number against the row's tenant.
                    if (tenantId != r.getLong("tenantId")) {
                        return null;
                    }
                    // The cutoff is in seconds, matching the starttime column that it is compared
                    // against.
                    Long lvHistory = System.currentTimeMillis() / 1000 - historicalInSeconds;

                    if (r.getLong("starttime") < lvHistory) {
                        return null;
                    }

                    // The LEFT JOIN leaves email null when no users row matches workedById.
                    return new AgentData(r.getLong("workedById"), r.getString("email"));
                }
            } catch (Exception e) {
                log.exception(e, "EXCEPTION: getWorkedByIdForAuthor");
            } finally {
                odbcAccess.Disconnect();
            }
        } catch (Exception e) {
            // Catches failures that arise outside the query block, so every path ends in either
            // AgentData or null.
            log.exception(e, "EXCEPTION::getWorkedByIdForAuthor");
        }
        return null;
    }

    public String getTwitterAccessToken() {
        return twitterAccessToken;
    }

    public void setTwitterAccessToken(String twitterAccessToken) {
        this.twitterAccessToken = twitterAccessToken;
    }

    public String getTwitterAccessTokenSecret() {
        return twitterAccessTokenSecret;
    }

    public void setTwitterAccessTokenSecret(String twitterAccessTokenSecret) {
        this.twitterAccessTokenSecret = twitterAccessTokenSecret;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }
    
    public boolean isLoadFacebookAuthor() {
        return loadFacebookAuthor;
    }

    public void setLoadFacebookAuthor(boolean loadFacebookAuthor) {
        this.loadFacebookAuthor = loadFacebookAuthor;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getFacebookUserName() {
        return facebookUserName;
    }

    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    public boolean isLoadTwitterAuthor() {
        return loadTwitterAuthor;
    }

    public void setLoadTwitterAuthor(boolean loadTwitterAuthor) {
        this.loadTwitterAuthor = loadTwitterAuthor;
    }

    /**
     * Returns the map itself, so changes made by callers alter this author; mergeContact reads the
     * other contact's maps through these getters.
     */
    public Map<String, String> getMapOfFields() {
        return mapOfFields;
    }

    /**
     * getMapOfFieldsIds and getMapOfFieldsId return the same map.
     */
    public Map<String, String> getMapOfFieldsIds() {
        return mapOfFieldsId;
    }

    /**
     * Setting null switches every mode-aware accessor to the private fields.
     */
    public void setMapOfFields(Map<String, String> mapOfFields) {
        this.mapOfFields = mapOfFields;
    }

    public Map<String, String> getMapOfFieldsId() {
        return mapOfFieldsId;
    }

    public void setMapOfFieldsId(Map<String, String> mapOfFieldsId) {
        this.mapOfFieldsId = mapOfFieldsId;
    }

    public Map<String, String> getMapOfVCCFieldIds() {
        return mapOfVCCFieldIds;
    }

    public void setMapOfVCCFieldIds(Map<String, String> mapOfVCCFieldIds) {
        this.mapOfVCCFieldIds = mapOfVCCFieldIds;
    }

	public JSONArray getmListOfTopics() {
		return mListOfTopics;
	}

	public void setmListOfTopics(JSONArray mListOfTopics) {
		this.mListOfTopics = mListOfTopics;
	}

	/**
	 * Fetches the Facebook profile for facebookUserId, or facebookUserName when the id is null,
	 * and fills this author from it. Once the account object exists, the finally block appends it
	 * on every path, including missing credentials, user not found and exceptions.
	 */
	public void loadFacebookInformation() {
	    LoggerI log = Log5jImp.getInstance();
	    log.debug("LoadFacebookInformation::");
	    AuthorAccount   lvAuthorAccount = new   AuthorAccount();

	    try
	    {
	        lvAuthorAccount.setHandleId(getFacebookUserId());
	        lvAuthorAccount.setHandleName(getFacebookUserName());
            // Pre-fetch profile URL, built from the given handle name or the id, each used only
            // when longer than 5 characters. If neither qualifies, the URL stays unset; it is
            // rebuilt after a successful fetch.
            if ( lvAuthorAccount.getHandleName() != null && lvAuthorAccount.getHandleName().length() > 5)
            {
                lvAuthorAccount.setProfileURL("https://www.facebook.com/" +  lvAuthorAccount.getHandleName()); 
            }
            else if ( lvAuthorAccount.getHandleId() != null && lvAuthorAccount.getHandleId().length() > 5)
            {
                lvAuthorAccount.setProfileURL("https://www.facebook.com/" +  lvAuthorAccount.getHandleId()); 
            }
            
	        lvAuthorAccount.setType(AuthorAccount.ACCOUNT_FACEBOOK);
	        // Needs the access token plus at least one of user id or name. This return still runs
	        // the finally, which adds the partly filled account.
	        if ( getFacebookAccessToken() == null || (getFacebookUserId() == null && getFacebookUserName() == null) )
	        {
	            log.debug("LoadFacebookInformation facebookAccessToken or  facebookUserId are NULL");
		        return  ;
	        }
	        // The user id takes precedence over the name as the Graph object key, and the same key
	        // is reused for the picture request.
	        String lvFQLquery = getFacebookUserId();
	        if ( getFacebookUserId() == null)
	        {
	            lvFQLquery = getFacebookUserName();
	        }
            log.debug("FacebookAccount::getUserInformation userId[%s]",  lvFQLquery);


            // The client pins Graph API version 2.2. A fetchObject failure jumps to the outer
            // catch, after which the account is still added.
            FacebookClient   facebookClient = new DefaultFacebookClient(getFacebookAccessToken(),Version.VERSION_2_2);
            com.restfb.types.User  element = facebookClient.fetchObject(lvFQLquery, com.restfb.types.User.class);
            if ( element == null)
            {
                log.debug("LoadFacebookInformation:: User Not found userId[%s]", lvFQLquery);
                return ;
            }
	        // Most setters ignore null profile values, but setName and setMname write null into
	        // the private fields. setMname and the later setBirthDate(long) affect only private
	        // fields.
	        this.setName(element.getName());
	        this.setFname(element.getFirstName());
	        this.setLname(element.getLastName());
	        this.setMname(element.getMiddleName());
	        this.setEmail(element.getEmail());
	        this.setGender(element.getGender());
	        this.setLocale(element.getLocale());
	        if (element.getTimezone() != null)
	        {
	            this.setTimezone(element.getTimezone().toString());
	        }
	        if ( element.getLocation() != null)
	        {
	            this.setLocationName(element.getLocation().getName());
	        }
	        if ( element.getBirthdayAsDate() != null)
	        {
	            // Milliseconds become whole seconds, e.g. 1,500,000,000,000 becomes 1,500,000,000;
	            // the long argument selects the setBirthDate(Long) overload.
	            this.setBirthDate(element.getBirthdayAsDate().getTime()/1000);
	        }
	        this.setBio(element.getBio());
	        lvAuthorAccount.setType(AuthorAccount.ACCOUNT_FACEBOOK);
	        lvAuthorAccount.setHandleName(element.getUsername());
	        lvAuthorAccount.setHandleId(element.getId());
	        // Uses the profile's update time in seconds when present, otherwise the current time
	        // in seconds.
	        if ( element.getUpdatedTime() != null)
	        {
	            lvAuthorAccount.setUpdateTime(element.getUpdatedTime().getTime()/1000);
	        }
	        else
	        {
	            lvAuthorAccount.setUpdateTime(System.currentTimeMillis()/1000);
	        }


	        // Get Facebook user Image
	        try
	        {
	            // Requests the picture with redirect=false, so the response is JSON holding
	            // data.url rather than the image itself. A failure is logged here and leaves
	            // imageURL unset without abandoning the rest of the load.
	            JsonObject userPhoto = facebookClient.fetchObject(lvFQLquery + "/picture", JsonObject.class, Parameter.with("redirect", "false"));

	            String firstPhotoUrl = userPhoto.getJsonObject("data").getString("url");
	            lvAuthorAccount.setImageURL(firstPhotoUrl);
	        }
	        catch(Exception e  )
	        {
	            log.exception(e, "EXCEPTION: Author::getUserImformation ImageURL");
	        }
            // Rebuilt from the fetched username and id. Unlike the pre-fetch block, the id is used
            // whatever its length, so the URL is always set once this point is reached.
            if ( lvAuthorAccount.getHandleName() != null && lvAuthorAccount.getHandleName().length() > 5)
            {
                lvAuthorAccount.setProfileURL("https://www.facebook.com/" +  lvAuthorAccount.getHandleName()); 
            }
            else
            {
                lvAuthorAccount.setProfileURL("https://www.facebook.com/" +  lvAuthorAccount.getHandleId()); 
            }

            
	        log.debug("FacebookAccount:: SUCCESS for  userId[%s] ", lvFQLquery);
	    
	    }
	    catch(Exception e) {
	        log.exception(e, "EXCEPTION: Author::getUserImformation");
	    }
	    finally {
            // Adds the account whether the load succeeded, returned early or threw, so each call
            // appends exactly one facebook account.
            addAccount(lvAuthorAccount);
	    }
	}
	
	/**
	 * Updates the author row with id getId(), choosing per column between this author's value and
	 * lvDBauthor's. When lvDBauthor is null, every column takes this author's value. Otherwise a
	 * column keeps the stored value unless this author's text is at least 2 characters (for the
	 * birthday, a positive value). Gender always keeps lvDBauthor's value, and bio is replaced
	 * whenever this bio is non-null. Returns InsertUpdate's result or -1.
	 */
	public int updateAuthorInDatabase(Author lvDBauthor)
    {
        LoggerI log = Log5jImp.getInstance();

        try
        {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch(ClassNotFoundException e)
        {
            return -1;
        }
        ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(getTenantId()), TenantAccessManager.WRITE_CONNECTION);
        if ( odbcAccess  == null)
        {
            return -1;
        }

        try
        {

            String  lvQuery = "UPDATE author set name=?,firstName=?,middleName=?, lastName = ?, email= ?, birthday= ?, gender=?, timezone=?,locale=?, locationName=?,bio=? WHERE id = ?";
            odbcAccess.CreatePrepareStatement(lvQuery);
            
            log.debug("updateAuthorInDatabase:  with author Id[%s] name [%s] fname[%s]", getId(),getName(), getFname());

            // The conditions test the private fields, while the values written come from the
            // getters, which read mapOfFields in map mode. E.g. fname "Jo" passes and getFname()
            // is written; fname "J" or null writes lvDBauthor.getFname().
            if ( lvDBauthor == null || (name != null && name.length() >= 2))
                odbcAccess.SetField(1,this.getName());
            else
                odbcAccess.SetField(1,lvDBauthor.getName());

            if ( lvDBauthor == null || (fname != null && fname.length() >= 2))
                odbcAccess.SetField(2,this.getFname());
            else
                odbcAccess.SetField(2,lvDBauthor.getFname());
            
            if ( lvDBauthor == null || (mname != null && mname.length() >= 2))
                odbcAccess.SetField(3,this.getMname());
            else
                odbcAccess.SetField(3,lvDBauthor.getMname());
            
            if ( lvDBauthor == null || (lname != null && lname.length() >= 2))
                odbcAccess.SetField(4,this.getLname());
            else
                odbcAccess.SetField(4,lvDBauthor.getLname());
            
            if ( lvDBauthor == null || (email != null && email.length() >= 2))
                odbcAccess.SetField(5,this.getEmail());
            else
                odbcAccess.SetField(5,lvDBauthor.getEmail());
                
            // The birthday is judged by the private Long being positive, so 0 or null keeps the
            // stored birthday.
            if ( lvDBauthor == null || (birthDate != null && birthDate > 0)) 
                odbcAccess.SetField(6,this.getBirthDate());
            else
                odbcAccess.SetField(6,lvDBauthor.getBirthDate());
        
            // With a stored author present, the gender code is always taken from it, whatever this
            // author holds.
            if ( lvDBauthor == null) 
                odbcAccess.SetField(7,this.getGender());
            else
                odbcAccess.SetField(7,lvDBauthor.getGender());
            
            if ( lvDBauthor == null || (timezone != null && timezone.length() >= 2)) 
                odbcAccess.SetField(8,this.getTimezone());
            else
                odbcAccess.SetField(8,lvDBauthor.getTimezone());
            
            if ( lvDBauthor == null || (locale != null && locale.length() >= 2)) 
                odbcAccess.SetField(9,this.getLocale());
            else
                odbcAccess.SetField(9,lvDBauthor.getLocale());
            
            if ( lvDBauthor == null || (locationName != null && locationName.length() >= 2)) 
                odbcAccess.SetField(10,this.getLocationName());
            else
                odbcAccess.SetField(10,lvDBauthor.getLocationName());

            // Any non-null bio, even an empty one, replaces the stored bio.
            if ( lvDBauthor == null || bio != null) 
                odbcAccess.SetField(11,this.getBio());
            else
                odbcAccess.SetField(11,lvDBauthor.getBio());
            
            // The WHERE clause matches on id only; the tenant decides only which connection is
            // used.
            odbcAccess.SetField(12,this.getId());


            int lvRes = odbcAccess.InsertUpdate();
            
            log.debug("updateAuthorInDatabase:  with author Id[%s] result [%d]",getId(),lvRes);
            
            return lvRes;
        }
        catch(Exception e)
        {
            log.exception(e, "EXCEPTION: saveNewAuthorInDatabase");
            return -1;
        }
        finally
        {
            odbcAccess.Disconnect();
        }

    }
	
	/**
	 * Overwrites only name, first, middle and last name with this author's values, without
	 * comparing them to stored values. Every other column, including bio, is left untouched.
	 * Returns InsertUpdate's result or -1.
	 */
	public int updateAuthorInDatabaseWithNoBIOUpdate()
    {
        LoggerI log = Log5jImp.getInstance();

        try
        {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch(ClassNotFoundException e)
        {
            return -1;
        }
        ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(getTenantId()), TenantAccessManager.WRITE_CONNECTION);
        if ( odbcAccess  == null)
        {
            return -1;
        }

        try
        {

            String  lvQuery = "UPDATE author set name=?,firstName=?,middleName=?, lastName = ? WHERE id = ?";
            odbcAccess.CreatePrepareStatement(lvQuery);
            
            log.debug("updateAuthorInDatabaseWithNoBIOUpdate:  with author Id[%s] name [%s] fname[%s]", getId(),getName(), getFname());

            odbcAccess.SetField(1,this.getName());
            odbcAccess.SetField(2,this.getFname());
            odbcAccess.SetField(3,this.getMname());
            odbcAccess.SetField(4,this.getLname());
            odbcAccess.SetField(5,this.getId());
            int lvRes = odbcAccess.InsertUpdate();
            
            log.debug("updateAuthorInDatabaseWithNoBIOUpdate:  with author Id[%s] result [%d]",getId(),lvRes);
            
            return lvRes;
        }
        catch(Exception e)
        {
            log.exception(e, "EXCEPTION: updateAuthorInDatabaseWithNoBIOUpdate");
            return -1;
        }
        finally
        {
            odbcAccess.Disconnect();
        }
    }

    /**
     * Appends to listOfAccounts exactly as addAccount does, ignoring null.
     */
    public void addAccount85(AuthorAccount account) {
        if (account == null) {
            return;
        }
        listOfAccounts.add(account);
    }
	
}
