/*
 * Runs on a background worker thread for each start. It asks InstanceID for a push token with the
 * fixed sender id, records in the default shared preferences whether that worked, and then
 * broadcasts REGISTRATION_COMPLETE locally. The broadcast carries no extras, so receivers read the
 * SENT_TOKEN_TO_SERVER flag to tell success from failure.
 */
package com.welnevio.spobby;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push registration token. Whatever happens, it ends by sending REGISTRATION_COMPLETE,
 * which LoginActivity and RegistrarseActivity wait for before going on.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "spobby";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread.
            String token = InstanceID.getInstance(this).getToken(SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
