/*
 * Exercises the SDK's payment path as the game drives it: SdkPay gets the pay ways and creates an
 * order, then opens a web pay page whose JavaScript bridge reports payment or closing back to the
 * SDK. Tests log in through loggedIn or logIn, start payments with pay and act on the page through
 * bridge. They read the outcome from the messages the game receives, from the requests and orders
 * the server records and from MKPayManager's local order table. Each test sets the host field
 * before any helper uses it.
 */
package com.midavan.mk;

import static com.midavan.mk.GameHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.mk.sdk.manager.api.MKPayManager;
import com.mk.sdk.models.biz.MKOrderIdStatusModel;
import com.mk.sdk.ui.activity.other.MKWebActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Set at the start of each test; the helpers read it, so none of them may run before that.
     */
    private GameHost host;

    @Test
    public void paidOrderAfterThePagesOnPaySuccessReachesTheGameAsPayResultSuccess() throws Exception {
        loggedIn();
        host.game.SdkUpExternData("12", "S12", "30", "100", "3", "f", "Hero", "r77");
        // Waits for the role report so that the order created next carries this role and server.
        GameHost.idleUntil("reportRole", () -> host.server.requests("reportRole").size() == 1);

        MKWebActivity page = pay("gem60", 600, "cp-1");
        assertEquals(1, host.server.requests("getPayWay").size());
        Map<String, String> order = host.server.lastOrder();
        assertEquals("r77", order.get("roleId"));
        assertEquals("Hero", order.get("roleName"));
        assertEquals("12", order.get("serverId"));
        assertEquals("S12", order.get("serverName"));
        assertEquals("600", order.get("totalFee"));
        assertEquals("cp-1", order.get("cpOrderId"));
        // The page loads the server's pay URL with the new order id as its query.
        assertEquals(host.server.url() + "/pay?orderId=" + order.get("orderId"),
                shadowOf(webView(page)).getLastLoadedUrl());

        // Marked paid on the server before the page reports success, so the later getOrderStatus
        // check finds it paid.
        host.server.markPaid(order.get("orderId"));
        bridge(page, "onPaySuccess", order.get("orderId"));
        assertTrue(page.isFinishing());

        // Lets the main looper run five seconds of posted and delayed work, so the steps after the
        // page closes have run before the message is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", GameHost.waitFor("PayResultSuccess"));
        assertNull(GameHost.message("PayResultOtherError"));
        // IsSdkPause returns 0 again once the pay page has closed.
        assertEquals(0, host.game.IsSdkPause());
    }

    @Test
    public void pageClosedOrBackedOutUnpaidReportsPayResultOtherError() throws Exception {
        loggedIn();
        MKWebActivity page = pay("gem60", 600, "cp-1");
        // closePage is the bridge call the page's script makes when the page is shut unpaid.
        bridge(page, "closePage");
        assertTrue(page.isFinishing());
        assertEquals(1, count("PayResultOtherError"));
        assertEquals(0, host.game.IsSdkPause());

        page = pay("gem60", 600, "cp-2");
        // The back key gives the same result as closePage, a second PayResultOtherError.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(2, count("PayResultOtherError"));
        assertNull(GameHost.message("PayResultSuccess"));
    }

    @Test
    public void orderCheckKeepsTheUnpaidOrderInTheLocalTableAndDeletesThePaidOne() throws Exception {
        loggedIn();
        // The first order is abandoned unpaid, yet it stays in the local table.
        bridge(pay("gem60", 600, "cp-1"), "closePage");
        String unpaid = host.server.lastOrder().get("orderId");
        MKWebActivity page = pay("gem300", 3000, "cp-2");
        String paid = host.server.lastOrder().get("orderId");
        // The local table keeps orders in creation order, so index 1 below is the second order,
        // the one for 3000.
        assertEquals(List.of(unpaid, paid), localOrders());
        assertEquals(3000, MKPayManager.getOrderStatusArray().get(1).getTotalFee());
        assertEquals("gem300", MKPayManager.getOrderStatusArray().get(1).getProductName());

        host.server.markPaid(paid);
        bridge(page, "onPaySuccess", paid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        GameHost.waitFor("PayResultSuccess");
        // The status check sends every local order id in one request, comma-joined in table order.
        assertEquals(unpaid + "," + paid, host.server.requests("getOrderStatus").get(0).get("orderIds"));
        // Only the paid order is removed afterwards; the unpaid one is kept.
        assertEquals(List.of(unpaid), localOrders());
    }

    @Test
    public void playerWhoMustPassRealNameFirstSeesTheDialogAndPaysAfterIt() throws Exception {
        host = GameHost.launch().init();
        host.server.createUser("player01", "secret1", null);
        // Set before login, the requirement is already known when SdkPay is called, so the dialog
        // shows before any createOrder; in the next test it is set after login.
        host.server.setOrderRealName("player01", true);
        logIn("player01", "secret1");

        host.game.SdkPay("gem60", "gem60", 600, "cp-1", "60 gems", "ext");
        GameHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(host.server.requests("createOrder").isEmpty());

        ((EditText) dialog.findViewById(id("mk_real_name_n_et"))).setText("张三");
        ((EditText) dialog.findViewById(id("mk_real_name_cd_et"))).setText("11010519491231002X");
        dialog.findViewById(id("mk_real_name_auth_ly")).performClick();
        // Waits for both the new order and the started pay page, because the order request alone
        // does not mean the page has been asked for yet.
        GameHost.idleUntil("the pay page", () -> !host.server.requests("createOrder").isEmpty()
                && shadowOf(host.game.getApplication()).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        assertEquals(1, host.server.requests("verifyIdCard").size());
        GameHost.openNext(MKWebActivity.class);
    }

    @Test
    public void serverAskingForRealNameAtTheOrderShowsItsTipAndTheDialog() throws Exception {
        loggedIn();
        host.server.setOrderRealName("player01", true);
        host.game.SdkPay("gem60", "gem60", 600, "cp-1", "60 gems", "ext");
        // Set after login, the requirement shows up only in createOrder's answer, and the wait is
        // for that answer's tip.
        GameHost.idleUntil("createOrder's answer", () -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id("mk_real_name_auth_ly")) != null);
        // No pay page was started for the refused order.
        assertNull(shadowOf(host.game.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void payWayUnreachableReportsPayResultOtherError() throws Exception {
        loggedIn();
        // With the server down, the first request of the payment fails, so no order is ever
        // created.
        host.server.setDown(true);
        host.game.SdkPay("gem60", "gem60", 600, "cp-1", "60 gems", "ext");
        GameHost.waitFor("PayResultOtherError");
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.requests("createOrder").isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    private void loggedIn() {
        host = GameHost.launch().init();
        host.server.createUser("player01", "secret1", null);
        logIn("player01", "secret1");
    }

    /** Logs in through the SDK's screens, then forgets the screens the login asked Android to start. */
    private void logIn(String account, String password) {
        host.logIn(account, password);
        // Clearing the queue keeps the login's screens from being taken for the pay page by pay's
        // peek and openNext.
        shadowOf(host.game.getApplication()).clearNextStartedActivities();
    }

    /** The game's SdkPay, until the pay page opens on the created order. */
    private MKWebActivity pay(String item, int amount, String cpOrder) {
        // Counting createOrder requests first makes the wait below look for a new one, not one
        // left from an earlier payment in the same test.
        int orders = host.server.requests("createOrder").size();
        // The item is passed as both of SdkPay's first two arguments.
        host.game.SdkPay(item, item, amount, cpOrder, "gems", "ext");
        GameHost.idleUntil("the pay page", () -> host.server.requests("createOrder").size() > orders
                && shadowOf(host.game.getApplication()).peekNextStartedActivity() != null);
        return GameHost.openNext(MKWebActivity.class);
    }

    private static WebView webView(Activity page) {
        return GameHost.view(page, "mk_p_wea_contentview");
    }

    /** Calls the pay page's JS bridge as the page's script does. */
    private static void bridge(MKWebActivity page, String name, String... args) throws Exception {
        // Fetches the object the WebView has registered under MkH5PayPageBridge and invokes the
        // named method with the string arguments.
        GameHost.callBridge(shadowOf(webView(page)).getJavascriptInterface("MkH5PayPageBridge"), name, args);
    }

    private static List<String> localOrders() {
        List<String> ids = new ArrayList<>();
        for (MKOrderIdStatusModel m : MKPayManager.getOrderStatusArray()) {
            ids.add(m.getOrderId());
        }
        return ids;
    }

    private static int count(String method) {
        int n = 0;
        for (String m : GameHost.messages()) {
            // Messages begin with the method name and a space, so the space keeps a longer name
            // that shares the prefix from being counted.
            n += m.startsWith(method + " ") ? 1 : 0;
        }
        return n;
    }
}
