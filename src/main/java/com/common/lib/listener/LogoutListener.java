/*
 * logout calls onLogoutFailed with "not logged in" when no session is saved.
 */
package com.common.lib.listener;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFailed(String msg);
}
