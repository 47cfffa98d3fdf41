/*
 * Drives the app under Robolectric through the home screen: the map centring on the location fix,
 * the outlet markers of each city, place search, an outlet's cars in the panel, the current-order
 * bar, the promo pop-up and the forced re-login. Every test goes through launchHome, which waits
 * out Splash and the launch ad until HomeActivity is on top. Most tests then call closePromo,
 * because the pop-up arrives 2 s after Home and would cover it. One AppHost per test carries all
 * taps, waits and screen dumps, while server state is changed through the same MainService the app
 * uses.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fendatix.base.data.MainService;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.SPUtils;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.evpop.activity.AddressSearchActivity;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.activity.UserAgreementActivity;
import com.fendatix.evpop.activity.ad.AdSmallDialogActivity;
import com.fendatix.evpop.activity.login.LoginActivity;
import com.fendatix.evpop.activity.order.OrderActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.fragment.HomeDragFragment;
import com.fendatix.evpop.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs 5, 6, 7, 11, 12, 13: the home map with its outlets, the place search, an outlet's cars in
 * the panel, the current order bar, the promo pop-up and the forced re-login.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * JUnit creates a fresh instance for each test method, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs once before any test of the class, so all tests talk to the same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** Launches the app (Splash, launch ad) as the given user, or logged out for null. */
    private void launchHome(String mobile) throws Exception {
        host.quiet = true;
        // A null mobile skips the login, so the app starts with whatever token is already stored,
        // which the re-login tests put there beforehand.
        if (mobile != null) {
            AppHost.login(mobile);
        }
        host.launch();
        // Seven seconds covers Splash and the launch ad; the assertion fails at once if Home has
        // not been reached by then.
        host.waitFor(7);
        assertTrue(host.top() instanceof HomeActivity);
    }

    /**
     * The promo pop-up comes 2 s after Home; the user closes it. Back on Home, the next location
     * fix (every 2 s) centres the map once more.
     */
    private void closePromo() {
        // Waiting 2.5 s rather than 2 s gives the pop-up's 2 s delay a margin before the check.
        host.waitFor(2.5);
        assertTrue(host.top() instanceof AdSmallDialogActivity);
        host.tap("id_img_close_ad");
        assertTrue(host.top() instanceof HomeActivity);
        // Waits one more fix interval so the map has re-centred before the caller checks the
        // camera.
        host.waitFor(2);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private MapView mapView() {
        return host.top().findViewById(R.id.id_map);
    }

    /** The camera of the map is at this place. */
    private void assertCameraAt(double latitude, double longitude) {
        // Each coordinate is compared with a tolerance of 1e-9 degrees, so the camera must sit on
        // the expected point, not merely near it.
        LatLng target = mapView().getMap().getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-9);
        assertEquals(longitude, target.longitude, 1e-9);
    }

    private static MainService service() {
        // Returns the app's own MainService, so a test can set up server state through the API the
        // app itself calls.
        return ManagerFactory.getFactory().getManager(MainService.class);
    }

    // ------------------------------------------------------------------ job 5

    @Test
    public void homeCentresOnTheFixShowsTheCityOutletsAndRecentresOnLocateMe() throws Exception {
        // User 13800000001 starts logged in, so the camera is expected on the fix 32.0603,
        // 118.7969 and the address line shows the city with six-decimal coordinates.
        launchHome("13800000001");
        assertCameraAt(32.0603, 118.7969);
        assertEquals("南京市(32.060300,118.796900)", text(R.id.id_txt_selected_addr));
        // the outlet markers, titled "lat,lng,name,address,id,count,details"
        assertEquals(4, host.screen().split("网点,").length - 1);
        assertTrue(host.screen().contains("marker 32.041700 118.784200: 32.0417,118.7842,新街口网点,南京市秦淮区中山南路1号,101,3,地下停车场B2层A区\n"));
        // Only this logged-in launch is expected to have set a header URL.
        assertTrue(App.getHeaderUrl().contains("header"));
        closePromo();

        // Dragging the map 200 px down moves the centre north, so the latitude must pass 32.065
        // and the address line must lose the fix's coordinates.
        host.dragMap(0, 200);
        assertTrue(mapView().getMap().getCameraPosition().target.latitude > 32.065);
        assertFalse(text(R.id.id_txt_selected_addr).contains("32.060300"));
        // The locate-me button must bring both the camera and the address line back to the fix
        // after a one-second wait.
        host.tap("id_img_init_location");
        host.waitFor(1);
        assertCameraAt(32.0603, 118.7969);
        assertEquals("南京市(32.060300,118.796900)", text(R.id.id_txt_selected_addr));

        // The first back only shows the exit toast; the second finishes Home, leaving no activity
        // on top.
        host.back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        host.back();
        assertEquals(null, host.top());
    }

    @Test
    public void movingToAnotherCityShowsOnlyItsOutlets() throws Exception {
        launchHome(null);
        closePromo();
        assertTrue(host.screen().contains("新街口网点"));
        System.setProperty("amap.city", "上海市"); // the map's centre now lies in Shanghai
        // The finally restores Nanjing even if the drag fails, because the other tests rely on the
        // fix lying in that city with its four outlets.
        try {
            host.dragMap(0, 200);
            host.waitFor(1);
        } finally {
            System.setProperty("amap.city", "南京市");
        }
        String screen = host.screen();
        // Passing the screen as the message prints the whole dump when the assertion fails.
        assertTrue(screen, screen.contains("人民广场网点"));
        assertFalse(screen, screen.contains("新街口网点"));
    }

    // ------------------------------------------------------------------ job 6

    @Test
    public void searchListsTheCityOutletsOrTheMatchingPlacesAndAPickedOneMovesTheMap() throws Exception {
        launchHome(null);
        closePromo();
        // The search opens by listing all four city outlets before anything is typed.
        host.tap("id_rl_search");
        host.waitFor(1);
        assertTrue(host.top() instanceof AddressSearchActivity);
        ListView list = host.top().findViewById(R.id.id_list_view);
        assertEquals(4, list.getAdapter().getCount());

        host.type("id_search_txt", "外滩"); // a place of another city
        host.waitFor(0.5);
        // A place outside the current city gives no results: a toast and an empty list. Clearing
        // the field brings back the four outlets.
        assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        host.tap("id_img_clear");
        assertEquals(4, list.getAdapter().getCount());

        host.type("id_search_txt", "夫子庙");
        host.waitFor(0.5);
        // Two matches are expected for this query. Tapping the row with the place's name returns
        // to Home with the camera and the address on 32.0219, 118.7889.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(host.screen().contains("id_address_detail: 南京市秦淮区贡院街152号"));
        host.tap("夫子庙");
        host.waitFor(1);
        assertTrue(host.top() instanceof HomeActivity);
        assertCameraAt(32.0219, 118.7889);
        assertEquals("南京市(32.021900,118.788900)", text(R.id.id_txt_selected_addr));
    }

    // ------------------------------------------------------------------ job 7

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone tall enough for the company rows of the open panel
    public void tappingAnOutletMarkerShowsItsCarsWalkAndCompanyChoice() throws Exception {
        // User 13800000005 is the company user, so the panel also offers a company row once it is
        // dragged open.
        launchHome("13800000005");
        closePromo();
        // Tapping at this outlet's coordinates selects its marker and opens the panel with the
        // confirm button visible.
        host.tapMap(32.0417, 118.7842);

        assertEquals(View.VISIBLE, host.top().findViewById(R.id.id_btn_using_car_confirm).getVisibility());
        assertEquals("新街口网点", text(R.id.id_item_car_address));
        assertEquals("南京市秦淮区中山南路1号", text(R.id.id_item_car_addressName));
        // Distance and walking time are measured from the fix 32.0603, 118.7969 to the outlet at
        // 32.0417, 118.7842.
        assertEquals("距2.4公里", text(R.id.id_item_car_distance_mile));
        assertEquals("步行34分钟", text(R.id.id_item_car_walking_time));
        RecyclerView cars = host.top().findViewById(R.id.id_snapping_recycler_view);
        // Three cars match the count field of 3 in the marker title; the first car's name, range
        // and prices fill the card.
        assertEquals(3, cars.getAdapter().getItemCount());
        assertEquals("北汽EV160/苏A·D1001", text(R.id.id_item_car_name));
        assertEquals("160公里", text(R.id.id_item_car_endurance_mile));
        assertEquals("0.30元/分钟", text(R.id.id_item_car_price));
        assertEquals("时长优惠（整日租：120.00元 夜间价格:40.00元)", text(R.id.id_item_car_day_price));
        assertEquals("无忧畅行保险费10.00元/单(24小时)", text(R.id.id_item_car_insurance));

        // Scrolling the snapping list to position 1 makes the second car current, and the panel's
        // selected car id must follow it to 1002.
        cars.smoothScrollToPosition(1);
        host.waitFor(1);
        assertEquals("比亚迪E5/苏A·D1002", text(R.id.id_item_car_name));

        // Finds the panel fragment among Home's fragments; get() throws if none is attached.
        HomeDragFragment panel = ((HomeActivity) host.top()).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof HomeDragFragment)
                .map(f -> (HomeDragFragment) f).findFirst().get();
        assertEquals(1002L, panel.getSelectedCarId());
        // Swiping the drag view up opens the panel far enough to show the company rows, which is
        // why this test sets a tall screen.
        host.swipeUp("id_dragView");
        assertEquals("南京示例科技有限公司", text(R.id.id_item_company_name));
        host.tap("id_item_user_type");
        assertEquals(3001L, panel.getSelectedCompanyId());
    }

    @Test
    public void useCarNowOpensTheNearestOutletWithinTenKilometres() throws Exception {
        // Logged out, use-car-now picks the outlet nearest the fix, 1.1 km away.
        launchHome(null);
        closePromo();
        host.tap("id_btn_using_car");
        host.waitFor(1.5);
        assertEquals("玄武湖网点", text(R.id.id_item_car_address));
        assertEquals("距1.1公里", text(R.id.id_item_car_distance_mile));

        // Back closes the outlet panel and shows the use-car button again.
        host.back();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.id_btn_using_car).getVisibility());
        host.dragMap(0, 3000); // some 14 km north of the fix
        host.tap("id_btn_using_car");
        host.waitFor(1);
        // With no outlet within 10 km of the new centre, the app only shows a toast.
        assertEquals("附近十公里内暂无可用车辆", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen().matches("(?s).*\n  marker [\\d.]+ [\\d.]+\n.*")); // the centre marker
    }

    // ------------------------------------------------------------------ job 11

    @Test
    public void orderBarShowsTheCurrentOrderFollowsItAndOpensIt() throws Exception {
        // Server state is set up first: the user books car 1001 and sends control type 1, which
        // the bar is expected to show as taken.
        AppHost.login("13800000001");
        String order = service().orderSubmit(URLHelper.orderSubmit("{\"carId\":1001}"))
                .toBlocking().first().data.order_no;
        service().submitOperation(URLHelper.submitOperation("{\"orderId\":" + order
                + ",\"controlType\":\"1\"}")).toBlocking().first();
        // Passing null keeps the login just made instead of logging in again.
        launchHome(null);
        closePromo();
        assertEquals("北汽EV160/苏A·D1001", text(R.id.id_txt_order_car_name));
        assertEquals("已取车", text(R.id.id_txt_order_car_status));

        // returned on the server meanwhile: the bar follows it at the next 45 s poll
        service().submitOperation(URLHelper.submitOperation("{\"orderId\":" + order
                + ",\"controlType\":\"4\"}")).toBlocking().first();
        // Idling 44 s and then waiting 2 s more takes the clock past the 45 s poll, to 46 s, so
        // the poll has had time to pick up the return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        host.waitFor(2);
        assertEquals("未支付", text(R.id.id_txt_order_car_status));
        // A returned trip carries a price, so the bar must show a yuan amount other than zero.
        assertTrue(text(R.id.id_txt_order_car_price).startsWith("¥"));
        assertFalse(text(R.id.id_txt_order_car_price).equals("¥0.00"));

        host.tap("id_rl_order");
        assertTrue(host.top() instanceof OrderActivity);
    }

    // ------------------------------------------------------------------ job 12

    @Test
    public void promoPopUpShowsThePicturesAndOpensThePromoPage() throws Exception {
        launchHome(null);
        // No closePromo here: the test waits for the pop-up itself and then works inside it.
        host.waitFor(2.5);
        assertTrue(host.top() instanceof AdSmallDialogActivity);
        // The banner's first child is its ViewPager, and one page means one promo picture.
        ViewPager pages = (ViewPager) ((ViewGroup) host.find("banner_dialog")).getChildAt(0);
        assertEquals(1, pages.getAdapter().getCount());

        host.tap("banner_dialog");
        assertTrue(host.top() instanceof UserAgreementActivity);
        assertEquals("活动", text(R.id.id_toolbar_title));
        // The activity must be opened with the ad type in its type extra; 0 is only the fallback
        // when the extra is missing.
        assertEquals(UserAgreementActivity.Companion.getUserAdType(),
                host.top().getIntent().getIntExtra("type", 0));
        // The web view's page must start at the promo path under the configured base URL.
        assertTrue(host.screen().contains("id_web_view: [page] " + System.getProperty("evpop.baseUrl") + "api/mob/promo/"));

        // Back returns to the pop-up rather than Home, so the pop-up still has to be closed.
        host.back();
        assertTrue(host.top() instanceof AdSmallDialogActivity);
        host.tap("id_img_close_ad");
        assertTrue(host.top() instanceof HomeActivity);
    }

    // ------------------------------------------------------------------ job 13

    @Test
    public void anExpiredTokenAsksToLogInAgain() throws Exception {
        // Stores a token the server no longer accepts before launch, so the app's first
        // authenticated call is refused.
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "a-token-the-server-forgot");
        launchHome(null);
        closePromo();
        // The stored token is cleared, and a dialog that cannot be cancelled shows the expiry
        // message.
        assertEquals("", App.getToken());
        Dialog dialog = host.dialog();
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("登录授权过期\n请重新登录!", ((TextView) dialog.findViewById(R.id.id_txt_re_login_tip))
                .getText().toString());

        // The dialog's button leads to the login screen.
        host.tap("id_txt_re_login");
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void aLoginOnAnotherDeviceAsksToLogInAgain() throws Exception {
        // Logging the same number in twice makes the first token outdated; storing that first
        // token makes the app act as the older device.
        String first = AppHost.login("13800000006");
        AppHost.login("13800000006");
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", first);
        launchHome(null);
        closePromo();
        assertEquals("", App.getToken());
        assertEquals("当前账号已在另一台设备登录\n请重新登录!", ((TextView) host.dialog()
                .findViewById(R.id.id_txt_re_login_tip)).getText().toString());
    }
}
