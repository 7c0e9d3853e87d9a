/*
 * Installs this package's implementations into the PCacheAccessor and PCacheAccessor2 hooks once.
 * The private constructor does the registration, and the holder class creates the single instance
 * on the first call to registerPackageAccessorsImpls. JVM class initialization makes this lazy and
 * runs it only once, even when several threads call at the same time.
 */
package org.braretro.properties;

import org.apache.log4j.Logger;
import org.braretro.kernel.PCacheAccessor;
import org.braretro.threading.PCacheAccessor2;

public final class PropertiesPackageRegister {
    private static String className =  PropertiesPackageRegister.class.getSimpleName();
    private static Logger logger = Logger.getLogger(PropertiesPackageRegister.class);
    private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#: ";

    private PropertiesPackageRegister(){
        // register accessor from org.braretro.properties
        PCacheAccessor.setDefault(new PCacheAccessorImpl());
        PCacheAccessor2.setDefault(new PCacheAccessor2Impl());
    }

    private static class PropertiesPackageRegisterHolder{
        public final static PropertiesPackageRegister UNIQUE_INSTANCE = new PropertiesPackageRegister();
    }

    public static PropertiesPackageRegister registerPackageAccessorsImpls(){
        return PropertiesPackageRegisterHolder.UNIQUE_INSTANCE;
    }

}
