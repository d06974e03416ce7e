/*
 * Declares a session contract with an id, a reference check, reset, a readiness test and chaining.
 */
package com.jallanex.securitymt2.channel;

public interface Session {
    String getId();
    boolean check(String ref);
    void reset();
    boolean isReady();
    Session chain();
}
