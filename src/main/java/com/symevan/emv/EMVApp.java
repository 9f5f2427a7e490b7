package com.symevan.emv;

/**
 * Handed to the EMV kernel (libJNIEMV) as it is; no Java code reads it
 */
public class EMVApp {
}
