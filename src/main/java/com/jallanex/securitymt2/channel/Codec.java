/*
 * Declares a contract to verify a byte array, transform bytes and release resources.
 */
package com.jallanex.securitymt2.channel;

public interface Codec {
    boolean verify(byte[] remotePerimeter);
    byte[] transform(byte[] data);
    void release();
}
