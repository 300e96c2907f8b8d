/*
 * Drives MainActivity's settings screen under Robolectric and checks what its rows store,
 * schedule, show and start. settingsScreen launches the activity and opens settings, keeping the
 * activity in main so click can read the intents it starts; openDialog and text then act on the
 * returned content view. The main looper is idled after navigation and dialog opening so posted
 * fragment work runs before the asserts. The reminder service is also started on its own to check
 * the notification it posts.
 */
package com.midelia.android.nightshift.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midelia.android.nightshift.MainActivity;
import com.midelia.android.nightshift.Models.NotificationStore.NotificationService;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.R;
import com.midelia.android.nightshift.Splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    private View settingsScreen() {
        SettingPreferences.setPrefIsFirstTime(app, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu.FIRST is the item that opens SettingsFragment, as SplashScreenActivityTest asserts;
        // the idle runs that fragment transaction before any view lookup.
        shadowOf(main).clickMenuItem(Menu.FIRST);
        shadowOf(app.getMainLooper()).idle();
        // The content root holds the fragment's views, so each later findViewById by row id
        // searches them.
        return main.findViewById(android.R.id.content);
    }

    private Dialog openDialog(View screen, int rowId) {
        screen.findViewById(rowId).performClick();
        shadowOf(app.getMainLooper()).idle();
        // ShadowDialog keeps the most recently shown dialog; if the click shows none, this returns
        // an earlier dialog or null, and the caller's cast or use fails.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void reminderSwitchStartTimeAndMessage() {
        View screen = settingsScreen();
        // Clicking the whole row, not only the switch, turns the reminder on, schedules the alarm
        // and reveals the message row.
        screen.findViewById(R.id.fragment_settings_remind_relative_layout).performClick();
        assertTrue(SettingPreferences.getPrefIsRemindOn(app));
        assertTrue(NotificationService.isServiceAlarmOn(app));
        assertEquals(View.VISIBLE, screen.findViewById(
                R.id.fragment_settings_message_relative_layout).getVisibility());

        TimePickerDialog time = (TimePickerDialog) openDialog(screen,
                R.id.fragment_settings_start_time_relative_layout);
        // 6:30 in 24-hour terms; the label shows it in 12-hour form with a zero-padded hour, 06:30
        // AM.
        time.updateTime(6, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:30 AM", text(screen, R.id.fragment_settings_start_time_value_text_view));
        // Still on after the time change, so picking a new start time does not cancel the alarm.
        assertTrue(NotificationService.isServiceAlarmOn(app));

        Dialog message = openDialog(screen, R.id.fragment_settings_message_relative_layout);
        // android.R.id.edit is the input inside the message dialog; it starts filled with the
        // default message resource.
        EditText field = (EditText) message.findViewById(android.R.id.edit);
        assertEquals(app.getString(R.string.remind_default_message), field.getText().toString());
        field.setText("Sleep well");
        ((android.support.v7.app.AlertDialog) message)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive-button handling is posted, so the looper must run before the stored and
        // shown messages are checked.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("Sleep well", SettingPreferences.getPrefRemindMessage(app));
        assertEquals("Sleep well", text(screen, R.id.fragment_settings_message_value_text_view));

        ((View) screen.findViewById(R.id.fragment_settings_remind_switch)).performClick();
        // A click on the switch itself toggles back off, cancelling the alarm and hiding the
        // start-time row.
        assertFalse(SettingPreferences.getPrefIsRemindOn(app));
        assertFalse(NotificationService.isServiceAlarmOn(app));
        assertEquals(View.GONE, screen.findViewById(
                R.id.fragment_settings_start_time_relative_layout).getVisibility());
    }

    @Test
    public void reminderServicePostsMessageThatOpensApp() {
        SettingPreferences.setPrefRemindMessage(app, "Lights down");
        // Starts the service directly with flags 0 and start id 1, without any alarm; it reads the
        // message stored just above.
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if the service posted no notification.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Lights down", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private Intent click(View screen, int rowId) {
        screen.findViewById(rowId).performClick();
        // getNextStartedActivity takes the oldest unread intent off the shadow's queue, or null if
        // none was started, so each call sees what its own click started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirApps() {
        View screen = settingsScreen();
        assertEquals("market://details?id=com.midelia.android.nightshift",
                click(screen, R.id.fragment_settings_rate_us_relative_layout).getDataString());

        // With no app resolving mailto:, the contact row starts nothing.
        assertNull(click(screen, R.id.fragment_settings_contact_us_relative_layout));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "mail.Compose";
        // Registering a resolver for ACTION_SENDTO with mailto: lets the same click start the mail
        // intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Intent mail = click(screen, R.id.fragment_settings_contact_us_relative_layout);
        assertEquals(app.getString(R.string.settings_email_subject),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("build 1.0 on: "));
        // This text pins the SDK level Robolectric runs at, 35.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("API level: 35, Android > 7"));

        Intent share = click(screen, R.id.fragment_settings_tell_friend_relative_layout);
        // Sharing goes through a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND,
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        assertEquals("http://www.examplestudio.example",
                click(screen, R.id.fragment_settings_website_relative_layout).getDataString());

        assertEquals("https://www.facebook.com/ExampleStudio",
                click(screen, R.id.fragment_settings_facebook_relative_layout).getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExampleStudio",
                click(screen, R.id.fragment_settings_facebook_relative_layout).getDataString());
    }
}
