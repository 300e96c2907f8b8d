/*
 * Settings screen for a reminder notification, plus rows for rating, sharing, contact, a website
 * and a social page. Every reminder edit is written straight to SettingPreferences, and updateUI
 * then re-reads the stored values to refresh the switch, the start-time and message labels, and
 * the visibility of the two dependent rows. The time and message dialogs report back through the
 * listener interfaces this class implements, because each dialog is shown with this fragment as
 * its target. After a time or message change while reminders are on, setServiceAlarm is called
 * with false and then true.
 */
package com.midelia.android.nightshift.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.midelia.android.nightshift.IntervalTimePickerDialogWithCallBackFragment;
import com.midelia.android.nightshift.Models.NotificationStore.NotificationService;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.codechimp.apprater.AppRater;

public class SettingsFragment extends Fragment implements
        IntervalTimePickerDialogWithCallBackFragment.IntervalPickerDialogListener,
        MessageDialogFragment.MessageDialogListener {

    private static final String TAG = "SettingsFragment";
    /**
     * Request code handed to the time picker through setTargetFragment; onTimeSet receives it but
     * does not branch on it.
     */
    private static final int REQUEST_START = 2;

    private RelativeLayout mRemindRelativeLayout;
    private Switch mRemindSwitch;

    private RelativeLayout mStartRelativeLayout;
    private TextView mStartTextView;

    private RelativeLayout mMessageRelativeLayout;
    private TextView mMessageTextView;

    private RelativeLayout mTellFriendRelativeLayout;

    private RelativeLayout mRateUsRelativeLayout;

    private RelativeLayout mContactUsRelativeLayout;

    private RelativeLayout mWebsiteRelativeLayout;

    private RelativeLayout mFacebookRelativeLayout;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public SettingsFragment() {
    }

    /**
     * Takes no arguments, so nothing is stored in a Bundle; all displayed state comes from
     * SettingPreferences in updateUI.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        getActivity().setTitle(R.string.settings_title);

        mRemindRelativeLayout = (RelativeLayout)v
                .findViewById(R.id.fragment_settings_remind_relative_layout);
        // Toggles from the stored flag, not the switch's own state; setChecked fires the listener
        // attached in updateUI, which saves the new value and updates the alarm before updateUI
        // runs again.
        mRemindRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingPreferences.getPrefIsRemindOn(getActivity())){
                    mRemindSwitch.setChecked(false);
                }else {
                    mRemindSwitch.setChecked(true);
                }
                updateUI();
            }
        });
        // Assigned after the row's click listener is set, which works because that listener reads
        // the field only when a click arrives.
        mRemindSwitch = (Switch)v.findViewById(R.id.fragment_settings_remind_switch);

        mStartRelativeLayout = (RelativeLayout)v
                .findViewById(R.id.fragment_settings_start_time_relative_layout);
        mStartRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the stored start time; the chosen time comes back through
                // onTimeSet because this fragment is set as the target.
                IntervalTimePickerDialogWithCallBackFragment dialog = IntervalTimePickerDialogWithCallBackFragment.
                        newInstance(SettingPreferences.getPrefRemindStartTime(getActivity()));
                dialog.setTargetFragment(SettingsFragment.this, REQUEST_START);
                dialog.show(SettingsFragment.this.getFragmentManager(), "InterValTimerDialog");
            }
        });
        mStartTextView = (TextView)v
                .findViewById(R.id.fragment_settings_start_time_value_text_view);

        mMessageRelativeLayout = (RelativeLayout)v
                .findViewById(R.id.fragment_settings_message_relative_layout);
        mMessageRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(SettingPreferences.getPrefRemindMessage(getActivity()));
                // The result returns through onDialogPositiveClick; the request code 0 is not
                // checked anywhere here.
                dialog.setTargetFragment(SettingsFragment.this, 0);
                dialog.show(SettingsFragment.this.getFragmentManager(), "MessageDialogFragment");
            }
        });
        mMessageTextView = (TextView)v
                .findViewById(R.id.fragment_settings_message_value_text_view);

        mRateUsRelativeLayout = (RelativeLayout) v
                .findViewById(R.id.fragment_settings_rate_us_relative_layout);
        mRateUsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.rateNow(getActivity());

            }
        });

        mContactUsRelativeLayout = (RelativeLayout) v
                .findViewById(R.id.fragment_settings_contact_us_relative_layout);
        mContactUsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                composeEmail();
            }
        });

        mTellFriendRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_settings_tell_friend_relative_layout);
        mTellFriendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAction();
            }
        });

        mWebsiteRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_settings_website_relative_layout);
        mWebsiteRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system pick a browser or another handler for the http URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examplestudio.example"));
                startActivity(browserIntent);
            }
        });

        mFacebookRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_settings_facebook_relative_layout);
        mFacebookRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage(getActivity());
            }
        });

        // Fills labels, switch and row visibility from preferences and attaches the switch
        // listener for the first time.
        updateUI();

        return v;

    }

    /**
     * Can run many times: each call replaces the switch listener with a new one rather than adding
     * another, because a CompoundButton holds a single change listener.
     */
    private void updateUI() {
        // Set before the listener is attached, so on the first call restoring the stored state
        // does not write it back to preferences.
        mRemindSwitch.setChecked(SettingPreferences.getPrefIsRemindOn(getActivity()));
        mRemindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Persists first; the branches below re-read the preference rather than using
                // isChecked.
                SettingPreferences.setPrefIsRemindOn(getActivity(), isChecked);

                if (SettingPreferences.getPrefIsRemindOn(getActivity())){
                    mStartRelativeLayout.setVisibility(View.VISIBLE);
                    mMessageRelativeLayout.setVisibility(View.VISIBLE);

                    // Off then on, so enabling always goes through a fresh setServiceAlarm(true)
                    // even if the alarm was already on.
                    NotificationService.setServiceAlarm(getActivity(), false);
                    NotificationService.setServiceAlarm(getActivity(), true);
                }else {
                    mStartRelativeLayout.setVisibility(View.GONE);
                    mMessageRelativeLayout.setVisibility(View.GONE);
                }

                // Applies the stored flag once more; when reminders are off this is the call that
                // passes false to the alarm.
                NotificationService.setServiceAlarm(getActivity(),
                        SettingPreferences.getPrefIsRemindOn(getActivity()));
            }
        });
        // Formats in 12-hour time with an AM/PM marker in the default locale, so a stored 21:05
        // shows as 09:05 PM; the date part of the stored value is not shown.
        String startString = new SimpleDateFormat("hh:mm a").format(SettingPreferences.getPrefRemindStartTime(getActivity()));
        mStartTextView.setText(startString);
        mMessageTextView.setText(SettingPreferences.getPrefRemindMessage(getActivity()));

        // GONE rather than INVISIBLE removes the start-time and message rows from the layout, so
        // the rows below move up.
        if (SettingPreferences.getPrefIsRemindOn(getActivity())){
            mStartRelativeLayout.setVisibility(View.VISIBLE);
            mMessageRelativeLayout.setVisibility(View.VISIBLE);
        }else {
            mStartRelativeLayout.setVisibility(View.GONE);
            mMessageRelativeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the page in the Facebook app if it is installed, choosing the URI form by that app's
     * versionCode; getPackageInfo throws NameNotFoundException when the app is absent, which sends
     * the user to the page URL in a browser instead.
     */
    private void openFacebookPage(Context context) {
        String facebookUrl = "https://www.facebook.com/ExampleStudio";
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            // At or above this versionCode the app gets a facewebmodal URI wrapping the full page
            // URL; below it, a page URI naming the page directly.
            if (versionCode >= 3002850) { //newer versions of fb app
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else { //older versions of fb app
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "ExampleStudio")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            //Open url in browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
        }

    }

    /**
     * Sends plain text with a subject and a store link through the system chooser, which lists the
     * apps accepting ACTION_SEND for text/plain and lets the user pick each time.
     */
    private void shareAction() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSub = "Night Shift - Blue Light Filter & Night Mode";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        String shareBody = "https://play.google.com/store/apps/details?id=com.midelia.android.nightshift";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    private void composeEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // setType and setData each clear the other, so setData must come after setType; the sent
        // intent carries only the mailto: data and no type.
        intent.setType("*/*");
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@examplestudio.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.settings_email_subject));
        // Prefills the body with app version and device details so the sender only has to add
        // their description.
        intent.putExtra(Intent.EXTRA_TEXT, feedbackRelatedInfo(getActivity()));


        // only attempt to start the activity if there's an application that
        // can handle this intent
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Without the resolveActivity check, startActivity would throw
            // ActivityNotFoundException on a device with no mail app.
            startActivity(intent);
        }
    }

    /**
     * Builds the email body from the package version, display measurements and Build fields,
     * reading each afresh on every call.
     */
    private String feedbackRelatedInfo(Context context) {
        // Kept when the package lookup fails, so the body then reads build dev.
        String version = "dev";

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.d(TAG, "NameNotFound", nnfe);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        int width, height;
        double screenInches;
        String resolution, screenSize;
        // getSize fills the point with the display width and height in pixels, giving a resolution
        // string such as 1080x1920.
        display.getSize(point);

        // calculate resolution
        width = point.x;
        height = point.y;
        resolution = width + "x" + height;

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // calculate physical screen size (in inches)
        double x, y;
        // Diagonal in inches is sqrt((widthPixels/xdpi)^2 + (heightPixels/ydpi)^2); for 1080x1920
        // at 420 dpi both ways that is sqrt(6.61 + 20.90) ≈ 5.245, printed as 5.25. Division is
        // floating point because xdpi and ydpi are floats.
        x = Math.pow(dm.widthPixels/dm.xdpi,2);
        y = Math.pow(dm.heightPixels/dm.ydpi,2);
        screenInches = Math.sqrt(x+y);
        // String.format uses the default locale, so some devices show a comma as the decimal
        // separator.
        screenSize = String.format("%.2f", screenInches);

        // SDK_INT is the API level number; it is also turned into a readable release name below.
        int osVersion = Build.VERSION.SDK_INT;

        String deviceModel = Build.MODEL;
        String deviceManufacturer = Build.MANUFACTURER;

        // Only the app name comes from resources; the rest of this body text is fixed English.
        return "Hi Example Studio Support Team, \n\n I'm using "
                + getResources().getString(R.string.settings_email_subject)
                + ", build " + version
                + " on: " + deviceManufacturer + " " + deviceModel
                + " device (screen size: " + screenSize + " inches, resolution: " + resolution + " API level: " + osVersion
                + ", " + feedbackAndroidVersionForAPILevel(osVersion) + "). I have something to tell you guys. Let me describe it:\n \n \n";
    }

    /**
     * Maps an API level to a release label: below 16 gives 4.0 or lower, 16 through 25 each have
     * their own label, and anything above 25 falls to the default. For example 23 yields Android
     * 6.0 and 28 yields Android > 7.
     */
    private String feedbackAndroidVersionForAPILevel(int apiLevel) {
        String androidVersion;

        if (apiLevel < 16) {
            androidVersion = "Android 4.0 or Lower";
        } else {
            switch (apiLevel) {
                case 16:
                    androidVersion = "Android 4.1/4.1.1";
                    break;
                case 17:
                    androidVersion = "Android 4.2/4.2.2";
                    break;
                case 18:
                    androidVersion = "Android 4.3";
                    break;
                case 19:
                    androidVersion = "Android 4.4";
                    break;
                case 20:
                    androidVersion = "Android 4.4 Wearable";
                    break;
                case 21:
                    androidVersion = "Android 5.0";
                    break;
                case 22:
                    androidVersion = "Android 5.1";
                    break;
                case 23:
                    androidVersion = "Android 6.0";
                    break;
                case 24:
                    androidVersion = "Android 7.0";
                    break;
                case 25:
                    androidVersion = "Android 7.1";
                    break;
                default: // used for all higher versions
                    androidVersion = "Android > 7";
                    break;
            }
        }

        return androidVersion;
    }

    /**
     * Called by the interval picker through its listener interface once the user picks a time;
     * requestCode is ignored here.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute, int requestCode) {

        // Starts from now and overwrites the time fields, so the stored Date keeps today's date
        // with the chosen hour and minute; picking 7:30 stores today at 07:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        SettingPreferences.setPrefRemindStartTime(getContext(), calendar.getTime());
        // Redraws the start-time label from the value just saved.
        updateUI();

        // The alarm is only re-armed while reminders are on; when they are off, only the stored
        // time changes.
        if (SettingPreferences.getPrefIsRemindOn(getActivity())){
            NotificationService.setServiceAlarm(getActivity(), false);
            NotificationService.setServiceAlarm(getActivity(), true);
        }

    }

    /**
     * Called when the message dialog is confirmed; the message is stored as given, with no check
     * here.
     */
    @Override
    public void onDialogPositiveClick(String message) {
        SettingPreferences.setPrefRemindMessage(getContext(), message);
        updateUI();

        // Repeats the off-then-on alarm call from onTimeSet, only while reminders are on.
        if (SettingPreferences.getPrefIsRemindOn(getActivity())){
            NotificationService.setServiceAlarm(getActivity(), false);
            NotificationService.setServiceAlarm(getActivity(), true);
        }
    }
}
