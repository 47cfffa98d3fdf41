/*
 * Covers the coupon list and gift-code exchange, a failed load with retry, and the message centre
 * with read state, clearing and paging. All of these screens are reached from the user centre. The
 * helpers read the list through the RxRecyclerView adapter, so row counts reflect loaded items
 * rather than visible views. The paging test first creates messages by calling MainService
 * directly, before it opens the screen.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CouponModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.common.adapter.SuperAdapter;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.widget.loadmore.RxRecyclerView;
import com.fendatix.evpop.activity.userinfo.CouponActivity;
import com.fendatix.evpop.activity.userinfo.MsgDetailActivity;
import com.fendatix.evpop.activity.userinfo.MsgListActivity;
import com.fendatix.evpop.activity.userinfo.UserInfoActivity;
import com.fendatix.evpop.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 31 and 32: coupons and gift codes, messages. */
@RunWith(RobolectricTestRunner.class)
public class CouponMsgJobsTest {
    /**
     * One host per test instance; the server is started once for the class.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** Start → Ad → Home (the promo pop-up closed), the avatar, then a row of the user centre. */
    private void open(String mobile, String row) throws Exception {
        host.openUserCentre(mobile);
        host.tap(row);
        host.waitFor(1);
    }

    private int rows() {
        // Counts rows through the list's adapter, so rows scrolled off screen are included.
        return ((RxRecyclerView) host.top().findViewById(R.id.recyclerView)).getIAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private SuperAdapter<CouponModel> couponList() {
        // The cast is unchecked and holds only while the coupon screen is on top.
        return (SuperAdapter<CouponModel>) ((RxRecyclerView) host.top().findViewById(R.id.recyclerView)).getIAdapter();
    }

    private int colourOf(String text) {
        // host.find returns the view showing the text, and its current colour tells read messages
        // from unread ones.
        return ((TextView) host.find(text)).getCurrentTextColor();
    }

    @Test
    public void couponsAreListedAndAGiftCodeAddsOne() throws Exception {
        open("13800000001", "优惠券");
        assertTrue(host.top() instanceof CouponActivity);
        assertEquals(2, rows());
        String screen = host.screen();
        assertTrue(screen, screen.contains("id_txt_coupon_title: 新用户红包"));
        assertTrue(screen, screen.contains("id_txt_coupon_title: 时长抵扣券"));

        host.type("id_edit_coupon_giftCode", "EVPOP10");
        host.tap("id_btn_coupon_exchange");
        host.waitFor(1);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows());
        // The exchanged coupon is appended at the end, at index 2 after the two existing ones.
        assertEquals("礼品码红包", couponList().getItem(2).title);
    }

    @Test
    public void noCouponsShowTheEmptyViewAndOnlyAKnownCodeIsExchanged() throws Exception {
        open("13800000003", "优惠券");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.emptyView).getVisibility());
        assertTrue(host.screen().contains("暂无优惠券"));

        int toasts = ShadowToast.shownToastCount();
        // With the code field empty, the tap shows no toast, so the toast count stays the same.
        host.tap("id_btn_coupon_exchange");
        host.waitFor(1);
        assertEquals(toasts, ShadowToast.shownToastCount());

        host.type("id_edit_coupon_giftCode", "NOSUCHCODE");
        host.tap("id_btn_coupon_exchange");
        host.waitFor(1);
        // An unknown code is rejected with a toast and adds no row.
        assertEquals("兑换码无效或已被使用", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndATapLoadsAgain() throws Exception {
        host.openUserCentre("13800000001");
        // Stopping the server makes the coupon load fail. The finally block restarts it even if
        // the tap throws, so later tests can still reach it.
        AppHost.server.stop();
        try {
            host.tap("优惠券");
            host.waitFor(1);
        } finally {
            AppHost.server.start();
        }
        assertTrue(host.top() instanceof CouponActivity);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.errorView).getVisibility());
        assertEquals(View.GONE, host.top().findViewById(R.id.contentView).getVisibility());

        // Tapping the error text retries the load. With the server back, the content view returns
        // and the coupons are listed.
        host.tap("加载失败，点击重试");
        host.waitFor(1);
        assertEquals(View.GONE, host.top().findViewById(R.id.errorView).getVisibility());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.contentView).getVisibility());
        assertTrue(rows() >= 2);
    }

    @Test
    public void messagesAreReadAndDeleted() throws Exception {
        open("13800000001", "消息中心");
        assertTrue(host.top() instanceof MsgListActivity);
        assertEquals(2, rows());
        int black = ContextCompat.getColor(host.top(), R.color.black);
        int gray = ContextCompat.getColor(host.top(), R.color.gray);
        // Unread messages are shown in black and read ones in gray.
        assertEquals(black, colourOf("实名认证已通过"));

        host.tap("实名认证已通过");
        host.waitFor(1);
        assertTrue(host.top() instanceof MsgDetailActivity);
        assertTrue(host.screen().contains("id_txt_msg_detail: 您的实名认证已通过审核。"));
        host.back();
        // Opening the detail marks that message read, while the other message stays black.
        assertEquals(gray, colourOf("实名认证已通过"));
        assertEquals(black, colourOf("欢迎使用EVPOP"));

        // Opened again, the list comes from the replacement: the message stays read.
        host.back();
        assertTrue(host.top() instanceof UserInfoActivity);
        // A freshly loaded list still shows the message gray, so the read state outlives the
        // screen.
        host.tap("消息中心");
        host.waitFor(1);
        assertEquals(gray, colourOf("实名认证已通过"));

        host.tap("清空");
        // Clearing asks for confirmation. After 确定 the list is empty and shows the empty text, and
        // it stays empty when opened again.
        host.tap("确定");
        host.waitFor(1);
        assertEquals(0, rows());
        assertTrue(host.screen().contains("暂无消息"));
        host.back();
        host.tap("消息中心");
        host.waitFor(1);
        assertEquals(0, rows());
    }

    @Test
    public void messageListLoadsTheNextPageAtTheEnd() throws Exception {
        AppHost.login("13800000005");
        // Twelve top-ups on the replacement, each with its message: 13 with the welcome, two pages.
        MainService service = ManagerFactory.getFactory().getManager(MainService.class);
        for (int i = 0; i < 12; i++) {
            // Each top-up is an order request followed by its callback, both run blocking on the
            // test thread. The result field carries the order text that the callback is then
            // given.
            String order = service.aliPayRequest(URLHelper.getAliPayRequestMap("{type=1, amount=1.0}"))
                    .toBlocking().first().data.result;
            service.aliPayCallBack(URLHelper.getAliPayCallBackMap("{\"resultInfo\":\"" + order + "\"}"))
                    .toBlocking().first();
        }
        open("13800000005", "消息中心");
        // The first page holds 10 rows and the welcome message is not among them. Scrolling to the
        // end loads the next page, adding 3 rows for 13 in all.
        assertEquals(10, rows());
        assertFalse(host.screen().contains("欢迎使用EVPOP"));
        host.scroll("recyclerView");
        host.waitFor(1);
        assertEquals(13, rows());
    }
}
