package org.braretro.utils;

import org.apache.log4j.Logger;
import org.braretro.kernel.KeysAccessor2;
import org.braretro.properties.KeysAccessor;

/**
 * 
 * This class provide methods to access to the required 'KeysAccessor' (at least) implementations for this
 * particular package 'org.braretro.utils'.
 *
 */
public final class UtilsPackageRegister {

    // The class name
    private static String className = UtilsPackageRegister.class.getSimpleName();

    // The logger
    private static Logger logger = Logger.getLogger(UtilsPackageRegister.class);

    // The log header
    private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + UtilsPackageRegister.className + "#: ";

    /*
     * The private constructor
     */
    private UtilsPackageRegister() {
        // Register the implementation for the KeysAccessor class
        KeysAccessor.setDefault(new KeysAccessorImpl());

        //Register the implementation for the KeysAccessor2 class
        KeysAccessor2.setDefault(new KeysAccessor2Impl());
    }

    /*
     * Lazy holder for the single instance.
     */
    private static class UtilsPackageRegisterHolder {
        /**
         * The holder class is initialised on first access, so the JVM runs the constructor exactly
         * once and thread-safely without explicit locking.
         */
        public static final UtilsPackageRegister UNIQUE_INSTANCE = new UtilsPackageRegister();
    }

    /*
     * The method that drives the first call to the constructor omitting locking to this static context.
     */
    public static UtilsPackageRegister registerPackageAccessorsImpls() {
        // The first call registers both accessors; later calls return the same instance and do not
        // register again, which matters because setDefault implementations may refuse a second
        // set.
        return UtilsPackageRegisterHolder.UNIQUE_INSTANCE;
    }

}
