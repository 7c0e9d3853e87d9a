package org.braretro.utils;

/**
 * Tells the name of the method that calls it, for the log lines and the exception facades.
 */
public final class StackTraceInfo {

    private StackTraceInfo() {
    }

    /**
     * @return the name of the calling method: frame 0 is this method, frame 1 its caller.
     */
    public static String getCurrentMethodName() {
        // Every call builds a Throwable, so each log line pays for one stack walk.
        return new Throwable().getStackTrace()[1].getMethodName();
    }
}
