/*
 * Fixed integer ids 0 to 4, one per platform the SDK layer names.
 */
package com.cydetix.sdk;

public class PlatformType {
    public static final int Line = 0;
    public static final int Discord = 1;
    public static final int FaceBook = 2;
    public static final int Admob = 3;
    public static final int Native = 4;
}
