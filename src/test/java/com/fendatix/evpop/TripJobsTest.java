/*
 * Covers one trip from booking to payment. order() first brings the server to a known state. It
 * logs in, closes every open order the user has (cancel, return and pay as needed), books car 1003
 * on a fixed server clock, and optionally picks up and returns after a set number of minutes. Each
 * test then opens the order from the home map's order bar and checks what the app shows. current()
 * reads the server's state back where the screens alone are not enough. Tests that move the server
 * clock rely on the @After method to put it back to real time.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.activity.ReturnCarAreaActivity;
import com.fendatix.evpop.activity.order.CarUsageTipActivity;
import com.fendatix.evpop.activity.order.OrderActivity;
import com.fendatix.evpop.activity.order.OrderBillingActivity;
import com.fendatix.evpop.activity.order.OrderDialogActivity;
import com.fendatix.evpop.host.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 18-23: wait or cancel, walk to the car, unlock/lock/honk, the bill, return areas, return. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    /**
     * Every test books and drives orders as this one user, which is why order() closes that user's
     * leftover orders first.
     */
    static final String USER = "13800000001";
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /**
     * Tests may fix or shift the server clock; resetting it after each test keeps later bookings
     * on real time.
     */
    @After
    public void realTime() {
        AppHost.server.setClock(Clock.systemDefaultZone());
    }

    static MainService api() {
        return ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * Builds the JSON by hand: the order number is inserted unquoted and the control type as a
     * string. Per order(), type 1 picks the car up and type 4 returns it.
     */
    static CarOrderModel operate(String orderNo, int controlType) {
        return api().submitOperation(URLHelper.submitOperation("{\"orderId\":" + orderNo
                + ",\"controlType\":\"" + controlType + "\"}")).toBlocking().first().data;
    }

    static CarOrderModel order(String mobile, String status) {
        return order(mobile, status, 0);
    }

    /**
     * The user's order as a user left it before starting the app: booked (status 0), picked up
     * (1) or returned (4) after the given minutes. Orders that an earlier test left open are
     * closed first.
     */
    static CarOrderModel order(String mobile, String status, int minutes) {
        return order(mobile, status, Instant.now(), minutes);
    }

    /** The same, booked (and picked up) at the given time. */
    static CarOrderModel order(String mobile, String status, Instant start, int minutes) {
        // Logging in first makes the calls that follow act on this user's orders.
        AppHost.login(mobile);
        // Leftover orders are closed by status. A booked one (0) is cancelled and skipped. A
        // picked-up one (1) is returned with type 4 and then paid. Any other, such as one already
        // returned (4), is only paid.
        for (CarOrderModel open : api().getCurrentOrderList(URLHelper.getCurrentOrderList("{}"))
                .toBlocking().first().list) {
            if ("0".equals(open.status)) {
                api().cancelOrder(URLHelper.cancelOrder("{\"orderId\":" + open.order_no + "}"))
                        .toBlocking().first();
                continue;
            }
            if ("1".equals(open.status)) {
                operate(open.order_no, 4);
            }
            // Paid through Alipay: the order string's trade number reported back as paid.
            Matcher trade = Pattern.compile("out_trade_no=(\\d+)").matcher(api().aliPayRequest(
                    URLHelper.getAliPayRequestMap("{type=2, order=" + open.order_no + "}"))
                    .toBlocking().first().data.result);
            // find() must succeed before group(1) can be read; the order string must carry a
            // numeric out_trade_no.
            assertTrue(trade.find());
            // Reporting the trade number back as a payment result marks the order paid, so it no
            // longer counts as open.
            api().aliPayCallBack(URLHelper.getAliPayCallBackMap("{\"resultInfo\":\"out_trade_no="
                    + trade.group(1) + "\"}")).toBlocking().first();
        }
        // The server clock is fixed at start, so booking and pick-up are stamped with it. For
        // example, start = now − 870 s makes the order look 870 s old when the app opens it.
        AppHost.server.setClock(Clock.fixed(start, ZoneId.systemDefault()));
        CommonDataModel<CarOrderModel> booked = api().orderSubmit(URLHelper.orderSubmit(
                "{\"carId\":1003}")).toBlocking().first();
        assertTrue(booked.message, booked.success);
        CarOrderModel order = booked.data;
        // Both "1" and "4" need the pick-up; only "4" goes on to the return.
        if (!"0".equals(status)) {
            order = operate(order.order_no, 1);
        }
        if ("4".equals(status)) {
            // The return is stamped start + minutes. With minutes = 0 the car comes back at the
            // same instant it was picked up.
            AppHost.server.setClock(Clock.fixed(start.plus(Duration.ofMinutes(minutes)), ZoneId.systemDefault()));
            order = operate(order.order_no, 4);
        }
        // Real time is restored before returning, so the app's own requests are not pinned to the
        // fixed instant.
        AppHost.server.setClock(Clock.systemDefaultZone());
        return order;
    }

    /** The user's current order from the replacement. */
    static CarOrderModel current() {
        List<CarOrderModel> list = api().getCurrentOrderList(URLHelper.getCurrentOrderList("{}"))
                .toBlocking().first().list;
        // null means the user has no open order, which tests assert after a cancel.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Starts the app and opens the current order from the home map's order bar. */
    static void openOrder(AppHost host) throws Exception {
        host.openHome(null);
        assertTrue(host.top() instanceof HomeActivity);
        host.tap("id_rl_order");
        // One second lets the order screen load the order it was opened for.
        host.waitFor(1);
    }

    @Test
    public void bookedOrderCountsDownAndIsCancelled() throws Exception {
        order(USER, "0");
        openOrder(host);
        // A freshly booked order shows 14 minutes left before automatic cancellation.
        assertTrue(host.screen().contains("id_txt_countDown: 14分钟后取消"));
        host.tap("取消订单");
        assertTrue(host.top() instanceof OrderDialogActivity);
        host.tap("id_txt_order_dialogEnterInfo");
        host.waitFor(1);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals(null, current());
    }

    @Test
    public void bookedOrderIsCancelledAtTimeOut() throws Exception {
        // Booked 870 s in the past, so within a second of opening, the app shows the
        // automatic-cancel dialog and the server holds no open order.
        order(USER, "0", Instant.now().minusSeconds(870), 0);
        openOrder(host);
        host.waitFor(1);
        assertTrue(host.top() instanceof OrderDialogActivity);
        assertTrue(host.screen().contains("超时未取车，订单已自动取消"));
        assertEquals(null, current());
        host.tap("id_txt_order_dialogEnterInfo");
        host.waitFor(1);
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void walkRouteToTheCarAndNavigationApps() throws Exception {
        order(USER, "0");
        host.quiet = true;
        openOrder(host);
        host.waitFor(2);
        assertTrue(host.screen().contains(" dots from ")); // the walk route
        // The navigation picker is reopened before each choice, and the last external intent must
        // target that map app's package.
        host.tap("id_but_nav_outlet");
        host.tap("id_txt_amap");
        Intent amap = host.external.get(host.external.size() - 1);
        assertEquals("com.autonavi.minimap", amap.getPackage());
        host.tap("id_but_nav_outlet");
        host.tap("id_txt_bdmap");
        assertEquals("com.baidu.BaiduMap", host.external.get(host.external.size() - 1).getPackage());
        host.tap("id_but_nav_outlet");
        host.tap("id_txt_txmap");
        assertEquals("com.tencent.map", host.external.get(host.external.size() - 1).getPackage());
    }

    @Test
    public void unlockLockAndHonk() throws Exception {
        order(USER, "0");
        openOrder(host);
        host.tap("id_but_unlock");
        assertTrue(host.top() instanceof OrderDialogActivity);
        host.tap("id_txt_order_dialogEnterInfo");
        host.waitFor(1);
        assertTrue(host.top() instanceof CarUsageTipActivity);
        // After confirming unlock, the server order has moved to status "1".
        assertEquals("1", current().status);
        host.tap("id_img_close");
        assertTrue(host.top() instanceof OrderActivity);
        assertTrue(host.screen().contains("id_txt_order_status: 计费"));
        host.tap("id_but_lockDoor");
        host.waitFor(1);
        assertEquals("锁门成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof OrderActivity);
        host.tap("id_but_sing");
        host.waitFor(1);
        assertEquals("鸣笛成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOrderShowsTheRunningBill() throws Exception {
        order(USER, "1");
        openOrder(host);
        assertTrue(host.top() instanceof CarUsageTipActivity);
        host.tap("id_img_close");
        // The server now runs 20 minutes ahead. The 31 s wait lets a billing poll fetch the total
        // at that offset.
        AppHost.server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(20)));
        host.waitFor(31);
        host.tap("id_layout_myOrder");
        assertTrue(host.top() instanceof OrderBillingActivity);
        assertTrue(host.screen().contains("id_txt_billing_totalMoney: ¥13.25"));
    }

    @Test
    public void returnAreasWithRouteAndNavigation() throws Exception {
        order(USER, "1");
        openOrder(host);
        assertTrue(host.top() instanceof CarUsageTipActivity);
        host.tap("id_img_close");
        host.tap("id_but_revertCarArea");
        assertTrue(host.top() instanceof OrderDialogActivity);
        host.tap("id_txt_order_dialogEnterInfo");
        host.waitFor(1);
        assertTrue(host.top() instanceof ReturnCarAreaActivity);
        // Splitting on the marker text gives one more piece than there are matches, so subtracting
        // 1 counts exactly three return areas.
        assertEquals(3, host.screen().split("area around ").length - 1);
        // Baseline marker count; tapping an area must add the walk route's end markers.
        int markers = host.screen().split("\n  marker ").length;
        host.tapMap(32.07, 118.795);
        assertTrue(host.screen().split("\n  marker ").length > markers); // the walk route's ends
        host.tap("id_txt_txmap");
        host.tap("id_txt_amap");
        // After choosing two map apps in turn, the last recorded intent must be the AMap one.
        Intent amap = host.external.get(host.external.size() - 1);
        assertEquals("com.autonavi.minimap", amap.getPackage());
    }

    @Test
    public void returnedCarShowsThePaymentPanel() throws Exception {
        order(USER, "1");
        openOrder(host);
        assertTrue(host.top() instanceof CarUsageTipActivity);
        host.tap("id_img_close");
        host.tap("还车");
        assertTrue(host.top() instanceof OrderDialogActivity);
        host.tap("id_txt_order_dialogEnterInfo");
        host.waitFor(2);
        assertTrue(host.top() instanceof OrderActivity);
        assertEquals("4", current().status);
        assertEquals("0", current().payment);
        assertTrue(host.screen().contains("id_btn_pay: 众行账户EVPOP还需支付"));
        // The smaller coupon and Alipay stay chosen when the 30 s billing poll redraws the panel.
        host.tap("id_layout_pay_coupon");
        // Picks the coupon by its shown amount, then Alipay; both must survive the redraw checked
        // below.
        host.tap("¥ 10.00");
        host.tap("id_layout_pay_alipay");
        host.waitFor(31);
        assertTrue(host.screen().contains("id_txt_coupon: ¥ 10.00"));
        assertTrue(host.screen().contains("id_btn_pay: 支付宝还需支付"));
    }
}
