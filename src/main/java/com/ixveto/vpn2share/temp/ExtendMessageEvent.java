/*
 * Event posted on EventBus with a message, a numeric code and the error source. Check posts code 0
 * on failure and code 4 on success.
 */
package com.ixveto.vpn2share.temp;

public class ExtendMessageEvent {
    public final String message;
    public final int code;
    public ERR_STATUS errStatus;

    public ExtendMessageEvent(String message, int code, ERR_STATUS errStatus) {
        this.message = message;
        this.code = code;
        this.errStatus = errStatus;
    }

}
