package com.minonix.authorManager;

/**
 * The agent who last worked a person's social item: the worker's id and email.
 */
public class AgentData {

	/**
	 * Held as a long here, while SocialItem keeps workedById as a String.
	 */
	long workedById;
	String email;

	public AgentData(long workedById, String email) {
		this.workedById = workedById;
		this.email = email;
	}

	public long getWorkedById() {
		return workedById;
	}

	public String getEmail() {
		return email;
	}
}
