package com.rabbitmq.client.impl;

/**
 * Holds the client library version as a single string constant.
 */
public class ClientVersion {
    public static final String VERSION = "3.2.2";
}
