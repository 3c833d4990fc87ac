/*
 * Declares the app's custom permission name as a string constant that code can reference.
 */
package com.n2.familycloud;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.n2.familycloud.permission.MIPUSH_RECEIVE";
    }
}
