/*
 * Holds the connection settings of one pool. The URL, user and password come from the constructor,
 * while the pool limits are fixed defaults.
 */
package com.re.common;

/**
 * Where one pool connects (the JDBC URL as its name) and how large that pool is.
 */
public class DatabaseAccess {
	private String name;
	private String username;
	private String password;
	/**
	 * No setter or constructor argument changes these limits, so every DatabaseAccess carries the
	 * same sizes: up to 20 active and 10 idle, starting with 2.
	 */
	private int maxActive = 20;
	private int maxIdle = 10;
	private int initialSize = 2;
	private int maxWait = 10000;
	private int minIdle = 2;
	private int removeAbandonedTimeout = 60;

	public DatabaseAccess(String name, String username, String password) {
		this.name = name;
		this.username = username;
		this.password = password;
	}

	public String getName() { return name; }
	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public int getMaxActive() { return maxActive; }
	public int getMaxIdle() { return maxIdle; }
	public int getInitialSize() { return initialSize; }
	public int getMaxWait() { return maxWait; }
	public int getMinIdle() { return minIdle; }
	public int getRemoveAbandonedTimeout() { return removeAbandonedTimeout; }
}
