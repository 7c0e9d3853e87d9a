/*
 * Lets the kernel package build a ThreadsDemiurge, whose constructor is protected. This subclass
 * is installed as the TDemiurgeAccessor implementation, and each object it builds starts its
 * watcher threads at once.
 */
package org.braretro.threading;

import org.braretro.kernel.ConnectionsTracker;
import org.braretro.kernel.ResourcesManager;
import org.braretro.kernel.TDemiurgeAccessor;
import org.braretro.properties.PropertiesCache;

final class TDemiurgeAccessorImpl extends TDemiurgeAccessor {

    @Override
    protected ThreadsDemiurge ThreadsDemiurge(PropertiesCache pCache, ResourcesManager rManager, ConnectionsTracker cTracker) {
        return new ThreadsDemiurge(pCache, rManager, cTracker);
    }

}
