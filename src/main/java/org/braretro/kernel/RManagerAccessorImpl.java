/*
 * Implements both connection-opening hooks of RManagerAccessor by passing the box code unchanged
 * to the matching method of the given ResourcesManager.
 */
package org.braretro.kernel;

import org.braretro.exceptions.CriticalObjectException;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.threading.RManagerAccessor;

final class RManagerAccessorImpl extends RManagerAccessor {
    @Override
    protected void openPublishConnection(String boxCode, ResourcesManager rManager) throws CriticalObjectException {
        rManager.openPublishConnection(boxCode);
    }

    @Override
    protected void openConsumeConnection(String boxCode, ResourcesManager rManager) throws CriticalObjectException, MessageBusDriverException {
        // Unlike the publish hook, this one can also throw MessageBusDriverException, which passes
        // straight through to the caller.
        rManager.openConsumeConnection(boxCode);
    }
}
