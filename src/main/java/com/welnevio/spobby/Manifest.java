package com.welnevio.spobby;

/**
 * Contains declarations of the app's permissions.
 */
public final class Manifest {

    /**
     * The value must equal the permission name declared in the app manifest.
     */
    public static final class permission {
        /**
         * Permission for direct messages to a specific device.
         */
        public static final String C2D_MESSAGE = "com.welnevio.spobby.permission.C2D_MESSAGE";
    }

}
