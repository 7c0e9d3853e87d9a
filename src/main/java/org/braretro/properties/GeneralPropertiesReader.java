package org.braretro.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.braretro.utils.StackTraceInfo;

/**
 * <p>
 * The main aim of this class is to load and read the general properties file,
 * whose path we receive in the constructor.
 * Once read, the properties are stored in instance variables and it is 
 * possible to get the value we seek through package-wise getters.
 * There is a default value per each connection thread property. If the file
 * cannot be loaded, we will immediately load those values, which are considered
 * to be suitable for default operation.
 * For the TTL properties, we will not throw any exception if they are missing
 * or illegal: the attribute that stores such property will be left to -1,
 * meaning the user did not want to use such default value.
 * </p>
 */
final class GeneralPropertiesReader {
	
	
	
	/**
	 * Logger, class name and log prefix are static, so every message from any instance shares one
	 * prefix.
	 */
	private static Logger logger    = Logger.getLogger (GeneralPropertiesReader.class);
	
	private static String className = GeneralPropertiesReader.class.getSimpleName( );
	
	private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";
	
    /**
     * Raw strings are kept and parsed in the getters, so a malformed value is reported only when
     * first read, and falls back per call.
     */
    private String connectionThreadsInitialDelay  = null;
	
	private String connectionThreadsExecutionLapse = null; 
	
	private String connectionThreadsPoolSize       = null;
	
	
	/**
	 * Used when the file cannot be loaded or a thread property is missing, empty or not numeric.
	 */
	private long defaultConnectionThreadsInitialDelay   = 47000L;
	
	private long defaultConnectionThreadsExecutionLapse = 47000L;
	
	private int  defaultConnectionThreadsPoolSize       = 10;
	
	
	/**
	 * Holds -1 when the property was missing or not a long; otherwise the parsed value.
	 */
	private long defaultPerMessageTTL = -1;
	
	private long defaultPerQueueMessageTTL = -1;
	
	private long defaultQueueTTL = -1;
	
	
	
	/**
	 * <p>
	 * Constructor that loads the general properties file, whose path is got
	 * as the only parameter, and reads its properties. If there is some problem
	 * with the loading itself, an error message log will be issued and the
	 * connection thread properties will resort to their default values.
	 * </p>
	 * 
	 * @param generalPropertiesFilePath
	 *        A String containing the path to the general properties file
	 */
	GeneralPropertiesReader(String generalPropertiesFilePath) {
		
		// A fresh Properties per reader, so two readers never share parsed state.
		Properties generalProperties = new Properties( );
		
		
		try (FileInputStream generalPropertiesStream = new FileInputStream(generalPropertiesFilePath)) {
			
			generalProperties.load( generalPropertiesStream );
			
			
			// A missing key yields null here, which the getters treat the same as an empty value
			// and map to the default.
			connectionThreadsInitialDelay  = generalProperties.getProperty("connectionThreadsInitialDelay");
		
			connectionThreadsExecutionLapse = generalProperties.getProperty("connectionThreadsExecutionLapse"); 
					
			connectionThreadsPoolSize = generalProperties.getProperty("connectionThreadsPoolSize");
			
			
			
			String auxDefaultPerMessageTTL = null;
			
			String auxDefaultPerQueueMessageTTL = null;
			
			String auxDefaultQueueTTL = null;
			
			// Start at -1 so a failed parse leaves -1 in the field via the finally block.
			long tmpDefaultPerMessageTTL = -1;
			
			long tmpDefaultPerQueueMessageTTL = -1;
			
			long tmpDefaultQueueTTL = -1;
			
			
			// Each TTL is parsed in its own try, so one bad value does not discard the other two.
			try {
				
				auxDefaultPerMessageTTL = generalProperties.getProperty("defaultPerMessageTTL");
				
				// A missing key passes null, and Long.valueOf(null) throws NumberFormatException,
				// which lands in the catch below like any unparsable text.
				tmpDefaultPerMessageTTL = Long.valueOf( auxDefaultPerMessageTTL );
				
			} catch (Exception e) {
				
				// Only a warning: a missing or bad TTL is treated as choosing not to use that
				// default.
				logger.warn(logHeader + " :there's been a " + e.getClass().getSimpleName() + 
					    		 " when we tried to read or format as a long primitive " +
					    		 "the property 'defaultPerMessageTTL'. " +
					    		 "The exception message was: " + e.getMessage() + " ." + 
					    		 "We will assume the user does not want to use " +
					    		 "such default value (it's an intentional choice). ");
				
			} finally {
				
				// Runs on success and failure alike, so the field always ends up with either the
				// parsed value or -1.
				defaultPerMessageTTL = tmpDefaultPerMessageTTL;
				
			}
			
			
			try {
				
				auxDefaultPerQueueMessageTTL = generalProperties.getProperty("defaultPerQueueMessageTTL");
				
				tmpDefaultPerQueueMessageTTL = Long.valueOf( auxDefaultPerQueueMessageTTL );
				
			} catch (Exception e) {
				
				logger.warn(logHeader + " :there's been a " + e.getClass().getSimpleName() + 
						    		 " when we tried to read or format as a long primitive " +
						    		 "the property 'defaultPerQueueMessageTTL'. " +
						    		 "The exception message was: " + e.getMessage() + " ." + 
						    		 "We will assume the user does not want to use " +
						    		 "such default value (it's an intentional choice). ");
					
			} finally {
				
				defaultPerQueueMessageTTL = tmpDefaultPerQueueMessageTTL;
				
			}
			
			
			try {
				
				auxDefaultQueueTTL = generalProperties.getProperty("defaultQueueTTL");
				
				tmpDefaultQueueTTL = Long.valueOf( auxDefaultQueueTTL );
				
			} catch (Exception e) {
				
				logger.warn(logHeader + " :there's been a " + e.getClass().getSimpleName( ) + 
						    		 " when we tried to read or format as a long primitive " +
						    		 "the property 'defaultQueueTTL'. " +
						    		 "The exception message was: " + e.getMessage( ) + " ." + 
						    		 "We will assume the user does not want to use " +
						    		 "such default value (it's an intentional choice). ");
				
			} finally {
				
				defaultQueueTTL = tmpDefaultQueueTTL;
				
			}
			
			
			logger.trace(logHeader + " :the final value of the property 'defaultPerMessageTTL' is: " + defaultPerMessageTTL);
			
			logger.trace(logHeader + " :the final value of the property 'defaultPerQueueMessageTTL' is: " + defaultPerQueueMessageTTL);
			
			logger.trace(logHeader + " :the final value of the property 'defaultQueueTTL' is: " + defaultQueueTTL);
						
		} catch (IOException e) {
			
			logger.error(logHeader + " :there's been a IOException when we were trying to load " +
					                 "the general properties file and to read its properties: " + e.getMessage() + " ." + 
					                 "We'll resort to all the default values.");
			
			// Defaults are stored back as strings so the getters parse them like any value read
			// from the file.
			connectionThreadsInitialDelay  = String.valueOf(defaultConnectionThreadsInitialDelay);
			
			connectionThreadsExecutionLapse = String.valueOf(defaultConnectionThreadsExecutionLapse);
					
			connectionThreadsPoolSize = String.valueOf(defaultConnectionThreadsPoolSize);
			
		}
		
	} //end <init>() [constructor]
	

    /* getters (package-wise) */
	
	/**
	 * <p>
	 * Returns the initial delay that the running threads (subscribers, publishers)
	 * will have in order to (re)start their operation.
	 * </p>
	 * 
	 * @return 
	 *        A long primitive value representing the number (in milliseconds) that
	 *        connection threads will have as the initial delay in order to (re)start
	 *        their operation. 
	 *        In case we find some problem reading such property, we will return the
	 *        default value.
	 */
    long getConnectionThreadsInitialDelay( ) {
		
    	// Null and empty both fall back silently, without a warning; only non-numeric text is
    	// logged.
    	if ( (connectionThreadsInitialDelay != null) && 
    			(! connectionThreadsInitialDelay.isEmpty()) )
		{
			try {
				
				// Properties keeps trailing spaces in a value, and Long.valueOf does not trim, so
				// "5000 " falls back to 47000 while "5000" gives 5000. Negative numbers pass
				// through unchanged.
				return Long.valueOf(connectionThreadsInitialDelay).longValue();
				
			} catch (NumberFormatException e) {
				
				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + 
						    "NumberFormatException when we tried to transform the String " + 
			                "obtained from the properties file into a long. The property '" +
						    "connectionThreadsInitialDelay' is neither null " +
			                "nor empty in the file (" +	connectionThreadsInitialDelay + "), " + 
						    "but it is not convertible to a long type. *We'll return the default internal " +
			                "value* (" + defaultConnectionThreadsInitialDelay + "). " + 
			                "The exception message is: " + e.getMessage( )
					       );
				
				return defaultConnectionThreadsInitialDelay;
				
			}
			
		} else {
			
        	return defaultConnectionThreadsInitialDelay;
			
		}
		
	}
	

	/**
	 * <p>
	 * Returns the execution lapse that the controller threads (subscriber and publisher
	 * threads) will have in order to repeat their looping operations. If there is a
	 * problem in the transformation of such value into a long primitive, it will 
	 * default back to <code>defaultConnectionThreadsExecutionLapse</code>. 
	 * </p>
	 * 
	 * @return
	 *        A long primitive value representing the number of milliseconds the controller
	 *        threads will wait between two consecutive executions. If it is not convertible
	 *        to a long type, or it is <code>null</code> or empty, then it will return the 
	 *        default interval <code>defaultConnectionThreadsExecutionLapse</code>. 
	 */
	long getConnectionThreadsExecutionLapse( ) {
		
		// Same rules as the initial delay: null or empty returns the default silently, unparsable
		// text warns and returns the default.
		if ( (connectionThreadsExecutionLapse != null) &&
			(! connectionThreadsExecutionLapse.isEmpty()) )
		{
			try {
				
				return Long.valueOf(connectionThreadsExecutionLapse).longValue();
				
			} catch (NumberFormatException e) {
				
				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + 
			                "NumberFormatException when we tried to transform the String " +
			                "obtained from the properties file into a long. The property '" + 
			                "connectionThreadsExecutionLapse' is neither null " + 
			                "nor empty in the file (" + connectionThreadsExecutionLapse + "), " + 
			                "but it is not convertible to a long type. *We'll return the default internal " +
			                "value* (" + defaultConnectionThreadsExecutionLapse + "). " +
			                "The exception message is: " + e.getMessage( )
					       );
				
				return defaultConnectionThreadsExecutionLapse;
				
			}
		
		} else {
	
			return defaultConnectionThreadsExecutionLapse;
			
		}
	
	} //end long getConnectionThreadsExecutionLapse( )	
	

	/**
	 * <p>
	 * Returns the size of the general connection threads pool. If this property were
	 * unavailable (not set in the file, broken, or illegal), the value returned will be
	 * <code>defaultConnectionThreadsPoolSize</code>.
	 * </p>
	 * 
	 * @return 
	 *        An int primitive representing the size of the general connection
	 *        threads pool (10 by default)
	 */
	int getConnectionThreadsPoolSize( ) {
		
		// Parsed as an int, so a numeric value beyond the int range such as "3000000000" also
		// fails and yields 10.
		if ( (connectionThreadsPoolSize != null) &&
			  (! connectionThreadsPoolSize.isEmpty()) )
		{
			try {
				
				return Integer.valueOf(connectionThreadsPoolSize).intValue();
				
			} catch (NumberFormatException e) {
				
				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + 
			                "NumberFormatException when we tried to transform the String " + 
			                "obtained from the properties file into a long. The property '" +
						    "connectionThreadsPoolSize' is neither null " +
					        "nor empty in the file (" + connectionThreadsPoolSize + "), " + 
			                "but it is not convertible to a int type. *We'll return the default internal " +
						    "value* (" + defaultConnectionThreadsPoolSize + "). " +
			                "The exception message is: " + e.getMessage( )
					       );
				
				return defaultConnectionThreadsPoolSize;
					
			}
			
		} else {
			
			return defaultConnectionThreadsPoolSize;
			
		}
		
	} //end int getConnectionThreadsPoolSize( )	
	
	
	/**
	 * <p>
	 * Returns the default TTL per message, if there is any set.
	 * </p>
	 * 
	 * @return
	 *        A long primitive representing the default TTL per message, or -1
	 *        if the property was missing or not convertible to a long.
	 */
	long getDefaultPerMessageTTL() {
		return defaultPerMessageTTL;
	}


	/**
	 * <p>
	 * Returns the default per-queue message TTL, if there is any set.
	 * </p>
	 * 
	 * @return 
	 *        A long primitive representing the default per-queue message TTL, or -1
	 *        if the property was missing or not convertible to a long.
	 */
	long getDefaultPerQueueMessageTTL() {
		return defaultPerQueueMessageTTL;
	}


	/**
	 * <p>
	 * Returns the default TTL for a queue, if such property has been explicitly set.
	 * </p>
	 * 
	 * @return 
	 *        A long primitive representing the default queue TTL, or -1
	 *        if the property was missing or not convertible to a long.
	 */
	long getDefaultQueueTTL() {
		return defaultQueueTTL;
	}

	
} //end final class GeneralPropertiesReader
