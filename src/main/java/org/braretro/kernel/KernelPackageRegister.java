package org.braretro.kernel;

import org.apache.log4j.Logger;
import org.braretro.threading.CTrackerAccessor;
import org.braretro.threading.RManagerAccessor;

/**
 * <p>Simple Singleton-ish class that assigns the concrete 
 * implementations of the accessor classes to the kernel 
 * package from this library.</p><br/>
 * 
 * <p>The accessors are registered only once, the first time
 * registerPackageAccessorsImpls() is called; later calls return
 * the same instance.
 * </p><br/>
 * 
*/
public final class KernelPackageRegister {

	private static String className = KernelPackageRegister.class.getSimpleName();
	private static Logger logger = Logger.getLogger(KernelPackageRegister.class);
	private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#: ";
	
	/* CONSTRUCTORS ******************************************************** */
	/**
	 * Private constructor that force us to consider this a singleton entity.
	 */
	private KernelPackageRegister() {
		// Setting these accessors twice would throw IllegalStateException, since their setDefault
		// may be called only once. The constructor runs exactly once, inside the holder's static
		// initializer.
		CTrackerAccessor.setDefault(new CTrackerAccessorImpl());
		RManagerAccessor.setDefault(new RManagerAccessorImpl());
	}
	
	
	/* GETTERS ************************************************************* */

	/* ************************************************************************ */
	/* INITIALIZATION-ON-DEMAND HOLDER: THE JVM INITIALIZES THE HOLDER CLASS   */
	/* LAZILY AND THREAD-SAFELY ON FIRST ACCESS                                */
	private static class KernelPackageRegisterHolder {
		/**
		 * The JVM initializes this field on the first call to registerPackageAccessorsImpls().
		 * Class initialization makes that step thread-safe without locking.
		 */
		public final static KernelPackageRegister UNIQUE_INSTANCE = 
				new KernelPackageRegister();
	}
	/* ************************************************************************ */

	/**
	 * 
	 * @return KernelPackageRegister the unique instance 
	 * of the singleton. */
	public static KernelPackageRegister registerPackageAccessorsImpls() {
		return KernelPackageRegisterHolder.UNIQUE_INSTANCE;
	}

}
