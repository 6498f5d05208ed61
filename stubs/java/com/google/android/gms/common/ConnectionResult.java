/*
 * Holds only the SUCCESS code.
 */
package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the services are not served here):
 * only the status code the app compares with.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
