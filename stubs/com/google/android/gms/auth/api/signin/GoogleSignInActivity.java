package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google sign-in: answers with the id of the Google account on this device.
 */
public class GoogleSignInActivity extends Activity {
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String ACCOUNT_ID = "g-20001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_ID, ACCOUNT_ID));
        finish();
    }
}
