package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for Google Play services' instance id (a device service, not served here): the
 * stand-in device makes a registration token of its own, one for each app process.
 */
public class InstanceID {

    private static InstanceID instance;
    private final String deviceId = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /**
     * Built locally from the arguments and a random id that lasts for the process. The real
     * InstanceID asks Google's servers.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return authorizedEntity + ":" + scope + ":" + deviceId;
    }
}
