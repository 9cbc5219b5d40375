package com.ixveto.vpn2share.temp;

/**
 * Sent in ExtendMessageEvent to say where a connection error came from.
 */
public enum ERR_STATUS {
    NOTHING,
    PRE_CONNECTION,
    FROM_PROXY
}
