package com.syratec.gnipcn.persistence.db.jdbc.unpooled.jdbcutils;

import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.exceptions.ConnectionManagerException;
import com.syratec.gnipcn.utils.LoggingUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Opens one unpooled JDBC connection per call, choosing reading or writing credentials and falling
 * back from the primary to the secondary set when the primary connect throws a SQLException.
 */
public class SingleConnectionManager {

    /**
     * Class Name
     */
    private static final String className = SingleConnectionManager.class.getSimpleName();
    /** Log4j Logger */
    private final Logger logger = Logger.getLogger(SingleConnectionManager.class);
    private static final String logLineHeader = className + "#";
    private String reading_Primary_RDBMS,
            reading_Primary_DbName,
            reading_Primary_Password,
            reading_Primary_PortNumber,
            reading_Primary_Server,
            reading_Primary_User,
            reading_Secondary_RDBMS,
            reading_Secondary_DbName,
            reading_Secondary_Password,
            reading_Secondary_PortNumber,
            reading_Secondary_Server,
            reading_Secondary_User,
            writing_Primary_RDBMS,
            writing_Primary_DbName,
            writing_Primary_Password,
            writing_Primary_PortNumber,
            writing_Primary_Server,
            writing_Primary_User,
            writing_Secondary_RDBMS,
            writing_Secondary_DbName,
            writing_Secondary_Password,
            writing_Secondary_PortNumber,
            writing_Secondary_Server,
            writing_Secondary_User;
    
    /**
     * All twenty-four connection values are copied once here, so later changes in the cache are
     * not seen by this instance; build a new manager to pick them up.
     */
    public SingleConnectionManager() throws ConnectionManagerException {
        // load the properties to connect
        SingletonDataCache properties = SingletonDataCache.getUniqueInstance();

        this.reading_Primary_RDBMS = properties.getReading_Primary_RDBMS();
        this.reading_Primary_DbName = properties.getReading_Primary_DbName();
        this.reading_Primary_Password = properties.getReading_Primary_Password();
        this.reading_Primary_PortNumber = properties.getReading_Primary_PortNumber();
        this.reading_Primary_Server = properties.getReading_Primary_Server();
        this.reading_Primary_User = properties.getReading_Primary_User();

        this.reading_Secondary_RDBMS = properties.getReading_Secondary_RDBMS();
        this.reading_Secondary_DbName = properties.getReading_Secondary_DbName();
        this.reading_Secondary_Password = properties.getReading_Secondary_Password();
        this.reading_Secondary_PortNumber = properties.getReading_Secondary_PortNumber();
        this.reading_Secondary_Server = properties.getReading_Secondary_Server();
        this.reading_Secondary_User = properties.getReading_Secondary_User();

        this.writing_Primary_RDBMS = properties.getWriting_Primary_RDBMS();
        this.writing_Primary_DbName = properties.getWriting_Primary_DbName();
        this.writing_Primary_Password = properties.getWriting_Primary_Password();
        this.writing_Primary_PortNumber = properties.getWriting_Primary_PortNumber();
        this.writing_Primary_Server = properties.getWriting_Primary_Server();
        this.writing_Primary_User = properties.getWriting_Primary_User();

        this.writing_Secondary_RDBMS = properties.getWriting_Secondary_RDBMS();
        this.writing_Secondary_DbName = properties.getWriting_Secondary_DbName();
        this.writing_Secondary_Password = properties.getWriting_Secondary_Password();
        this.writing_Secondary_PortNumber = properties.getWriting_Secondary_PortNumber();
        this.writing_Secondary_Server = properties.getWriting_Secondary_Server();
        this.writing_Secondary_User = properties.getWriting_Secondary_User();
    }

    /**
     * This method returns the non-pooled JDBCAccess.
     * It is encharged of obtaining the connection to the database, with either the reading or the writing connection data.
     * If the first login fails, then it calls the second one.
     *
     * @param readOnlyTransaction indicating whether or not we need a read-only transaction. If this value
     * is true, the reading connection data is used; otherwise, the writing connection data is used.
     * @param enableZlibCompression indicating whether or not the JDBC connection should enable ZLib compression.
     * Other option is to configure this in MySQL's command line as well:
     *
     * > set global protocol_compression_algorithms=zlib;
     * (it can also be zlib, zstd; zstd, zlib; zstd)
     *
     * @return the read-only or the read-and-write JDBCAccess (depending on the boolean readOnlyTransaction).
     * @throws ConnectionManagerException if the JDBC driver cannot be loaded or if the secondary login also fails
     */
    public JDBCAccess getNonPooledAccess(boolean readOnlyTransaction, boolean enableZlibCompression) throws ConnectionManagerException {
        String method = "getNonPooledAccess";
        Connection conn = null;

        Properties connectionProps = new Properties();

        // load the JDBC driver
        try {
            // Registers the MySQL driver class by name; if it is not on the classpath the call
            // fails before any connection attempt, even when the configured RDBMS is derby.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new ConnectionManagerException("There's been a ClassNotFoundException when we were trying to load the JDBC driver:" + e.getMessage(),
                    className,
                    method);
        }

        //check if we must also set the zlib compression
        if (enableZlibCompression){
            // The same Properties object is reused for both primary and secondary attempts, so
            // compression applies to whichever one connects.
            connectionProps.put("useCompression", "true");
        }

        //check if the connection is read-only
        if (readOnlyTransaction) {
            //obtain a connection with readings properties
            //first with primary:
            connectionProps.put("user", reading_Primary_User);
            // user and password are put before the attempt; the secondary branch overwrites these
            // same keys rather than starting a new Properties.
            connectionProps.put("password", reading_Primary_Password);
            try {
                // Only "mysql" and "derby" are matched, case-sensitively. Any other value throws a
                // SQLException, as a failed connect does. A null RDBMS value throws
                // NullPointerException here.
                if (reading_Primary_RDBMS.equals("mysql")) {
                    conn = DriverManager.getConnection("jdbc:" + reading_Primary_RDBMS
                            + "://" + reading_Primary_Server + ":" + reading_Primary_PortNumber + "/" + reading_Primary_DbName,
                            connectionProps);
                } else if (reading_Primary_RDBMS.equals("derby")) {
                    // Derby uses an embedded-style URL, for example jdbc:derby:db;create=true,
                    // which creates the database if it is absent; server and port are ignored.
                    conn = DriverManager.getConnection("jdbc:" + reading_Primary_RDBMS
                            + ":" + reading_Primary_DbName + ";create=true", connectionProps);
                } else {
                    throw new SQLException("The RDBMS [" + reading_Primary_RDBMS + "] is neither mysql nor derby.");
                }
            } catch (SQLException e) {
                // The primary failure is only logged; execution continues into the secondary
                // attempt instead of propagating.
                LoggingUtils.logError(e,
                        logger,
                        className,
                        method,
                        "when the JDBC driver tried to obtain a connection to the database using the primary connection data (READS-ONLY)",
                        "the ERROR CODE is: " + e.getErrorCode() + " .The SQL STATE is: " + e.getSQLState(),
                        true);
                /////////////////////
                // now, we must check second
                /////////////////////
                logger.warn(logLineHeader + method + ": " + "now we will try to obtain the connection using the SECONDARY CONNECTION DATA.");
                //obtain a connection with readings properties
                //now with secondary:
                connectionProps.put("user", reading_Secondary_User);
                connectionProps.put("password", reading_Secondary_Password);

                try {
                    if (reading_Secondary_RDBMS.equals("mysql")) {
                        conn = DriverManager.getConnection("jdbc:" + reading_Secondary_RDBMS
                                + "://" + reading_Secondary_Server + ":" + reading_Secondary_PortNumber + "/" + reading_Secondary_DbName,
                                connectionProps);
                    } else if (reading_Secondary_RDBMS.equals("derby")) {
                        conn = DriverManager.getConnection("jdbc:" + reading_Secondary_RDBMS
                                + ":" + reading_Secondary_DbName + ";create=true", connectionProps);
                    } else {
                        throw new SQLException("The RDBMS [" + reading_Secondary_RDBMS + "] is neither mysql nor derby.");
                    }
                } catch (SQLException e2) {
                    // Only a second SQLException surfaces to the caller; the primary error is
                    // available just in the log.
                    throw new ConnectionManagerException("There's been also a SQLException when the JDBC driver tried to obtain a connection to the database, using the secondary connection data (READS-ONLY): " + e2.getMessage() + " . The ERROR CODE is: " + e2.getErrorCode() + " .The SQL STATE is: " + e2.getSQLState() + " .",
                            className,
                            method);
                }
            }
            // Reached both after a primary success and after a secondary success.
            logger.debug(logLineHeader + method + ": " + "successfully connected to database (READS-ONLY).");
            //return a lighter JDBC wrapper, not a pool one. But can also have transactions.
            return new JDBCAccess(conn);
        } else {
            //else, obtain a connection with writtings properties
            connectionProps.put("user", writing_Primary_User);
            connectionProps.put("password", writing_Primary_Password);
            try {
                if (writing_Primary_RDBMS.equals("mysql")) {
                    // The writing branch mirrors the reading one with the writing_* values; keep
                    // both in step when changing URL formats or fallback rules.
                    conn = DriverManager.getConnection("jdbc:" + writing_Primary_RDBMS
                            + "://" + writing_Primary_Server + ":" + writing_Primary_PortNumber + "/" + writing_Primary_DbName,
                            connectionProps);
                } else if (writing_Primary_RDBMS.equals("derby")) {
                    conn = DriverManager.getConnection("jdbc:" + writing_Primary_RDBMS
                            + ":" + writing_Primary_DbName + ";create=true", connectionProps);
                } else {
                    throw new SQLException("The RDBMS [" + writing_Primary_RDBMS + "] is neither mysql nor derby.");
                }
            } catch (SQLException e) {
                LoggingUtils.logError(e,
                        logger,
                        className,
                        method,
                        "when the JDBC driver tried to obtain a connection to the database using the primary connection data (WRITES ALLOWED)",
                        "the ERROR CODE is: " + e.getErrorCode() + " .The SQL STATE is: " + e.getSQLState(),
                        true);
                /////////////////////
                // now, we must check second
                /////////////////////
                logger.warn(logLineHeader + method + ": " + "now we will try to obtain the connection using the SECONDARY CONNECTION DATA.");
                //obtain a connection with writtings properties
                //now with secondary:
                connectionProps.put("user", writing_Secondary_User);
                connectionProps.put("password", writing_Secondary_Password);
                try {
                    if (writing_Secondary_RDBMS.equals("mysql")) {
                        conn = DriverManager.getConnection("jdbc:" + writing_Secondary_RDBMS
                                + "://" + writing_Secondary_Server + ":" + writing_Secondary_PortNumber + "/" + writing_Secondary_DbName,
                                connectionProps);
                    } else if (writing_Secondary_RDBMS.equals("derby")) {
                        conn = DriverManager.getConnection("jdbc:" + writing_Secondary_RDBMS
                                + ":" + writing_Secondary_DbName + ";create=true", connectionProps);
                    } else {
                        throw new SQLException("The RDBMS [" + writing_Secondary_RDBMS + "] is neither mysql nor derby.");
                    }
                } catch (SQLException e2) {
                    // Same contract as the reading branch: the caller sees an exception only when
                    // the secondary attempt also throws.
                    throw new ConnectionManagerException("There's been also a SQLException when the JDBC driver tried to obtain a connection to the database, using the secondary connection data (WRITES ALLOWED): " + e2.getMessage() + " . The ERROR CODE is: " + e2.getErrorCode() + " .The SQL STATE is: " + e2.getSQLState() + " .",
                            className,
                            method);
                }
            }
            logger.debug(logLineHeader + method + ": " + "successfully connected to database (WRITES ALLOWED).");
            //return a lighter JDBC wrapper, not a pool one. But can also have transactions.
            return new JDBCAccess(conn);
        }
    }
    
    
}
