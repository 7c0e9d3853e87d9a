package com.syratec.gnipcn.pojos;

import com.minonix.authorManager.Author;

public class ExtendedAuthor extends Author{

	/*
		Section containing the fields as defined by Gnip
	 */

	private String type						= null;

	private String handleId					= null;
	
	/**
	 * Any of these four fields may be null, since neither constructor assigns them.
	 */
	private String handleName				= null;					// simple human-readable label	
	
	private String profileURL				= null;
	
	
	
	/**
	 * Default constructor, empty
	 */
	public ExtendedAuthor(){}
	/**
	 * Constructor with the fields of our internal dataStore
	 */
	public ExtendedAuthor(String tenantId, String id, String domainId) {
		// Only the tenant, id and domain fields are set here; type, handle and profile URL stay
		// null until their setters are called.
		super(tenantId, id, domainId);
	}

	
	
	/**
	 * Getters
	 */
	public String getType() { return this.type; }
	public String getHandleId() { return this.handleId; }
	public String getHandleName() { return this.handleName; }
	public String getProfileURL() { return this.profileURL; }
	
	
	/**
	 * Setters
	 */
	public void setType(String value) { this.type = value; }
	public void setHandleId(String value) {  this.handleId = value; }
	public void setHandleName(String value) { this.handleName = value; }
	public void setProfileURL(String value) { this.profileURL = value; }
}
