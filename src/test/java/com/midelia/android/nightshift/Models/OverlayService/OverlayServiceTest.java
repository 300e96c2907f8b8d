package com.midelia.android.nightshift.Models.OverlayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midelia.android.nightshift.MainActivity;
import com.midelia.android.nightshift.Models.NotificationStore.NotificationService;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    private static final long HOUR = 3600000;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<OverlayService> service;

    @After
    public void destroyService() {
        if (service != null) {
            service.destroy();
        }
    }

    private View mainScreen(long from, long to) {
        SettingPreferences.setPrefIsFirstTime(app, false);
        SettingPreferences.setPrefScheduledFromTime(app, new Date(from));
        SettingPreferences.setPrefScheduledToTime(app, new Date(to));
        return Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(android.R.id.content);
    }

    /** Runs the service for a start intent, as the system would. */
    private void runService(Intent intent) {
        service = Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1);
    }

    /** The overlay windows, without the activities' own. */
    private List<View> tints() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> tints = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) {
                tints.add(view);
            }
        }
        return tints;
    }

    private int tintColor() {
        return ((ColorDrawable) tints().get(0).getBackground()).getColor();
    }

    @Test
    public void manualEnableShowsTintUntilMidnightAndOffRemovesIt() {
        View screen = mainScreen(0, 0);
        screen.findViewById(R.id.fragment_main_enable_relative_layout).performClick();

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(SettingPreferences.getPrefIsManualEnableOn(app));
        assertEquals(midnight.getTime(), SettingPreferences.getPrefManualEnableEndTime(app));
        runService(shadowOf(app).getNextStartedService());
        assertEquals(1, tints().size());

        screen.findViewById(R.id.fragment_main_enable_relative_layout).performClick();
        assertFalse(SettingPreferences.getPrefIsManualEnableOn(app));
        assertEquals(OverlayService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertEquals(0, tints().size());
    }

    @Test
    public void sliderStoresValueEnablesAndRedrawsTint() {
        View screen = mainScreen(0, 0);
        SettingPreferences.setPrefIsManualEnableOn(app, true);
        SettingPreferences.setPrefManualEnableEndTime(app, new Date(System.currentTimeMillis() + HOUR));
        runService(OverlayService.newIntent(app));
        SettingPreferences.setPrefIsManualEnableOn(app, false);
        int before = tintColor();

        ((SeekBar) screen.findViewById(R.id.fragment_main_color_temperature_seek_bar)).setProgress(9);
        assertEquals(9, SettingPreferences.getPrefTemperature(app));
        assertTrue(SettingPreferences.getPrefIsManualEnableOn(app));
        assertNotEquals(before, tintColor());

        ((SeekBar) screen.findViewById(R.id.fragment_main_intensity_seek_bar)).setProgress(7);
        assertEquals(7, SettingPreferences.getPrefIntensity(app));
        assertEquals(140, tintColor() >>> 24);
    }

    @Test
    public void scheduleSwitchArmsAlarmAndEnablesInsideWindow() {
        long now = System.currentTimeMillis();
        View screen = mainScreen(now - HOUR, now + HOUR);
        screen.findViewById(R.id.fragment_main_scheduled_relative_layout).performClick();
        assertTrue(SettingPreferences.getPrefIsScheduledOn(app));
        assertTrue(SettingPreferences.getPrefIsManualEnableOn(app));
        assertTrue(OverlayService.isServiceAlarmOn(app));
        assertEquals(View.VISIBLE,
                screen.findViewById(R.id.fragment_main_time_relative_layout).getVisibility());
    }

    @Test
    public void scheduleSwitchOutsideWindowOnlyArmsAlarm() {
        long now = System.currentTimeMillis();
        View screen = mainScreen(now + HOUR, now + 2 * HOUR);
        screen.findViewById(R.id.fragment_main_scheduled_switch).performClick();
        assertFalse(SettingPreferences.getPrefIsManualEnableOn(app));
        assertTrue(OverlayService.isServiceAlarmOn(app));
    }

    /** Sets a time through the row's time dialog, as the user would. */
    private void pickTime(View screen, int rowId, int hourOfDay, int minute) {
        screen.findViewById(rowId).performClick();
        shadowOf(app.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hourOfDay, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void timeRowsSetWindowThroughDialogAndEqualTimesCancelAlarm() {
        SettingPreferences.setPrefIsScheduledOn(app, true);
        View screen = mainScreen(0, 0);
        pickTime(screen, R.id.fragment_main_from_relative_layout, 21, 5);
        pickTime(screen, R.id.fragment_main_to_relative_layout, 6, 40);

        Calendar from = Calendar.getInstance();
        from.setTime(SettingPreferences.getPrefScheduledFromTime(app));
        assertEquals(21, from.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, from.get(Calendar.MINUTE));
        assertEquals("09:05 PM", ((TextView) screen.findViewById(
                R.id.fragment_main_from_value_text_view)).getText().toString());
        assertEquals("06:40 AM", ((TextView) screen.findViewById(
                R.id.fragment_main_to_value_text_view)).getText().toString());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<Integer> alarmTimes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
            alarmTimes.add(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        }
        assertEquals(new HashSet<>(Arrays.asList(21 * 60 + 5, 6 * 60 + 40)), new HashSet<>(alarmTimes));

        pickTime(screen, R.id.fragment_main_to_relative_layout, 21, 5);
        assertFalse(OverlayService.isServiceAlarmOn(app));
    }

    @Test
    public void scheduleWindowAcrossMidnightShowsTint() {
        long now = System.currentTimeMillis();
        SettingPreferences.setPrefIsScheduledOn(app, true);
        SettingPreferences.setPrefScheduledFromTime(app, new Date(now - HOUR));
        SettingPreferences.setPrefScheduledToTime(app, new Date(now - 2 * HOUR));
        runService(OverlayService.newIntent(app));
        assertEquals(1, tints().size());

        SettingPreferences.setPrefScheduledFromTime(app, new Date(now + HOUR));
        SettingPreferences.setPrefScheduledToTime(app, new Date(now - HOUR));
        service.startCommand(0, 2);
        assertEquals(0, tints().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void expiredManualEnableRemovesTint() {
        SettingPreferences.setPrefIsManualEnableOn(app, true);
        SettingPreferences.setPrefManualEnableEndTime(app, new Date(System.currentTimeMillis() - 1));
        runService(OverlayService.newIntent(app));
        assertEquals(0, tints().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bootStartsServiceAndSetsAlarmsBySwitches() {
        SettingPreferences.setPrefIsScheduledOn(app, true);
        NotificationService.setServiceAlarm(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(OverlayService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(OverlayService.isServiceAlarmOn(app));
        assertFalse(NotificationService.isServiceAlarmOn(app));

        SettingPreferences.setPrefIsScheduledOn(app, false);
        SettingPreferences.setPrefIsRemindOn(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(app.getMainLooper()).idle();
        assertFalse(OverlayService.isServiceAlarmOn(app));
        assertTrue(NotificationService.isServiceAlarmOn(app));
    }
}
