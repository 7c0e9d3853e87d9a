package com.syratec.gnipcn.caching;

import com.syratec.gnipcn.persistence.db.jdbc.pooled.service.services.CachedDataService;
import com.syratec.gnipcn.pojos.GnipProfile;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.syratec.gnipcn.utils.NetworkUtils;
import com.syratec.gnipcn.utils.ValidationUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * Singleton holding the app-wide data of the Gnip Connector: the values read from the properties file
 * and the data loaded from the database (contacts fields, VCC custom fields and gnip profiles).
 * 
 * Keeping that data here avoids going to the data sources every time a value is needed.
 * 
 * As a Runnable, it reloads the 'real time' subset of properties and the database data, so it can be
 * scheduled to refresh them periodically.
 *  
 */
public class SingletonDataCache implements Runnable{
  
   /**
   * The name of the class
   */
  private static final String className = SingletonDataCache.class.getSimpleName();
  
  /**
   * The Logger assigned to the class
   */
  private final Logger   logger             = Logger.getLogger(SingletonDataCache.class);
  
  /**
   * A constant chunk of text that will be placed on the beginning of every log line.
   * It is initialized in the constructor.
   */
  private static String logLineHeader = null;
      
  
  /**
   * The IP address of the machine in which this code is hosted. It is obtained once, in the constructor.
   */
  private String localIP = null;
  
  
  /**
   * type of resource, according to what is running in that machine and what it is supposed to do
   */
  private volatile Long resourceType;
  
  /**
   * instance number, whose scope is that particular resourceType
   */
  private volatile Long instanceId;
  
  /**
   * the username used to connect with Gnip
   */
  private String userName                   = null;
  
  /**
   *  the password used to connect with Gnip
   */
  private String password                   = null;

  /**
   * the apiVersion used to connect with Gnip ("1" or "2")
   */
  private String apiVersion                 = null;

  /**
   * the account used to connect with Gnip
   */
  private String account                    = null;

  /**
   * the product used to connect with Gnip
   */
  private String product                    = null;

  /**
   * the label used to connect with Gnip
   */
  private String label                      = null;

  /**
   * "0" or "1", whether the Gnip Connector runs standalone or not
   */
  private String standaloneEnv              = null;

  
  /**
   * type of RDBMS we connect to
   */
  private String reading_Primary_RDBMS                 = null;
  
 /**
  * database name
  */
  private String reading_Primary_DbName               = null;
  
 /**
  * database password
  */
  private String reading_Primary_Password             = null;
  
 /**
  * database port number
  */
  private String reading_Primary_PortNumber           = null;
  
 /**
  * database server
  */
  private String reading_Primary_Server               = null;
  
 /**
  * database user
  */
  private String reading_Primary_User                 = null;
  
  /**
   * type of RDBMS we connect to
   */
  private String reading_Secondary_RDBMS               = null;
  
 /**
  * database name
  */
  private String reading_Secondary_DbName             = null;
  
 /**
  * database password
  */
  private String reading_Secondary_Password            = null;
  
 /**
  * database port number
  */
  private String reading_Secondary_PortNumber          = null;
  
 /**
  * database server
  */
  private String reading_Secondary_Server              = null;
  
 /**
  * database user
  */
  private String reading_Secondary_User                = null;
  
  /**
   * type of RDBMS we connect to
   */
  private String writing_Primary_RDBMS                  = null;
  
 /**
  * database name
  */
  private String writing_Primary_DbName                = null;
  
 /**
  * database password
  */
  private String writing_Primary_Password              = null;
  
 /**
  * database port number
  */
  private String writing_Primary_PortNumber            = null;
  
 /**
  * database server
  */
  private String writing_Primary_Server                = null;
  
 /**
  * database user
  */
  private String writing_Primary_User                  = null;
  
  /**
   * type of RDBMS we connect to
   */
  private String writing_Secondary_RDBMS               = null;
  
 /**
  * database name
  */
  private String writing_Secondary_DbName             = null;
  
 /**
  * database password
  */
  private String writing_Secondary_Password            = null;
  
 /**
  * database port number
  */
  private String writing_Secondary_PortNumber          = null;
  
 /**
  * database server
  */
  private String writing_Secondary_Server              = null;
  
 /**
  * database user
  */
  private String writing_Secondary_User                = null;  
  
  
  /**
   * location of the datacenter
   */
  private String location = null;
  
  
  /**
   * the address of the Master config DB
   */
  private String configMasterDbURI           = null;

  /**
   * the address of the Backup config DB
   */
  private String configBackupDbURI           = null;
  
  /**
   * username for the config DBs
   */
  private String configDbsUsername          = null;
  
  /**
   * password for the config DBs
   */
  private String configDbspassword           = null;
  
  /**
   * fields for service (as variables) from an unified config file
   */
  private volatile Boolean shutdown  = null;
  private Long timeToShutdown = null;
  private Integer initialNumberWorkerTasks = null;
  private Integer periodicTasksExecutorPoolSize = null;
  private Integer occasionalTasksExecutorCorePoolSize = null;
  private Integer occasionalTasksExecutorMaximumPoolSize = null;
  private Long DBDataUpdaterTaskExecutionLapse                     = null;
  private Long DBDataUpdaterTaskInitialDelay                   = null;

  /**
   * a map of profile ids to the gnip profiles loaded from the DB.
   */
  private volatile HashMap<String, GnipProfile>  profilesMap            = null;
  
  /**
   * This map keeps a relationship of tenants ids with the zookeeper hosts they need to use
   */
  private volatile HashMap<String, String>  tenantsToZooKeepersMap      = null;
  
  /**
   * this flag defines whether this instance of Gnip Connector should connect to Gnip:
   * true when the list of gnip profiles for this instance is non-empty, false when it is empty
   */
  private volatile boolean connectToGnip                                = false;
        
  /**
   * Map that maps the names of the fields for contacts to their ids. This data is taken from the DB.
   */
  private volatile HashMap<String, String> namesIdsMap                = null;
  
  /**
   * Map that maps the names of the custom fields for contacts for VCC to their ids and categories. 
   * This data is taken from the DB.
   */
  private volatile HashMap<String, HashMap<String, String>> customVccFields_namesIdsMap                = null;
  
  /**
   * Comma-separated String that defines which fields of the user should be looked for in the DB.
   */
  private volatile String fieldsToLookForInDB = null;
  /**
   * Comma-separated with no spaces. Used as the fallback in both loadProperties and
   * loadRealTimeProperties.
   */
  private       String defaultFieldsToLookForInDB = "email,influence_score,spam_score,enterprise_score,gender,birthday,timezone,bio,avatar,first_name,last_name,city,country,state";
  

  /**
   * The timeout for the ZooKeeper-related clients.
   */ 
  private Long zooKeeperClientsTimeout = null;
  
  
  /**
   * the favorite publication box, or "none"
   */
  private volatile String favPubBox = null;
  
  /**
   * the favorite subscription box, or "none"
   */
  private volatile String favSubBox = null;
  
  /**
   * the publication boxes data, or "none"
   */
  private volatile String pubBoxesData = null;
  
  /**
   * the subscription boxes data, or "none"
   */
  private volatile String subBoxesData = null;
        

  /**
   * gets the Map that maps the names of the fields for contacts to their ids
   * @return a Map that maps String to Strings with the names and Ids of the fields for create/get contacts
   */
  public HashMap<String, String> getNamesIdsMap() {
    // Reads the volatile field once so the caller gets a single map reference, even if a refresh
    // swaps it concurrently. A refresh never mutates a published map; it only replaces the
    // reference.
    return this.namesIdsMap;
  }//end getNamesIdsMap
  
  
  /**
   * gets the Map that maps the names of the VCC custom fields for contacts to their ids and categories
   * @return a Map with the names, Ids and categories of the custom fields for create/get contacts
   */
  public HashMap<String, HashMap<String, String>>  getCustomVccFields_NamesIdsMap() {
    // Same single read of the volatile reference as getNamesIdsMap.
    return this.customVccFields_namesIdsMap;
  }//end getCustomVccFields_NamesIdsMap
  
  
  /**
   * gets the String containing the fields of a User that should be looked for in the database
   * @return String with the list of names of fields to consider
   */
  public String getFieldsToConsider() {
    // Reads the volatile field once; it may change on the next refresh.
    return this.fieldsToLookForInDB;
  }//end getFieldsToConsider
  
  
  /**
   * Gets this gnip-connector's IP
   * @return the IP of this host, or null if it could not be obtained
   */
  public String getLocalIP() {
    return localIP;
  }
  
  
  /**
   * Unboxes a Long. It throws a NullPointerException if called before resourceType has been
   * loaded.
   */
  public long getResourceType() {
    return resourceType;
  }

  /**
   * Unboxes a Long. It throws a NullPointerException if called before instanceId has been loaded.
   */
  public long getInstanceId() {
    return instanceId;
  }
  
  
  public String getUserName() {
    return userName;
  }

  
  public String getPassword() {
    return password;
  }

  
  /**
   * Precondition: loadProperties() has run. After that, the value is non-null and trims to "1" or
   * "2".
   */
  public String getApiVersion() {
    return apiVersion.trim();
  }

  
  public String getAccount() {
    return account.trim();
  }

  
  public String getProduct() {
    return product.trim();
  }

  
  public String getLabel() {
    return label.trim();
  }

  
  /**
   * After loadProperties(), this trims to "0" or "1".
   */
  public String getStandaloneEnv() {
    return standaloneEnv.trim();
  }
  
  
  public String getReading_Primary_RDBMS() {
    return reading_Primary_RDBMS;
  }

  
  public String getReading_Primary_DbName() {
    return reading_Primary_DbName;
  }

  
  public String getReading_Primary_Password() {
    return reading_Primary_Password;
  }

  
  public String getReading_Primary_PortNumber() {
    return reading_Primary_PortNumber;
  }

  
  public String getReading_Primary_Server() {
    return reading_Primary_Server;
  }

  
  public String getReading_Primary_User() {
    return reading_Primary_User;
  }

  
  public String getReading_Secondary_RDBMS() {
    return reading_Secondary_RDBMS;
  }

  
  public String getReading_Secondary_DbName() {
    return reading_Secondary_DbName;
  }

  
  public String getReading_Secondary_Password() {
    return reading_Secondary_Password;
  }

  
  public String getReading_Secondary_PortNumber() {
    return reading_Secondary_PortNumber;
  }

  
  public String getReading_Secondary_Server() {
    return reading_Secondary_Server;
  }

  
  public String getReading_Secondary_User() {
    return reading_Secondary_User;
  }

  
  public String getWriting_Primary_RDBMS() {
    return writing_Primary_RDBMS;
  }

  
  public String getWriting_Primary_DbName() {
    return writing_Primary_DbName;
  }

  
  public String getWriting_Primary_Password() {
    return writing_Primary_Password;
  }

  
  public String getWriting_Primary_PortNumber() {
    return writing_Primary_PortNumber;
  }

  
  public String getWriting_Primary_Server() {
    return writing_Primary_Server;
  }

  public String getWriting_Primary_User() {
    return writing_Primary_User;
  }

  
  public String getWriting_Secondary_RDBMS() {
    return writing_Secondary_RDBMS;
  }

  
  public String getWriting_Secondary_DbName() {
    return writing_Secondary_DbName;
  }

  
  public String getWriting_Secondary_Password() {
    return writing_Secondary_Password;
  }

  
  public String getWriting_Secondary_PortNumber() {
    return writing_Secondary_PortNumber;
  }

  
  public String getWriting_Secondary_Server() {
    return writing_Secondary_Server;
  }

  
  public String getWriting_Secondary_User() {
    return writing_Secondary_User;
  }
  
  
  public String getLocation() {
    return location;
  }
  
  
  public String getConfigMasterDbURI() {
    return configMasterDbURI;
  }

  
  public String getConfigBackupDbURI() {
    return configBackupDbURI;
  }

  
  public String getConfigDbsUsername() {
    return configDbsUsername;
  }

  
  public String getConfigDbspassword() {
    return configDbspassword;
  }

  
  /**
   * Unboxes the Boolean. After loadProperties() it is never null, because the boot default is
   * false and later refreshes never set null.
   */
  public boolean isShutdown() {
    return shutdown;
  }

  
  /**
   * Unboxes. The boot default is 10000 when the property is missing or invalid.
   */
  public long getTimeToShutdown() {
    return timeToShutdown;
  }

  
  public Integer getInitialNumberWorkerTasks() {
    return initialNumberWorkerTasks;
  }

  
  /**
   * These int getters unbox Integer fields. After loadProperties() they hold either the configured
   * value or the defaults 10, 20 and 40.
   */
  public int getPeriodicTasksExecutorPoolSize() {
    return periodicTasksExecutorPoolSize;
  }

  
  public int getOccasionalTasksExecutorCorePoolSize() {
    return occasionalTasksExecutorCorePoolSize;
  }

  
  public int getOccasionalTasksExecutorMaximumPoolSize() {
    return occasionalTasksExecutorMaximumPoolSize;
  }

  
  /**
   * Milliseconds as used by the fallback; the default is 300000.
   */
  public long getDBDataUpdaterTaskExecutionLapse() {
    return DBDataUpdaterTaskExecutionLapse;
  }

  
  public long getDBDataUpdaterTaskInitialDelay() {
    return DBDataUpdaterTaskInitialDelay;
  }
  
  
  /**
   * @return the timeout for the ZooKeeper-related clients
   */
  public Long getZooKeeperClientsTimeout() {
    return this.zooKeeperClientsTimeout;
  }//end getZooKeeperClientsTimeout()

  
  /**
   * @return the favorite publication box, or "none" if it was not configured
   */
  public String getFavPubBox() {
    return favPubBox;
  }//end getFavPubBox()

  
  /**
   * @return the favorite subscription box, or "none" if it was not configured
   */
  public String getFavSubBox() {
    return favSubBox;
  }//end getFavSubBox()

  
  /**
   * "none" when the property was missing or invalid; it is refreshed by loadAMQPProperties().
   */
  public String getPubBoxesData() {
    return pubBoxesData;
  }

  
  public String getSubBoxesData() {
    return subBoxesData;
  }


  /**
   * gets the gnip profile mapped to the given id
   * @param id the id of the profile
   * @return the profile, or null if there is none
   */
  public GnipProfile getGnipProfile(String id) {
    // Throws a NullPointerException until a non-empty profile list has been loaded, because
    // profilesMap starts as null. It returns null for an unknown id.
    return this.profilesMap.get(id);
  }

  
  public boolean containsProfile(String id) {
    return this.profilesMap.containsKey(id);
  }
  
  
  /**
   * Relies on GnipProfile equality and scans all values.
   */
  public boolean containsValue(GnipProfile gnipProfilePojo) {
    return this.profilesMap.containsValue(gnipProfilePojo);
  }
  

  /**
   * True only after the latest successful profile load returned a non-empty list. A failed load
   * leaves the previous value.
   */
  public boolean shouldConnectToGnip() {
    return this.connectToGnip;
  }
  

  /**
   * Returns null for tenants without a freedom tenant flag of "1". Like profilesMap, this map is
   * null until the first non-empty profile list is loaded.
   */
  public String getZooKeeperHosts(String tenantId) {
    return this.tenantsToZooKeepersMap.get(tenantId);
  }
  
  
  /**
   * Set at runtime, this value can be overwritten by the next run(), which reloads shutdown from
   * the file whenever the file holds a valid value.
   */
  public void setShutdown(Boolean shutdown) {
    this.shutdown = shutdown;
  }


  /**
   * Notifies that some property was found to be badly set up, and that fact
   * should be dealt with according to the policyToFollow sent in the 
   * parameters. 
   * @param property the name of the property
   * @param policyToFollow "exit" (exits the JVM), "dontRefresh" (only warns that the start time value is kept)
   *                       or "default" (warns that the sensible default is used)
   * @param sensibleDefault the default that will be used; it CAN be null
   */
  private void badProperty(String property, String policyToFollow, String sensibleDefault) {
    String method = "badProperty";
    
    String common =  ": the property " + property + " was misconfigured. Please check it out.";
    
    // The policy is matched after lowercasing, so "dontRefresh" and "dontrefresh" both work. Any
    // other value matches no case and the method silently does nothing. A null policy would throw
    // a NullPointerException.
    switch(policyToFollow.toLowerCase()) {
      
      case "dontrefresh" : 
        
        logger.warn(logLineHeader + method + common + " We won't refresh the property and will keep using, "
                + "instead, the value at start time");
        
      break;
      
      case "default" : 
        
        // sensibleDefault is only used in this message; the caller must assign the default itself.
        logger.warn(logLineHeader + method + common + " We'll fall back to a sensible default: " + sensibleDefault);
        
      break;
      
      case "exit" : 
        
        logger.fatal(logLineHeader + method + common + " We cannot go ahead without that info. We'll EXIT now. ");
        // System.exit does not return, so callers may rely on the checked field being non-null
        // after a badProperty(..., "exit", ...) call. For example, the trim() checks of apiVersion and
        // standaloneEnv in loadProperties() rely on this. The break below is never reached.
        System.exit(1);
      
      break;
    }//end switch
  }//end badProperty()
  
 
  /**
   * Loads the database data -contacts fields, VCC custom contacts fields and gnip profiles- inside the singleton itself. 
   * If some data could not be obtained, the previous values are kept and false is returned.
   * 
   * There is no test to determine if the data has changed or not. This method is to run at boot time and real time.
   * 
   * @param startTime whether this method is running at boot time. If it is 'true' and the contacts fields could not 
   *                  be loaded, the JVM exits.
   * @return a boolean true when everything went on OK, or a false when something failed
   */
  public boolean loadDbData(boolean startTime) {
    // Both lookups run on every call and nothing is compared with the cached values; each
    // successful lookup replaces the reference.
    String method = "loadDbData";
   
    CachedDataService dataService = new CachedDataService();
    boolean everythingOk = true;
    
    //the names of the fields for create/get contact in our DB and their ids
    HashMap<String, String> names_ids = dataService.getSccContactsFields(-1L);
    // An empty map is treated like a failure: the previous map is kept rather than replaced with
    // nothing. At start time "previous" is null.
    if(names_ids != null  && !names_ids.isEmpty()) { //we'll change the value of the reference of the singleton.
      this.namesIdsMap = names_ids;
    }else {
      logger.error(logLineHeader + method + ": we could not obtain the new list of fields' names and id's for SCC contacts. We cannot refresh that data.");
      everythingOk = false;
    } 
    
    
    //the names of the custom fields for create/get contact in our DB and their ids and categories
    HashMap<String, HashMap<String, String>> customvcc_names_ids = dataService.getVccCustomContactsFields(-1L);
    // Same rule as the contacts fields: null or empty keeps the old reference and marks the load
    // as not OK.
    if(customvcc_names_ids != null && !customvcc_names_ids.isEmpty()) { //we'll change the value of the reference of the singleton.
      this.customVccFields_namesIdsMap = customvcc_names_ids;
    }else {
      logger.error(logLineHeader + method + ": we could not obtain the new list of custom VCC fields' names and id's for SCC contacts. We cannot refresh that data.");
      everythingOk = false;
    }
    
    
    //we must exit the JVM if we could not load that minimal data
    if(startTime && !everythingOk) {
      logger.fatal(logLineHeader + method + ": there some misconfiguration or problem with the database that prevents us from getting the minimal info we need to"
              + " boot. We cannot go ahead.");
      System.exit(1);
    }
    

    //this loads the profiles for gnip tenants of this resourceType and instance
    ArrayList<GnipProfile> profilesList = dataService.getProfilesData(-1L, this.resourceType, this.instanceId);
    
    // A null list means the load failed. connectToGnip and both maps keep their previous values
    // and the method returns false. Even at start time this does not exit the JVM, because the
    // start-time exit check above has already run.
    if(profilesList == null) { 
      logger.error(logLineHeader + method + ": we could not obtain the new list of gnip profiles with their related info. We cannot refresh the data.");
      everythingOk = false;
    
    }else if(profilesList.isEmpty()) {
      logger.info(logLineHeader + method + ": the new list of gnip profiles is empty. This means this instance must not connect or stay connected to Gnip");
      this.connectToGnip = false;
    
    }else {
      logger.info(logLineHeader + method + ": the new list of gnip profiles is non-empty. We'll connect to Gnip or stay connected.");
      
      this.connectToGnip = true;
      // The maps are filled completely before being published below. Because the fields are
      // volatile references, a reader sees either the whole old map or the whole new one, never a
      // half-built map. These maps are not modified after publication.
      HashMap<String, GnipProfile> newMap = new HashMap<String, GnipProfile>(); //this will be the reference to the 'map of profiles' in the singleton
      HashMap<String, String> tenantsToZoosMap = new HashMap<String, String>(); //same for this
      
      for(GnipProfile tmpProfile : profilesList) {
        // Profiles are keyed by getId(). A duplicate id keeps the last profile in list order.
        newMap.put(tmpProfile.getId(), tmpProfile);
        // Only profiles whose freedom tenant flag is "1" after trimming get a ZooKeeper entry. For
        // other tenants getZooKeeperHosts() returns null. If two such profiles share a tenant id,
        // the later one in the list wins.
        if(tmpProfile.getFreedomTenant() != null && tmpProfile.getFreedomTenant().trim().equals("1")) {
          tenantsToZoosMap.put(tmpProfile.getTenantId(), tmpProfile.getContactsZooKeeperHosts());
        }
      }
      
      // Only the reference is swapped, so callers already holding the previous map keep a
      // consistent snapshot of it.
      this.profilesMap = newMap;
      this.tenantsToZooKeepersMap = tenantsToZoosMap;
    } 
    
    
    return everythingOk;
  }//end loadDbData()
  
   
  /**
   * Loads the AMQP-related properties (favPubBox, favSubBox, pubBoxesData, subBoxesData) from the config file 
   * "gnip-connector-config.properties". The file is looked for in "../config/" first and, if it is not found there, 
   * in "resources/not-to-package/".
   */
  public void loadAMQPProperties() {
    String method                 = "loadAMQPProperties";
    
    Properties properties = new Properties();
    
    try {
      try {
        // The path is relative, so it resolves against the process working directory, not the jar
        // location.
        try (FileInputStream in = new FileInputStream("../config/gnip-connector-config.properties")) { properties.load(in); }
        
      } catch (FileNotFoundException e) { //fall back to the alternative location, used when running the main class of the app
        LoggingUtils.logWarning(e, logger, className, method, "when trying to load the AMQP properties from the configuration file", 
                                "probably we're running the main class of the app. We'll try to load it from an alternative location", 
                                false);
        // If this second location is also missing, the FileNotFoundException propagates to the
        // outer catch.
        try (FileInputStream in = new FileInputStream("resources/not-to-package/gnip-connector-config.properties")) { properties.load(in); }
      }
      
      
      //TODO: we must log what is the value we're using in this refresh and whether it is the default, the real one or the previous one.
      this.favPubBox = ValidationUtils.validString(properties.getProperty("favPubBox"));
      if(this.favPubBox == null) {
        badProperty("favPubBox", "default", "none");
        this.favPubBox = "none";
      }
      
      this.favSubBox = ValidationUtils.validString(properties.getProperty("favSubBox"));
      if(this.favSubBox == null) {
        badProperty("favSubBox", "default", "none");
        this.favSubBox = "none";
      }
      
      this.pubBoxesData = ValidationUtils.validString(properties.getProperty("pubBoxesData"));
      if(this.pubBoxesData == null) {
        badProperty("pubBoxesData", "default", "none");
        this.pubBoxesData = "none";
      }
      
      this.subBoxesData = ValidationUtils.validString(properties.getProperty("subBoxesData"));
      if(this.subBoxesData == null) {
        badProperty("subBoxesData", "default", "none");
        this.subBoxesData = "none";
      }
  
    }catch(Exception e) {
      LoggingUtils.logError(e, logger, className, method,
      "when we were trying to load the properties file and to read its properties", 
      "we cannot refresh the initial values (at start time) of the 'AMQP' subset of properties.", true);
    }
    
  }//end loadAMQPProperties()
  
  
  /**
   * Loads the properties we need for real time (at runtime) from the config file "gnip-connector-config.properties":
   * shutdown, resourceType, instanceId and fieldsToLookForInDB.
   * The file is looked for in "../config/" first and, if it is not found there, in "resources/not-to-package/".
   * This routine is invoked by run().
   */
  private void loadRealTimeProperties() {
    String method                 = "loadRealTimeProperties";
    
    Properties properties = new Properties();
    
    try {
      try {
        try (FileInputStream in = new FileInputStream("../config/gnip-connector-config.properties")) { properties.load(in); }
        
      } catch (FileNotFoundException e) { //fall back to the alternative location, used when running the main class of the app
        LoggingUtils.logWarning(e, logger, className, method, "when trying to load the Real Time properties from the configuration file", 
                                "probably we're running the main class of the app. We'll try to load it from an alternative location", 
                                false);
        try (FileInputStream in = new FileInputStream("resources/not-to-package/gnip-connector-config.properties")) { properties.load(in); }
      }
      
      
      //TODO: we must log what is the value we're using in this refresh and whether it is the default, the real one or the previous one. 
      Boolean newShutdown = ValidationUtils.validBoolean(properties.getProperty("shutdown"));
      // A missing or invalid shutdown flag at refresh time keeps the current value. This differs
      // from loadProperties(), which falls back to false.
      if(newShutdown == null) { //keep the value at start time
        badProperty("shutdown", "dontrefresh", null);
      }else {
        this.shutdown = newShutdown;
      }
      
      // The field is overwritten before validation, but an invalid value exits the JVM, so a null
      // resourceType is never kept running.
      this.resourceType = ValidationUtils.validLong(properties.getProperty("resourceType"));
      if(this.resourceType == null) {
        badProperty("resourceType", "exit", null);
      }
      
      this.instanceId = ValidationUtils.validLong(properties.getProperty("instanceId"));
      if(this.instanceId == null) {
        badProperty("instanceId", "exit", null);
      }
      
      
      // Unlike shutdown, a missing fieldsToLookForInDB at refresh time resets to the built-in
      // default rather than keeping the previous value.
      this.fieldsToLookForInDB = ValidationUtils.validString(properties.getProperty("fieldsToLookForInDB"));
      if(this.fieldsToLookForInDB == null) {
        badProperty("fieldsToLookForInDB", "default", defaultFieldsToLookForInDB);
        this.fieldsToLookForInDB = defaultFieldsToLookForInDB;  //fields are separated by ','
      }
      
  
    }catch(Exception e) {
      LoggingUtils.logError(e, logger, className, method,
      "when we were trying to load the properties file and to read its properties", 
      "we cannot refresh the initial values (at start time) of the 'real time' subset of properties.", true);
    }

  }//end loadRealTimeProperties()
  
  
  /**
   * Loads all the properties from the config file "gnip-connector-config.properties".
   * The file is looked for in "../config/" first and, if it is not found there, in "resources/not-to-package/".
   * This routine is invoked at boot time; if the file cannot be read, the JVM exits.
   */
  public void loadProperties() {
    String method                 = "loadProperties";
    
    logger.info(logLineHeader + method + ": about to load the properties files ... ");
    
    Properties properties = new Properties();
    
    try {
      try {
        try (FileInputStream in = new FileInputStream("../config/gnip-connector-config.properties")) { properties.load(in); }
        
      } catch (FileNotFoundException e) { //fall back to the alternative location, used when running the main class of the app
        LoggingUtils.logWarning(e, logger, className, method, "when trying to load the configuration file", 
                                "probably we're running the main class of the app. We'll try to load the configuration file from an alternative location", 
                                false);
        try (FileInputStream in = new FileInputStream("resources/not-to-package/gnip-connector-config.properties")) { properties.load(in); }
      }
      
      
      //real time properties
      this.shutdown = ValidationUtils.validBoolean(properties.getProperty("shutdown"));
      if(this.shutdown == null) {
        badProperty("shutdown", "default", "false");
        this.shutdown = false;
      }
      
      
      this.timeToShutdown = ValidationUtils.validLong(properties.getProperty("timeToShutdown"));
      if(this.timeToShutdown == null) {
        badProperty("timeToShutdown", "default", "10000");
        this.timeToShutdown = 10000L;
      }

      
      this.resourceType = ValidationUtils.validLong(properties.getProperty("resourceType"));
      if(this.resourceType == null) {
        badProperty("resourceType", "exit", null);
      }
      
      this.instanceId = ValidationUtils.validLong(properties.getProperty("instanceId"));
      if(this.instanceId == null) {
        badProperty("instanceId", "exit", null);
      }
      
      
      this.userName = ValidationUtils.validString(properties.getProperty("userName"));
      if(this.userName == null) {
        badProperty("userName", "exit", null);
      }
      
      
      this.password = ValidationUtils.validString(properties.getProperty("password"));
      if(this.password == null) {
        badProperty("password", "exit", null);
      }
      
      
      this.apiVersion = ValidationUtils.validString(properties.getProperty("apiVersion"));
      if(this.apiVersion == null) {
        badProperty("apiVersion", "exit", null);
      }
      
      // Only the exact strings "1" and "2", ignoring surrounding spaces, are accepted. "1.0" or
      // "v2" exit the JVM.
      if(!this.apiVersion.trim().equals("1") && !this.apiVersion.trim().equals("2") ) {  //TODO: compare versions as numbers instead of strings, so "1.0" is accepted too
        badProperty("apiVersion", "exit", null);
      }
      
  
      this.account = ValidationUtils.validString(properties.getProperty("account"));
      if(this.account == null) {
        badProperty("account", "exit", null);
      }
      
      
      this.product = ValidationUtils.validString(properties.getProperty("product"));
      if(this.product == null) {
        badProperty("product", "exit", null);
      }
      
      
      this.label = ValidationUtils.validString(properties.getProperty("label"));
      if(this.label == null) {
        badProperty("label", "exit", null);
      }
      
      
      this.standaloneEnv = ValidationUtils.validString(properties.getProperty("standaloneEnv"));
      if(this.standaloneEnv == null) {
        badProperty("standaloneEnv", "exit", null);
      }
      
      // standaloneEnv must be exactly "0" or "1" after trimming; anything else exits.
      if(!this.standaloneEnv.trim().equals("1") && !this.standaloneEnv.trim().equals("0")) {
        badProperty("standaloneEnv", "exit", null);
      }
      
      
      this.reading_Primary_RDBMS = ValidationUtils.validString(properties.getProperty("reading_Primary_RDBMS"));
      if(this.reading_Primary_RDBMS == null) {
        badProperty("reading_Primary_RDBMS", "exit", null);
      }
      
      this.reading_Primary_DbName = ValidationUtils.validString(properties.getProperty("reading_Primary_DbName"));
      if(this.reading_Primary_DbName == null) {
        badProperty("reading_Primary_DbName", "exit", null);
      }
      
      this.reading_Primary_Password = ValidationUtils.validString(properties.getProperty("reading_Primary_Password"));
      if(this.reading_Primary_Password == null) {
        badProperty("reading_Primary_Password", "exit", null);
      }
      
      this.reading_Primary_PortNumber = ValidationUtils.validString(properties.getProperty("reading_Primary_PortNumber"));
      if(this.reading_Primary_PortNumber == null) {
        badProperty("reading_Primary_PortNumber", "exit", null);
      }
      
      this.reading_Primary_Server = ValidationUtils.validString(properties.getProperty("reading_Primary_Server"));
      if(this.reading_Primary_Server == null) {
        badProperty("reading_Primary_Server", "exit", null);
      }
      
      this.reading_Primary_User = ValidationUtils.validString(properties.getProperty("reading_Primary_User"));
      if(this.reading_Primary_User == null) {
        badProperty("reading_Primary_User", "exit", null);
      }
      
      
      this.reading_Secondary_RDBMS = ValidationUtils.validString(properties.getProperty("reading_Secondary_RDBMS"));
      if(this.reading_Secondary_RDBMS == null) {
        badProperty("reading_Secondary_RDBMS", "exit", null);
      }
      
      this.reading_Secondary_DbName = ValidationUtils.validString(properties.getProperty("reading_Secondary_DbName"));
      if(this.reading_Secondary_DbName == null) {
        badProperty("reading_Secondary_DbName", "exit", null);
      }
      
      this.reading_Secondary_Password = ValidationUtils.validString(properties.getProperty("reading_Secondary_Password"));
      if(this.reading_Secondary_Password == null) {
        badProperty("reading_Secondary_Password", "exit", null);
      }
      
      this.reading_Secondary_PortNumber = ValidationUtils.validString(properties.getProperty("reading_Secondary_PortNumber"));
      if(this.reading_Secondary_PortNumber == null) {
        badProperty("reading_Secondary_PortNumber", "exit", null);
      }
      
      this.reading_Secondary_Server = ValidationUtils.validString(properties.getProperty("reading_Secondary_Server"));
      if(this.reading_Secondary_Server == null) {
        badProperty("reading_Secondary_Server", "exit", null);
      }
      
      this.reading_Secondary_User = ValidationUtils.validString(properties.getProperty("reading_Secondary_User"));
      if(this.reading_Secondary_User == null) {
        badProperty("reading_Secondary_User", "exit", null);
      }
      
      
      
      

      this.writing_Primary_RDBMS = ValidationUtils.validString(properties.getProperty("writing_Primary_RDBMS"));
      if(this.writing_Primary_RDBMS == null) {
        badProperty("writing_Primary_RDBMS", "exit", null);
      }
      
      this.writing_Primary_DbName = ValidationUtils.validString(properties.getProperty("writing_Primary_DbName"));
      if(this.writing_Primary_DbName == null) {
        badProperty("writing_Primary_DbName", "exit", null);
      }
      
      this.writing_Primary_Password = ValidationUtils.validString(properties.getProperty("writing_Primary_Password"));
      if(this.writing_Primary_Password == null) {
        badProperty("writing_Primary_Password", "exit", null);
      }
      
      this.writing_Primary_PortNumber = ValidationUtils.validString(properties.getProperty("writing_Primary_PortNumber"));
      if(this.writing_Primary_PortNumber == null) {
        badProperty("writing_Primary_PortNumber", "exit", null);
      }
      
      this.writing_Primary_Server = ValidationUtils.validString(properties.getProperty("writing_Primary_Server"));
      if(this.writing_Primary_Server == null) {
        badProperty("writing_Primary_Server", "exit", null);
      }
      
      this.writing_Primary_User = ValidationUtils.validString(properties.getProperty("writing_Primary_User"));
      if(this.writing_Primary_User == null) {
        badProperty("writing_Primary_User", "exit", null);
      }
      
      
      this.writing_Secondary_RDBMS = ValidationUtils.validString(properties.getProperty("writing_Secondary_RDBMS"));
      if(this.writing_Secondary_RDBMS == null) {
        badProperty("writing_Secondary_RDBMS", "exit", null);
      }
      
      this.writing_Secondary_DbName = ValidationUtils.validString(properties.getProperty("writing_Secondary_DbName"));
      if(this.writing_Secondary_DbName == null) {
        badProperty("writing_Secondary_DbName", "exit", null);
      }
      
      this.writing_Secondary_Password = ValidationUtils.validString(properties.getProperty("writing_Secondary_Password"));
      if(this.writing_Secondary_Password == null) {
        badProperty("writing_Secondary_Password", "exit", null);
      }
      
      this.writing_Secondary_PortNumber = ValidationUtils.validString(properties.getProperty("writing_Secondary_PortNumber"));
      if(this.writing_Secondary_PortNumber == null) {
        badProperty("writing_Secondary_PortNumber", "exit", null);
      }
      
      this.writing_Secondary_Server = ValidationUtils.validString(properties.getProperty("writing_Secondary_Server"));
      if(this.writing_Secondary_Server == null) {
        badProperty("writing_Secondary_Server", "exit", null);
      }
      
      this.writing_Secondary_User = ValidationUtils.validString(properties.getProperty("writing_Secondary_User"));
      if(this.writing_Secondary_User == null) {
        badProperty("writing_Secondary_User", "exit", null);
      }
      
     
      this.location = ValidationUtils.validString(properties.getProperty("location"));
      if(this.location == null) {
        badProperty("location", "exit", null);
      }
      
      
      this.configMasterDbURI = ValidationUtils.validString(properties.getProperty("configMasterDbURI"));
      if(this.configMasterDbURI == null) {
        badProperty("configMasterDbURI", "exit", null);
      }
      
      
      this.configBackupDbURI = ValidationUtils.validString(properties.getProperty("configBackupDbURI"));
      if(this.configBackupDbURI == null) {
        badProperty("configBackupDbURI", "exit", null);
      }
      
      
      this.configDbsUsername = ValidationUtils.validString(properties.getProperty("configDbsUsername"));
      if(this.configDbsUsername == null) {
        badProperty("configDbsUsername", "exit", null);
      }
      
      
      this.configDbspassword = ValidationUtils.validString(properties.getProperty("configDbspassword"));
      if(this.configDbspassword == null) {
        badProperty("configDbspassword", "exit", null);
      }
      
      
      this.initialNumberWorkerTasks = ValidationUtils.validInt(properties.getProperty("initialNumberWorkerTasks"));
      if(this.initialNumberWorkerTasks == null) {
        badProperty("initialNumberWorkerTasks", "default", "5");
        this.initialNumberWorkerTasks = 5;
      }
      
      
      this.periodicTasksExecutorPoolSize = ValidationUtils.validInt(properties.getProperty("periodicTasksExecutorPoolSize"));
      if(this.periodicTasksExecutorPoolSize == null) {
        badProperty("periodicTasksExecutorPoolSize", "default", "10");
        this.periodicTasksExecutorPoolSize = 10;
      }
      
      
      this.occasionalTasksExecutorCorePoolSize = ValidationUtils.validInt(properties.getProperty("occasionalTasksExecutorCorePoolSize"));
      if(this.occasionalTasksExecutorCorePoolSize == null) {
        badProperty("occasionalTasksExecutorCorePoolSize", "default", "20");
        this.occasionalTasksExecutorCorePoolSize = 20;
      }
      
      
      this.occasionalTasksExecutorMaximumPoolSize = ValidationUtils.validInt(properties.getProperty("occasionalTasksExecutorMaximumPoolSize"));
      // No check relates this to the core pool size; the fallbacks 20 and 40 only happen to keep
      // maximum >= core.
      if(this.occasionalTasksExecutorMaximumPoolSize == null) {
        badProperty("occasionalTasksExecutorMaximumPoolSize", "default", "40");
        this.occasionalTasksExecutorMaximumPoolSize = 40;
      }
      
      
      this.DBDataUpdaterTaskExecutionLapse = ValidationUtils.validLong(properties.getProperty("DBDataUpdaterTaskExecutionLapse"));
      if(this.DBDataUpdaterTaskExecutionLapse == null) {
        badProperty("DBDataUpdaterTaskExecutionLapse", "default", "5 minutes");
        // 300000 ms = 5 * 60 * 1000, the "5 minutes" reported in the warning.
        this.DBDataUpdaterTaskExecutionLapse = 300000L;
      }
      
      
      this.DBDataUpdaterTaskInitialDelay = ValidationUtils.validLong(properties.getProperty("DBDataUpdaterTaskInitialDelay"));
      if(this.DBDataUpdaterTaskInitialDelay == null) {
        badProperty("DBDataUpdaterTaskInitialDelay", "default", "5 minutes");
        // Also 300000 ms = 5 minutes, matching the warning text.
        this.DBDataUpdaterTaskInitialDelay = 300000L;
      }
      
      
      this.zooKeeperClientsTimeout = ValidationUtils.validLong(properties.getProperty("zooKeeperClientsTimeout"));
      if(this.zooKeeperClientsTimeout == null) {
        badProperty("zooKeeperClientsTimeout", "default", "30 seconds");
        // 30000 ms = 30 * 1000, the "30 seconds" in the warning.
        this.zooKeeperClientsTimeout = 30000L;
      }
      
      
      this.favPubBox = ValidationUtils.validString(properties.getProperty("favPubBox"));
      if(this.favPubBox == null) {
        badProperty("favPubBox", "default", "none");
        this.favPubBox = "none";
      }
      
      
      this.favSubBox = ValidationUtils.validString(properties.getProperty("favSubBox"));
      if(this.favSubBox == null) {
        badProperty("favSubBox", "default", "none");
        this.favSubBox = "none";
      }
      
      
      this.pubBoxesData = ValidationUtils.validString(properties.getProperty("pubBoxesData"));
      if(this.pubBoxesData == null) {
        badProperty("pubBoxesData", "default", "none");
        this.pubBoxesData = "none";
      }
    
      
      this.subBoxesData = ValidationUtils.validString(properties.getProperty("subBoxesData"));
      if(this.subBoxesData == null) {
        badProperty("subBoxesData", "default", "none");
        this.subBoxesData = "none";
      }
      
            
      this.fieldsToLookForInDB = ValidationUtils.validString(properties.getProperty("fieldsToLookForInDB"));
      if(this.fieldsToLookForInDB == null) {
        badProperty("fieldsToLookForInDB", "default", defaultFieldsToLookForInDB);
        this.fieldsToLookForInDB = defaultFieldsToLookForInDB;  //fields are separated by ','
      }
      

      logger.info(logLineHeader + method + " : we have finished the process to load the properties from the configuration files. ");
      
  
    }catch(Exception e) {
      // Any exception at boot, including the file missing from both locations, is fatal.
      LoggingUtils.logFatal(e, logger, className, method,
      "when we were trying to load the properties file and to read its properties", 
      "we cannot go ahead. We'll EXIT now", true);
      // Properties assigned before the failure are irrelevant, because the JVM stops here.
      System.exit(1);
    }

  }//end loadProperties()

  
  /**
   * We want to reload values of properties - only those we define as 'real time' - and the database data
   */
  @Override
  public void run() {
    try {
      // The real-time properties are reloaded first so that a changed resourceType or instanceId
      // is used by the profile query in loadDbData.
      this.loadRealTimeProperties();
      // With false, a DB failure only logs and leaves the previous data in place. The returned
      // flag is ignored here.
      this.loadDbData(false);  //the false tells this method should not exit the JVM in case a significant failure to load some value from the DB happens.
    }catch(Exception e) {
      LoggingUtils.logError(e, logger, className, "run", 
                            "when proceeding to a reload", 
                            null, true);
    }
    
  }//end run()

  
  /**
   * Private, so the only instance is the one built by SingletonDataCacheHolder. The constructor
   * reads neither the properties file nor the database; loadProperties() and loadDbData(true) must
   * be called before most getters return usable values.
   */
  private SingletonDataCache() {
    String method = "SingletonDataCache";
    
    // logLineHeader is static but assigned here. Any log line written before the first instance
    // exists would start with "null" instead of "SingletonDataCache#".
    logLineHeader = className + "#"; 
    logger.info(logLineHeader + method + ": booting the SingletonDataCache ... ");
    
    // Failing to obtain the IP is logged and not fatal; localIP then stays null and getLocalIP()
    // returns null.
    try {
      //gets and saves this host IP
      NetworkUtils netUtils = new NetworkUtils();
      this.localIP = netUtils.gimmeThisHostIP();
    }catch(Exception e) {
      LoggingUtils.logError(e, logger, className, method, "when we tried to obtain the current IP", "", false);
    }
     
  }
    
  /**
   * Holder idiom: the JVM initialises this nested class only on the first call to
   * getUniqueInstance(), and class initialisation is serialised. So the constructor runs exactly
   * once, lazily, with no explicit locking.
   */
  private static class SingletonDataCacheHolder {  //lazy, thread-safe initialization of the singleton
    public static final SingletonDataCache UNIQUE_INSTANCE = new SingletonDataCache();
  }
  
  public static SingletonDataCache getUniqueInstance() {
    return SingletonDataCacheHolder.UNIQUE_INSTANCE;
  }
  
}//end SingletonDataCache class
