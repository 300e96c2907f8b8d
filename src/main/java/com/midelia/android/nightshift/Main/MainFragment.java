/*
 * Main settings screen for an overlay feature. It has a schedule switch with from and to times, a
 * manual enable switch, and intensity and temperature sliders, and it writes each change to
 * SettingPreferences. Slider moves post an UpdateEvent on the default EventBus. The manual switch
 * starts or stops OverlayService, and schedule changes go to OverlayService.setServiceAlarm. Time
 * pickers report back through onTimeSet, which stores the time, checks the window in timeComparing
 * and redraws through updateUI. When the premium flag is not set, onCreate prepares banner and
 * interstitial ads, and closing an interstitial can lead to an upgrade dialog.
 */
package com.midelia.android.nightshift.Main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.midelia.android.nightshift.BuyAll.BuyAllActivity;
import com.midelia.android.nightshift.IntervalTimePickerDialogWithCallBackFragment;
import com.midelia.android.nightshift.Models.OverlayService.OverlayService;
import com.midelia.android.nightshift.Models.OverlayService.UpdateEvent;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the picker dialog's listener interface so that dialogs launched with this fragment as
 * their target can hand the chosen hour and minute back to onTimeSet.
 */
public class MainFragment extends Fragment implements IntervalTimePickerDialogWithCallBackFragment.IntervalPickerDialogListener {

    private static final String TAG = "MainFragment";

    private RelativeLayout mScheduledRelativeLayout;
    private Switch mScheduledSwitch;
    private RelativeLayout mTimeRelativeLayout;
    private RelativeLayout mFromRelativeLayout;
    private TextView mFromTextView;
    private RelativeLayout mToRelativeLayout;
    private TextView mToTextView;

    private Switch mEnableSwitch;
    private RelativeLayout mEnableRelativeLayout;

    private SeekBar mIntensitySeekbar;
    private SeekBar mTemperatureSeekbar;

    /**
     * Request codes passed to setTargetFragment. onTimeSet uses them to tell a start pick (2) from
     * an end pick (3). Any other code stores nothing but still runs the window check and redraw.
     */
    private static final int REQUEST_START = 2;
    private static final int REQUEST_STOP = 3;
    /**
     * Banner and interstitial ads. mInterstitialAd stays null when the premium flag was already
     * set in onCreate, so code that touches it must check that flag first.
     */
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // adview
        if (!SettingPreferences.getPrefIapPremium(getActivity())) {
            MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        }

        // interstitial Ad
        if (!SettingPreferences.getPrefIapPremium(getActivity())) {
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    // nextInt(100) gives 0 to 99, and 50 of those values are even, so the upgrade
                    // dialog follows about half of the closed interstitials.
                    int value = new Random().nextInt(100);
                    if (value % 2 == 0) {
                        askForUpgrade();
                    }
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "mInterstitialAd loaded");
                }
            });
            requestNewInterstitial();
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        getActivity().setTitle(R.string.main_title);

        // The banner view is always looked up so that onResume can hide it, but it only gets an ad
        // request when the premium flag is off.
        mAdView = (AdView) v.findViewById(R.id.fragment_bmi_ad_view);
        if (!SettingPreferences.getPrefIapPremium(getActivity())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        mScheduledRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_main_scheduled_relative_layout);
        // Tapping the row sets the schedule switch to the opposite of the stored flag. The switch
        // listener installed by updateUI then saves the flag and sets the alarm, before updateUI
        // redraws. mScheduledSwitch is assigned below, which works because a click can only come
        // after this method returns.
        mScheduledRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingPreferences.getPrefIsScheduledOn(getActivity())) {
                    mScheduledSwitch.setChecked(false);
                } else {
                    mScheduledSwitch.setChecked(true);
                }
                updateUI();
            }
        });

        mScheduledSwitch = (Switch) v.findViewById(R.id.fragment_main_scheduled_switch);

        mTimeRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_main_time_relative_layout);

        mFromRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_main_from_relative_layout);
        mFromRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker preset to the stored start time, so the dialog starts from the
                // current setting.
                IntervalTimePickerDialogWithCallBackFragment dialog =
                        IntervalTimePickerDialogWithCallBackFragment.newInstance(
                                SettingPreferences.getPrefScheduledFromTime(getActivity())
                );

                // the result comes back through onTimeSet with this request code
                dialog.setTargetFragment(MainFragment.this, REQUEST_START);
                dialog.show(getFragmentManager(), "InterValTimerDialog");
            }
        });

        mFromTextView = (TextView) v.findViewById(R.id.fragment_main_from_value_text_view);

        mToRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_main_to_relative_layout);
        mToRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntervalTimePickerDialogWithCallBackFragment dialog =
                        IntervalTimePickerDialogWithCallBackFragment.newInstance(
                                SettingPreferences.getPrefScheduledToTime(getActivity())
                        );

                dialog.setTargetFragment(MainFragment.this, REQUEST_STOP);
                dialog.show(getFragmentManager(), "InterValTimerDialog");
            }
        });

        mToTextView = (TextView) v.findViewById(R.id.fragment_main_to_value_text_view);

        mEnableSwitch = (Switch) v.findViewById(R.id.fragment_main_enable_switch);
        mEnableRelativeLayout = (RelativeLayout) v.findViewById(R.id.fragment_main_enable_relative_layout);
        // Same toggle pattern as the schedule row, driven by the stored manual-enable flag. The
        // enable switch's listener from updateUI does the saving and the service start or stop.
        mEnableRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingPreferences.getPrefIsManualEnableOn(getActivity())) {
                    mEnableSwitch.setChecked(false);
                } else {
                    mEnableSwitch.setChecked(true);
                }
            }
        });

        mIntensitySeekbar = (SeekBar) v.findViewById(R.id.fragment_main_intensity_seek_bar);
        // The stored value is applied before the listener is attached, so restoring the slider
        // neither writes the preference nor posts an event.
        mIntensitySeekbar.setProgress(SettingPreferences.getPrefIntensity(getActivity()));
        mIntensitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the slider while manual enable is off first turns the enable switch on.
                // Its listener then stores the flag and starts the service before the new value is
                // saved.
                if (!SettingPreferences.getPrefIsManualEnableOn(getActivity())) {
                    mEnableSwitch.setChecked(true);
                }
                SettingPreferences.setPrefIntensity(getActivity(), progress);

                // Notify listeners of the change via EventBus
                EventBus.getDefault().post(new UpdateEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mTemperatureSeekbar = (SeekBar) v.findViewById(R.id.fragment_main_color_temperature_seek_bar);
        // Restored before its listener is attached, like intensity. After that, any progress
        // change, whether from the user or not, saves the value, posts an event and forces manual
        // enable on.
        mTemperatureSeekbar.setProgress(SettingPreferences.getPrefTemperature(getActivity()));
        mTemperatureSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!SettingPreferences.getPrefIsManualEnableOn(getActivity())) {
                    mEnableSwitch.setChecked(true);
                }
                SettingPreferences.setPrefTemperature(getActivity(), progress);

                // Notify listeners of the change via EventBus
                EventBus.getDefault().post(new UpdateEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Switch listeners are installed only here, so a row click that flips a switch takes
        // effect only after this first call.
        updateUI();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the banner when the premium flag is set at resume time. The null check covers a
        // resume with no view having been created.
        if (SettingPreferences.getPrefIapPremium(getActivity())) {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Brings both switches, the time labels and the time row visibility in line with the stored
     * settings, and installs fresh listeners on both switches on every call. setChecked runs while
     * the listener from an earlier call is still attached. Because it sets the stored value, it
     * fires that listener only if the switch and the stored flag disagree.
     */
    private void updateUI() {
        mScheduledSwitch.setChecked(SettingPreferences.getPrefIsScheduledOn(getActivity()));
        mScheduledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When scheduling is turned on, the time row shows and timeComparing may turn the
                // overlay on at once. Turning it off also switches manual enable off and hides the
                // row. Either way the alarm call gets the flag just saved.
                SettingPreferences.setPrefIsScheduledOn(getActivity(), isChecked);
                if (SettingPreferences.getPrefIsScheduledOn(getActivity())) {
                    mTimeRelativeLayout.setVisibility(View.VISIBLE);
                    timeComparing();
                } else {
                    mEnableSwitch.setChecked(false);
                    mTimeRelativeLayout.setVisibility(View.GONE);
                }
                OverlayService.setServiceAlarm(getActivity(), SettingPreferences.getPrefIsScheduledOn(getActivity()));
            }
        });

        mEnableSwitch.setChecked(SettingPreferences.getPrefIsManualEnableOn(getActivity()));
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingPreferences.setPrefIsManualEnableOn(getActivity(), isChecked);
                if (isChecked) {
                    // The end time for a manual enable is the next midnight. Enabling at 22:30 on
                    // the 5th stores 00:00 on the 6th, and enabling at 00:10 on the 6th stores
                    // 00:00 on the 7th.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    SettingPreferences.setPrefManualEnableEndTime(getActivity(), calendar.getTime());
                    Intent intent = OverlayService.newIntent(getActivity());
                    getActivity().startService(intent);
                } else {
                    Intent intent = OverlayService.newIntent(getActivity());
                    getActivity().stopService(intent);
                }
                // For non-premium users, an interstitial follows about half of all enable toggles
                // (an even draw from 0 to 99), and only if one has loaded.
                if (!SettingPreferences.getPrefIapPremium(getActivity())) {
                    int value = new Random().nextInt(100);
                    Log.d(TAG, "value " + value);
                    if (value % 2 == 0) {
                        showInterstitial();
                    }
                }
            }
        });

        // "hh:mm a" is a 12-hour clock with an AM/PM marker, so a stored 22:05 shows as 10:05 PM
        // in an English locale. Only the hour and minute of the stored Date are shown.
        String from = new SimpleDateFormat("hh:mm a").format(SettingPreferences.getPrefScheduledFromTime(getActivity()));
        mFromTextView.setText(from);
        String to = new SimpleDateFormat("hh:mm a").format(SettingPreferences.getPrefScheduledToTime(getActivity()));
        mToTextView.setText(to);

        if (SettingPreferences.getPrefIsScheduledOn(getActivity())) {
            mTimeRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            mTimeRelativeLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int requestCode) {
        // Only the picked hour and minute are kept, placed on today's date with seconds and
        // milliseconds zeroed. For example, picking 21:30 stores today at 21:30:00.000.
        if (requestCode == REQUEST_START) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            SettingPreferences.setPrefScheduledFromTime(getContext(), calendar.getTime());
        } else if (requestCode == REQUEST_STOP) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            SettingPreferences.setPrefScheduledToTime(getContext(), calendar.getTime());
        }

        // The window check runs after either store, and then updateUI refreshes the labels and
        // re-attaches the switch listeners.
        timeComparing();

        updateUI();
    }

    /**
     * Reads the hour and minute of the stored start and end times and rebuilds both on today's
     * date, so the stored calendar days do not matter. Seconds and milliseconds of both rebuilt
     * times come from the current moment, not from the stored values.
     */
    private void timeComparing() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(SettingPreferences.getPrefScheduledFromTime(getActivity()));
        int fromHour = calendar.get(Calendar.HOUR_OF_DAY);
        int fromMin = calendar.get(Calendar.MINUTE);
        calendar.setTime(SettingPreferences.getPrefScheduledToTime(getActivity()));
        int toHour = calendar.get(Calendar.HOUR_OF_DAY);
        int toMin = calendar.get(Calendar.MINUTE);

        // keep only the stored hour and minute, applied to today's date
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, fromHour);
        calendar.set(Calendar.MINUTE, fromMin);
        Date from = calendar.getTime();
        // to keeps the same date as from, and only its hour and minute change.
        calendar.setTime(from);
        calendar.set(Calendar.HOUR_OF_DAY, toHour);
        calendar.set(Calendar.MINUTE, toMin);
        Date to = calendar.getTime();
        Date current = new Date();

        Log.d(TAG,"Comparing: " + from + ": " + to + ":" + current);

        // Start before end is a same-day window. With 20:00 to 23:00, a current time of 21:00 lies
        // strictly between and turns the overlay on, while 23:30 does not.
        if (from.compareTo(to) < 0) {
            // For a non-empty window the alarm is set off and then on, so it always passes through
            // the off call before being set again.
            OverlayService.setServiceAlarm(getActivity(), false);
            OverlayService.setServiceAlarm(getActivity(), true);

            if (current.compareTo(from) > 0 && current.compareTo(to) < 0) {
                // Turning the switch on goes through its listener, which saves the flag and starts
                // the service. Being outside the window never turns the switch off here.
                mEnableSwitch.setChecked(true);
            }
        }
        else if (from.compareTo(to) > 0) {
            // Start after end is an overnight window that wraps past midnight. With 22:00 to
            // 06:00, both 23:00 (after from) and 05:00 (before to) turn it on, while 12:00 matches
            // neither.
            OverlayService.setServiceAlarm(getActivity(), false);
            OverlayService.setServiceAlarm(getActivity(), true);

            if (current.compareTo(from) > 0 || current.compareTo(to) < 0) {
                mEnableSwitch.setChecked(true);
            }
        }
        else {
            // Equal start and end give an empty window. The alarm is only set off, and the enable
            // switch is left as it is.
            OverlayService.setServiceAlarm(getActivity(), false);
        }
    }

    /**
     * Uses mInterstitialAd directly, so it may only be called when the ad object was built in
     * onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        // The premium check comes first, so when the interstitial was never built, && stops before
        // isLoaded is called. An ad that is still loading is skipped, not queued.
        if (!SettingPreferences.getPrefIapPremium(getActivity()) &&
                mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Shown only to non-premium users. The positive button opens BuyAllActivity, and the negative
     * one just closes the dialog.
     */
    private void askForUpgrade() {
        if (!SettingPreferences.getPrefIapPremium(getActivity())) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_pro_title)
                    .setMessage(R.string.dialog_pro_message)
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_go_pro_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = BuyAllActivity.newIntent(getActivity());
                            startActivity(intent);
                        }
                    })
                    .create();
            // Button colours are set in onShow because an AlertDialog creates its buttons when it
            // is shown, so getButton returns null before then.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(getResources().getColor(R.color.colorAccent));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(getResources().getColor(R.color.colorAccent));
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                            .setTextColor(getResources().getColor(R.color.colorAccent));
                }
            });
            dialog.show();
        }
    }
}
