package com.twitter.hbc.twitter4j.handler;

import com.twitter.hbc.twitter4j.message.DisconnectMessage;
import com.twitter.hbc.twitter4j.message.StallWarningMessage;

import twitter4j.SiteStreamsListener;

/**
 * Streaming handler for site streams, adding callbacks for disconnect, stall warning and unknown
 * message types to the listener it extends.
 */
public interface SitestreamHandler extends SiteStreamsListener {

	public void onDisconnectMessage(DisconnectMessage disconnectMessage);

	public void onStallWarningMessage(StallWarningMessage warning);

	public void onUnknownMessageType(String msg);
}
