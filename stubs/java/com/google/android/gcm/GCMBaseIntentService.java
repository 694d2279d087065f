/*
 * Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that turns the
 * push service's intents (passed on by GCMBroadcastReceiver) into callbacks. REGISTRATION intents:
 * "registration_id" -> the id is stored (GCMRegistrar.getRegistrationId) and onRegistered;
 * "unregistered" -> the stored id is cleared and onUnregistered gets the old one; "error" ->
 * onError (SERVICE_NOT_AVAILABLE goes to onRecoverableError first, and to onError only when that
 * returns false; the stand-in schedules no retries). RECEIVE intents: message_type
 * "deleted_messages" -> onDeletedMessages with "total_deleted", anything else -> onMessage.
 * Written from how the app uses GCM.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /** Called for "deleted_messages"; total is how many the server dropped. */
    protected void onDeletedMessages(Context context, int total) {
    }

    /** Called for SERVICE_NOT_AVAILABLE; returning false reports it through onError instead. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            String type = intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE);
            if (GCMRegistrar.MESSAGE_TYPE_DELETED.equals(type)) {
                onDeletedMessages(context, totalDeleted(intent));
            } else {
                onMessage(context, intent);
            }
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        if (regId != null) {
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        } else if (unregistered != null) {
            String old = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, old);
        } else if (error != null) {
            if (!GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)
                    || !onRecoverableError(context, error)) {
                onError(context, error);
            }
        }
    }

    private static int totalDeleted(Intent intent) {
        Object total = intent.getExtras() == null ? null
                : intent.getExtras().get(GCMRegistrar.EXTRA_TOTAL_DELETED);
        if (total instanceof Number) {
            return ((Number) total).intValue();
        }
        if (total instanceof String) {
            try {
                return Integer.parseInt((String) total);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
