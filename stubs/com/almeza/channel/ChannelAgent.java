package com.almeza.channel;

import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the game framework's ChannelAgent: the calls that the game makes on a channel
 * plug-in, the activity lifecycle that the host forwards to it, and the events that the plug-in
 * hands back to the game through the listener that the host sets.
 */
public abstract class ChannelAgent {

    public interface EventListener {
        /** @param event "login", "logout", or the key of a common event */
        void onEvent(String event, String data);
    }

    private EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public abstract String getChannelID();

    public abstract String getAgentID();

    public abstract String getInitUrl();

    public abstract void extrascallback(String event, String data);

    public abstract void initialize();

    public abstract void login(String extra);

    public abstract void logout(String extra);

    public abstract void pay(String extraData, String productName, String productID, double amount);

    public abstract void onExit();

    public abstract void reportEnterZone(String extra);

    public abstract void reportCreateRole(String extra);

    public abstract void reportLoginRole(String extra);

    public abstract void reportLogoutRole(String extra);

    public abstract void reportLevelUp(String extra);

    public abstract void commonUToS(String event, String key, String value);

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void triggerLoginEvent(String data) {
        eventListener.onEvent("login", data);
    }

    public void triggerLogoutEvent() {
        eventListener.onEvent("logout", "");
    }

    public void triggerCommonEvent(String key, String value) {
        eventListener.onEvent(key, value);
    }
}
