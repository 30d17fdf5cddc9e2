package com.mx.lorrenix.util;

import android.content.Context;
import android.content.IntentFilter;

import com.mx.lorrenix.receiver.QuickStartupReceiver;

/**
 * Turns the ACTION_CHECK broadcast, which MainActivity sends in Xposed mode, into a start command
 * of MainService, and so into a check.
 */
public class Tool {

    private final QuickStartupReceiver receiver = new QuickStartupReceiver();

    public void registerReceiver(Context context) {
        context.registerReceiver(receiver, new IntentFilter("com.mx.lorrenix.xposed.ACTION_CHECK"));
    }

    public void unRegisterReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }
}
