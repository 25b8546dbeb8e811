/*
 * Stand-in for the GCM client library (gcm.jar), which can't be had here (it was never published
 * to a registry): the IntentService that C2DM/GCM intents are handed to. A RECEIVE intent goes to
 * onMessage; a REGISTRATION intent goes to onUnregistered, onRegistered or, with an "error" extra,
 * to onError (SERVICE_NOT_AVAILABLE is first offered to onRecoverableError; there is no
 * registration server here to retry against).
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(context, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(context, error)) {
                    onError(context, error);
                }
            } else {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** Offered SERVICE_NOT_AVAILABLE; returning false passes the error on to onError. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
