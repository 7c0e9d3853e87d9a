/*
 * Stores and looks up authors' accounts on social networks and other channels in the
 * authoraccounts table, one database per tenant. An instance carries one account: type, handle id
 * and name, image and profile URLs, update time and relation. It can serialize itself to JSON.
 * Instance methods insert, update or look up the row for that account. Static methods load
 * accounts for lists of author ids, change relations and find an author id from a handle. Database
 * access follows one pattern: load the MySQL driver class, get a read or write ODBCAccess for the
 * tenant from TenantAccessManager, prepare a statement, bind fields by position, run it, and
 * disconnect in a finally block.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One instance describes one account row. The id column holds the author id shared by all of that
 * author's accounts, and the type column tells apart several accounts under the same id. Failures
 * are logged and surface as null returns or, for the int-returning writes, as -2, -1 or 0.
 */
public class AuthorAccount
{
    /**
     * Each constant is a type string stored in and compared against the type column.
     * getTypeFromString maps any case variant of these values back to the exact constant.
     */
    public static String ACCOUNT_UNKNOWN       = "Unknown";
    public static String ACCOUNT_FACEBOOK      = "Facebook";
    public static String ACCOUNT_TWITTER       = "Twitter";
    public static String ACCOUNT_BEDO      	   = "debo";
    public static String ACCOUNT_BLOGGER       = "blogger";
    public static String ACCOUNT_DELICIOUS     = "delicious";
    public static String ACCOUNT_DEVIANART 	   = "devianart";
    public static String ACCOUNT_DIGG      	   = "digg";
    public static String ACCOUNT_EMAIL      	= "Email";
    public static String ACCOUNT_FLICKR      	= "flickr";
    public static String ACCOUNT_FRIENDFEED    = "friendfee";
    public static String ACCOUNT_GOOGLEPLUS    = "googleplus";
    public static String ACCOUNT_GOOGLE    	= "google";
    public static String ACCOUNT_LASTFM      	= "last.fm";
    public static String ACCOUNT_LINKEDIN      = "linkedin";
    public static String ACCOUNT_MYSPACE       = "myspace";
    public static String ACCOUNT_NEWSVINE      = "newsvine";
    public static String ACCOUNT_NING          = "ning";
    public static String ACCOUNT_ORKUT         = "orkut";
    public static String ACCOUNT_PINTEREST     = "pinterest";
    public static String ACCOUNT_REDDIT        = "reddit";
    public static String ACCOUNT_RSS      	   = "rss";
    public static String ACCOUNT_STUMBLEUPON   = "stumbleupon";
    public static String ACCOUNT_TECHNORATI    = "technoratir";
    public static String ACCOUNT_TUMBLR        = "tumblr";
    public static String ACCOUNT_VIMEO      	= "vimeo";
    public static String ACCOUNT_WORDPRESS     = "wordpress";
    public static String ACCOUNT_YAHOO      	= "yahoo";
    public static String ACCOUNT_YOUTUBE       = "youtube";
    public static String ACCOUNT_ARTICLE       = "article";
    public static String ACCOUNT_NOTE       	= "note";
    public static String ACCOUNT_TWDM       	= "twitter direct";
    public static String ACCOUNT_TELLIGENT_WIKI    	= "Telligent WiKi";
    public static String ACCOUNT_TELLIGENT_BLOG    	= "Telligent Blog";
    public static String ACCOUNT_TELLIGENT_FORUM   	= "Telligent Forum";
    public static String ACCOUNT_TELLIGENT_STATUS  	= "Telligent Status";
    public static String ACCOUNT_VOXEO       		= "Twitter Voxeo";
    public static String ACCOUNT_FACEBOOK_PM     	= "Facebook PM";
    public static String ACCOUNT_CHAT     			= "Chat";
    
    
    
    /**
     * Null until set. updateAccount and saveAccount take the author id as a parameter rather than
     * reading this field; the loaders fill it from the id column.
     */
    private String authorId;
    /**
     * Starts as ACCOUNT_UNKNOWN. It is bound to the type column on insert and used in the WHERE
     * clause of updateAccount and getContactIdFromAccount.
     */
    private String type = ACCOUNT_UNKNOWN;
    /**
     * Written to the fullname column, while handleId goes to the user column. An empty or
     * one-character name makes getHandleName return handleId instead.
     */
    private String handleName    = "";
    private String handleId = "";
    private String imageURL = "";
    private String profileURL;
    /**
     * Epoch seconds. 0 means unset, and then updateAccount and saveAccount write the current time.
     * The SELECT loaders in this class never read this column, so the accounts they build keep 0.
     */
    private Long  updateTime = 0L;
    
    /**
     * -1 from the constructor until set. The loaders fill it from the relation column, where JDBC
     * getInt turns a SQL NULL into 0.
     */
    private int   relation;
    
    /**
     * profileURL starts as an empty string, so toJSON and the INSERT/UPDATE binds get a non-null
     * value unless a caller sets null.
     */
    public AuthorAccount() 
    { 
    	this.authorId = null;
    	this.relation = -1;
    	this.profileURL = "";
    }
    
    public String getProfileURL() 
    { return profileURL; }
    public void setProfileURL(String profileURL) 
    { this.profileURL = profileURL; }
    
   
    public int getRelation() 
    { return relation; }
    public void setRelation(int relation) 
    { this.relation = relation; }

    /**
     * Reads through the getters, so handleName already carries the handleId fallback. Any
     * exception while building the object returns null instead of a partial object.
     */
    public JSONObject toJSON()
    {
        try {
            
            // org.json put removes a key whose value is null. For example, an imageURL loaded as
            // SQL NULL is simply absent from the output.
            JSONObject lvJSON 		= new JSONObject();
            lvJSON.put("type",this.getType());
            lvJSON.put("handleName",this.getHandleName());
            lvJSON.put("handleId",this.getHandleId());
            lvJSON.put("imageURL",this.getImageURL());
            lvJSON.put("updateTime",this.getUpdateTime());
            lvJSON.put("relation", this.getRelation());
            lvJSON.put("profileURL", this.getProfileURL());

            return lvJSON;
        }
        catch ( Exception e ) {
            return null;
        }
    }
    /*
     * returns null if not support.
     */
    public static String getTypeFromString(String lvType) {
    	
    	// Returns null for a null argument. Otherwise it compares case-insensitively and returns
    	// the constant's own spelling: TWITTER or twitter both give Twitter. The first equal
    	// constant wins.
    	if ( lvType == null)
    		return null;
    	
    	if ( lvType.equalsIgnoreCase(ACCOUNT_TWITTER) )
    		return ACCOUNT_TWITTER;
    	if ( lvType.equalsIgnoreCase(ACCOUNT_FACEBOOK) )
    		return ACCOUNT_FACEBOOK; 
    	if ( lvType.equalsIgnoreCase(ACCOUNT_BEDO) )
    		return ACCOUNT_BEDO;   	
    	if ( lvType.equalsIgnoreCase(ACCOUNT_BLOGGER) )
    		return ACCOUNT_BLOGGER;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_DELICIOUS) )
    		return ACCOUNT_DELICIOUS;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_DEVIANART) )
    		return ACCOUNT_DEVIANART;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_DIGG) )
    		return ACCOUNT_DIGG;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_EMAIL) )
    		return ACCOUNT_EMAIL;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_FLICKR) )
    		return ACCOUNT_FLICKR;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_FRIENDFEED) )
    		return ACCOUNT_FRIENDFEED;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_GOOGLEPLUS) )
    		return ACCOUNT_GOOGLEPLUS;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_GOOGLE) )
    		return ACCOUNT_GOOGLE;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_LASTFM) )
    		return ACCOUNT_LASTFM;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_LINKEDIN) )
    		return ACCOUNT_LINKEDIN;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_MYSPACE) )
    		return ACCOUNT_MYSPACE;    	    	
    	if ( lvType.equalsIgnoreCase(ACCOUNT_NEWSVINE) )
    		return ACCOUNT_NEWSVINE;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_NING) )
    		return ACCOUNT_NING;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_ORKUT) )
    		return ACCOUNT_ORKUT;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_PINTEREST) )
    		return ACCOUNT_PINTEREST;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_REDDIT) )
    		return ACCOUNT_REDDIT;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_RSS) )
    		return ACCOUNT_RSS;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_STUMBLEUPON) )
    		return ACCOUNT_STUMBLEUPON;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_TECHNORATI) )
    		return ACCOUNT_TECHNORATI;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_TUMBLR) )
    		return ACCOUNT_TUMBLR;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_VIMEO) )
    		return ACCOUNT_VIMEO;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_WORDPRESS) )
    		return ACCOUNT_WORDPRESS;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_YAHOO) )
    		return ACCOUNT_YAHOO;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_YOUTUBE) )
    		return ACCOUNT_YOUTUBE;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_ARTICLE) )
    		return ACCOUNT_ARTICLE;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_NOTE) )
    		return ACCOUNT_NOTE;  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_TWDM) )
    		return ACCOUNT_TWDM;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_TELLIGENT_WIKI) )
    		return ACCOUNT_TELLIGENT_WIKI;
    	if ( lvType.equalsIgnoreCase(ACCOUNT_TELLIGENT_BLOG) )
    		return ACCOUNT_TELLIGENT_BLOG;    	    	  
    	if ( lvType.equalsIgnoreCase(ACCOUNT_TELLIGENT_FORUM) )
    		return ACCOUNT_TELLIGENT_FORUM;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_TELLIGENT_STATUS) )
    		return ACCOUNT_TELLIGENT_STATUS; 
    	if ( lvType.equalsIgnoreCase(ACCOUNT_VOXEO) )
    		return ACCOUNT_VOXEO;   
    	if ( lvType.equalsIgnoreCase(ACCOUNT_FACEBOOK_PM) )
    		return ACCOUNT_FACEBOOK_PM; 
    	if ( lvType.equalsIgnoreCase(ACCOUNT_CHAT) )
    		return ACCOUNT_CHAT; 
    	if ( lvType.equalsIgnoreCase(ACCOUNT_EMAIL) )
    		return ACCOUNT_EMAIL;  
    	
    	// Reached for any string matching none of the checks, including the value of
    	// ACCOUNT_UNKNOWN, which is never tested. Callers should treat null as unsupported.
    	return null;
    	
    }
    
    public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public Long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

    
    public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getHandleName() {
        // Length 0 or 1 counts as missing, so a name such as J returns handleId. The result can
        // still be null if handleId was set to null.
        if ( handleName != null && handleName.length() > 1) {
            return handleName;
        }
        return this.getHandleId();
    }
    public void setHandleName(String handleName) {
		this.handleName = handleName;
	}
    public String getHandleId() {
		return handleId;
	}
	public void setHandleId(String handleId) {
		this.handleId = handleId;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
    /* 
     * Updates the stored account; skipped when no image URL is available.
     */
    public int updateAccount( long tenantId, final String authorId ) {
        
    	
    	
        // Updates only the row whose id equals authorId and whose type equals this account's type.
        // It rewrites handle id, name, image and profile URLs and update time.
        LoggerI log = Log5jImp.getInstance();        
   		log.debug("AuthorAccount: updateAccount[%s]", authorId );
                  
        // -2 marks rejected input: either a null author id or, below, an image URL shorter than
        // five characters. In both cases the method returns before any connection is opened, so
        // the stored row stays unchanged.
        if ( authorId == null)
            return -2;
        
        if ( this.getImageURL() == null || this.getImageURL().length() < 5) {
               
           		log.debug("AuthorAccount: IGNORE UPDATE IMAGE NOT AVAILABLE [%s]", authorId );

            	return -2;
        } 
            
        // Returns -1 if the driver class is missing, the same code as when the tenant has no write
        // connection.
        try {
                Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException ex) {
                return -1;
        }
        // Stays 0 if anything in the try block throws. So 0 covers both a failure and an
        // InsertUpdate result of 0; otherwise the value is whatever InsertUpdate returns.
        int lvResult                    = 0;
        ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.WRITE_CONNECTION));

        if ( odbcAccess == null )
            return -1;

        try {
            String lvQuery  ="UPDATE authoraccounts set user = ? , fullname = ?, imageURL = ? , profileURL = ?,updateTime = ? WHERE id = ? AND type = ?";
            
            // Binds are positional and must follow the order of the ? marks in lvQuery: five SET
            // values, then id and type for the WHERE clause.
            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1,this.getHandleId());
            odbcAccess.SetField(2,this.getHandleName());
            odbcAccess.SetField(3,this.getImageURL());
            odbcAccess.SetField(4,this.getProfileURL());

            // Integer division truncates to whole seconds, so 5,999 ms gives 5. A positive stored
            // updateTime takes priority. A null updateTime throws when unboxed for the comparison,
            // which is caught and leaves the result at 0.
            Long updateTime = System.currentTimeMillis()/1000;
            if ( this.getUpdateTime() > 0 )
            	updateTime = this.getUpdateTime(); 

            odbcAccess.SetField(5,updateTime);

            odbcAccess.SetField(6,authorId);
            odbcAccess.SetField(7, this.getType());
            
            lvResult                    = odbcAccess.InsertUpdate();      
            
    		log.debug("AuthorAccount: updateAccount[%s]  handle [%s] result [%d]", authorId, this.getHandleName(),lvResult );

        } catch(Exception e) {            

            log.exception(e,"EXCEPTION: updateFacebookAccount");

        }finally{            
            // Runs on success and on failure, so every path that got a connection releases it.
            odbcAccess.Disconnect();        
        }                   
        return lvResult;
    }
    
    
    
    
    
	/**
	 * Inserts one row for this account under authorId. Unlike updateAccount it has no image check,
	 * and it also stores tenantId. authorId is written to both the id and personId columns.
	 * tenantId must be non-null because it is logged with toString before any check. Returns -2
	 * for a null authorId and -1 without driver or connection.
	 */
	public int saveAccount(Long tenantId,String authorId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("AuthorAccount: saveAccount  tenantId [%s]  authorId[%s]",
				tenantId.toString(), authorId);

		if (authorId == null)
			return -2;

		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException ex) {
			return -1;
		}
		int lvResult = 0;
		ODBCAccess odbcAccess = TenantAccessManager.getInstance()
				.getODBCAccess(tenantId,
						(TenantAccessManager.WRITE_CONNECTION));

		if (odbcAccess == null)
			return -1;

		try {
			// Nine placeholders. SetField positions 1 to 9 follow the column-list order, so adding
			// a column means shifting every later index.
			String lvQuery = "INSERT INTO authoraccounts "
					+ "(id,tenantId, type, user, fullname, imageURL, updateTime,personId,profileURL)"
					+ "VALUES (?, ?, ?, ?, ?, ?, ?,?,?)";

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, authorId);
			odbcAccess.SetField(2, tenantId);
			odbcAccess.SetField(3, this.getType());
			odbcAccess.SetField(4,this.getHandleId());
			odbcAccess.SetField(5,this.getHandleName());
			odbcAccess.SetField(6,this.getImageURL());
			// Same time rule as updateAccount: the stored seconds if positive, otherwise the
			// current time in whole seconds.
			Long updateTime = System.currentTimeMillis() / 1000;
			if (this.getUpdateTime() > 0)
				updateTime = this.getUpdateTime();

			odbcAccess.SetField(7, updateTime);
			odbcAccess.SetField(8, authorId);
            odbcAccess.SetField(9,this.getProfileURL());

			lvResult = odbcAccess.InsertUpdate();

		} catch (Exception e) {

			log.exception(e, "EXCEPTION: saveFacebookAccount");

		} finally {
			odbcAccess.Disconnect();
		}
		return lvResult;
	}
	
	
	
	
 
	
	/*
	 *   Returns the id of the author whose account matches this handle and type.
	 */
    public String getContactIdFromAccount(Long tenantId )
    {
        // Returns the id of the first row in the tenant with this type whose user or fullname
        // column equals either handleId or handleName. Returns null on no match, a missing driver,
        // no read connection or any exception.
        LoggerI log = Log5jImp.getInstance();

        try {
                Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException ex) {
                return null;
        }

        ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.READ_CONNECTION));

        if ( odbcAccess == null )
            return null;

        try {
            String lvQuery ="SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ? OR user = ? OR fullname = ?) AND type = ?";
            odbcAccess.CreatePrepareStatement(lvQuery);

            odbcAccess.SetField(1,tenantId);
            // Each handle value is bound twice, once against user and once against fullname. When
            // handleName is shorter than two characters, getHandleName returns handleId, so
            // positions 4 and 5 repeat positions 2 and 3.
            odbcAccess.SetField(2,this.getHandleId());
            odbcAccess.SetField(3,this.getHandleId());

            odbcAccess.SetField(4,this.getHandleName());
            odbcAccess.SetField(5,this.getHandleName());
            odbcAccess.SetField(6, this.getType());

            ResultSet r = odbcAccess.Select();

            // Only the first row is used. With several matches, the choice follows the row order
            // the database returns.
            if ( !r.next() )
                return null;

            return r.getString("id");

        } catch(Exception e) {

            log.exception(e,"EXCEPTION: getContactIdFromAccount");

        }finally{
            odbcAccess.Disconnect();
        }        

        return null;
    }
	
	
     
    /**
     * Loads all accounts of the listed authors in one query and groups them by author id.
     * listOfAuthors is a comma-separated string whose entries may be quoted; pUsername only labels
     * log lines. Returns null on any failure. An author with no rows gets no key in the map rather
     * than an empty list.
     */
    static public Map<String,List<AuthorAccount>> getAccounts(String pUsername,Long tenantId,String listOfAuthors ) {
    	
    	 LoggerI log = Log5jImp.getInstance();

         log.debug("Agent[%s]: getAccounts [%s]",pUsername,listOfAuthors);

         try {
                 Class.forName("com.mysql.jdbc.Driver");
         }
         catch (ClassNotFoundException ex) {
                 log.exception(ex,"Agent[%s]: getAccounts - EXCEPTION drive name",pUsername);
                 return null;
         }

         ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.READ_CONNECTION));

         if ( odbcAccess == null )
             return null;

         try {
             // One ? per parsed id keeps the id values out of the SQL text. For the input 'a',
             // 'b', 'c' the ids are a, b and c, and the clause becomes id in ( ?,?,? ).
             List<String> lvAuthorIds = splitAuthorIds(listOfAuthors);
             StringBuilder lvPlaceholders = new StringBuilder();
             for ( int i = 0; i < lvAuthorIds.size(); i++ ) {
                 if ( i > 0 )
                     lvPlaceholders.append(",");
                 lvPlaceholders.append("?");
             }
             String lvQuery ="SELECT id,type,user as handleId,fullname as handleName,imageURL,profileURL,relation FROM authoraccounts WHERE tenantId = ? and id in ( " +lvPlaceholders.toString()+" )";
             log.debug("Agent[%s]:  getAccounts query [%s] ", pUsername, lvQuery );


             odbcAccess.CreatePrepareStatement(lvQuery);

             odbcAccess.SetField(1,tenantId);

             // Position 1 holds tenantId, so the ids take positions 2 onward; three ids fill
             // positions 2, 3 and 4.
             int lvIndex = 2;
             for ( String lvAuthorId : lvAuthorIds ) {
                 odbcAccess.SetField(lvIndex++, lvAuthorId);
             }

             ResultSet r = odbcAccess.Select();
             // ConcurrentHashMap rejects null keys. A row with a null id therefore throws, is
             // logged, and the whole call returns null.
             Map<String,List<AuthorAccount>> lvAccountIdMap = new ConcurrentHashMap<String,List<AuthorAccount>>();

             while ( r.next() ) {
                 
            	 AuthorAccount lvAccount = new AuthorAccount();

            	 String authorId = r.getString("id");
                 lvAccount.setAuthorId(authorId);
                 lvAccount.setType(r.getString("type"));
                 lvAccount.setHandleId(r.getString("handleId"));
                 lvAccount.setHandleName(r.getString("handleName"));
                 lvAccount.setImageURL(r.getString("imageURL"));
                 lvAccount.setProfileURL(r.getString("profileURL"));
                 lvAccount.setRelation(r.getInt("relation"));
                 
                 // An author's first row creates its list and later rows append to it, so each
                 // list keeps the result-set order.
                 List<AuthorAccount> lvListAccounts = lvAccountIdMap.get(authorId);
                 if ( lvListAccounts == null ) {
                     lvListAccounts = new LinkedList<AuthorAccount>();
                     lvListAccounts.add(lvAccount);
                     lvAccountIdMap.put(authorId,lvListAccounts);
                 } else
                     lvListAccounts.add(lvAccount);

             }
             log.debug("Agent[%s]:  getAccounts",pUsername);
             return lvAccountIdMap;

         } catch(Exception e) {

             log.exception(e,"Agent[%s]:  getAccounts - EXCEPTION select",pUsername);

         }finally{
        	 
             odbcAccess.Disconnect();

         }        

         return null;
	    } 

    /**
     * Splits on commas, trims each part, strips one matching pair of single or double quotes, and
     * drops empty entries. For the input  'x' ,,"y"  the result is x and y. A bare '' gives
     * nothing, and mismatched quotes such as 'x" are kept as they are. Null input yields an empty
     * list.
     */
    private static List<String> splitAuthorIds(String listOfAuthors) {
        List<String> lvIds = new LinkedList<String>();
        if ( listOfAuthors == null )
            return lvIds;
        for ( String lvPart : listOfAuthors.split(",") ) {
            String lvId = lvPart.trim();
            // The length check keeps a lone quote character, which both starts and ends with that
            // quote, from reaching substring(1, 0), which would throw.
            if ( lvId.length() >= 2
                    && ( ( lvId.startsWith("'") && lvId.endsWith("'") )
                      || ( lvId.startsWith("\"") && lvId.endsWith("\"") ) ) )
                lvId = lvId.substring(1, lvId.length() - 1);
            if ( lvId.length() > 0 )
                lvIds.add(lvId);
        }
        return lvIds;
    }
    
    
 /**
  * Sets relation on the rows matching the author id and type, without using any instance. Returns
  * -2 for a null author id, -1 without driver or write connection, and 0 if the statement throws.
  * Otherwise it returns the InsertUpdate result.
  */
 public static int updateAccountRelation( long tenantId, final String authorId,int relation,String type ) {
        
    	
    	
        LoggerI log = Log5jImp.getInstance();        
   		log.debug("updateAccountRelation: updateAccount[%s]", authorId );
                  
        if ( authorId == null)
            return -2;
            
        try {
                Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException ex) {
                return -1;
        }
        int lvResult                    = 0;
        ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.WRITE_CONNECTION));

        if ( odbcAccess == null )
            return -1;

        try {
            String lvQuery  ="UPDATE authoraccounts set relation = ? WHERE id = ? AND type = ?";
            
            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1,relation);
            odbcAccess.SetField(2,authorId);
            odbcAccess.SetField(3,type);
  
            lvResult                    = odbcAccess.InsertUpdate();      
            
        } catch(Exception e) {            

            log.exception(e,"EXCEPTION: updateAccountRelation");

        }finally{            
            odbcAccess.Disconnect();        
        }                   
        return lvResult;
    }
    
 
 /*
  *   This function will return authorId if an account with this full name exists in the tenant.
  */
 static public String accountExistsFromHandleName(Long tenantId, String handleName )
 {
     // Finds an author id by exact fullname within one tenant. The account type is ignored.
     LoggerI log = Log5jImp.getInstance();

     log.debug("accountExistsFromHandleName [%s]", handleName );

     try
     {
         Class.forName("com.mysql.jdbc.Driver");
     }
     catch (ClassNotFoundException ex)
     {
             log.exception(ex,"accountExistsFromHandleName - EXCEPTION drive name");
             return null;
     }
    
     // This check comes after the driver load but before a connection is taken. It rejects names
     // that are null, shorter than two characters, or that contain null in any case, so a name
     // like annulled is refused too.
     if (handleName == null || handleName.toLowerCase().contains("null") || handleName.length() < 2 )
     {
         return null;
     }

     ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.READ_CONNECTION));

     if ( odbcAccess == null )
         return null;

     try {
         // The SQL filters by fullname only. The loop below skips rows of other tenants and
         // returns the first id whose tenantId matches.
         String lvQuery ="SELECT id,tenantId FROM authoraccounts WHERE fullname = ?";
         log.debug("accountExistsFromHandleName query [%s] ", lvQuery );

         odbcAccess.CreatePrepareStatement(lvQuery);
         odbcAccess.SetField(1,handleName);

         ResultSet r = odbcAccess.Select();
         while ( r.next() )
         {
        	 long lvTenantId =  r.getLong("tenantId");
        	 // tenantId is unboxed for this comparison with the primitive long read from the row.
        	 if ( lvTenantId != tenantId )
        		 continue;
        	 
             return r.getString("id");
         }
     } catch(Exception e) {

         log.exception(e,"accountExistsFromHandleName - EXCEPTION select");

     }finally{

         odbcAccess.Disconnect();

     }        

     return null;
 }
    
 
 /*
  *   This function will return authorId if an account with this handle exists.
  */
 public String accountExists( Long tenantId )
 {
     // Finds an author id for this account's handle, with no restriction on account type.
     LoggerI log = Log5jImp.getInstance();

     log.debug("accountExists [%s] [%s]",this.handleId,this.handleName );

     try
     {
         Class.forName("com.mysql.jdbc.Driver");
     }
     catch (ClassNotFoundException ex)
     {
             log.exception(ex,"accountExists - EXCEPTION drive name");
             return null;
     }

     // A value counts as usable only if it is non-null, at least two characters long, and free of
     // the substring null in any case.
     boolean lvUseHandleId = true;
     boolean lvUseHandleName = true;
     if (this.handleId == null || this.handleId.toLowerCase().contains("null") || this.handleId.length() < 2 )
     {
         lvUseHandleId = false;
     }
     if (this.handleName == null || this.handleName.toLowerCase().contains("null") || this.handleName.length() < 2 )
     {
         lvUseHandleName = false;
     }
     if ( (!lvUseHandleId) && (!lvUseHandleName) )
     {
         return null;
     }
     // These two copies change the instance's own fields. After the call, an unusable handleId or
     // handleName holds the other value.
     if ( (lvUseHandleId) && (!lvUseHandleName) )
     {
         this.handleName = this.handleId;
     }
     if ( (!lvUseHandleId) && (lvUseHandleName) )
     {
         this.handleId = this.handleName;
     }

     // Whenever the name is usable, the search goes by name alone through
     // accountExistsFromHandleName. The query below therefore runs only when just handleId is
     // usable, and then both binds are that id.
     if ( lvUseHandleName )
     {
         return AuthorAccount.accountExistsFromHandleName(tenantId, handleName);
     }

     ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.READ_CONNECTION));

     if ( odbcAccess == null )
         return null;

     try {
         String lvQuery ="SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ?)";
         log.debug("accountExists query [%s] ", lvQuery );

         odbcAccess.CreatePrepareStatement(lvQuery);
         odbcAccess.SetField(1,tenantId);
         odbcAccess.SetField(2,this.handleId);
         odbcAccess.SetField(3,this.handleName);

         ResultSet r = odbcAccess.Select();
         // Only the first matching row's id is returned.
         if ( !r.next() )
         {
             return null;
         }

         return r.getString("id");

     } catch(Exception e) {

         log.exception(e,"accountExists - EXCEPTION select");

     }finally{

         odbcAccess.Disconnect();

     }        

     return null;
 }
    
  
 /**
  * Same selection rules as accountExists, applied to parameters instead of fields. Reassigning
  * handleId or handleName below only changes the local copies, and the caller's values are
  * untouched.
  */
 public static String authorAccountExistsInDB(Long tenantId, String handleId, String handleName )
 {
     LoggerI log = Log5jImp.getInstance();

     log.debug("authorAccountExistsInDB" );

     try
     {
         Class.forName("com.mysql.jdbc.Driver");
     }
     catch (ClassNotFoundException ex)
     {
             log.exception(ex,"accountExists - EXCEPTION drive name");
             return null;
     }

     boolean lvUseHandleId = true;
     boolean lvUseHandleName = true;
     if (handleId == null || handleId.toLowerCase().contains("null") || handleId.length() < 2 )
     {
         lvUseHandleId = false;
     }
     if (handleName == null || handleName.toLowerCase().contains("null") || handleName.length() < 2 )
     {
         lvUseHandleName = false;
     }
     if ( (!lvUseHandleId) && (!lvUseHandleName) )
     {
         return null;
     }
     if ( (lvUseHandleId) && (!lvUseHandleName) )
     {
         handleName = handleId;
     }
     if ( (!lvUseHandleId) && (lvUseHandleName) )
     {
         handleId = handleName;
     }

     // As in accountExists, a usable name wins. The id-based query below runs only when the name
     // is unusable and handleId is usable, with handleName then equal to handleId.
     if ( lvUseHandleName )
     {
         return AuthorAccount.accountExistsFromHandleName(tenantId, handleName);
     }

     ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.READ_CONNECTION));

     if ( odbcAccess == null )
         return null;

     try {
         String lvQuery ="SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ?)";
         log.debug("accountExists query [%s] ", lvQuery );

         odbcAccess.CreatePrepareStatement(lvQuery);
         odbcAccess.SetField(1,tenantId);
         odbcAccess.SetField(2,handleId);
         odbcAccess.SetField(3,handleName);

         ResultSet r = odbcAccess.Select();
         if ( !r.next() )
         {
             return null;
         }

         return r.getString("id");

     } catch(Exception e) {

         log.exception(e,"accountExists - EXCEPTION select");

     }finally{

         odbcAccess.Disconnect();

     }        

     return null;
 }
 
 /*
  *   This function loads the accounts stored for the author and adds them to it.
  */
 public static void getAccountsOfAuthor(Long tenantId,Author author)
 {
	 
     // Appends each stored account of author to it through addAccount85. author must be non-null
     // because its id is logged first. Errors are only logged, so the caller cannot tell a failed
     // load from an author with no rows.
     LoggerI log = Log5jImp.getInstance();

     log.debug("AuthorAccount::getAccountsOfAuthor [%s]", author.getId() );

     try 
     {
             Class.forName("com.mysql.jdbc.Driver");
     }
     catch (ClassNotFoundException ex) {
             log.exception(ex," AuthorAccount::getAccountsOfAuthor - EXCEPTION drive name");
             return ;
     }

     ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.READ_CONNECTION));

     if ( odbcAccess == null )
         return ;

     try 
     {
         // Filters by tenant and a single author id, using the same column aliases as getAccounts
         // so both loaders read the rows the same way.
         String lvQuery ="SELECT id,type,user as handleId,fullname as handleName,imageURL,profileURL,relation FROM authoraccounts WHERE tenantId = ? and id = ?";
         log.debug("AuthorAccount::getAccountsOfAuthor getAccounts query [%s] ", lvQuery );

         odbcAccess.CreatePrepareStatement(lvQuery);

         odbcAccess.SetField(1,tenantId);
         
         odbcAccess.SetField(2,author.getId());

         ResultSet r = odbcAccess.Select();
          
         // All rows share the author's id and differ by type. relation reads as 0 for SQL NULL
         // because getInt does so.
         while ( r.next() ) {
             
        	 AuthorAccount lvAccount = new AuthorAccount();

        	 String authorId = r.getString("id");
            
             lvAccount.setAuthorId(authorId);
             lvAccount.setType(r.getString("type"));
             lvAccount.setHandleId(r.getString("handleId"));
             lvAccount.setHandleName(r.getString("handleName"));
             lvAccount.setImageURL(r.getString("imageURL"));
             lvAccount.setProfileURL(r.getString("profileURL"));
             lvAccount.setRelation(r.getInt("relation"));
             
             author.addAccount85(lvAccount);
             
         }
         
         log.debug("AuthorAccount::getAccountsOfAuthor Success" );

     } catch(Exception e) {

         log.exception(e,"AuthorAccount::getAccountsOfAuthor - EXCEPTION select");

     }finally{

         odbcAccess.Disconnect();

     }        

     return ;
 }
 
 
 
 
    
    /*
     *   This function will return the author owning an account of this type with this handle.
     */
    public static Author gotAccountImageURLInDatabase85(Long tenantId,String handleId,String type )
    {
        // Finds the first account in the tenant with the given type whose user or fullname column
        // equals handleId. Returns the full author that AuthorManager.getAuthor loads for that
        // row's id.
        LoggerI log = Log5jImp.getInstance();

        log.debug("gotAccountInforamtionInDatabase [%s]", handleId);

        try {
                Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException ex) {
                log.exception(ex,"gotAccountInforamtionInDatabase - EXCEPTION drive name");
                return null;
        }

        ODBCAccess odbcAccess                   = TenantAccessManager.getInstance().getODBCAccess(tenantId,(TenantAccessManager.READ_CONNECTION));

        if ( odbcAccess == null )
            return null;

        try {
            String lvQuery ="SELECT id,imageURL FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ?) AND type = ?";
            log.debug("gotAccountInforamtionInDatabase query [%s] ", lvQuery );


            odbcAccess.CreatePrepareStatement(lvQuery);

            odbcAccess.SetField(1,tenantId);
            odbcAccess.SetField(2,handleId);
            // handleId is bound to both user and fullname, so a match on either column counts.
            odbcAccess.SetField(3,handleId);
            odbcAccess.SetField(4,type);
            
            ResultSet r = odbcAccess.Select();

            // No matching row gives null, as do a missing driver, no read connection or any
            // exception.
            if ( !r.next() )
                return null;

            AuthorAccount lvAuthorAccount 	= new AuthorAccount();
            lvAuthorAccount.setImageURL(r.getString("imageURL"));
            lvAuthorAccount.setAuthorId(r.getString("id"));
            
            // getAuthor runs before the finally block, so this read connection stays open during
            // that call and is disconnected only after it returns. A null from getAuthor passes
            // straight to the caller.
            return AuthorManager.getAuthor(tenantId, r.getString("id"));

        } catch(Exception e) {

            log.exception(e,"gotAccountInforamtionInDatabase - EXCEPTION select");

        }finally{
            odbcAccess.Disconnect();
        }        

        return null;
    }

    
}
