package com.syratec.gnipcn.utils;

import com.syratec.gnipcn.exceptions.NetworkUtilsException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class NetworkUtils {
  
  private final Logger logger = Logger.getLogger(NetworkUtils.class);
  
  // The name of the class to be used on any ResultBean, SingletonObjectException, etc. when the error
  // comes from this class.
  private static final String className = NetworkUtils.class.getSimpleName();
  
  private static String logHeader = className + "#";
  
  
  /**
   * Returns all the IP addresses for this host's name.
   * 
   * @return
   * @throws NetworkUtilsException
   */
  private InetAddress[] getIpAddress() throws NetworkUtilsException {

    String method = "getIpAddress";

    String hostName = null;
    
    try {
      // The host name is resolved back through the system resolver, so the result depends on the
      // hosts file and DNS. A name mapped only to loopback yields no usable address.
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      throw new NetworkUtilsException("There was an UnknownHostException when we tried to obtain the 'hostname' for this host. "
          + "The exception message was: " + e.getMessage(), className, method);
    }
    
    try {
      return InetAddress.getAllByName(hostName);
    } catch (UnknownHostException e) {
      throw new NetworkUtilsException(
          "There was an UnknownHostException when we tried to obtain the addresses array for this 'hostname': " + hostName 
              + " .The exception message was: " + e.getMessage(), className, method);
    }
    
  }
  
  
  /**
   * Return a String with this host IP. If there is more than one address, it returns the first
   * non-loopback, site-local address available.
   * 
   * @return
   * @throws NetworkUtilsException
   */
  public String gimmeThisHostIP() throws NetworkUtilsException {
    
    String method = "gimmeThisHostIP";
    
    String hostIp = null;
    InetAddress[] addrs;
    try {
      addrs = getIpAddress();
    } catch (NetworkUtilsException e) {
      // The original exception is not chained; only its message is kept in the new text.
      throw new NetworkUtilsException(
        "There was an unknown error when we tried to obtain the local IP addresses array for this host. "
            + "The exception message was: " + e.getMessage(), className, method);
    }
    
    // This takes the first non-loopback site-local address in resolver order (for IPv4: 10/8,
    // 172.16/12, 192.168/16). A host with only public addresses gets none, and the method throws.
    for (InetAddress addr : addrs) {
      if (addr != null && !addr.isLoopbackAddress() && addr.isSiteLocalAddress()) {
        hostIp = addr.getHostAddress();
        if (hostIp != null && !hostIp.isEmpty()) {
          break;
        }
      }
    }
    
    logger.info(logHeader + method + ": the IP address retrieved for this host is:" + hostIp);
    
    if (hostIp != null && !hostIp.isEmpty()) {
      return hostIp;
    } else {
      throw new NetworkUtilsException(
        "There was an unknown error when we tried to obtain the local IP address for this host. "
            + "The IP obtained was null or empty: " + hostIp, className, method);
    }
  }

}
