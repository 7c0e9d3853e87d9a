package org.braretro.utils;

import org.apache.log4j.Logger;

public class ValidationUtils {

    // The logger
    private static Logger logger = Logger
            .getLogger(ValidationUtils.class);

    // The class name
    private static String className = ValidationUtils.class.getSimpleName();

    // The log header
    private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + ValidationUtils.className + "#";

    /*
     * Indicates if the given 'string' is an usable String or not.
     * <br>
     * A String is considered not "usable" in different scenarios. First, it is not usable if it is
     * "null", or it is an String instance but it is an empty String, and also it is not usable whenever it is a String
     * but contains just white spaces.
     *
     * @param string as the String to validate.
     * @return a boolean indicating if the received String is a usable String or no in terms of the previous description.
     */
    public boolean usableString(final String string) {
        // Whitespace-only strings count as unusable, because trim() leaves them empty.
        return (string != null && !string.trim().isEmpty());
    }

}
