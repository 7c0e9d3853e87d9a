/*
 * Holds the header object of a notification: tenantId, email, userId and msgType. The sample also
 * has queueId, interactionId, timeout and failureTime, which have no fields here and are dropped
 * in a field-by-field decode.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class NotificationHeaderBean implements Serializable {
	private static final long serialVersionUID = -3197295985826966735L;

	//	"header":
	//		{
	//			"tenantId":80512,
	private long tenantId									= -1;
	//			"email":...,
	private String email									= "";
	//			"userId":942,
	private int userId										= 0;
	//			"msgType": 10,
	private int msgType										= -1;
	//			"queueId":4,
	//			"interactionId":"20004f80-72ca-11e5-a4fd-10604bab5836",
	//			"timeout":30000,
	//			"failureTime":1447687801788
	//		 },

	public long getTenantId() {
		return tenantId;
	}

	/**
	 * email starts as an empty string and not null, so a missing key reads as empty; it can still
	 * be null after setEmail(null) or an explicit JSON null.
	 */
	public String getEmail() {
		return email;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * -1 when msgType was not sent; userId uses 0 instead.
	 */
	public int getMsgType() {
		return msgType;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	
}
