/*
 * Holds the body object of a notification: interactionId, groupId, which is -1 when absent, and
 * userId, which is not in the sample body. The media and config objects in the sample have no
 * fields here, so a field-by-field decode does not keep their contents.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class NotificationBodyBean implements Serializable {
	private static final long serialVersionUID = 5459856822271021417L;

	//{
	//		"interactionId":"20004f80-72ca-11e5-a4fd-10604bab5836",
	private String interactionId							= null;
	// "groupId":1020,
	private long groupId									= -1;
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
	private int userId										= 0;
	
	public String getInteractionId() {
		return interactionId;
	}
	public long getGroupId() {
		return groupId;
	}
	/**
	 * Returns 0 both when userId was absent and when it really is 0, unlike groupId's -1 marker.
	 */
	public int getUserId() {
		return userId;
	}
	public void setInteractionId(String interactionId) {
		this.interactionId = interactionId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
}
