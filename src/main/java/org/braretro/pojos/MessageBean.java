/*
 * Serializable holder that pairs one message's body bytes with its delivery tag.
 */
package org.braretro.pojos;

import java.io.Serializable;

public class MessageBean implements Serializable {

	
	private static final long serialVersionUID = 1L;
	
	
	
	
	private Long   deliveryTag = null;
	
	private byte[] body        = null;
	
	
	
	public MessageBean(long deliveryTag, byte[] message) {
	
		this.deliveryTag = new Long(deliveryTag);
		
		// Stores the caller's array itself, not a copy, so later changes to that array show
		// through getBody.
		this.body = message;
		
	}

	public long getDeliveryTag() {
		
		// The getter returns -1 only when the tag is null.
		if ( deliveryTag != null )		
			return deliveryTag;
		else
			return -1L;
	}

	public byte[] getBody() {
		return body;
	}

	public void setDeliveryTag(long deliveryTag) {
		this.deliveryTag = new Long(deliveryTag);
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	
} //end public class MessageBean
