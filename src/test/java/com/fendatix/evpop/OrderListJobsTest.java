/*
 * Checks the my-orders screen with its current and history tabs, the paging and refresh of the
 * history list, and a finished order's detail. makeOrders builds the data through MainService
 * before the screens are opened. Its 14 paid trips plus the two seeded ones give 16 finished
 * orders, and one more booking stays current. The static ordersMade flag limits that setup to once
 * per class, so later tests in the class reuse the orders already on the server.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fendatix.base.data.MainService;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.widget.loadmore.RxRecyclerView;
import com.fendatix.evpop.activity.order.OrderActivity;
import com.fendatix.evpop.activity.order.OrderDetailActivity;
import com.fendatix.evpop.activity.order.OrderListActivity;
import com.fendatix.evpop.fragment.HistoryOrderListFragmentkt;
import com.fendatix.evpop.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 33 and 34: my orders (current and history tabs) and a finished order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderListJobsTest {
    private static final String USER = "13800000001";
    /**
     * Reset in startServer, so the orders are made once per class run.
     */
    private static boolean ordersMade;
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
        ordersMade = false;
    }

    /**
     * On the replacement, the user (two paid trips in the seed) makes 14 more paid trips with car
     * 1001, then books car 1008: 16 finished orders (two pages of 15) and a current one.
     */
    private static void makeOrders() {
        // The login runs on every call, before the early return, so each test has a session even
        // when the orders already exist.
        AppHost.login(USER);
        if (ordersMade) {
            return;
        }
        MainService service = ManagerFactory.getFactory().getManager(MainService.class);
        // Each round books car 1001, sends control type 1 and then 4, and pays with type 0,
        // leaving one finished, paid order.
        for (int i = 0; i < 14; i++) {
            String order = service.orderSubmit(URLHelper.orderSubmit("{\"carId\":1001}"))
                    .toBlocking().first().data.order_no;
            service.submitOperation(URLHelper.submitOperation("{\"orderId\":" + order + ",\"controlType\":\"1\"}"))
                    .toBlocking().first();
            service.submitOperation(URLHelper.submitOperation("{\"orderId\":" + order + ",\"controlType\":\"4\"}"))
                    .toBlocking().first();
            assertTrue(service.payOrder(URLHelper.payOrder("{\"order\":" + order + ",\"type\":0}"))
                    .toBlocking().first().success);
        }
        // This last booking is left open, so the current tab shows exactly one order, car 1008.
        assertTrue(service.orderSubmit(URLHelper.orderSubmit("{\"carId\":1008}")).toBlocking().first().success);
        ordersMade = true;
    }

    /** Start → Ad → Home (the promo pop-up closed), the avatar, then "my orders". */
    private void openOrders() throws Exception {
        makeOrders();
        host.openUserCentre(null);
        host.tap("我的订单");
        host.waitFor(1);
        assertTrue(host.top() instanceof OrderListActivity);
    }

    private RecyclerView history() {
        return host.top().findViewById(R.id.rcv_fr_current_kt);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void bothTabsListTheOrdersLoadMoreAndOpenThem() throws Exception {
        openOrders();
        RxRecyclerView current = host.top().findViewById(R.id.recyclerView);
        // Only the open booking is current. Tapping its title row opens the order screen, and back
        // returns to the list.
        assertEquals(1, current.getIAdapter().getItemCount());
        assertTrue(host.screen().contains("id_txt_title: 苏A·D1008 比亚迪E5"));
        host.tap("苏A·D1008 比亚迪E5");
        host.waitFor(1);
        assertTrue(host.top() instanceof OrderActivity);
        host.back();
        host.waitFor(1);
        assertTrue(host.top() instanceof OrderListActivity);

        host.tap("历史订单");
        host.waitFor(1);
        assertEquals(1, ((ViewPager) host.top().findViewById(R.id.id_view_pager)).getCurrentItem());
        // There are 16 finished orders in pages of 15: the first load shows 15, and scrolling to
        // the end loads the second page, bringing the count to 16.
        assertEquals(15, history().getAdapter().getItemCount());
        host.scroll("rcv_fr_current_kt");
        host.waitFor(1);
        assertEquals(16, history().getAdapter().getItemCount());
        // Scrolls again so the row for car 1006 is on screen before it is tapped.
        host.scroll("rcv_fr_current_kt");
        host.tap("苏A·D1006 北汽EC200");
        assertTrue(host.top() instanceof OrderDetailActivity);
    }

    @Test
    public void aFinishedOrderShowsCarTimesUseCostAndStatus() throws Exception {
        openOrders();
        host.tap("历史订单");
        host.waitFor(1);
        host.scroll("rcv_fr_current_kt");
        // The seed's trip of three days ago: car 1004, 42 minutes at 0.30 and 10.00 insurance.
        host.tap("苏A·D1004 北汽EV160");
        assertTrue(host.top() instanceof OrderDetailActivity);
        String screen = host.screen();
        assertTrue(screen, screen.contains("id_txt_carNum: 北汽EV160/苏A·D1004"));
        // Time and distance follow a slash: 42 minutes and 0 km. 42 minutes at 0.30 is 12.60, and
        // adding 10.00 insurance gives the 22.60 total.
        assertTrue(screen, screen.contains("id_txt_useTime: /42分钟"));
        assertTrue(screen, screen.contains("id_txt_useDistance: /0公里"));
        assertTrue(screen, screen.contains("id_txt_money: ¥ 22.60"));
        assertEquals("已完成", text(R.id.id_but_orderDetail));
        // The order, pick-up and return times must be formatted as month-day hour:minute, for
        // example 03-14 09:05.
        for (int id : new int[]{R.id.id_txt_orderTime, R.id.id_txt_takeCarTime, R.id.id_txt_revertCarTime}) {
            assertTrue(text(id).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
    }

    @Test
    public void pullingTheHistoryDownStartsAgainFromTheFirstPage() throws Exception {
        openOrders();
        host.tap("历史订单");
        host.waitFor(1);
        host.scroll("rcv_fr_current_kt");
        host.waitFor(1);
        assertEquals(16, history().getAdapter().getItemCount());
        // Back at the top, the user pulls the list down.
        history().scrollToPosition(0);
        // One step lets the scroll back to the top settle before the refresh.
        host.step();
        for (Fragment f : ((OrderListActivity) host.top()).getSupportFragmentManager().getFragments()) {
            // Calls onRefresh on the history fragment directly, as a pull on the list would.
            if (f instanceof HistoryOrderListFragmentkt) {
                ((HistoryOrderListFragmentkt) f).onRefresh();
            }
        }
        host.waitFor(1);
        // A refresh starts again from page one, so only 15 rows remain.
        assertEquals(15, history().getAdapter().getItemCount());
    }
}
