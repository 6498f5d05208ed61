package com.google.android.gms.gcm;

/**
 * Stand-in for GCM's constants (play-services-gcm is not served here): the token scope.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
