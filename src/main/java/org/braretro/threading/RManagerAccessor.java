/*
 * Process-wide slot, filled once by setDefault, for an implementation that asks a ResourcesManager
 * to open the publish or consume connection of a box, given its reference. The watcher tasks call
 * it when a connection is reported down. Opening a consume connection can also throw
 * MessageBusDriverException.
 */
package org.braretro.threading;

import org.braretro.exceptions.CriticalObjectException;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.kernel.ResourcesManager;

public abstract class RManagerAccessor {
  
  private static volatile RManagerAccessor DEFAULT;

  protected static RManagerAccessor getDefault() {
      RManagerAccessor a = DEFAULT;
      if (a == null) { throw new IllegalStateException(
          "The default RManagerAccessor is null. That shouldn't happen ever."); }

      return a;
  }

  public static void setDefault(final RManagerAccessor accessor) {
      if (DEFAULT != null) { throw new IllegalStateException(); }
      DEFAULT = accessor;
  }

  protected RManagerAccessor() {}
  
  protected abstract void openPublishConnection(String ref, ResourcesManager resourcesManager) throws CriticalObjectException;
  
  protected abstract void openConsumeConnection(String ref, ResourcesManager resourcesManager) 
      throws CriticalObjectException, MessageBusDriverException;

}
