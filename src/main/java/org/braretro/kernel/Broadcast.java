/*
 * Holds the tracker, resources manager and properties cache given at construction and hands them
 * to the broadcast operations object, which it builds on first request.
 */
package org.braretro.kernel;

import org.braretro.properties.PropertiesCache;

public final class Broadcast
{
    private BrCastNonDurables localNonDurables = null;
    
    private ConnectionsTracker connsTracker = null;
    private ResourcesManager resourcesManager = null;
    private PropertiesCache propertiesCache = null;
    
    
    protected Broadcast( ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache )
    {
        this.connsTracker = cTracker;
        this.resourcesManager = rManager;
        this.propertiesCache = pCache;
    }
    
    /**
     * Lazily creates the non durables operations object.
     */
    public BrCastNonDurables NonDurables( )
    {
        // After the first call, the same BrCastNonDurables is returned, so every caller shares one
        // instance built from these three collaborators.
        if( this.localNonDurables != null ) { return this.localNonDurables; }
        
        this.localNonDurables = new BrCastNonDurables( this.connsTracker, this.resourcesManager, this.propertiesCache );
        return this.localNonDurables;
    }
}
