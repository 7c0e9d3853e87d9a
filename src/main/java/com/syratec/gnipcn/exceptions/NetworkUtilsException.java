package com.syratec.gnipcn.exceptions;

/**
 * Thrown by NetworkUtils; the message names the class and method that threw it.
 */
public class NetworkUtilsException extends Exception {

  private static final long serialVersionUID = 1L;

  public NetworkUtilsException(String message, String className, String methodName) {
    // Message reads " Class#method: message". For example, className "A", methodName "m" and
    // message "x" give " A#m: x", leading space included.
    super(" " + className + "#" + methodName + ": " + message);
  }
}
