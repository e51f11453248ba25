/*
 * Two SDK modes; SDKWrapper.onCreate resets its stored mode to Normal.
 */
package com.cydetix.sdk;

public enum SDKType
{
    Normal,
    Expansion
}
