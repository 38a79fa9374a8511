/*
 * Holds the package's custom messaging permission name as a compile-time string constant.
 */
package com.nortetix.ilovegametw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.nortetix.ilovegametw.permission.C2D_MESSAGE";
    }
}
