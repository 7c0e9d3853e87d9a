package org.braretro.exceptions;

/**
 * Exception thrown by the properties reader in scenarios that can be managed,
 * so that errors raised by the library can be told apart from the ones thrown
 * by the JVM. A JVM exception can be passed in as the cause.
 * 
 */
public final class PropertiesReaderException extends Exception {
    
    private static final long serialVersionUID = 1L; 
    
    /**
     * Prepended to plain messages only; the className/methodName constructors leave it out.
     */
    private static final String logHeader = " PropertiesReaderException: ";

    /** 
     * Creates the exception through the superclass constructor.
     * 
     */
    PropertiesReaderException() {
        super();
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     *
     * @param message detail message, prefixed with the log header.
     */
    PropertiesReaderException(String message) {
        // If message is null, the detail reads "null" after the header.
        super(logHeader + message);
    }
    
    /** 
     * This constructor gives extra information to the output message.
     *
     * @param message detail message.
     * @param className gives caller class in the output exception message.
     * @param methodName gives caller method in the output exception message.
     */
    PropertiesReaderException(String message, String className, String methodName) {
        // Produces " Class#method: message" with no log header.
        super(" " + className + "#" + methodName + ": " + message);
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     * 
     * @param cause the cause.
     */
    PropertiesReaderException(Throwable cause) {
        // Detail message is taken from the cause, with no header.
        super(cause);
    }
    
    /** 
     * Creates the exception through the superclass constructor.
     * 
     * @param message detail message, prefixed with the log header.
     * @param cause the cause.
     */
    PropertiesReaderException(String message, Throwable cause) {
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
    PropertiesReaderException(String message, String className, String methodName, Throwable cause) {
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
    PropertiesReaderException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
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
    PropertiesReaderException(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(" " + className + "#" + methodName + ": " + message, cause,enableSuppression, writableStackTrace);
    }
    
}
