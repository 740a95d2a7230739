/*
 * Stand-in for Google Play services' ConnectionResult. The in-process replacement never fails to
 * connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
