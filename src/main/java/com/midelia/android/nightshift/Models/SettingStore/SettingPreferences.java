package com.midelia.android.nightshift.Models.SettingStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.midelia.android.nightshift.R;

import java.util.Date;

/**
 * Every setting of the app, kept in the default SharedPreferences. Dates are kept as their time
 * in ms.
 */
public class SettingPreferences {

    private static final String PREF_IS_FIRST_TIME = "isFirstTime";
    private static final String PREF_IS_REMIND_ON = "isRemindOn";
    private static final String PREF_REMIND_START_TIME = "remindStartTime";
    private static final String PREF_REMIND_MESSAGE = "remindMessage";
    private static final String PREF_IS_SCHEDULED_ON = "isScheduledOn";
    private static final String PREF_SCHEDULED_FROM_TIME = "scheduledFromTime";
    private static final String PREF_SCHEDULED_TO_TIME = "scheduledToTime";
    private static final String PREF_IS_MANUAL_ENABLE_ON = "isManualEnableOn";
    private static final String PREF_MANUAL_ENABLE_END_TIME = "manualEnableEndTime";
    private static final String PREF_INTENSITY = "intensity";
    private static final String PREF_TEMPERATURE = "temperature";
    private static final String PREF_IAP_PREMIUM = "iapPremium";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Date getDate(Context context, String key) {
        return new Date(prefs(context).getLong(key, 0));
    }

    private static void setDate(Context context, String key, Date date) {
        prefs(context).edit().putLong(key, date.getTime()).apply();
    }

    private static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getPrefIsFirstTime(Context context) {
        return prefs(context).getBoolean(PREF_IS_FIRST_TIME, true);
    }

    public static void setPrefIsFirstTime(Context context, boolean isFirstTime) {
        setBoolean(context, PREF_IS_FIRST_TIME, isFirstTime);
    }

    public static boolean getPrefIsRemindOn(Context context) {
        return prefs(context).getBoolean(PREF_IS_REMIND_ON, false);
    }

    public static void setPrefIsRemindOn(Context context, boolean isRemindOn) {
        setBoolean(context, PREF_IS_REMIND_ON, isRemindOn);
    }

    public static Date getPrefRemindStartTime(Context context) {
        return getDate(context, PREF_REMIND_START_TIME);
    }

    public static void setPrefRemindStartTime(Context context, Date startTime) {
        setDate(context, PREF_REMIND_START_TIME, startTime);
    }

    public static String getPrefRemindMessage(Context context) {
        return prefs(context).getString(PREF_REMIND_MESSAGE,
                context.getString(R.string.remind_default_message));
    }

    public static void setPrefRemindMessage(Context context, String message) {
        prefs(context).edit().putString(PREF_REMIND_MESSAGE, message).apply();
    }

    public static boolean getPrefIsScheduledOn(Context context) {
        return prefs(context).getBoolean(PREF_IS_SCHEDULED_ON, false);
    }

    public static void setPrefIsScheduledOn(Context context, boolean isScheduledOn) {
        setBoolean(context, PREF_IS_SCHEDULED_ON, isScheduledOn);
    }

    public static Date getPrefScheduledFromTime(Context context) {
        return getDate(context, PREF_SCHEDULED_FROM_TIME);
    }

    public static void setPrefScheduledFromTime(Context context, Date fromTime) {
        setDate(context, PREF_SCHEDULED_FROM_TIME, fromTime);
    }

    public static Date getPrefScheduledToTime(Context context) {
        return getDate(context, PREF_SCHEDULED_TO_TIME);
    }

    public static void setPrefScheduledToTime(Context context, Date toTime) {
        setDate(context, PREF_SCHEDULED_TO_TIME, toTime);
    }

    public static boolean getPrefIsManualEnableOn(Context context) {
        return prefs(context).getBoolean(PREF_IS_MANUAL_ENABLE_ON, false);
    }

    public static void setPrefIsManualEnableOn(Context context, boolean isManualEnableOn) {
        setBoolean(context, PREF_IS_MANUAL_ENABLE_ON, isManualEnableOn);
    }

    public static Date getPrefManualEnableEndTime(Context context) {
        return getDate(context, PREF_MANUAL_ENABLE_END_TIME);
    }

    public static void setPrefManualEnableEndTime(Context context, Date endTime) {
        setDate(context, PREF_MANUAL_ENABLE_END_TIME, endTime);
    }

    public static int getPrefIntensity(Context context) {
        return prefs(context).getInt(PREF_INTENSITY, 0);
    }

    public static void setPrefIntensity(Context context, int intensity) {
        setInt(context, PREF_INTENSITY, intensity);
    }

    public static int getPrefTemperature(Context context) {
        return prefs(context).getInt(PREF_TEMPERATURE, 0);
    }

    public static void setPrefTemperature(Context context, int temperature) {
        setInt(context, PREF_TEMPERATURE, temperature);
    }

    public static boolean getPrefIapPremium(Context context) {
        return prefs(context).getBoolean(PREF_IAP_PREMIUM, false);
    }

    public static void setPrefIapPremium(Context context, boolean isPremium) {
        setBoolean(context, PREF_IAP_PREMIUM, isPremium);
    }
}
