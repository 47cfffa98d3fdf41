/*
 * Pays finished trips from the order screen and checks both what the app shows and what the server
 * then records. It covers the balance, Alipay and WeChat answers, coupons, the rating screen and
 * the failure screen. Trips are set up with TripJobsTest's shared helpers, and openOrder brings
 * the order screen up in this test's host. Alipay and WeChat answers are staged on PayTask and
 * WXAPIFactory before paying; with nothing staged, the payment ends on the failure screen.
 * Server-side checks read the user info, the coupons and the Alipay order string through api().
 */
package com.fendatix.evpop;

import static com.fendatix.evpop.TripJobsTest.api;
import static com.fendatix.evpop.TripJobsTest.current;
import static com.fendatix.evpop.TripJobsTest.openOrder;
import static com.fendatix.evpop.TripJobsTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.alipay.sdk.app.PayTask;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CouponModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.activity.failure.FailureActivity;
import com.fendatix.evpop.activity.order.EvaluateActivity;
import com.fendatix.evpop.activity.order.OrderActivity;
import com.fendatix.evpop.host.AppHost;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 24-27: pay the trip (balance, Alipay, WeChat, coupons), rate it, see a failed payment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private static final String USER = TripJobsTest.USER;
    /** The company user: no balance and no coupons of his own, pays online. */
    private static final String ONLINE = "13800000005";
    /**
     * Captures the trade number and the amount from an Alipay order string: for
     * "out_trade_no=42&total_amount=8.00", group 1 is 42 and group 2 is 8.00.
     */
    private static final Pattern ORDER_STRING = Pattern.compile("out_trade_no=(\\d+)&total_amount=([\\d.]+)");
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** Picks an entry of the coupon picker, as a finger on its row. */
    private void pickCoupon(String label) {
        host.tap("id_layout_pay_coupon");
        host.tap(label);
    }

    private static UserModel user() {
        return api().getUserInfo(URLHelper.getUserInfo("{}")).toBlocking().first().data;
    }

    private static List<String> coupons() {
        List<String> ids = new ArrayList<>();
        // Collects the ids of the type 0 coupons, so a test can see whether one was used up.
        for (CouponModel c : api().getCouponList(URLHelper.getCouponList("{\"type\":0}"))
                .toBlocking().first().list) {
            ids.add(c.getId());
        }
        return ids;
    }

    /** The replacement's Alipay order string for the order and coupon: its trade number and amount. */
    private static Matcher alipayOrder(CarOrderModel order, String coupon) {
        // Builds the request map text and adds the coupon only when one is given.
        String params = "{type=2, order=" + order.order_no + (coupon == null ? "" : ", coupon=" + coupon) + "}";
        Matcher m = ORDER_STRING.matcher(api().aliPayRequest(URLHelper.getAliPayRequestMap(params))
                .toBlocking().first().data.result);
        // find must succeed before any group can be read, so the test fails here if the string
        // does not match.
        assertTrue(m.find());
        return m;
    }

    private void payWith(String method) {
        // Chooses the method, taps pay, confirms the dialog and waits 2 s for the answer.
        host.tap(method);
        host.tap("id_btn_pay");
        host.tap("buttonDefaultPositive");
        host.waitFor(2);
    }

    @Test
    public void balancePaysTheTripWithACouponAndTheRatingOpens() throws Exception {
        order(USER, "4", 60);
        // The balance is read before paying so the drop can be checked as an exact decimal.
        BigDecimal before = new BigDecimal(user().remain);
        openOrder(host);
        assertTrue(host.screen().contains("id_txt_account: 账户可用余额（¥ " + user().remain + "）"));
        // A 10.00 coupon on this 60-minute trip leaves 13 to pay from the balance.
        pickCoupon("¥ 10.00");
        host.tap("id_layout_pay_userAccount");
        assertTrue(host.screen().contains("id_btn_pay: 众行账户EVPOP还需支付¥ 13\n"));
        payWith("id_layout_pay_userAccount");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof EvaluateActivity);
        assertNull(current());
        // Exactly 13.00 must leave the balance, and coupon id 1 must be gone from the list.
        assertEquals(before.subtract(new BigDecimal("13.00")), new BigDecimal(user().remain));
        assertTrue(!coupons().contains("1"));
    }

    @Test
    public void paidTripIsRated() throws Exception {
        order(USER, "4", 10);
        openOrder(host);
        payWith("id_layout_pay_userAccount");
        assertTrue(host.top() instanceof EvaluateActivity);
        host.rate("id_rating_evaluate_score", 4);
        host.type("id_edit_evaluate_content", "车很干净");
        host.tap("id_btn_evaluate_submit");
        host.waitFor(1);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void alipayPaidAnswerIsReportedAndTheOrderIsPaid() throws Exception {
        CarOrderModel order = order(ONLINE, "4", 30);
        // Fetches an order string once, then stages a paid answer that names the trade number one
        // past it, the number the test expects the app's own request to receive.
        long next = Long.parseLong(alipayOrder(order, null).group(1)) + 1;
        PayTask.setNextResult("resultStatus={9000};memo={};result={\"alipay_trade_app_pay_response\":"
                + "{\"out_trade_no\":\"" + next + "\"}}");
        openOrder(host);
        payWith("id_layout_pay_alipay");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof EvaluateActivity);
        assertNull(current());
    }

    @Test
    public void weChatPaidAnswerEndsPaid() throws Exception {
        order(ONLINE, "4", 30);
        // Stages a WeChat answer with code 0 before paying.
        WXAPIFactory.setPayAnswer(0);
        openOrder(host);
        payWith("id_layout_pay_weixin");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof EvaluateActivity);
    }

    @Test
    public void unpaidAnswersShowTheFailureScreen() throws Exception {
        order(ONLINE, "4", 30);
        openOrder(host);
        // Nothing is staged here, so Alipay and then WeChat both end on the failure screen, and
        // the order's payment stays 0.
        payWith("id_layout_pay_alipay");
        assertTrue(host.top() instanceof FailureActivity);
        assertTrue(host.screen().contains("id_txt_failure: 支付失败"));
        host.back();
        assertTrue(host.top() instanceof OrderActivity);
        payWith("id_layout_pay_weixin");
        assertTrue(host.top() instanceof FailureActivity);
        assertEquals("0", current().payment);
    }

    @Test
    public void amountDueWithEachCouponIsTheReplacementsAmount() throws Exception {
        AppHost.login(ONLINE);
        // Redeems two gift codes first; the test then takes the first listed coupon as the 20 one
        // and the second as the 10 one.
        for (String code : new String[]{"EVPOP20", "EVPOP10"}) {
            api().giftCodeExchange(URLHelper.getGiftCode("{\"exchangeCode\":\"" + code + "\"}"))
                    .toBlocking().first();
        }
        List<String> gifts = coupons();
        CarOrderModel order = order(ONLINE, "4", 60);
        openOrder(host);
        host.tap("id_layout_pay_alipay");
        host.tap("id_layout_pay_coupon");
        host.back(); // closes the picker only
        assertTrue(host.top() instanceof OrderActivity);
        // No dialog is left open after that back.
        assertNull(host.dialog());
        pickCoupon("¥ 20.00(不可抵扣保险)");
        // The amount on screen and the amount in the server's Alipay order must agree: 8 with the
        // 20 coupon, 13 with the 10 coupon and 23.00 with none. Only the last is shown with two
        // decimals.
        assertTrue(host.screen().contains("id_btn_pay: 支付宝还需支付¥ 8\n"));
        assertEquals("8.00", alipayOrder(order, gifts.get(0)).group(2));
        pickCoupon("¥ 10.00");
        assertTrue(host.screen().contains("id_btn_pay: 支付宝还需支付¥ 13\n"));
        assertEquals("13.00", alipayOrder(order, gifts.get(1)).group(2));
        pickCoupon("不使用优惠券");
        assertTrue(host.screen().contains("id_btn_pay: 支付宝还需支付¥ 23.00\n"));
        assertEquals("23.00", alipayOrder(order, null).group(2));
    }
}
