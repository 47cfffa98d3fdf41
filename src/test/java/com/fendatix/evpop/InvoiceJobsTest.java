/*
 * Walks the invoice screens end to end: the list reached from the user centre, the request form
 * and the detail of one invoice. The invoiceable amount is read straight from the user info
 * through MainService. That way each test can check that an accepted request lowers the amount and
 * a refused one leaves it unchanged.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fendatix.base.data.MainService;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.widget.loadmore.RxRecyclerView;
import com.fendatix.evpop.activity.invoice.InvoiceActivity;
import com.fendatix.evpop.activity.invoice.InvoiceDetailActivity;
import com.fendatix.evpop.activity.invoice.InvoiceListActivity;
import com.fendatix.evpop.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 35: invoices (list, request, detail). */
@RunWith(RobolectricTestRunner.class)
public class InvoiceJobsTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** Start → Ad → Home (the promo pop-up closed), the avatar, then the invoices row. */
    private void openInvoices(String mobile) throws Exception {
        // Opens the user centre as the given mobile, then the invoice row; the one-second wait
        // lets the list load before the check.
        host.openUserCentre(mobile);
        host.tap("发票管理");
        host.waitFor(1);
        assertTrue(host.top() instanceof InvoiceListActivity);
    }

    private static String invoiceable() {
        MainService service = ManagerFactory.getFactory().getManager(MainService.class);
        // Blocks on the user-info call and returns its invioceMoney field as text, for example
        // "54.35".
        return service.getUserInfo(URLHelper.getUserInfo("{}")).toBlocking().first().data.invioceMoney;
    }

    private String moneyHint() {
        // The hint carries the amount still invoiceable, so reading it checks what the form
        // offers.
        return ((EditText) host.find("id_edit_invoice_money")).getHint().toString();
    }

    /**
     * Fills every field the form sends; only the amount and the title vary between tests.
     */
    private void fill(String money, String title) {
        host.type("id_edit_invoice_money", money);
        host.type("id_edit_invoice_titleName", title);
        host.type("id_edit_invoice_address", "南京市玄武区北京东路1号");
        host.type("id_edit_invoice_personName", "张三");
        host.type("id_edit_invoice_phoneNum", "13800000001");
    }

    @Test
    public void anInvoiceIsRequestedListedAndOpened() throws Exception {
        // Two paid trips in the seed: 22.60 and 31.75.
        openInvoices("13800000001");
        // The two seed trips sum to the starting amount, 22.60 + 31.75 = 54.35, and there is no
        // invoice yet.
        assertEquals("54.35", invoiceable());
        assertTrue(host.screen().contains("暂无发票记录"));
        host.tap("id_btn_submit");
        assertTrue(host.top() instanceof InvoiceDetailActivity);
        assertEquals("输入开发票金额(可开金额\u00a5：54.35)", moneyHint());

        fill("10.5", "南京示例科技有限公司");
        host.tap("id_btn_invoice_submit");
        host.waitFor(1);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof InvoiceListActivity);
        assertEquals(1, ((RxRecyclerView) host.top().findViewById(R.id.recyclerView)).getIAdapter().getItemCount());
        String screen = host.screen();
        assertTrue(screen, screen.contains("id_txt_invoice_list_item_money: ¥：10.50"));
        assertTrue(screen, screen.contains("id_txt_invoice_list_item_status: 待审核"));
        // The request takes 10.50 off at once, 54.35 − 10.50 = 43.85, even though the invoice is
        // still awaiting review.
        assertEquals("43.85", invoiceable());

        host.tap("南京示例科技有限公司");
        assertTrue(host.top() instanceof InvoiceActivity);
        screen = host.screen();
        assertTrue(screen, screen.contains("开票金额：10.50"));
        assertTrue(screen, screen.contains("开票名称：南京示例科技有限公司"));
        assertTrue(screen, screen.contains("开票状态：待审核"));

        // Back in the user centre and in again: the request offers what is left.
        host.back();
        // The two backs leave the detail and the list. Reopening the list and the form must then
        // show 43.85 in the hint.
        host.back();
        host.waitFor(1);
        host.tap("发票管理");
        host.waitFor(1);
        host.tap("id_btn_submit");
        assertEquals("输入开发票金额(可开金额\u00a5：43.85)", moneyHint());
    }

    @Test
    public void anEmptyTitleOrATooLargeAmountIsRefused() throws Exception {
        openInvoices("13800000001");
        String left = invoiceable();
        host.tap("id_btn_submit");

        // 100 is above what is left, so the amount check refuses it.
        fill("100", "张三");
        host.tap("id_btn_invoice_submit");
        assertEquals("开票金额不能大于可开金额哦", ShadowToast.getTextOfLatestToast());

        // A valid amount with an empty title is refused by the title check.
        fill("5", "");
        host.tap("id_btn_invoice_submit");
        assertEquals("请输入开票名称（个人/公司）", ShadowToast.getTextOfLatestToast());

        host.waitFor(1);
        assertTrue(host.top() instanceof InvoiceDetailActivity);
        // Neither refusal changed anything on the server: the form is still open and the
        // invoiceable amount is what it was before.
        assertEquals(left, invoiceable());
    }
}
