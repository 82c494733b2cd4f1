/*
 * On any broadcast it is registered for, calls NotificationEventReceiver.setupAlarm with the
 * receiving context.
 */
package com.talsatro.trident.broadcast_recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationServiceStarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationEventReceiver.setupAlarm(context);
    }
}
