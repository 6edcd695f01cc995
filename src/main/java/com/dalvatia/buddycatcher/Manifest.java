/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.dalvatia.buddycatcher;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dalvatia.buddycatcher.permission.C2D_MESSAGE";
    }
}
