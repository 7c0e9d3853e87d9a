/*
 * Installs this package's TDemiurgeAccessor implementation a single time. The JVM initialises the
 * nested holder class on the first call to registerPackageAccessorsImpls and runs the private
 * constructor once, under class-initialisation locking. Later calls return the same instance and
 * never touch the accessor again.
 */
package org.braretro.threading;

import org.apache.log4j.Logger;
import org.braretro.kernel.TDemiurgeAccessor;

public final class ThreadingPackageRegister {
    
    private static String className = ThreadingPackageRegister.class.getSimpleName();
    private static Logger logger = Logger.getLogger(ThreadingPackageRegister.class);
    private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + 
            className + "#: ";
    
    private ThreadingPackageRegister(){
        TDemiurgeAccessor.setDefault(new TDemiurgeAccessorImpl());
    }
    
    private static class ThreadingPackageRegisterHolder{
        public static final ThreadingPackageRegister UNIQUE_INSTANCE = new ThreadingPackageRegister();
    }
    
    public static ThreadingPackageRegister registerPackageAccessorsImpls(){
        return ThreadingPackageRegisterHolder.UNIQUE_INSTANCE;
    }

}
