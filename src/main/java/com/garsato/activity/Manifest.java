/*
 * Holds the app's MIPUSH_RECEIVE custom permission name as a string constant.
 */
package com.garsato.activity;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.garsato.activity.permission.MIPUSH_RECEIVE";
    }
}
