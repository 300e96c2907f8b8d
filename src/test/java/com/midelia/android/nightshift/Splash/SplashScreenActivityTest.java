/*
 * Launches SplashScreenActivity under Robolectric and checks what it writes to SettingPreferences
 * and which services and activities it starts. The first-run test seeds nothing, then follows the
 * splash into MainActivity and walks to settings and back; the other tests seed a manual-enable
 * end time through launchWithManualEnableEndingAt and check whether a service is stopped. The
 * shadow application's started and stopped service lists are queues, so each getNext call consumes
 * one entry.
 */
package com.midelia.android.nightshift.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.midelia.android.nightshift.Main.MainFragment;
import com.midelia.android.nightshift.MainActivity;
import com.midelia.android.nightshift.Models.OverlayService.OverlayService;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.Settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int hour(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Packs the time of day as HHMM in the default time zone: 22:30 gives 22 * 100 + 30 =
        // 2230, and 07:00 gives 700.
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    @Test
    public void firstRunStoresDefaultsAndOpensMainScreen() throws Exception {
        SplashScreenActivity splash =
                Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertFalse(SettingPreferences.getPrefIsFirstTime(app));
        assertEquals(2230, hour(SettingPreferences.getPrefRemindStartTime(app)));
        assertEquals(2200, hour(SettingPreferences.getPrefScheduledFromTime(app)));
        assertEquals(700, hour(SettingPreferences.getPrefScheduledToTime(app)));
        assertEquals(4, SettingPreferences.getPrefIntensity(app));
        assertEquals(4, SettingPreferences.getPrefTemperature(app));
        assertEquals(OverlayService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent next = null;
        // Polls the splash for a started activity up to 50 times, 100 ms apart, about 5 s of real
        // time; if none comes, next stays null and the following assert throws
        // NullPointerException.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Feeding the received intent to MainActivity starts it the way the splash launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(current(main) instanceof MainFragment);
        shadowOf(main).clickMenuItem(Menu.FIRST);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(current(main) instanceof SettingsFragment);
        assertEquals("Settings", main.getTitle().toString());
        // Back pops the settings fragment, and the idle lets the pop finish before the check.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(current(main) instanceof MainFragment);
    }

    private static Fragment current(MainActivity main) {
        // Whatever fragment currently fills the content container.
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void launchWithManualEnableEndingAt(long endTime) {
        // Clears first-run, turns manual enable on with the given end, then runs the splash, which
        // acts on these during setup.
        SettingPreferences.setPrefIsFirstTime(app, false);
        SettingPreferences.setPrefIsManualEnableOn(app, true);
        SettingPreferences.setPrefManualEnableEndTime(app, new Date(endTime));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    @Test
    public void expiredManualEnableIsSwitchedOff() {
        // Ended one minute ago: the flag is turned off and a service stop is recorded.
        launchWithManualEnableEndingAt(System.currentTimeMillis() - 60000);

        assertFalse(SettingPreferences.getPrefIsManualEnableOn(app));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void expiredManualEnableKeepsOverlayInsideScheduleWindow() {
        long now = System.currentTimeMillis();
        SettingPreferences.setPrefIsScheduledOn(app, true);
        SettingPreferences.setPrefScheduledFromTime(app, new Date(now - 60000));
        SettingPreferences.setPrefScheduledToTime(app, new Date(now + 2 * 3600000));
        // Now lies in a schedule window from one minute ago to two hours ahead while manual enable
        // ended 12 hours ago; the flag is still cleared, but no service is stopped.
        launchWithManualEnableEndingAt(now - 12 * 3600000);

        assertFalse(SettingPreferences.getPrefIsManualEnableOn(app));
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void runningManualEnableKeepsOverlayServiceStarted() {
        launchWithManualEnableEndingAt(System.currentTimeMillis() + 60000);

        assertTrue(SettingPreferences.getPrefIsManualEnableOn(app));
        assertNull(shadowOf(app).getNextStoppedService());
        // Two reads from the started-service queue, so at least two service starts must be
        // recorded.
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
