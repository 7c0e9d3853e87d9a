package org.braretro.kernel;

import org.braretro.exceptions.ExceptionsPackageRegister;
import org.braretro.properties.PropertiesPackageRegister;
import org.braretro.threading.ThreadingPackageRegister;
import org.braretro.utils.UtilsPackageRegister;

/**
 * Registers the accessor implementations of every package of the library. Each register runs its
 * constructor once per JVM through its holder, so calling initAll() again is harmless.
 */
final class SingletonInitializer {

	private SingletonInitializer() {
	}

	/**
	 * All packages must register before any accessor's getDefault is used; an unregistered
	 * accessor throws IllegalStateException.
	 */
	static void initAll() {
		ExceptionsPackageRegister.registerPackageAccessorsImpls();
		UtilsPackageRegister.registerPackageAccessorsImpls();
		PropertiesPackageRegister.registerPackageAccessorsImpls();
		KernelPackageRegister.registerPackageAccessorsImpls();
		ThreadingPackageRegister.registerPackageAccessorsImpls();
	}
}
