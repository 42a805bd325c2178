package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager: logs in through the Facebook app stand-in.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(FacebookActivity.LOGIN_REQUEST, callback,
                data -> new LoginResult(new AccessToken(data.getStringExtra("user_id"))));
    }

    /**
     * The permissions are ignored in this stub, unlike the Facebook SDK, which asks the user to
     * grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction("login"), FacebookActivity.LOGIN_REQUEST);
    }
}
