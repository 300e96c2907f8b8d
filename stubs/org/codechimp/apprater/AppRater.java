package org.codechimp.apprater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the app-rating library (not served): opens this app's page in the store app.
 */
public class AppRater {

    public static void rateNow(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
