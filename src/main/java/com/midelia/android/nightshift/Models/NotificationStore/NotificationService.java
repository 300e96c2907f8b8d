package com.midelia.android.nightshift.Models.NotificationStore;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.midelia.android.nightshift.Models.OverlayService.OverlayService;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.R;
import com.midelia.android.nightshift.Splash.SplashScreenActivity;

/**
 * Started by the daily reminder alarm; posts the reminder message, whose tap opens the app.
 */
public class NotificationService extends Service {

    private static final int NOTIFICATION_ID = 1;

    private static Intent newIntent(Context context) {
        return new Intent(context, NotificationService.class);
    }

    public static void setServiceAlarm(Context context, boolean isOn) {
        OverlayService.setDailyAlarm(context, newIntent(context), 0,
                SettingPreferences.getPrefRemindStartTime(context), isOn);
    }

    public static boolean isServiceAlarmOn(Context context) {
        return OverlayService.isAlarmOn(context, newIntent(context), 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                SplashScreenActivity.newIntent(this), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(SettingPreferences.getPrefRemindMessage(this))
                .setContentIntent(pi)
                .setAutoCancel(true);
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
