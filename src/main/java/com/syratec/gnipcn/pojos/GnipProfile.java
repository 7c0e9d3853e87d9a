/*
 * Holds seven String fields, each left null until it is filled by the seven-argument constructor
 * or by its setter; toString renders all seven for logging.
 */
package com.syratec.gnipcn.pojos;

/**
 * This is the class implementing the data structure of a Gnip profile.
 * 
 */
public class GnipProfile{

	/*
		Section containing the fields of our internal data model. 
	 */
	private String id							= null;
	
	/**
	 * Nothing here is validated, so any field may be null, empty or any other text.
	 */
	private String tenantId						= null;	
	
	private String five9domainId4tenant			= null;	
	
	private String agentStickiness				= null;	
	
	private String freedomTenant				= null;	
	
	private String contactsZooKeeperHosts		= null;	
	
	private String groupId						= null;
	

	
	/**
	 * Default constructor, empty!
	 */
	public GnipProfile(){}

	/**
	 * Constructor with the fields of our internal dataStore
	 */
	public GnipProfile(String id, String tenantId, String five9domainId4tenant, String agentStickiness, String freedomTenant, String contactsZooKeeperHosts, String groupId){
		// All seven parameters are Strings and are stored in the order they are declared, so
		// callers must keep that order; two swapped arguments still compile.
		this.id							= id;
		this.tenantId					= tenantId;
		this.five9domainId4tenant		= five9domainId4tenant;
		this.agentStickiness			= agentStickiness;
		this.freedomTenant				= freedomTenant;
		this.contactsZooKeeperHosts		= contactsZooKeeperHosts;	
		this.groupId					= groupId;
		
	}
	
		
	/**
	 * Getters
	 */
	public String getId() { return this.id; }
	/**
	 * Each getter returns the stored reference as is, including null for a field that was never
	 * set.
	 */
	public String getTenantId() { return this.tenantId; }
	public String getFive9domainId4tenant() { return this.five9domainId4tenant; }
	public String getAgentStickiness() { return this.agentStickiness; }
	public String getFreedomTenant() { return this.freedomTenant; }
	public String getContactsZooKeeperHosts() { return this.contactsZooKeeperHosts; }
	public String getGroupId() { return this.groupId; }
	
	
	
	/**
	 * Setters
	 */
	public void setId(String value) { this.id = value; }
	/**
	 * Setters overwrite without checks and accept null.
	 */
	public void setTenantId(String value) {  this.tenantId = value; }
	public void setFive9domainId4tenant(String value) { this.five9domainId4tenant = value; }
	public void setAgentStickiness(String value) { this.agentStickiness = value; }
	public void setFreedomTenant(String value) { this.freedomTenant = value; }
	public void setContactsZooKeeperHosts(String value) { this.contactsZooKeeperHosts = value; }
	public void setGroupId(String value) { this.groupId = value; }



	@Override
	public String toString(){
		// Every value is wrapped in single quotes without escaping, so a null field prints as
		// 'null', for example id:'null'.
		return " GnipProfile pojo: { id:'"+id+"' , tenantId:'"+tenantId+"' , five9domainId4tenant:'"+five9domainId4tenant+"' , agentStickiness:'"+agentStickiness+"' , freedomTenant:'"+freedomTenant+"' , contactsZooKeeperHosts:'"+contactsZooKeeperHosts+"' , groupId:'"+groupId+"' }";
	}
	
}
