package com.ixratec.friendlybot;

/**
 * Implementers decide where debug lines go.
 */
public interface Debugger {
    /**
     * Allow us to monitor/debug stuff
     */
    public static final boolean DEBUG = true;

    public void print(String log);
}
