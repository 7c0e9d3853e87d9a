package com.syratec.gnipcn.persistence.utils.lock;

/**
 * This class provides a shared lock for the Author persistence.
 * The usage of the shared lock should be optional, but would be dangerous to forget its usage. 
 *  
 */
public class AuthorsPersistenceWorkLock {

	/**
	 * Every caller shares this one monitor object; code that synchronizes on anything else is not
	 * serialized against Author persistence work.
	 */
	private final Object	lock = new Object();
	public  Object getLock(){ return lock; }

	// Singleton "boilerplate" code - BEGIN
	private AuthorsPersistenceWorkLock() {}
	/**
	 * The holder class is loaded only on first call to getUniqueInstance, so the instance is
	 * created lazily and the JVM's class initialization makes that creation thread-safe without
	 * explicit locking.
	 */
	private static class AuthorsPersistenceWorkLockHolder{ public static final AuthorsPersistenceWorkLock UNIQUE_INSTANCE=new AuthorsPersistenceWorkLock(); }
	public static AuthorsPersistenceWorkLock getUniqueInstance(){ return AuthorsPersistenceWorkLockHolder.UNIQUE_INSTANCE; }
	// Singleton "boilerplate" code - END
	
}
