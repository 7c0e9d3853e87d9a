package org.braretro.exceptions;

/**
 * Exception thrown by the network utilities in scenarios that can be managed,
 * so that errors raised by the library can be told apart from the ones thrown
 * by the JVM. A JVM exception can be passed in as the cause.
 * 
 */
public final class NetworkUtilsException extends Exception {
    
    private static final long serialVersionUID = 1L; 
    
    /**
     * This header also names the library, unlike the other exception headers; code that matches on
     * message prefixes has to expect that difference.
     */
    private static final String logHeader = " MESSAGING MANAGEMENT LIBRARY: NetworkUtilsException: ";

    /** 
     * Creates the exception through the superclass constructor.
     * 
     */
    NetworkUtilsException() {
        super();
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     *
     * @param message detail message, prefixed with the log header.
     */
    NetworkUtilsException(String message) {
        // A null message becomes the literal "null" after the header.
        super(logHeader + message);
    }
    
    /** 
     * This constructor gives extra information to the output message.
     *
     * @param message detail message.
     * @param className gives caller class in the output exception message.
     * @param methodName gives caller method in the output exception message.
     */
    NetworkUtilsException(String message, String className, String methodName) {
        // Caller-tagged form leaves out the log header, giving " Class#method: message".
        super(" " + className + "#" + methodName + ": " + message);
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     * 
     * @param cause the cause.
     */
    NetworkUtilsException(Throwable cause) {
        // The detail message comes from the cause's toString, without the header.
        super(cause);
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     * 
     * @param message detail message, prefixed with the log header.
     * @param cause the cause.
     */
    NetworkUtilsException(String message, Throwable cause) {
        super(logHeader + message, cause);
    }
    
    /** 
     * This constructor adds extra information to the output message.
     *
     * @param message detail message.
     * @param className gives caller class in the output exception message.
     * @param methodName gives caller method in the output exception message.
     * @param cause the cause.
     */
    NetworkUtilsException(String message, String className, String methodName, Throwable cause) {
        super(" " + className + "#" + methodName + ": " + message, cause);
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     * 
     * @param message detail message, prefixed with the log header.
     * @param cause the cause.
     * @param enableSuppression from superclass.
     * @param writableStackTrace from superclass.
     */
    NetworkUtilsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(logHeader + message, cause,enableSuppression, writableStackTrace);
    }
    
    /** 
     * This constructor adds extra information to the output message.
     *
     * @param message detail message.
     * @param className gives caller class in the output exception message.
     * @param methodName gives caller method in the output exception message.
     * @param cause the cause.
     * @param enableSuppression from superclass.
     * @param writableStackTrace from superclass.
     */
    NetworkUtilsException(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(" " + className + "#" + methodName + ": " + message, cause,enableSuppression, writableStackTrace);
    }
    
}
