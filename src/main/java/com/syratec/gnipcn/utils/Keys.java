package com.syratec.gnipcn.utils;

/**
 * The path constants end with "/" so that file names can be appended directly, as FilesUtils does.
 */
public class Keys {
  
  /**
   * When running the application, the properties file will have to be created in the 'config' folder
   * that will be inside the same folder as the 'lib' folder where the jar is
   */
  public static final String PATH_TO_PROPERTIES_FILES = "../config/";
  /**
   * Like the config path, this is relative to the process working directory, not to the jar
   * location.
   */
  public static final String PATH_TO_LOGS = "../logs/";
 
  /**
   * When 'debugging' we'd better use the 'resources/not-to-package/' folder to store the 
   * properties and cert files
   */
  public static final String PATH_TO_PROPERTIES_FILES_FOR_MAIN_CLASS = "resources/not-to-package/";
  
  
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  // Constants to 'offer' agents to the 'cherry-picking' page:
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  /* ---------------------------------- ---------------------------------- ---------------------------------- */

  public static final int MSG_OFFER_CHERRY_PICKING_SOCIAL_INTERACTION = 19508;
  
  // The prefix used to isolate web-agent-offers destinations
  public static final String WEB_AGENT_MESSAGES = "five9.AgentRequests.";
  
  /**
   * This has the same text as WEB_AGENT_MESSAGES except for an underscore in place of the trailing
   * dot. Destination names built from one do not match the other.
   */
  public static final String AGENT_MESSAGES_85 = "five9.AgentRequests_";
  
}
