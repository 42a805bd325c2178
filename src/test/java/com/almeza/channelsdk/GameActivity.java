/*
 * Acts as the host game in the tests. Each lifecycle callback is passed to the MainAgent method of
 * the same name, and events are kept as "event data" strings in events, which the tests read.
 */
package com.almeza.channelsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.almeza.android.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity, doing the host's part: it creates MainAgent, forwards its lifecycle and
 * activity results, and keeps and prints every event that comes back. On a logout event the
 * game logs out.
 */
public class GameActivity extends Activity {
    public final List<String> events = new ArrayList<>();
    public MainAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.setActivity(this);
        agent = new MainAgent();
        // The listener is set before agent.onCreate, so events raised during onCreate are recorded
        // too.
        agent.setEventListener((event, data) -> {
            System.out.println("[game] event " + event + ": " + data);
            // Event and data are joined by a space, so a logout with empty data is stored as
            // "logout ".
            events.add(event + " " + data);
            if (event.equals("logout")) {
                agent.logout("");
            }
        });
        agent.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        agent.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        agent.onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach the agent before the superclass call; creation, start and
        // resume reach it after.
        agent.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        agent.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        agent.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        agent.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on unfiltered.
        agent.onActivityResult(requestCode, resultCode, data);
    }
}
