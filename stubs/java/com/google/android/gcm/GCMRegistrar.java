/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), together with a
 * plain stand-in for the push service itself: register() answers at once by
 * broadcasting the REGISTRATION intent the push service would send, to this package only; the
 * app's GCMBroadcastReceiver passes it on to <package>.GCMIntentService. State (registration id,
 * "registered on server" flag) is kept in SharedPreferences. Written from how the app uses GCM.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String EXTRA_TOTAL_DELETED = "total_deleted";
    static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String PREFS_NAME = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Registers with the stand-in push service: it answers with a REGISTRATION intent whose
     * "registration_id" is derived from the package name and the sender ids (the same inputs give
     * the same id).
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        Intent reply = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        reply.putExtra(EXTRA_REGISTRATION_ID, makeRegistrationId(context.getPackageName(), senderIds));
        context.sendBroadcast(reply);
    }

    /** The current registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        // Gives the stored id whatever the app version, unlike the GCM library, which clears it
        // and gives "" once the app's version code has changed.
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        // The flag never expires here, unlike the GCM library, where a registered-on-server mark
        // lapses after a set time and this then gives false.
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    /** Stores the id the service received ("" clears it). */
    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String makeRegistrationId(String pkg, String[] senderIds) {
        StringBuilder key = new StringBuilder(pkg);
        for (String id : senderIds) {
            key.append('|').append(id);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(key.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder("stub-");
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "stub-" + Integer.toHexString(key.toString().hashCode());
        }
    }
}
