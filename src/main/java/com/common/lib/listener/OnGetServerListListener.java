package com.common.lib.listener;

public interface OnGetServerListListener {
    /** @param msg the platform server's answer, raw JSON */
    void onSuccess(String msg);

    void onFailed(int code, String msg);
}
