/*
 * Starts MainService on any broadcast it receives; the intent's action and extras are ignored, so
 * its registration decides what triggers it.
 */
package com.mx.lorrenix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.lorrenix.service.MainService;

public class QuickStartupReceiver extends BroadcastReceiver{
    public QuickStartupReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainService.startService(context);
    }
}
