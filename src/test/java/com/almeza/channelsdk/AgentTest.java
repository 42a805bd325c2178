/*
 * Runs MainAgent inside GameActivity against the test PlatformServer. It checks the agent's
 * effects through the game's events, logs, the "child_sdk" preferences and the server's recorded
 * devices and tokens, covering activation, debug logging, guest login, saved sessions, a stopped
 * server, logout and destroy.
 */
package com.almeza.channelsdk;

import static org.junit.Assert.*;

import com.common.lib.DataStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

public class AgentTest extends GameRun {

    @Test
    public void onCreateActivatesTheDeviceAndRegistersTheSwitchListener() throws Exception {
        // Read from the preferences BaseChildApi writes. await is needed because activation runs
        // on a background thread.
        String deviceId = game.getSharedPreferences("child_sdk", 0).getString("device_id", null);
        await(() -> PlatformServer.devices.contains(deviceId));
        assertNotNull(DataStore.getInstance().getmFloatAccountChangeListner());
    }

    @Test
    public void initializeWithDebugTrueTurnsTheLogsOn() {
        MainAgent.is_debug = false;
        ShadowLog.clear();
        game.agent.reportEnterZone("{}");
        // With is_debug false, the same call logs nothing until initialize has run.
        assertFalse(logged("reportEnterZone"));
        game.agent.initialize();
        game.agent.reportEnterZone("{}");
        assertTrue(logged("reportEnterZone"));
    }

    @Test
    public void guestLoginGivesTheServersTokenAndUidAndTheSameUidAgain() throws Exception {
        loginAsGuest();
        JSONObject first = loginEvent(0);
        // The server's token table maps the given token to this uid.
        assertEquals(first.getString("uid"), PlatformServer.tokens.get(first.getString("token")));

        game.agent.logout("");
        chooseLogin(0);
        await(() -> game.events.size() == 2);
        JSONObject second = loginEvent(1);
        // Guest login reuses the device id, which logout leaves in the preferences, so the uid
        // repeats while the server issues a new token.
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertNotEquals(first.getString("token"), second.getString("token"));
    }

    @Test
    public void aSavedSessionLogsInWithoutTheChooser() throws Exception {
        loginAsGuest();
        game.agent.login("");
        await(() -> game.events.size() == 2);
        // A saved session is passed back unchanged, so both login events are equal.
        assertEquals(game.events.get(0), game.events.get(1));
        assertFalse(chooserShown());
    }

    @Test
    public void aLoginWithTheServerDownFailsWithoutAnEvent() throws Exception {
        PlatformServer.stop();
        try {
            game.agent.login("");
            chooseLogin(0);
            await(() -> logged("登录失败"));
            assertTrue(game.events.isEmpty());
        } finally {
            // Restarted in finally so later tests find the server again.
            GameRun.startPlatform();
        }
    }

    @Test
    public void logoutCommitsTheZoneExitAndStartsLoginAgain() throws Exception {
        loginAsGuest();
        game.agent.reportLoginRole("{\"ZoneID\":\"2\"}");
        game.agent.logout("");
        await(GameRun::chooserShown);
        // The zone reported as ZoneID 2 is committed as an exit on logout.
        assertTrue(logged("SDKCommitGameExit cpsid2"));
        assertNull(game.getSharedPreferences("child_sdk", 0).getString("session", null));
    }

    @Test
    public void logoutWhileLoggedOutFailsAndLeavesLoginOpen() throws Exception {
        game.agent.logout("");
        await(() -> logged("onLogoutFailed"));
        // Login must still work after the failed logout.
        loginAsGuest();
    }

    @Test
    public void onDestroyCommitsTheZoneExitAndDestroysTheSdkOnce() throws Exception {
        loginAsGuest();
        game.agent.reportLoginRole("{\"ZoneID\":\"2\"}");
        controller.pause().stop().destroy();
        // onDestroy is called a second time after the controller's destroy. A single destroySDK
        // log shows the repeat is ignored.
        game.agent.onDestroy();
        assertTrue(logged("SDKCommitGameExit cpsid2"));
        assertEquals(1, ShadowLog.getLogsForTag("Ysw").stream().filter(item -> item.msg.contains("destroySDK")).count());
        assertNull(DataStore.getInstance().getmFloatAccountChangeListner());
    }
}
