/*
 * Turns JPush notification broadcasts into a start of PushProcessService, forwarding every extra
 * of the broadcast; any other action starts nothing.
 */
package com.alderen.mobile.android.fzzs.doctor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands JPush's notification broadcasts, with their extras, to PushProcessService: a received
 * notification with the "isReceive" extra, so that the service records it; a tapped one without.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, PushProcessService.class);
        // getExtras can return null for a broadcast without extras, so putExtras is only given a
        // bundle when there is one.
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            service.putExtra("isReceive", true);
        } else if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        context.startService(service);
    }
}
