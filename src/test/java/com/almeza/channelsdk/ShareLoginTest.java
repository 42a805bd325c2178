/*
 * Tests the Facebook share and the Facebook and Google logins through MainAgent. Each test picks a
 * login from the chooser by index, and GameRun's helpers run the outside activities or answer them
 * directly.
 */
package com.almeza.channelsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import org.junit.Test;

import platform.PlatformServer;

public class ShareLoginTest extends GameRun {

    @Test
    public void aShareGivesTheGameTheCommonEvent() throws Exception {
        game.agent.commonUToS("", "common|1", "https://example.com/event");
        // The share intent carries the link under the "link" extra.
        assertEquals("https://example.com/event", playStarted().getStringExtra("link"));
        // The event arrives as the key, a space, and then the value.
        await(() -> game.events.contains("common|1 1"));
    }

    @Test
    public void aCancelledShareAnotherKeyOrAnEmptyLinkGiveNothing() throws Exception {
        game.agent.commonUToS("", "common|1", "https://example.com/event");
        // After a cancel, a second key and an empty link must start nothing more.
        handBack(Activity.RESULT_CANCELED, null);
        game.agent.commonUToS("", "common|2", "https://example.com/event");
        game.agent.commonUToS("", "common|1", "");
        settle();
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        assertTrue(game.events.isEmpty());
    }

    @Test
    public void facebookAndGoogleLoginsGiveTheirAccountsUids() throws Exception {
        game.agent.login("");
        chooseLogin(1);
        playStarted();
        await(() -> game.events.size() == 1);
        // The uid is the id PlatformServer gave to "facebook:" plus the account id.
        assertEquals(PlatformServer.users.get("facebook:" + FacebookActivity.USER_ID), loginEvent(0).getString("uid"));

        // Logging out reopens the chooser, so there is no new login call.
        game.agent.logout("");
        chooseLogin(2);
        playStarted();
        await(() -> game.events.size() == 2);
        assertEquals(PlatformServer.users.get("google:" + GoogleSignInActivity.ACCOUNT_ID), loginEvent(1).getString("uid"));
        // Distinct accounts get distinct ids, because PlatformServer numbers new users from 10001
        // upward.
        assertNotEquals(loginEvent(0).getString("uid"), loginEvent(1).getString("uid"));
    }

    @Test
    public void aGoogleResultWithoutAnAccountFailsTheLogin() throws Exception {
        game.agent.login("");
        chooseLogin(2);
        handBack(Activity.RESULT_CANCELED, null);
        // The agent logs its login-failure message under Ysw.
        await(() -> logged("登录失败"));
        assertTrue(game.events.isEmpty());
    }
}
