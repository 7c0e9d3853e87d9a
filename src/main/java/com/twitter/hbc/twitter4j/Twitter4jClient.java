package com.twitter.hbc.twitter4j;

import com.twitter.hbc.core.Client;

/**
 * Hosebird client interface with the method process,
 * that streams the messages.
 *
 */
public interface Twitter4jClient extends Client {

	/**
	 * Start to process streaming messages.
	 */
	public void process();
}
