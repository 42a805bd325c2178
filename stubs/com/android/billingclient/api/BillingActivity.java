package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Play billing: no purchase can be made here, so it always answers unpaid
 * (RESULT_CANCELED). A paid answer holds a "purchase_token" extra with RESULT_OK.
 */
public class BillingActivity extends Activity {
    public static final String EXTRA_PURCHASE_TOKEN = "purchase_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
