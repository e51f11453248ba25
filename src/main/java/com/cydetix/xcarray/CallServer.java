/*
 * Declares an empty public class with no fields or methods.
 */
package com.cydetix.xcarray;

public class CallServer {
}
