/*
 * Receives a broadcast and, whatever its action, starts OverlayService and then brings two alarms
 * in line with stored settings. The overlay alarm follows the scheduled flag and the notification
 * alarm follows the remind flag, in that order.
 */
package com.midelia.android.nightshift.Models.StartupReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midelia.android.nightshift.Models.NotificationStore.NotificationService;
import com.midelia.android.nightshift.Models.OverlayService.OverlayService;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;

public class StartupReceiver extends BroadcastReceiver {

    private static final String TAG = "StartupReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = OverlayService.newIntent(context);
        context.startService(serviceIntent);

        boolean isScheduledOn = SettingPreferences.getPrefIsScheduledOn(context);
        if (isScheduledOn){
            // Checking first means a repeated broadcast leaves an alarm that is already on
            // untouched instead of setting it again.
            boolean isServiceAlarmOn = OverlayService.isServiceAlarmOn(context);
            if (!isServiceAlarmOn){
                Log.d(TAG, "start OverlayService");
                OverlayService.setServiceAlarm(context, true);
            }
        }else {
            // With the flag off the alarm is switched off without checking whether it was on; the
            // remind block below follows the same pattern.
            OverlayService.setServiceAlarm(context, false);
        }

        boolean isRemindOn = SettingPreferences.getPrefIsRemindOn(context);
        if (isRemindOn){
            boolean isServiceAlarmOn = NotificationService.isServiceAlarmOn(context);
            if (!isServiceAlarmOn){
                Log.d(TAG, "start NotificationService");
                NotificationService.setServiceAlarm(context, true);
            }
        }else {
            NotificationService.setServiceAlarm(context, false);
        }
    }
}
