/*
 * Process-wide slot, filled once by setDefault, for an implementation that asks a
 * ConnectionsTracker whether a publish or consume connection id is available. The watcher tasks
 * read it through getDefault on every check, and getDefault throws IllegalStateException if
 * nothing was ever set.
 */
package org.braretro.threading;

import org.braretro.kernel.ConnectionsTracker;

public abstract class CTrackerAccessor {

    private static volatile CTrackerAccessor DEFAULT;

    protected static CTrackerAccessor getDefault() {
        CTrackerAccessor a = DEFAULT;
        if (a == null) { throw new IllegalStateException(
            "The default CTrackerAccessor is null. That shouldn't happen ever."); }

        return a;
    }

    public static void setDefault(final CTrackerAccessor accessor) {
        if (DEFAULT != null) { throw new IllegalStateException(); }
        DEFAULT = accessor;
    }

    protected CTrackerAccessor() {}
    
    protected abstract boolean isPublishConnectionAvailable(String connectionId, ConnectionsTracker connsTracker);
    
    protected abstract boolean isConsumeConnectionAvailable(String connectionId, ConnectionsTracker connsTracker);

}
