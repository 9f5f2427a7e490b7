/*
 * Checked exception type whose only constructor accepts a message string.
 */
package com.nordemex.sdk.nfc;

public class ISOException extends Exception {
    public ISOException(String msg) {
    }
}
