/*
 * Stops ScopeSvc and re-arms the daily alarm from the current preferences whenever this receiver's
 * broadcast arrives.
 */
package com.zensania.funstories.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScopeRcvr extends BroadcastReceiver {

    public ScopeRcvr() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, ScopeSvc.class));
        DailyNotificationRcvr.schedule(context);
    }
}
