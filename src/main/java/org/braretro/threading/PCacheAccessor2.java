/*
 * Process-wide slot, filled once by setDefault, for an implementation that pulls the publish or
 * consume box entries out of a PropertiesCache as key-to-BoxBean pairs. The watchers treat each
 * key as the box reference. getDefault throws IllegalStateException if nothing was ever set.
 */
package org.braretro.threading;

import java.util.Map;
import java.util.Set;

import org.braretro.pojos.BoxBean;
import org.braretro.properties.PropertiesCache;

public abstract class PCacheAccessor2 {

    private static volatile PCacheAccessor2 DEFAULT;

    protected static PCacheAccessor2 getDefault() {
        PCacheAccessor2 a = DEFAULT;
        if (a == null) { throw new IllegalStateException(
            "The default PCacheAccessor2 is null. That shouldn't happen ever."); }

        return a;
    }

    public static void setDefault(final PCacheAccessor2 accessor) {
        if (DEFAULT != null) { throw new IllegalStateException(); }
        DEFAULT = accessor;
    }

    protected PCacheAccessor2() {}
    
    protected abstract Set<Map.Entry<String, BoxBean>> getPublishBoxesSet(PropertiesCache pCache);
    
    protected abstract Set<Map.Entry<String, BoxBean>> getConsumeBoxesSet(PropertiesCache pCache);

}
