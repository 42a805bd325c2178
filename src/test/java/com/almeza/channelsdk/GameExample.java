/*
 * Plays one game session through MainAgent from start to finish and prints each step: a guest
 * login, three role reports, a purchase, a share, the float menu, and a switch to a Google login.
 * At the end it prints what PlatformServer recorded. GameRun starts the game and calls initialize
 * before run. The steps must stay in this order: each await checks a running total of game events
 * (2, then 4), so removing or reordering a step breaks the later waits. floatView and tap reach
 * the SDK's float windows through Robolectric's window-manager shadow.
 */
package com.almeza.channelsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.lib.GameNoticeWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import platform.PlatformServer;

/**
 * The start: the game runs MainAgent as its framework would, and prints every event that comes
 * back and what the platform stand-in recorded. Run it with: mvn test -Dtest=GameExample
 */
public class GameExample extends GameRun {
    /**
     * JSON with one %s for RoleLevel, so String.format(ROLE, 25) gives level "25". RolePayTest
     * relies on ZoneID 2, UserID 100 and RoleID 42.
     */
    static final String ROLE = "{\"RoleID\":\"42\",\"RoleName\":\"Aria\",\"RoleLevel\":\"%s\",\"ZoneID\":\"2\","
            + "\"RechargeType\":\"1\",\"UserID\":\"100\"}";

    /** The view of the given id in the float windows that are shown, or null. */
    static View floatView(Activity activity, int id) {
        // Runs pending main-thread work first, so windows added by posted tasks are in place
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow lists every view added to the window manager, including float windows outside
        // the activity's content view.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // A view that holds the id but is no longer attached is passed over.
            if (window.findViewById(id) != null && window.isAttachedToWindow()) {
                return window.findViewById(id);
            }
        }
        // Null lets callers poll with await until the window appears.
        return null;
    }

    static WebView noticePage(Activity notice) {
        // Takes the first child of the content frame as the WebView; any other first child fails
        // the cast.
        return (WebView) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A finger's action at the given point of the screen. */
    static void touch(View view, int action, float x, float y) {
        // The coordinates are in the view's own space, because the event is dispatched to the view
        // directly.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A press and a release at one point, with no move in between.
     */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void run() throws Exception {
        MainAgent agent = game.agent;
        System.out.println("[game] channel " + agent.getChannelID() + ", init url " + agent.getInitUrl());
        System.out.println("[game] login, as guest");
        // Log in first: without a login, pay only shows the need-login toast (see RolePayTest).
        loginAsGuest();

        System.out.println("[game] role created, logged in, level 25");
        agent.reportCreateRole(String.format(ROLE, 1));
        agent.reportLoginRole(String.format(ROLE, 1));
        agent.reportLevelUp(String.format(ROLE, 25));
        // Uses >= because PlatformServer.roles is static and keeps the reports of earlier tests in
        // the same process.
        await(() -> PlatformServer.roles.size() >= 3);

        System.out.println("[game] pay");
        agent.pay(String.format(ROLE, 25), "60 gems", "gems_60", 0.99);
        // Runs the billing activity, which answers unpaid, so the toast that follows is the
        // pay-failed text.
        playStarted();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("[game] the player reads: " + ShadowToast.getTextOfLatestToast());

        System.out.println("[game] share");
        agent.commonUToS("", "common|1", "https://example.com/event");
        playStarted();
        // Two events: the guest login and the share's common event.
        await(() -> game.events.size() == 2);

        System.out.println("[game] float menu: tap the ball, open the first item");
        await(() -> floatView(game, R.id.float_ib) != null);
        System.out.println("[game] the ball shows " + ((ViewGroup) floatView(game, R.id.dynamic_menu)).getChildCount() + " menu items");
        tap(floatView(game, R.id.float_ib), 60, 300);
        floatView(game, 1000).performClick();
        // The item starts the notice page with a plain startActivity, so its intent is taken from
        // the shadow and the activity is built by hand.
        Activity notice = Robolectric.buildActivity(GameNoticeWebviewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        System.out.println("[android] notice page loads " + shadowOf(noticePage(notice)).getLastLoadedUrl());

        System.out.println("[game] float menu: switch account, then log in with Google");
        floatView(game, R.id.second_float_top_tb_ll).performClick();
        chooseLogin(2);
        playStarted();
        // The account switch adds two events to the two already seen.
        await(() -> game.events.size() == 4);

        System.out.println("[platform] devices " + PlatformServer.devices);
        System.out.println("[platform] users " + PlatformServer.users);
        System.out.println("[platform] roles " + PlatformServer.roles);
        System.out.println("[platform] orders " + PlatformServer.orders);
    }
}
