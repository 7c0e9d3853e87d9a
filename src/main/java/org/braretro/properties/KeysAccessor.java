package org.braretro.properties;

/**
 * <p>
 * Accessor that exposes, through a single registered default implementation,
 * the path to the general properties file.
 * </p>
 */
public abstract class KeysAccessor {

	
	/**
	 * Volatile so a default set by one thread is visible to threads that later call getDefault.
	 */
	private static volatile KeysAccessor DEFAULT;
	
	
	/**
	 * The field is read once into a local so the null check and the return see the same instance.
	 */
	protected static KeysAccessor getDefault( ) {
		
		final KeysAccessor da = DEFAULT;
		
        if (null == da) {
        	
        	throw new IllegalStateException( "The default KeysAccessor is null. " + 
        			  						 "That shouldn't happen never." );
        	
        } else {
        	
        	return da;
        	
        }
        
    } //end getDefault( )
	
	
	/**
	 * One-shot registration: any second call throws IllegalStateException. Passing null is
	 * accepted, and getDefault then throws.
	 */
	public static void setDefault(final KeysAccessor someKeysAccessor) {
        
        if (DEFAULT != null) {
        	
        	throw new IllegalStateException( ); 
        	
        } //end if
        
        DEFAULT = someKeysAccessor;
        
    } //end setDefault(someKeysAccessor)
	
	
	protected KeysAccessor( ) {};
	
	
	
	/* abstract methods, which will be supported BY THE IMPLEMENTATIONS OF THIS CLASS */
	
	/**
	 * <p>
	 * Returns the path to the general properties file.
	 * </p>
	 * 
	 * @return 
	 *        A String containing the path to the general properties file
	 */
	protected abstract String getPath2GeneralPropsFacade( );
	
	
} //end public abstract class KeysAccessor
