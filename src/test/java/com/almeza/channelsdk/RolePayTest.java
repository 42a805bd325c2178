/*
 * Checks that role reports and payments made through MainAgent reach PlatformServer with the
 * expected fields, and that bad input sends nothing. PlatformServer's roles and orders are static
 * and grow across tests, so each test counts them first and checks against that offset. A test
 * waits with await when it expects an effect, and with settle when it expects none.
 */
package com.almeza.channelsdk;

import static com.almeza.channelsdk.GameExample.ROLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import platform.PlatformServer;

public class RolePayTest extends GameRun {

    /**
     * Orders are keyed "order-N", where N is the count after adding, so with 3 orders recorded the
     * last one is "order-3".
     */
    private Map<String, String> lastOrder() {
        return PlatformServer.orders.get("order-" + PlatformServer.orders.size());
    }

    @Test
    public void roleReportsReachTheServerWithTheMappedSidAndAction() throws Exception {
        loginAsGuest();
        int roles = PlatformServer.roles.size();
        game.agent.reportCreateRole(String.format(ROLE, 1));
        // Waiting after each report keeps them in order, so index roles + i matches actions[i].
        await(() -> PlatformServer.roles.size() == roles + 1);
        game.agent.reportLoginRole(String.format(ROLE, 1));
        await(() -> PlatformServer.roles.size() == roles + 2);
        game.agent.reportLevelUp(String.format(ROLE, 25));
        await(() -> PlatformServer.roles.size() == roles + 3);
        // "LEVEL_ACHEVIED" is spelled exactly as the agent sends it.
        String[] actions = {"CREATE_ROLE", "ENTER_SERVER", "LEVEL_ACHEVIED"};
        for (int i = 0; i < 3; i++) {
            Map<String, String> role = PlatformServer.roles.get(roles + i);
            assertEquals(actions[i], role.get("action"));
            // ZoneID 2 in ROLE must arrive as server_id 1002.
            assertEquals("1002", role.get("server_id"));
            assertEquals("42", role.get("role_id"));
        }
    }

    @Test
    public void anUnlistedZoneALevelOffTheStepsOrAFailedListSubmitsNothing() throws Exception {
        loginAsGuest();
        int roles = PlatformServer.roles.size();
        // Zone 9 is not in the server list, and levels 24 and 225 are expected to be skipped,
        // while 25 in the test above is sent.
        game.agent.reportCreateRole(String.format(ROLE, 1).replace("\"ZoneID\":\"2\"", "\"ZoneID\":\"9\""));
        game.agent.reportLevelUp(String.format(ROLE, 24));
        game.agent.reportLevelUp(String.format(ROLE, 225));
        // Nothing is expected to arrive, so there is no condition to wait for; settle runs the UI
        // thread for 300 ms.
        settle();
        assertEquals(roles, PlatformServer.roles.size());
        // With the server stopped, the server-list request fails. The finally block restarts it,
        // because later tests share the static server and start only builds a new one after stop
        // has cleared it.
        PlatformServer.stop();
        try {
            game.agent.reportCreateRole(String.format(ROLE, 1));
            await(() -> logged("getServerList onFailed"));
        } finally {
            startPlatform();
        }
    }

    @Test
    public void reportLoginRoleExitsThePreviousZoneBeforeEnteringTheNext() {
        // Works without a login; only the order of the log lines is checked.
        game.agent.reportLoginRole("{\"ZoneID\":\"1\"}");
        ShadowLog.clear();
        game.agent.reportLoginRole("{\"ZoneID\":\"2\"}");
        // After the clear, the second and third Ysw lines must be the exit of zone 1 and then the
        // login to zone 2.
        assertTrue(ShadowLog.getLogsForTag("Ysw").get(1).msg.endsWith("SDKCommitGameExit cpsid1"));
        assertTrue(ShadowLog.getLogsForTag("Ysw").get(2).msg.endsWith("SDKCommitGameLogin  cpsid --->>>2"));
    }

    @Test
    public void payOrdersAtTheServerAndTheBillingStandInLeavesItUnpaid() throws Exception {
        loginAsGuest();
        game.agent.pay(String.format(ROLE, 25), "60 gems", "gems_60", 0.99);
        // playStarted runs BillingActivity, which answers RESULT_CANCELED, so the order stays
        // unpaid.
        assertEquals(BillingActivity.class.getName(), playStarted().getComponent().getClassName());
        await(() -> game.getString(R.string.child_sdk_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The extra is built from ROLE's ZoneID, RechargeType, UserID and RoleID together with the
        // amount 0.99.
        assertEquals("2|C1|1|100|0.99|42", lastOrder().get("extra"));
        assertEquals("gems_60", lastOrder().get("product_id"));
        assertEquals("false", lastOrder().get("paid"));
    }

    @Test
    public void aPaidResultGetsTheOrderMarkedPaid() throws Exception {
        loginAsGuest();
        game.agent.pay(String.format(ROLE, 25), "60 gems", "gems_60", 0.99);
        // Skips the billing activity and answers RESULT_OK with a purchase token, which leads the
        // agent to report the payment.
        handBack(Activity.RESULT_OK, new Intent().putExtra(BillingActivity.EXTRA_PURCHASE_TOKEN, "purchase-1"));
        await(() -> game.getString(R.string.child_sdk_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("true", lastOrder().get("paid"));
    }

    @Test
    public void payLoggedOutOrWithAMissingKeyStartsNoOrder() throws Exception {
        int orders = PlatformServer.orders.size();
        game.agent.pay(String.format(ROLE, 25), "60 gems", "gems_60", 0.99);
        await(() -> game.getString(R.string.child_sdk_pay_need_login).equals(ShadowToast.getTextOfLatestToast()));
        loginAsGuest();
        // Removes UserID from the role JSON.
        game.agent.pay(String.format(ROLE, 25).replace(",\"UserID\":\"100\"", ""), "60 gems", "gems_60", 0.99);
        settle();
        assertEquals(orders, PlatformServer.orders.size());
        // No billing activity may be started.
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
    }
}
