/*
 * Gives the package's C2D_MESSAGE permission name a constant, reachable as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.gallenix.oo.autoumpire;

/**
 * Custom permission used to receive intents
 */
@SuppressWarnings("unused")
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gallenix.oo.autoumpire.permission.C2D_MESSAGE";
    }
}
