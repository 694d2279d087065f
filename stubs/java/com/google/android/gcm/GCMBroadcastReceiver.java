/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver: declared in the app's manifest with
 * the c2dm REGISTRATION and RECEIVE actions, it passes each intent from the push service on to the
 * service class "<context package>.GCMIntentService". Written from how the app uses GCM.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        // No wake lock is taken here, unlike the GCM library's receiver.
        context.startService(service);
    }
}
