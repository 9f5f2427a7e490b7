/*
 * Encrypts and decrypts packet bodies for the Connection it is bound to.
 */
package com.renletro.auth;

public interface PacketCipher {

    void bind(Connection conn);

    byte[] encrypt(byte...inputs);

    byte[] decrypt(byte...inputs);
}
