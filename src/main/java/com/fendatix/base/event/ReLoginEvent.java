/*
 * Carries the text to show when the user must log in again, stored unchanged.
 */
package com.fendatix.base.event;

/**
 * Posted when the server rejects the login (token expired, or login on another device).
 */
public class ReLoginEvent {
    /** The message to show the user. */
    public String mReLoginTip;

    public ReLoginEvent(String message) {
        mReLoginTip = message;
    }
}
