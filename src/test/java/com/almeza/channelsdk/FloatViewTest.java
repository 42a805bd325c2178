/*
 * Drives the float window shown after a guest login with synthetic taps, touches and clicks. It
 * checks the window's views, position and menu, and the activity it starts. showBall logs in,
 * waits for the ball, and keeps the ball and the screen width for each test.
 */
package com.almeza.channelsdk;

import static com.almeza.channelsdk.GameExample.floatView;
import static com.almeza.channelsdk.GameExample.noticePage;
import static com.almeza.channelsdk.GameExample.tap;
import static com.almeza.channelsdk.GameExample.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.lib.GameNoticeWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class FloatViewTest extends GameRun {
    private View ball;
    private int width;

    /**
     * The ball appears only after the floatmenu answer, so it is awaited.
     */
    private void showBall() throws Exception {
        loginAsGuest();
        await(() -> floatView(game, R.id.float_ib) != null);
        ball = floatView(game, R.id.float_ib);
        width = game.getResources().getDisplayMetrics().widthPixels;
    }

    @Test
    public void theBallShowsAfterLoginWithOneItemPerMenuEntry() throws Exception {
        settle();
        // Before login there is no session, so there is no ball.
        assertNull(floatView(game, R.id.float_ib));
        showBall();
        // The test server's menu is expected to give three items.
        assertEquals(3, ((ViewGroup) floatView(game, R.id.dynamic_menu)).getChildCount());
    }

    @Test
    public void aTapOpensTheMenuOfItsSideCollapseClosesItAndIdleDocksTheBall() throws Exception {
        showBall();
        tap(ball, 60, 300);
        // A tap near the left edge opens the menu and shows the ball fully opaque (alpha 255).
        assertEquals(View.VISIBLE, floatView(game, R.id.bg_meun).getVisibility());
        assertEquals(255, ((ImageView) ball).getImageAlpha());
        floatView(game, R.id.second_float_b_an).performClick();
        assertEquals(View.GONE, floatView(game, R.id.bg_meun).getVisibility());

        // A tap near the right edge shows the right-side menu, float_ib2, instead.
        tap(ball, width - 10, 300);
        assertNotNull(floatView(game, R.id.float_ib2));
        // A lone ACTION_UP on the ball closes that menu again.
        touch(ball, MotionEvent.ACTION_UP, width - 10, 300);
        assertNull(floatView(game, R.id.float_ib2));
        tap(ball, width - 10, 300);
        assertNotNull(floatView(game, R.id.float_ib2));
        floatView(game, R.id.second_float_b_an_layout2).performClick();
        assertNull(floatView(game, R.id.float_ib2));

        // After 3.2 s without a touch, the ball switches to the docked image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals(R.drawable.min77_hide_float_ib, shadowOf(((ImageView) ball).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMenuItemOpensTheNoticePageOfItsUrl() throws Exception {
        showBall();
        tap(ball, 60, 300);
        // The view with id 1001 is clicked as the menu item. Its page URL is the server URL plus
        // "page/help".
        floatView(game, 1001).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        String url = game.getString(R.string.child_sdk_server_url) + "page/help";
        assertEquals(url, page.getStringExtra("url"));
        GameNoticeWebviewActivity notice = Robolectric.buildActivity(GameNoticeWebviewActivity.class, page).setup().get();
        // The notice activity loads exactly the url extra it was started with.
        assertEquals(url, shadowOf(noticePage(notice)).getLastLoadedUrl());
    }

    @Test
    public void aDragSnapsToTheNearestSideAndTheBallShowsThereNextTime() throws Exception {
        showBall();
        touch(ball, MotionEvent.ACTION_DOWN, 250, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 260, 300);
        touch(ball, MotionEvent.ACTION_UP, 260, 300);
        touch(ball, MotionEvent.ACTION_DOWN, 260, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 270, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 280, 310);
        touch(ball, MotionEvent.ACTION_UP, 280, 310);
        // After the drag ends at x 280, the window's x equals the screen width, which is the right
        // edge.
        assertEquals(width, ((WindowManager.LayoutParams) ball.getRootView().getLayoutParams()).x);

        // Pausing and resuming the activity gives a new ball view, which must open at the same x.
        controller.pause().resume();
        await(() -> floatView(game, R.id.float_ib) != ball);
        View next = floatView(game, R.id.float_ib).getRootView();
        assertEquals(width, ((WindowManager.LayoutParams) next.getLayoutParams()).x);
    }

    @Test
    public void switchAccountInTheMenuGivesTheGameALogoutEvent() throws Exception {
        showBall();
        tap(ball, 60, 300);
        floatView(game, R.id.second_float_top_tb_ll).performClick();
        // The event is "logout " with empty data. GameActivity answers it by calling logout, so
        // the chooser appears and the ball is gone.
        assertTrue(game.events.contains("logout "));
        await(GameRun::chooserShown);
        assertNull(floatView(game, R.id.float_ib));
    }
}
