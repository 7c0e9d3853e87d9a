package org.braretro.exceptions;

/**
 * Exception thrown by the message bus driver in scenarios that can be managed,
 * so that errors raised by the library can be told apart from the ones thrown
 * by the JVM. A JVM exception can be passed in as the cause.
 * 
 */
public final class MessageBusDriverException extends Exception {
    
    /**
     * Kept at 1 so serialized instances stay readable; change it only when the serialized form
     * changes on purpose.
     */
    private static final long serialVersionUID = 1L; 
    
    /**
     * Starts with a space so the prefix reads apart from whatever text comes before the message in
     * a log line.
     */
    private static final String logHeader = " MessageBusDriverException: ";
    
    // Tracking code and descriptions; -1 and null unless set by the thrower.
    public int CODE = -1;
    /**
     * Public and mutable, so any holder of the exception can rewrite these after it is thrown.
     */
    public String SHORT_DESCRIPTION = null;
    public String LONG_DESCRIPTION = null;
    
    /** 
     * Creates the exception through the superclass constructor.
     * 
     */
    MessageBusDriverException() {
        super();
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     *
     * @param message detail message, prefixed with the log header.
     */
    MessageBusDriverException(String message) {
        // A null message shows up as the text "null" after the header, not as a null detail
        // message.
        super(logHeader + message);
    }
    
    /** 
     * This constructor adds extra information to the output message.
     *
     * @param message detail message.
     * @param className gives caller class in the output exception message.
     * @param methodName gives caller method in the output exception message.
     */
    MessageBusDriverException(String message, String className, String methodName) {
        // No log header here: the result is " Class#method: message", for example " Reader#load:
        // bad key". Null names show as "null".
        super(" " + className + "#" + methodName + ": " + message);
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     * 
     * @param cause the cause.
     */
    MessageBusDriverException(Throwable cause) {
        // Throwable uses the cause's toString as the detail message, so no log header is added on
        // this path.
        super(cause);
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     * 
     * @param message detail message, prefixed with the log header.
     * @param cause the cause.
     */
    MessageBusDriverException(String message, Throwable cause) {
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
    MessageBusDriverException(String message, String className, String methodName, Throwable cause) {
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
    MessageBusDriverException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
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
    MessageBusDriverException(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(" " + className + "#" + methodName + ": " + message, cause,enableSuppression, writableStackTrace);
    }
    
}
