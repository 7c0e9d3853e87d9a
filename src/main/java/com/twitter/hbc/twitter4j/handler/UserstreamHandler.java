package com.twitter.hbc.twitter4j.handler;

import com.twitter.hbc.twitter4j.message.DisconnectMessage;
import com.twitter.hbc.twitter4j.message.StallWarningMessage;

import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserStreamListener;

/**
 * Streaming handler for user streams, adding disconnect, stall warning, unknown type and retweet
 * callbacks to the listener it extends.
 */
public interface UserstreamHandler extends UserStreamListener {

	public void onDisconnectMessage(DisconnectMessage disconnectMessage);

	/**
	 * Redeclared with the same signature as the inherited listener method, so implementors must
	 * still provide it.
	 */
	@Override
	public void onUnfollow(User source, User unfollowedUser);

	public void onStallWarningMessage(StallWarningMessage warning);

	public void onUnknownMessageType(String msg);

	/**
	 * Not an override: this retweet callback is declared here, on top of the inherited listener.
	 */
	public void onRetweet(User source, User target, Status retweetedStatus);

}
