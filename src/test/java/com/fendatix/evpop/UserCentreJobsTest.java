/*
 * Drives the user centre and wallet against the server AppHost starts once per class. Each test
 * logs in as a given mobile number, reaches Home through the start-up screens, and opens the
 * avatar, then the wallet where needed. The tests cover the profile rows and each screen they
 * open, top-up checks and payment outcomes, the deposit refund dialogs, and paging of money
 * movements. Some tests call MainService directly to change server state before or during a flow,
 * such as applying for a refund or making paid top-ups.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fendatix.base.data.MainService;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.evpop.activity.failure.FailureActivity;
import com.fendatix.evpop.activity.invoice.InvoiceListActivity;
import com.fendatix.evpop.activity.order.OrderListActivity;
import com.fendatix.evpop.activity.userinfo.AccountActivity;
import com.fendatix.evpop.activity.userinfo.BillingDetailListActivity;
import com.fendatix.evpop.activity.userinfo.CouponActivity;
import com.fendatix.evpop.activity.userinfo.MsgListActivity;
import com.fendatix.evpop.activity.userinfo.SettingActivity;
import com.fendatix.evpop.activity.userinfo.UserInfoActivity;
import com.fendatix.evpop.host.AppHost;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 28-30: the user centre, top-up, deposit refund, money movements. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** Start → Ad → Home (the promo pop-up closed), then the avatar. */
    private void openUserCentre(String mobile) throws Exception {
        host.openUserCentre(mobile);
        assertTrue(host.top() instanceof UserInfoActivity);
    }

    private void openWallet(String mobile) throws Exception {
        openUserCentre(mobile);
        host.tap("我的钱包");
        host.waitFor(1);
        assertTrue(host.top() instanceof AccountActivity);
    }

    /**
     * Takes a row by visible text or by view id. It requires exactly the given screen class, since
     * a subclass would fail the getClass comparison, and then returns to the user centre.
     */
    private void opens(String row, Class<?> screen) {
        host.tap(row);
        host.waitFor(1);
        assertEquals(screen, host.top().getClass());
        host.back();
        host.waitFor(1);
        assertTrue(host.top() instanceof UserInfoActivity);
    }

    @Test
    public void userCentreShowsTheProfileAndOpensEachScreen() throws Exception {
        openUserCentre("13800000001");
        String screen = host.screen();
        // Passing the screen dump as the message prints everything shown when a check fails.
        assertTrue(screen, screen.contains("id_txt_mobile: 13800000001"));
        assertTrue(screen, screen.contains("已认证"));
        assertTrue(screen, screen.contains("¥200.00"));
        assertTrue(screen, screen.contains("2张"));
        opens("我的钱包", AccountActivity.class);
        opens("我的订单", OrderListActivity.class);
        opens("优惠券", CouponActivity.class);
        opens("消息中心", MsgListActivity.class);
        opens("发票管理", InvoiceListActivity.class);
        opens("id_toolbar_right", SettingActivity.class);
    }

    @Test
    public void topUpShowsTheFailureScreenUnlessThePaymentAnswersPaid() throws Exception {
        openWallet("13800000003");
        assertTrue(host.screen().contains("id_txt_money: ¥50.00"));
        // The first charge uses Alipay with no paid answer, so the failure toast and failure
        // screen follow.
        host.type("id_edit_money", "100");
        host.tap("id_view_ali_pay");
        host.tap("id_btn_charge");
        host.waitFor(2);
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof FailureActivity);

        // Back returns from the failure screen to the wallet for the second attempt.
        host.back();
        host.tap("id_view_we_chat_pay");
        // Sets the answer the WeChat API gives to the next payment; with 0 the top-up ends in the
        // success toast and the user centre.
        WXAPIFactory.setPayAnswer(0);
        host.tap("id_btn_charge");
        host.waitFor(2);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof UserInfoActivity);
    }

    @Test
    public void topUpAmountMustBeAboveZeroAndAtMostTenThousand() throws Exception {
        openWallet("13800000003");
        // Empty, zero and one cent over 10000 are each refused by a toast while the wallet stays
        // on top.
        String[][] refused = {{"", "请输入充值金额"}, {"0", "充值金额须大于0"},
                {"10000.01", "单次充值不能超过10000元"}};
        for (String[] amount : refused) {
            host.type("id_edit_money", amount[0]);
            host.tap("id_btn_charge");
            assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
            assertTrue(host.top() instanceof AccountActivity);
        }
        // 10000 itself passes the checks and goes on to payment, which ends on the failure screen
        // because no paid answer is set.
        host.type("id_edit_money", "10000");
        host.tap("id_btn_charge");
        host.waitFor(2);
        assertTrue(host.top() instanceof FailureActivity);
    }

    @Test
    public void depositRefundIsCheckedConfirmedAndApplied() throws Exception {
        openWallet("13800000006");
        // The first tap asks the server and, for this user, shows the confirmation; after
        // confirming, a second tap shows the application already in progress.
        host.tap("退还保证金");
        host.waitFor(1);
        assertTrue(host.screen().contains("确定要退还保证金吗？退还后将无法用车"));
        host.tap("id_return_deposit");
        host.waitFor(1);
        assertTrue(host.screen().contains("退还申请已提交，保证金将原路退回"));
        host.tap("id_know");

        host.tap("退还保证金");
        host.waitFor(1);
        assertTrue(host.screen().contains("id_txt_dialog_message: 保证金退还申请正在处理中"));
    }

    @Test
    public void aRefusedRefundOffersTheHotline() throws Exception {
        // For this user the check answers at once with the in-progress message and offers the
        // hotline.
        openWallet("13800000004");
        host.tap("退还保证金");
        host.waitFor(1);
        assertTrue(host.screen().contains("id_txt_dialog_message: 保证金退还申请正在处理中"));
        host.tap("联系客服");
        Intent dial = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the hotline as a tel: URI.
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void aRefundAppliedMeanwhileElsewhereShowsTheFailureDialog() throws Exception {
        openWallet("13800000001");
        host.tap("退还保证金");
        host.waitFor(1);
        // Between the check and the confirmation, the same user applies from another device.
        MainService service = ManagerFactory.getFactory().getManager(MainService.class);
        // Applying through the service after the app's check but before its confirmation makes the
        // app's own application fail.
        assertTrue(service.depositReturn(URLHelper.depositReturn("{\"mode\":0}")).toBlocking().first().success);
        host.tap("id_return_deposit");
        host.waitFor(1);
        assertTrue(host.screen().contains("退还保证金失败，请稍后再试"));
    }

    @Test
    public void moneyMovementsPageWithLoadMore() throws Exception {
        // Logging in first makes the direct service calls act on this user's wallet.
        AppHost.login("13800000002");
        // Sixteen paid Alipay top-ups on the replacement: more than one page of 15.
        MainService service = ManagerFactory.getFactory().getManager(MainService.class);
        for (int i = 0; i < 16; i++) {
            String order = service.aliPayRequest(URLHelper.getAliPayRequestMap("{type=1, amount=1.0}"))
                    .toBlocking().first().data.result;
            // The whole order string is reported back as resultInfo, and the server marks that
            // top-up paid.
            service.aliPayCallBack(URLHelper.getAliPayCallBackMap("{\"resultInfo\":\"" + order + "\"}"))
                    .toBlocking().first();
        }
        openWallet("13800000002");
        host.tap("资金明细");
        host.waitFor(1);
        assertTrue(host.top() instanceof BillingDetailListActivity);
        RecyclerView list = host.top().findViewById(R.id.rcv_billing_detail);
        // The first page holds 15 entries, each a +1.00 top-up.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(host.screen().contains("id_txt_billing_item_amount: +1.00"));
        // Scrolling the list to its end loads the next page, which holds the one remaining top-up.
        host.scroll("rcv_billing_detail");
        host.waitFor(1);
        assertEquals(16, list.getAdapter().getItemCount());
    }
}
