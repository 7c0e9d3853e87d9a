/*
 * Keeps one registered implementation that package code fetches through getDefault to reach
 * getPath2GeneralPropsFacade; setDefault may succeed only once, and getDefault throws until it
 * has.
 */
package org.braretro.kernel;

public abstract class KeysAccessor2 {
	
	private static volatile KeysAccessor2 DEFAULT;
	
	protected static KeysAccessor2 getDefault() {
		// Reads the volatile field once, so the null check and the return use the same value.
		KeysAccessor2 ka2 = DEFAULT;
		if( ka2 == null ) {		
            throw new IllegalStateException("The default KeysAccessor2 is null. That shouldn't happen never.");
		}
		return ka2;
	}
	
	public static void setDefault(KeysAccessor2 instance) {
        // A second call throws, even with the same instance.
        if (DEFAULT != null) {
            throw new IllegalStateException();
        }
        
        DEFAULT = instance;
    }
	
	protected KeysAccessor2() { /* NOTHING */ }
	
    protected abstract String getPath2GeneralPropsFacade();
    
}
