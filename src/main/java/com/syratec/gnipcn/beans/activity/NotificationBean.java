package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * Notification message; header and body can repeat tenantId, interactionId and msgType with
 * different values (80512 versus 80522), so pick the source on purpose.
 */
public class NotificationBean implements Serializable {
	private static final long serialVersionUID = 3205551088537209180L;

	//   {
	//		"msgType": 10,
	private int msgType										= -1;
	//		"interactionId":"20004f80-72ca-11e5-a4fd-10604bab5836",
	private String interactionId							= null;
	// "groupId":1020,
	private long groupId									= -1;
	// "tenantId":80522,
	private long tenantId									= -1;
	//		"header":
	//		{
	//			"msgType": 10,
	//			"tenantId":80512,
	//			"email":...,
	//			"userId":942,
	//			"queueId":4,
	//			"interactionId":"20004f80-72ca-11e5-a4fd-10604bab5836",
	//			"timeout":30000,
	//			"failureTime":1447687801788
	//		 },
	private NotificationHeaderBean header 					= null;
	//		"body":
	//		{
	//			"interactionId":"20004f80-72ca-11e5-a4fd-10604bab5836",
	//			"groupId":1020,
	//			"version":"1.6.15",
	//			"media":
	//			{
	//				"class":"voice",
	//				"callType":"inbound",
	//				"callResult":1048576,
	//				"callerId":...,
	//				"ani":...,
	//				"dnis":...,
	//				"queueCallStartTime":1443734666593,
	//				"isQueueCall":true,
	//				"nextFiredTime":1443734686593
	//			},
	//			"config":
	//			{
	//		 		"invokedNodesOrder": [1413,1026,1027]
	//			}
	//		}
	//	}
	private NotificationBodyBean body						= null;
	// Add in an internal field for determining the processing failure time
	private transient long failureTime                      = -1;
	// Add in an internal field for determining if this tenant is freedom
	private transient Boolean isFreedomTenant				= null;
	
	public int getMsgType() {
		return msgType;
	}
	public String getInteractionId() {
		return interactionId;
	}
	public long getGroupId() {
		return groupId;
	}
	public long getTenantId() {
		return tenantId;
	}
	public NotificationHeaderBean getHeader() {
		return header;
	}
	public NotificationBodyBean getBody() {
		return body;
	}
	/**
	 * Transient, so it is lost on serialization and comes back as 0 instead of -1.
	 */
	public long getFailureTime() {
		return failureTime;
	}
	/**
	 * Null means the tenant has not been classified yet; this field is also transient, so it reads
	 * null after deserialization.
	 */
	public Boolean getIsFreedomTenant() {
		return isFreedomTenant;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public void setInteractionId(String interactionId) {
		this.interactionId = interactionId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}
	public void setHeader(NotificationHeaderBean header) {
		this.header = header;
	}
	public void setBody(NotificationBodyBean body) {
		this.body = body;
	}
	public void setFailureTime(long failureTime) {
		this.failureTime = failureTime;
	}
	/**
	 * Takes a primitive, so it cannot reset the value back to null.
	 */
	public void setIsFreedomTenant(boolean isFreedomTenant) {
		this.isFreedomTenant = new Boolean(isFreedomTenant);
	}
}
