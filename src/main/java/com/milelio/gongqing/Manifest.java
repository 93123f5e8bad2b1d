package com.milelio.gongqing;

/**
 * Convenience class for accessing AndroidManifest.xml elements in code.
 */
public final class Manifest {

    /**
     * Must stay equal to the permission name declared in AndroidManifest.xml.
     */
    public static final class permission {
        /** The permission used for JPush */
        public static final String JPUSH_MESSAGE = "com.milelio.gongqing.permission.JPUSH_MESSAGE";
    }
}
