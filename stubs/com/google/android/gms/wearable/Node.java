/*
 * Stand-in for the Wearable data layer's Node, a device of the link.
 */
package com.google.android.gms.wearable;

public interface Node {
}
