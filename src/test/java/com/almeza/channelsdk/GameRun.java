package com.almeza.channelsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Starts the platform stand-in and the game's activity, as the game framework would, and plays
 * Android where the SDK starts another app's activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void startGame() throws Exception {
        startPlatform();
        // MainAgent's flags are static and live as long as the process: each run starts anew.
        for (String flag : new String[]{"sdk_isLogout", "sdk_isDestroy"}) {
            Field field = MainAgent.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        game.agent.initialize();
    }

    protected static void startPlatform() throws IOException {
        PlatformServer.start(RuntimeEnvironment.getApplication().getString(R.string.child_sdk_server_url));
    }

    @After
    public void endGame() {
        if (!game.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the UI thread until done holds, for up to 5 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the UI thread for 300 ms, long enough for any answer of the platform stand-in. */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    protected static boolean chooserShown() {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        return chooser != null && chooser.isShowing();
    }

    /** Whether the agent has logged a line holding text. */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ysw")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The data of the game's event of the given index, a login event. */
    protected JSONObject loginEvent(int event) throws JSONException {
        return new JSONObject(game.events.get(event).substring("login ".length()));
    }

    /** Logs in as guest and waits for the game's login event. */
    protected void loginAsGuest() throws InterruptedException {
        int events = game.events.size();
        game.agent.login("");
        chooseLogin(0);
        await(() -> game.events.size() > events);
    }

    /** Waits for the login chooser and picks 0 guest, 1 Facebook or 2 Google. */
    protected static void chooseLogin(int which) throws InterruptedException {
        await(GameRun::chooserShown);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** Waits for the game to start an activity for a result, and hands the game its result. */
    protected Intent handBack(int resultCode, Intent data) throws InterruptedException {
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(started, resultCode, data);
        return started;
    }

    /** Waits for the game to start an activity for a result, runs it and hands its answer back. */
    protected Intent playStarted() throws Exception {
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(game).peekNextStartedActivityForResult().intent;
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        ShadowActivity answer = shadowOf(Robolectric.buildActivity(type, started).setup().get());
        System.out.println("[android] " + type.getSimpleName() + " answers " + answer.getResultCode() + " "
                + (answer.getResultIntent() == null ? "" : answer.getResultIntent().getExtras()));
        return handBack(answer.getResultCode(), answer.getResultIntent());
    }
}
