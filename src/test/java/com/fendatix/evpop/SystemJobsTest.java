/*
 * Exercises two flows: a request sent through WideRouter, and the car owner's nearby-piles map.
 * For the router, the bind that Robolectric would otherwise leave unanswered is wired to a service
 * set up by hand. Routing "sync" with two parameters must then run the provider's action, whose
 * result and toast are checked. For the map, the test launches the app to Home, attaches
 * CarOwnerFragment to it, and opens the nearby tab. It then keeps tapping a pile's map position
 * until a pop-up window appears and checks the station name in that pop-up.
 */
package com.fendatix.evpop;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fendatix.corelib.CoreActionResult;
import com.fendatix.corelib.router.WideRouter;
import com.fendatix.evpop.fragment.CarOwnerFragment;
import com.fendatix.evpop.host.AppHost;
import com.fendatix.evpop.nearbymap.NearbyPileMapFragment;
import com.fendatix.evpop.router.MainRouterConnectService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Future;

/** Issue 19: the router demo (job 40) and the car owner's nearby charging piles (job 41). */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void aRequestThroughTheWideRouterRunsTheProvidersAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates no service on bindService: hand over the router service's binder.
        MainRouterConnectService service = Robolectric.setupService(MainRouterConnectService.class);
        // Makes any bindService aimed at this component receive the binder of the service created
        // just above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainRouterConnectService.class),
                service.onBind(new Intent(app, MainRouterConnectService.class)));
        // The expected data "ab" shows the action joins the values for keys "1" and "2" in that
        // order.
        HashMap<String, String> params = new HashMap<>();
        params.put("1", "a");
        params.put("2", "b");

        Future<CoreActionResult> result = WideRouter.route(app, "com.fendatix.zcp2p", "evpop", "sync", params);
        // Runs the work the route queued on the main looper, so the future can complete within the
        // five-second get.
        shadowOf(Looper.getMainLooper()).idle();

        // The timed get fails the test instead of hanging if no result arrives.
        assertEquals("ab", result.get(5, SECONDS).getData());
        assertEquals(0, result.get().getCode());
        // The toast shows the provider's action itself ran on the joined value.
        assertEquals("SyncAction.invoke:ab", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnersNearbyTabShowsTheReplacementsPilesOnTheMap() throws Exception {
        host.quiet = true;
        host.launch();
        host.waitFor(10); // Splash (location allowed) → Ad → Home and its small ad
        // The small ad on Home is closed so the fragment added next is not behind it.
        host.tap("id_img_close_ad");
        // Nothing in the app adds the owner's area: the Home screen hosts it here, as a screen
        // would (the app's fragments need an RxBaseActivity host).
        AppCompatActivity screen = (AppCompatActivity) host.top();
        // commitNow attaches the fragment at once, so its views exist for the tab lookup in the
        // next steps.
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CarOwnerFragment.getInstance()).commitNow();
        host.step();
        ((View) host.find("附近电桩").getParent()).performClick(); // the tab
        host.step();
        // The map view is taken from the fragment returned by getInstance, which must be the one
        // the tab is showing.
        MapView map = NearbyPileMapFragment.getInstance().getView().findViewById(R.id.map);

        // First fix → getChargerPilePage → clusters; then a tap on a pile's marker opens its pop-up.
        PopupWindow popup = null;
        // Up to 20 tries, half a second apart, give the first location fix, the pile page request
        // and clustering up to 10 s of simulated time to put the marker in place.
        for (int i = 0; i < 20 && popup == null; i++) {
            host.waitFor(0.5);
            // The screen point is recomputed on every try because the projection changes whenever
            // the camera moves, for example after the first fix.
            tap(map, map.getMap().getProjection().toScreenLocation(new LatLng(32.0595, 118.7790)));
            host.step();
            // Robolectric records the latest shown PopupWindow on the application shadow, so this
            // stays null until a marker tap opens one.
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertNotNull(popup);
        assertEquals("鼓楼充电站", ((TextView) popup.getContentView()
                .findViewById(R.id.id_charging_pile_info_name)).getText().toString());
    }

    /**
     * Sends a down event and an up event 50 ms later at the same point straight to the view,
     * enough for the map to treat them as a tap.
     */
    private static void tap(View view, Point at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }
}
