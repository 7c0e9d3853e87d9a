package org.braretro.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.braretro.exceptions.NetworkUtilsException;

public class NetworkUtils {

    // The logger
    private static Logger logger = Logger
            .getLogger(NetworkUtils.class);

    // The class name
    private static String className = NetworkUtils.class.getSimpleName();

    // The log header
    private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + NetworkUtils.className + "#";

    /**
     * Resolves this host's name and then every address bound to that name, so the result depends
     * on local name resolution, not on the interfaces.
     */
    private InetAddress[] getIpAddress() throws NetworkUtilsException {

        /*
         * Obtain the name of this host.
         */
        String hostName = null;

        try {
            // Obtain the name for this host
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (final UnknownHostException e) {
        	
            // Throw an appropriate exception notifying of the error
        	throw NUExceptionAccessor.getDefault().NetworkUtilsExceptionFacade
        			(
	                    "There was an UnknownHostException when we tried to obtain the 'hostname' for this host. The exception message was: " + e.getMessage(), 
	                    NetworkUtils.className, 
	                    StackTraceInfo.getCurrentMethodName()
        			);
        }

        /*
         * Obtain the addresses of this host.
         */
        InetAddress[] addrs;
        try {
            // An empty array would not throw here; gimmeThisHostIP then reports it as a null IP.
            addrs = InetAddress.getAllByName(hostName);
        }
        catch (final UnknownHostException e) {
        	
            // Throw an appropriate exception notifying of the error
        	throw NUExceptionAccessor.getDefault().NetworkUtilsExceptionFacade
        			(
	                    "There was an UnknownHostException when we tried to obtain the addresses array for this 'hostname': " + hostName
	                            + " .The exception message was: " + e.getMessage(), 
	                    NetworkUtils.className, 
	                    StackTraceInfo.getCurrentMethodName()
        			);
        }

        // Return the IPs array
        return addrs;
    }

    /**
     * Returns the first non-loopback, site-local IP address for this host
     * @return the site-local IP address for this host
     * @throws NetworkUtilsException in case something goes wrong while obtaining the local IP address for this host.
     */
    public String gimmeThisHostIP() throws NetworkUtilsException {

        /*
         * Declare the String that will retain the IP for this host.
         */
        String hostIp = null;

        /*
         * Obtain the addresses array for this host.
         */
        InetAddress[] addrs;
        // The cause is not chained; only its message is carried into the new exception.
        try {
            addrs = getIpAddress();
        }
        catch (final NetworkUtilsException e) {
            
            // Throw an appropriate exception notifying of the error
        	throw NUExceptionAccessor.getDefault().NetworkUtilsExceptionFacade
        			(
	                "There was an unknown error when we tried to obtain the local IP addresses array for this host. The exception message was: " + e.getMessage(), 
	                NetworkUtils.className, 
	                StackTraceInfo.getCurrentMethodName()
        			);
        }

        /*
         * Select from the array the first non-loopback, site-local address.
         */
        for (final InetAddress addr : addrs) {
            // Only private-range addresses qualify; loopback is excluded explicitly even though
            // loopback addresses are not site-local.
            if ((addr != null) && !addr.isLoopbackAddress() && addr.isSiteLocalAddress()) {
                hostIp = addr.getHostAddress();

                // A non-empty textual address ends the search, so the first qualifying address in
                // the array wins.
                if (hostIp != null && !hostIp.isEmpty()) {
                    break;
                }
            }
        }

        // Final validation
        NetworkUtils.logger.trace(NetworkUtils.logHeader + StackTraceInfo.getCurrentMethodName()
                + ": the IP address retrieved for this host is:" + hostIp);
        // The shortest address text, such as 1.2.3.4, has seven characters.
        if ((hostIp == null) || hostIp.trim().isEmpty() || hostIp.trim().length() < 7) {
        	
            // Throw an appropriate exception notifying of the error
        	throw NUExceptionAccessor.getDefault().NetworkUtilsExceptionFacade
        			(
		                "There was an unknown error when we tried to obtain the local IP address for this host. The IP obtained was null, or empty, or absurd: " + hostIp, 
		                NetworkUtils.className, 
		                StackTraceInfo.getCurrentMethodName()
        			);
        }

        // Return the IP as a String
        return hostIp;
    }
}
