package org.braretro.pojos;

/**
 * One broker box, read by Gson from the boxes data JSON, whose keys are these field names:
 * {"host":"127.0.0.1","port":5672,"username":"guest","password":"guest","virtualHost":"/"}.
 */
public class BoxBean {

	private String host = null;
	/**
	 * A box whose JSON has no "port" key keeps 0 here, while missing string keys stay null.
	 */
	private int port;
	private String username = null;
	private String password = null;
	private String virtualHost = null;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getVirtualHost() {
		return virtualHost;
	}
}
