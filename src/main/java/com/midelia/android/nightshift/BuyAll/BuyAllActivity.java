package com.midelia.android.nightshift.BuyAll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.midelia.android.nightshift.IAP.IabHelper;
import com.midelia.android.nightshift.IAP.IabResult;
import com.midelia.android.nightshift.IAP.Purchase;
import com.midelia.android.nightshift.Models.SettingStore.SettingPreferences;
import com.midelia.android.nightshift.R;

/**
 * The Go Pro screen: buying the pro item records premium, which ends the ads.
 */
public class BuyAllActivity extends AppCompatActivity {

    private static final String TAG = "BuyAllActivity";
    private static final String SKU_GO_PRO = "com.midelia.android.nightshift.gopro";
    private static final int RC_REQUEST = 10001;
    private IabHelper mIabHelper;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, BuyAllActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_all);

        mIabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result.getMessage());
                }
            }
        });

        findViewById(R.id.activity_buy_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mIabHelper.launchPurchaseFlow(BuyAllActivity.this, SKU_GO_PRO, RC_REQUEST,
                            mPurchaseFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIabHelper == null || !mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIabHelper != null) {
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (mIabHelper == null) {
                        return;
                    }
                    if (result.isFailure()) {
                        Toast.makeText(BuyAllActivity.this, result.getMessage(),
                                Toast.LENGTH_LONG).show();
                    } else if (SKU_GO_PRO.equals(purchase.getSku())) {
                        SettingPreferences.setPrefIapPremium(BuyAllActivity.this, true);
                        finish();
                    }
                }
            };
}
