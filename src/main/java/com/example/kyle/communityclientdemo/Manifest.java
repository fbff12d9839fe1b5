package com.example.kyle.communityclientdemo;

/**
 * Holds the custom permission name for JPush messages as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.kyle.communityclientdemo.permission.JPUSH_MESSAGE";
    }
}
