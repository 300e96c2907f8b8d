package com.midelia.android.nightshift.Models.OverlayService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Calendar;
import java.util.Date;

/**
 * Lays the tint over the screen while manual enable or the schedule says so, and removes it
 * otherwise. The schedule's alarms start it at the window's edges.
 */
public class OverlayService extends Service {

    private static final int REQUEST_FROM = 0;
    private static final int REQUEST_TO = 1;

    private View mOverlayView;

    public static Intent newIntent(Context context) {
        return new Intent(context, OverlayService.class);
    }

    /**
     * Arms (or cancels) the daily alarms that start this service at the schedule's from and to
     * times.
     */
    public static void setServiceAlarm(Context context, boolean isOn) {
        setDailyAlarm(context, newIntent(context), REQUEST_FROM,
                SettingPreferences.getPrefScheduledFromTime(context), isOn);
        setDailyAlarm(context, newIntent(context), REQUEST_TO,
                SettingPreferences.getPrefScheduledToTime(context), isOn);
    }

    public static boolean isServiceAlarmOn(Context context) {
        return isAlarmOn(context, newIntent(context), REQUEST_FROM);
    }

    /**
     * On, a daily alarm that starts the service of the intent at the next time of day of the
     * given time (hour and minute); off, that alarm is cancelled.
     */
    public static void setDailyAlarm(Context context, Intent intent, int requestCode, Date time,
                                     boolean isOn) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(context, requestCode, intent, 0);
        if (isOn) {
            Calendar now = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (!calendar.after(now)) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pi);
        } else {
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }

    public static boolean isAlarmOn(Context context, Intent intent, int requestCode) {
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * The tint shows while manual enable runs until its end time, or while the schedule is on and
     * now lies in its window (hour and minute only; across midnight when from is later than to).
     */
    static boolean shouldShow(Context context) {
        Date now = new Date();
        if (SettingPreferences.getPrefIsManualEnableOn(context)
                && now.before(SettingPreferences.getPrefManualEnableEndTime(context))) {
            return true;
        }
        if (!SettingPreferences.getPrefIsScheduledOn(context)) {
            return false;
        }
        int current = minuteOfDay(now);
        int from = minuteOfDay(SettingPreferences.getPrefScheduledFromTime(context));
        int to = minuteOfDay(SettingPreferences.getPrefScheduledToTime(context));
        if (from <= to) {
            return from <= current && current < to;
        }
        return current >= from || current < to;
    }

    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shouldShow(this)) {
            if (mOverlayView == null) {
                mOverlayView = new View(this);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                getWindowManager().addView(mOverlayView, params);
            }
            drawTint();
        } else {
            removeOverlay();
            stopSelf();
        }
        return START_STICKY;
    }

    @Subscribe
    public void onUpdateEvent(UpdateEvent event) {
        drawTint();
    }

    /**
     * Draws the tint from the stored values: opacity from the intensity, and a colour that grows
     * warmer, from amber to deep orange, as the temperature rises.
     */
    private void drawTint() {
        if (mOverlayView != null) {
            int intensity = SettingPreferences.getPrefIntensity(this);
            int temperature = SettingPreferences.getPrefTemperature(this);
            mOverlayView.setBackgroundColor(Color.argb(intensity * 20, 255,
                    170 - temperature * 12, 80 - temperature * 8));
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        removeOverlay();
        super.onDestroy();
    }

    private void removeOverlay() {
        if (mOverlayView != null) {
            getWindowManager().removeView(mOverlayView);
            mOverlayView = null;
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
