/*
 * Runs on launch: it seeds default settings on first run and brings the reminder alarm, the
 * overlay alarm and the overlay service in line with the saved preferences. It then starts a
 * billing query for the premium item when premium is not yet recorded, and opens the main screen
 * after a one-second delay. SettingPreferences is the shared state every step reads and writes.
 * The billing helper is created in onCreate, and the receiver is created in the helper's setup
 * callback. Both are released in onDestroy. Later callbacks check the helper for null to learn
 * whether that has happened.
 */
package com.midelia.android.nightshift.Splash;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.midelia.android.nightshift.IAP.IabBroadcastReceiver;
import com.midelia.android.nightshift.IAP.IabHelper;
import com.midelia.android.nightshift.IAP.IabResult;
import com.midelia.android.nightshift.IAP.Inventory;
import com.midelia.android.nightshift.IAP.Purchase;
import com.midelia.android.nightshift.MainActivity;
import com.midelia.android.nightshift.Models.NotificationStore.NotificationService;
import com.midelia.android.nightshift.Models.OverlayService.OverlayService;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity
        implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Log tag used by every Log.d call in this activity.
     */
    private static final String TAG = "SplashScreenActivity";
    /**
     * Delay in milliseconds before MainActivity is started, passed to Thread.sleep.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Created only when premium is not recorded, and set back to null in onDestroy, so a null
     * value tells async callbacks to do nothing.
     */
    private IabHelper mIabHelper;
    /**
     * Set only inside the setup callback while the helper is still alive; onDestroy unregisters it
     * only if it was set.
     */
    private IabBroadcastReceiver mIabBroadcastReceiver;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, SplashScreenActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The first-run flag is cleared at the end of this block, so these defaults are written
        // once and never overwrite later user changes.
        if (SettingPreferences.getPrefIsFirstTime(this)) {
            // defaults: reminder at 22:30, schedule from 22:00 to 7:00
            Calendar c = Calendar.getInstance();
            // One Calendar is reused for all three times; each field down to milliseconds is
            // reset, so only the date stays from today.
            c.set(Calendar.HOUR_OF_DAY, 22);
            c.set(Calendar.MINUTE, 30);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            SettingPreferences.setPrefRemindStartTime(this, c.getTime());
            c.set(Calendar.HOUR_OF_DAY, 22);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            SettingPreferences.setPrefScheduledFromTime(this, c.getTime());
            c.set(Calendar.HOUR_OF_DAY, 7);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            SettingPreferences.setPrefScheduledToTime(this, c.getTime());
            SettingPreferences.setPrefIntensity(this, 4);
            SettingPreferences.setPrefTemperature(this, 4);
            SettingPreferences.setPrefIsFirstTime(this, false);
        }

        // When reminders are on, the alarm is set only if it is not already set, so an existing
        // schedule is not redone; when off, it is cancelled unconditionally.
        if (SettingPreferences.getPrefIsRemindOn(this)) {
            if (!NotificationService.isServiceAlarmOn(this)) {
                Log.d(TAG, "start NotificationService");
                NotificationService.setServiceAlarm(this, true);
            }
        } else {
            NotificationService.setServiceAlarm(this, false);
        }

        Log.d(TAG, "Comparing: " + SettingPreferences.getPrefManualEnableEndTime(this));
        // A manual enable lasts until its stored end time: before it, the overlay keeps running;
        // after it, the flag is cleared and the saved schedule decides whether the overlay stops.
        if (SettingPreferences.getPrefIsManualEnableOn(this)) {
            Date currentTime = new Date();
            if (currentTime.compareTo(SettingPreferences.getPrefManualEnableEndTime(this)) < 0) {
                Intent intent = OverlayService.newIntent(this);
                startService(intent);
            } else {
                SettingPreferences.setPrefIsManualEnableOn(this, false);
                // With no schedule, an expired manual enable leaves nothing to keep the overlay
                // on.
                if (!SettingPreferences.getPrefIsScheduledOn(this)) {
                    Intent intent = OverlayService.newIntent(this);
                    stopService(intent);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Only hour and minute are taken from the stored bounds; their stored dates
                    // are ignored.
                    calendar.setTime(SettingPreferences.getPrefScheduledFromTime(this));
                    int fromHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int fromMin = calendar.get(Calendar.MINUTE);

                    calendar.setTime(SettingPreferences.getPrefScheduledToTime(this));
                    int toHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int toMin = calendar.get(Calendar.MINUTE);

                    // Both window bounds are rebuilt on today's date from hour and minute only.
                    // This lets them be compared with the current time. Seconds and
                    // milliseconds are kept from the current time, the same for both bounds.
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, fromHour);
                    calendar.set(Calendar.MINUTE, fromMin);
                    Date fromTime = calendar.getTime();

                    // The end bound starts from fromTime, so it shares today's date and the same
                    // seconds and milliseconds.
                    calendar.setTime(fromTime);
                    calendar.set(Calendar.HOUR_OF_DAY, toHour);
                    calendar.set(Calendar.MINUTE, toMin);
                    Date toTime = calendar.getTime();
                    Date enableTime = SettingPreferences.getPrefManualEnableEndTime(this);
                    Log.d(TAG, "Comparing: " + fromTime + ": " + toTime + ":" + enableTime);

                    // When the start is before the end, the window lies within one day. The
                    // overlay stops if the current time falls before the start or after the
                    // end. For example, with 8:00–18:00 and a current time of 20:00, it stops.
                    if (fromTime.compareTo(toTime) < 0) {
                        if (currentTime.compareTo(fromTime) < 0) {
                            Intent intent = OverlayService.newIntent(this);
                            stopService(intent);
                        } else {
                            if (currentTime.compareTo(toTime) > 0) {
                                Intent intent = OverlayService.newIntent(this);
                                stopService(intent);
                            }
                        }
                    } else if (fromTime.compareTo(toTime) > 0) {
                        if (currentTime.compareTo(fromTime) < 0) {
                            if (currentTime.compareTo(toTime) > 0) {
                                Intent intent = OverlayService.newIntent(this);
                                stopService(intent);
                            }
                        }
                    } else {
                        // Equal bounds leave an empty window, so the overlay stops.
                        Intent intent = OverlayService.newIntent(this);
                        stopService(intent);
                    }

                }
            }

        }

        Log.d(TAG, "Manual Enable: " + SettingPreferences.getPrefIsManualEnableOn(this));
        // The schedule alarm is synced here whether or not a manual enable was handled above; an
        // alarm already set is not set again.
        if (!SettingPreferences.getPrefIsScheduledOn(this)) {
            OverlayService.setServiceAlarm(this, false);
        } else {
            if (!OverlayService.isServiceAlarmOn(this)) {
                Log.d(TAG, "start OverlayService");
                OverlayService.setServiceAlarm(this, true);
            }
        }

        // The overlay service is started here after every branch above, including those that just
        // called stopService.
        Intent serviceIntent = OverlayService.newIntent(this);
        startService(serviceIntent);

        // Billing is skipped once premium is stored, since the query below can only ever set that
        // flag to true.
        if (!SettingPreferences.getPrefIapPremium(this)) {
            Log.d(TAG, "Creating IAB helper.");
            mIabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            mIabHelper.enableDebugLogging(false);

            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // A setup failure is only logged; the steps below still run when the helper
                    // has not been disposed.
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result.getMessage());
                    }
                    // A null helper means onDestroy ran before setup finished, so no receiver is
                    // registered and no query is started.
                    if (mIabHelper != null) {
                        mIabBroadcastReceiver = new IabBroadcastReceiver(SplashScreenActivity.this);
                        // Purchase updates from Google Play arrive through this receiver and lead
                        // to receivedBroadcast, which queries the inventory again.
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(mIabBroadcastReceiver, broadcastFilter);

                        List<String> additionalSkuList = new ArrayList<>();
                        additionalSkuList.add("com.midelia.android.nightshift.gopro");
                        try {
                            // Asks for the inventory, including item details for the premium SKU;
                            // the result is delivered to mQueryInventoryFinishedListener.
                            mIabHelper.queryInventoryAsync(true, additionalSkuList,
                                    null, mQueryInventoryFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Sleeps off the main thread so onCreate returns at once. The finally block starts
        // MainActivity even when the sleep is interrupted, because return does not skip finally.
        Thread logoTimer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(SPLASH_DISPLAY_LENGTH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    Intent intent = MainActivity.newIntent(SplashScreenActivity.this);
                    startActivity(intent);
                }
            }
        };

        logoTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing here removes the splash once MainActivity covers it, so Back does not return
        // to this screen.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIabHelper != null) {
            // disposeWhenFinished lets a running operation complete; nulling the field makes
            // pending callbacks skip their work.
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }

        if (mIabBroadcastReceiver != null) {
            // Unregistered only when set, since the receiver exists only if billing setup ran.
            unregisterReceiver(mIabBroadcastReceiver);
        }
    }

    // We're being notified that data in the Google Play account has been updated
    @Override
    public void receivedBroadcast() {
        try {
            // Queries the inventory again with the helper's default options and reports to the
            // same listener as the first query.
            mIabHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // Receives the result of both the first query and any query started by
                    // receivedBroadcast.
                    Log.d(TAG, "Query inventory finished.");
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mIabHelper != null) {
                        // Is it a failure
                        if (result.isFailure()) {
                            Log.d(TAG, "Failed to query inventory: " + result);
                        } else {
                            Log.d(TAG, "Query inventory was successful.");
                            // Only ownership of the premium SKU matters; other items in the
                            // inventory are ignored.
                            Purchase goProPurchase =
                                    inv.getPurchase("com.midelia.android.nightshift.gopro");
                            // The premium flag is set only when a purchase is found and is never
                            // cleared here, so it stays true once stored.
                            if (goProPurchase != null) {
                                Log.d(TAG, goProPurchase.toString());
                                SettingPreferences.setPrefIapPremium(SplashScreenActivity.this, true);
                            }
                        }
                    }
                }
            };
}
