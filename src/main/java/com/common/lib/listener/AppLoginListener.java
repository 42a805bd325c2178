package com.common.lib.listener;

public interface AppLoginListener {
    /** @param result the platform server's login answer, as it came */
    void onLoginSuccess(String result);

    void onLoginFailed(int code, String msg);
}
