package com.midelia.android.nightshift.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.midelia.android.nightshift.BuyAll.BuyAllActivity;
import com.midelia.android.nightshift.MainActivity;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.R;
import com.midelia.android.nightshift.Splash.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Ads and billing through the stand-ins; only this test makes the pro item owned.
 */
@RunWith(RobolectricTestRunner.class)
public class GoProTest {

    private static final String SKU_GO_PRO = "com.midelia.android.nightshift.gopro";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetPurchase() {
        IabHelper.sOwned.erasePurchase(SKU_GO_PRO);
    }

    private View banner() {
        SettingPreferences.setPrefIsFirstTime(app, false);
        return Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.fragment_bmi_ad_view);
    }

    @Test
    public void upgradeAfterInterstitialOpensGoProWhereBuyingFails() {
        View banner = banner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        View enable = banner.getRootView().findViewById(R.id.fragment_main_enable_relative_layout);
        AlertDialog upgrade = null;
        for (int i = 0; i < 200 && upgrade == null; i++) {
            enable.performClick();
            upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(app.getMainLooper()).idle();
        Intent goPro = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyAllActivity.class.getName(), goPro.getComponent().getClassName());

        BuyAllActivity buyAll = Robolectric.buildActivity(BuyAllActivity.class, goPro).setup().get();
        buyAll.findViewById(R.id.activity_buy_all_button).performClick();
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingPreferences.getPrefIapPremium(app));
        assertFalse(buyAll.isFinishing());
    }

    @Test
    public void ownedProRecordsPremiumAndEndsBanner() {
        IabHelper.sOwned.addPurchase(new Purchase(SKU_GO_PRO));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(SettingPreferences.getPrefIapPremium(app));
        assertEquals(View.GONE, banner().getVisibility());
    }
}
