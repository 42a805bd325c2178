package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook app: answers a login with the user id of the account signed in on
 * this device, and a share of a link with a new post id.
 */
public class FacebookActivity extends Activity {
    public static final int LOGIN_REQUEST = 64206;
    public static final int SHARE_REQUEST = 64207;
    public static final String USER_ID = "fb-10001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("share".equals(getIntent().getAction())) {
            setResult(RESULT_OK, new Intent().putExtra("post_id", USER_ID + "_" + UUID.randomUUID()));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("user_id", USER_ID));
        }
        finish();
    }
}
