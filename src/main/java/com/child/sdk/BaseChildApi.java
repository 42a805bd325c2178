/*
 * Wraps the platform's HTTP API for a game: guest, Facebook and Google login, role reports, server
 * lists, Google Play orders, Facebook shares and the float menu. Each public method builds a name
 * and value form and passes it to request, whose result comes back through an Answer callback.
 * State is shared through the "child_sdk" preferences (session and device id), the loginListener
 * set by checkIsLogin, payOrderId between sdkPay and onPayResult, and floatView. The host must
 * pass activity results to onPayResult, onGoogleLoginResult and onFacebookLoginResult, and must
 * call checkIsLogin before any login result arrives.
 */
package com.child.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingActivity;
import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.entity.CosumerData;
import com.common.lib.entity.FloatViewMessageBean;
import com.common.lib.entity.UserInfo;
import com.common.lib.listener.AppLoginListener;
import com.common.lib.listener.FbShareListener;
import com.common.lib.listener.FloatAccountChangeListner;
import com.common.lib.listener.LogoutListener;
import com.common.lib.listener.OnGetServerListListener;
import com.common.lib.sdk.GameAction;
import com.common.lib.utils.FastJson;
import com.common.lib.utils.ResourceUtil;
import com.common.lib.widget.floatview.FloatView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;
import java.util.UUID;

/**
 * The channel SDK. It talks to the platform server at the URL of the child_sdk_server_url
 * setting: each request runs off the UI thread, and each callback comes back on it. The login
 * answer of the server is kept as the session until logout.
 */
public class BaseChildApi {
    /**
     * Request code for BillingActivity. onPayResult takes no request code, so results must be
     * matched to this code before they are passed to it.
     */
    private static final int RC_PAY = 1009;
    /**
     * Request code for GoogleSignInActivity. onGoogleLoginResult also takes no request code, so
     * the caller must match results to this code first.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private final Activity activity;
    /**
     * The "child_sdk" preferences. "session" holds the raw login answer and "device_id" the guest
     * id; logout leaves the device id, so a later guest login reuses it.
     */
    private final SharedPreferences preferences;
    /**
     * Base URL. request appends each path directly and adds no separator.
     */
    private final String serverUrl;
    /**
     * Set by checkIsLogin and read by every login path, including the Facebook and Google results,
     * so checkIsLogin has to run first.
     */
    private AppLoginListener loginListener;
    /**
     * A new manager for each Facebook login. onFacebookLoginResult passes activity results to it
     * while it is non-null.
     */
    private CallbackManager facebookLoginCallbackManager;
    private FloatView floatView;
    /**
     * Order id from the latest order answer, sent by onPayResult. A second sdkPay before the first
     * result replaces it.
     */
    private String payOrderId;

    /**
     * Gets a request's answer on the UI thread while the activity lives; answer is null and code
     * -1 when none came.
     */
    private interface Answer {
        /**
         * code is the body's "code" field (0 when absent, as getIntValue gives) and msg is its
         * "msg". answer is the whole body text, which can be non-null with code -1 when the body
         * arrived but could not be parsed.
         */
        void onAnswer(int code, String msg, String answer);
    }

    public BaseChildApi(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("child_sdk", Context.MODE_PRIVATE);
        // getIdentifier gives 0 for a missing name and getString(0) throws, so the app must define
        // child_sdk_server_url.
        serverUrl = activity.getString(ResourceUtil.getStringId(activity, "child_sdk_server_url"));
    }

    /** Reports the device's activation. */
    public void active() {
        // No callback, so the result is dropped. The first call also creates and saves the device
        // id.
        request("active", null, "device_id", deviceId());
    }

    /** A saved session logs in at once; else the player picks guest, Facebook or Google. */
    public void checkIsLogin(final Activity activity, AppLoginListener listener) {
        loginListener = listener;
        String session = preferences.getString("session", null);
        // A saved session is passed back unchanged with no request, so the game gets the same
        // string as at its first login.
        if (session != null) {
            listener.onLoginSuccess(session);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getStringId(activity, "child_sdk_login_title"))
                .setItems(ResourceUtil.getArrayId(activity, "child_sdk_login_types"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item indexes follow the child_sdk_login_types array: 0 is guest with the
                        // device id, 1 is Facebook and any other index is Google. The array must
                        // keep that order.
                        if (which == 0) {
                            serverLogin("guest", deviceId());
                        } else if (which == 1) {
                            facebookLogin(activity);
                        } else {
                            activity.startActivityForResult(new Intent(activity, GoogleSignInActivity.class), RC_GOOGLE_SIGN_IN);
                        }
                    }
                }).show();
    }

    public void logout(LogoutListener listener) {
        if (!preferences.contains("session")) {
            listener.onLogoutFailed("not logged in");
            return;
        }
        // Only the local session is removed. No request goes to the server, and the device id
        // stays.
        preferences.edit().remove("session").apply();
        // The float window depends on the session, so it is closed here too.
        hideFloatView();
        listener.onLogoutSuccess();
    }

    public void setOnFloatAccountChangeListener(FloatAccountChangeListner listener) {
        // Kept in the DataStore singleton so widgets can reach it without this object. destroySDK
        // sets it back to null.
        DataStore.getInstance().setmFloatAccountChangeListner(listener);
    }

    /** Hands the server list to onSuccess as the server gave it. */
    public void getServerList(String type, final OnGetServerListListener listener) {
        request("serverlist", new Answer() {
            @Override
            public void onAnswer(int code, String msg, String answer) {
                // Only a missing body counts as failure. A body with any code, e.g. {"code":0},
                // still reaches onSuccess.
                if (answer == null) {
                    listener.onFailed(code, msg);
                } else {
                    listener.onSuccess(answer);
                }
            }
        }, "type", type);
    }

    public void submitUserInfo(Activity activity, GameAction action, CosumerData data) {
        // No callback. With no session, token() gives "", and null role fields are sent as the
        // text "null". action is sent by its enum name, e.g. ENTER_SERVER.
        request("role", null, "token", token(), "action", action.name(), "role_id", data.getRole_id(),
                "role_name", data.getRole_name(), "role_level", data.getRole_level(),
                "server_id", data.getServer_id(), "cpsid", data.getCpsid());
    }

    /** The server creates the order, then Google Play billing is started for its result. */
    public void sdkPay(final Activity activity, final String productId, CosumerData data, String extra) {
        // An order needs a token, so a logged-out player only gets a toast.
        if (!preferences.contains("session")) {
            toast("child_sdk_pay_need_login");
            return;
        }
        request("order", new Answer() {
            @Override
            public void onAnswer(int code, String msg, String answer) {
                // Any code other than 1, including -1 when no answer came, ends the payment here
                // with a toast.
                if (code != 1) {
                    toast("child_sdk_pay_failed");
                    return;
                }
                // Kept in the field because the purchase result arrives later through onPayResult.
                payOrderId = JSON.parseObject(answer).getJSONObject("data").getString("order_id");
                activity.startActivityForResult(new Intent(activity, BillingActivity.class)
                        .putExtra("product_id", productId).putExtra("order_id", payOrderId), RC_PAY);
            }
        }, "token", token(), "product_id", productId, "role_id", data.getRole_id(), "role_name", data.getRole_name(),
                "role_level", data.getRole_level(), "cpsid", data.getCpsid(), "extra", extra);
    }

    /** A completed purchase is verified at the server, which marks the order paid. */
    public void onPayResult(int resultCode, Intent data) {
        // Needs RESULT_OK and a purchase token extra. A cancelled or failed purchase shows the
        // failure toast and sends no request.
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(BillingActivity.EXTRA_PURCHASE_TOKEN)) {
            toast("child_sdk_pay_failed");
            return;
        }
        request("pay", new Answer() {
            @Override
            public void onAnswer(int code, String msg, String answer) {
                // The player only sees a toast; no callback reaches the game.
                toast(code == 1 ? "child_sdk_pay_success" : "child_sdk_pay_failed");
            }
        }, "order_id", payOrderId, "purchase_token", data.getStringExtra(BillingActivity.EXTRA_PURCHASE_TOKEN));
    }

    public void fbShare(Activity activity, String link, FbShareListener listener) {
        // Created once and shared through BaseCommonApi. The listener is called only when that
        // manager is given the activity results.
        if (BaseCommonApi.sCallbackManager == null) {
            BaseCommonApi.sCallbackManager = CallbackManager.Factory.create();
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(BaseCommonApi.sCallbackManager, listener);
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build());
    }

    public void onFacebookLoginResult(int requestCode, int resultCode, Intent data) {
        // Null before the first Facebook login and after destroySDK; results are ignored then.
        if (facebookLoginCallbackManager != null) {
            facebookLoginCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onGoogleLoginResult(Intent data) {
        String account = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ACCOUNT_ID);
        // A null intent, or one without the account extra, fails with code 0 and sends no request.
        if (account == null) {
            loginListener.onLoginFailed(0, "google sign-in gave no account");
        } else {
            serverLogin("google", account);
        }
    }

    /** Logged in: shows the float window with the server's menu. */
    public void showFloatView(final Activity activity) {
        // When logged out, nothing is requested.
        if (!preferences.contains("session")) {
            return;
        }
        request("floatmenu", new Answer() {
            @Override
            public void onAnswer(int code, String msg, String answer) {
                // The session is checked again because logout can run while the request is in
                // flight. Without this check the window would open after logout had already hidden
                // it.
                if (code == 1 && preferences.contains("session")) {
                    floatView = FloatView.getInstance(activity);
                    floatView.showFirstView(FastJson.pareseObject(answer, FloatViewMessageBean.class));
                }
            }
        }, "token", token());
    }

    public void destroySDK() {
        // The saved session stays, so after destroySDK the next checkIsLogin logs in at once.
        // Clearing the Facebook manager makes onFacebookLoginResult ignore later results.
        hideFloatView();
        DataStore.getInstance().setmFloatAccountChangeListner(null);
        BaseCommonApi.sCallbackManager = null;
        facebookLoginCallbackManager = null;
        loginListener = null;
    }

    private void hideFloatView() {
        if (floatView != null) {
            floatView.destroyFloatView();
            // Cleared so that a second call, such as logout followed by destroySDK, does nothing.
            floatView = null;
        }
    }

    private void facebookLogin(Activity activity) {
        // LoginManager's callback is registered on this new manager, so results must reach it
        // through onFacebookLoginResult.
        facebookLoginCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookLoginCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The Facebook user id becomes the server account for the "facebook" login type.
                serverLogin("facebook", result.getAccessToken().getUserId());
            }

            // Cancel and error both fail with code 0 and send no server request.
            @Override
            public void onCancel() {
                loginListener.onLoginFailed(0, "facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                loginListener.onLoginFailed(0, error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /** An answer with code 1 is saved as the session and handed on as it came. */
    private void serverLogin(String type, String account) {
        request("login", new Answer() {
            @Override
            public void onAnswer(int code, String msg, String answer) {
                if (code == 1) {
                    // Saved before the listener runs, so a token() call made from onLoginSuccess
                    // already finds the session.
                    preferences.edit().putString("session", answer).apply();
                    loginListener.onLoginSuccess(answer);
                } else {
                    // msg is the server's msg, or the exception text when code is -1.
                    loginListener.onLoginFailed(code, msg);
                }
            }
        }, "type", type, "account", account);
    }

    private String deviceId() {
        // Created once and kept. apply updates the in-memory value at once, so the getString below
        // already sees it.
        if (!preferences.contains("device_id")) {
            preferences.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
        return preferences.getString("device_id", null);
    }

    private String token() {
        String session = preferences.getString("session", null);
        // Parsed from the saved login answer on each call, e.g. {"data":{"token":"t1"}} gives t1.
        // Gives "" when logged out.
        return session == null ? "" : FastJson.pareseObject(session, UserInfo.class).getData().getToken();
    }

    private void toast(String name) {
        Toast.makeText(activity, ResourceUtil.getStringId(activity, name), Toast.LENGTH_SHORT).show();
    }

    /** Posts the form of name and value pairs to the server's path. */
    private void request(final String path, final Answer answer, final String... form) {
        // Each call gets a new thread and calls are not queued, so answers can come back in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg;
                String body = null;
                try {
                    StringBuilder query = new StringBuilder();
                    // form holds names at even indexes and values at odd ones, e.g.
                    // ("type","guest","account","a b") becomes type=guest&account=a+b. An odd
                    // count throws here and ends as code -1.
                    for (int i = 0; i < form.length; i += 2) {
                        query.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
                    }
                    // setDoOutput makes HttpURLConnection send a POST with the query as its body.
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.toString().getBytes("UTF-8"));
                    }
                    // getInputStream throws for HTTP error statuses, so those end as code -1 with
                    // a null body.
                    try (InputStream in = connection.getInputStream()) {
                        // The \A delimiter makes next() read the whole stream. An empty body
                        // throws and ends as code -1.
                        body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    }
                    JSONObject json = JSON.parseObject(body);
                    code = json.getIntValue("code");
                    msg = json.getString("msg");
                } catch (Exception e) {
                    // Any failure keeps code -1, and msg becomes the exception text.
                    msg = e.toString();
                }
                // Final copies for the UI-thread runnable, which can only capture effectively
                // final locals.
                final int answerCode = code;
                final String answerMsg = msg;
                final String answerBody = body;
                // A null Answer means no callback: nothing is posted to the UI thread.
                if (answer != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Answers that arrive after the activity is destroyed are dropped, so
                            // no callback runs on a destroyed activity.
                            if (!activity.isDestroyed()) {
                                answer.onAnswer(answerCode, answerMsg, answerBody);
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
