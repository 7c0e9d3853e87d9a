package org.braretro.kernel;

import org.braretro.properties.PropertiesCache;
import org.braretro.threading.ThreadsDemiurge;

/**
 * Facade through which the kernel builds the ThreadsDemiurge of the threading package, whose
 * constructor is protected. Its implementation is registered by ThreadingPackageRegister.
 */
public abstract class TDemiurgeAccessor {

	/**
	 * The field is volatile so that a default set on one thread is seen by getDefault on the
	 * others.
	 */
	private static volatile TDemiurgeAccessor DEFAULT;

	protected static TDemiurgeAccessor getDefault() {
		// The field is read once into a local, so the check and the return see the same value.
		TDemiurgeAccessor a = DEFAULT;
		if (a == null) {
			throw new IllegalStateException("The default TDemiurgeAccessor is null. That shouldn't happen ever.");
		}
		return a;
	}

	/**
	 * Write-once: a second call throws IllegalStateException.
	 */
	public static void setDefault(final TDemiurgeAccessor accessor) {
		if (DEFAULT != null) {
			throw new IllegalStateException();
		}
		DEFAULT = accessor;
	}

	protected TDemiurgeAccessor() {
	}

	protected abstract ThreadsDemiurge ThreadsDemiurge(PropertiesCache pCache, ResourcesManager rManager, ConnectionsTracker cTracker);
}
