/*
 * Holds permission name strings as constants in a nested permission class.
 */
package com.ixvato.ysnote;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixvato.ysnote.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.moltak.test.permission.MAPS_RECEIVE";
    }
}
