/*
 * Forwards the two availability checks to the given ConnectionsTracker, letting threading code
 * reach those package-private tracker methods through the CTrackerAccessor base.
 */
package org.braretro.kernel;

import org.braretro.threading.CTrackerAccessor;

final class CTrackerAccessorImpl extends CTrackerAccessor
{
    @Override
    protected boolean isPublishConnectionAvailable( String connId, ConnectionsTracker cTracker )
    {
        return cTracker.isPublishConnectionAvailable( connId );
    }

    @Override
    protected boolean isConsumeConnectionAvailable( String connId, ConnectionsTracker cTracker )
    {
        return cTracker.isConsumeConnectionAvailable( connId );
    }
}
