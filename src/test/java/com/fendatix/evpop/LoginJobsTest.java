/*
 * Covers SMS-code login from Home, the error messages of the login form, the agreement page a new
 * number must pass, and the web documents opened from the promo and the login screen. Every test
 * starts from the launcher. homeWithPromo waits until the promo pop-up is on top, and
 * homeThenLogin closes it and taps the avatar to reach the login screen. The codes are read back
 * from the server with lastSmsCode, so no real message is needed.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.activity.UserAgreementActivity;
import com.fendatix.evpop.activity.ad.AdSmallDialogActivity;
import com.fendatix.evpop.activity.login.LoginActivity;
import com.fendatix.evpop.activity.login.LoginAgreementWebActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-17: SMS login, the agreement on first login, web documents. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** From the launcher through Splash and Ad to Home and its promo pop-up (2 s later). */
    private void homeWithPromo() throws Exception {
        host.quiet = true;
        host.launch();
        // Nine seconds covers Splash, the ad and the pop-up's 2 s delay after Home.
        host.waitFor(9);
        assertTrue(host.top() instanceof AdSmallDialogActivity);
    }

    /** Past the promo pop-up, the avatar opens the login. */
    private void homeThenLogin() throws Exception {
        homeWithPromo();
        host.tap("id_img_close_ad");
        host.tap("id_toolbar_left");
        assertTrue(host.top() instanceof LoginActivity);
    }

    private void askForCode(String mobile) {
        host.type("id_mobile_edit", mobile);
        // Requesting a code starts the resend countdown; the one-second wait lets the request
        // finish.
        host.tap("id_code_btn");
        host.waitFor(1);
    }

    private static String page(String path) {
        // Joins the base URL property and the path with nothing between them, so the property must
        // end with a slash.
        return System.getProperty("evpop.baseUrl") + path;
    }

    private String loadedUrl() {
        return shadowOf((WebView) host.top().findViewById(R.id.id_web_view)).getLastLoadedUrl();
    }

    private String title() {
        return ((TextView) host.top().findViewById(R.id.id_toolbar_title)).getText().toString();
    }

    @Test
    public void smsLoginStoresTheTokenAndHomeReloadsTheUser() throws Exception {
        homeThenLogin();
        askForCode("13800000001");
        // The code button turns into a countdown whose text ends with the resend suffix.
        assertTrue(((TextView) host.find("id_code_btn")).getText().toString().endsWith("秒后重发"));
        host.type("id_code_edit", AppHost.server.lastSmsCode("13800000001"));
        host.tap("id_btn_login");
        host.waitFor(1);
        assertTrue(host.top() instanceof HomeActivity);
        assertFalse(App.getToken().isEmpty());
        assertFalse(App.getHeaderUrl().isEmpty());
    }

    @Test
    public void wrongNumberEmptyOrWrongCodeShowTheirMessagesAndStay() throws Exception {
        homeThenLogin();
        // Ten digits fail the number format check. The next number is valid, but login is tapped
        // with no code typed.
        askForCode("1380000000");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        askForCode("13800000002");
        host.tap("id_btn_login");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A wrong code goes to the server, so the test waits for the error toast and expects to
        // stay on the login screen with no token.
        host.type("id_code_edit", "wrong");
        host.tap("id_btn_login");
        host.waitFor(1);
        assertTrue(ShadowToast.showedToast("验证码错误"));
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(App.getToken().isEmpty());
    }

    @Test
    public void firstLoginPassesThroughTheAgreement() throws Exception {
        homeThenLogin();
        // A number not used before must see the agreement page before Home; accepting it with
        // btn_login finishes the login.
        askForCode("13900000016");
        host.type("id_code_edit", AppHost.server.lastSmsCode("13900000016"));
        host.tap("id_btn_login");
        assertTrue(host.top() instanceof LoginAgreementWebActivity);
        assertEquals(page("api/mob/protocol.html"), loadedUrl());
        host.tap("btn_login");
        host.waitFor(1);
        assertTrue(host.top() instanceof HomeActivity);
        assertFalse(App.getToken().isEmpty());
    }

    @Test
    public void documentsOpenFromTheReplacementWithTheirTitles() throws Exception {
        // The promo page opens from the pop-up banner. Back returns to the pop-up, which is closed
        // before the avatar leads to the agreement link.
        homeWithPromo();
        host.tap("banner_dialog");
        assertTrue(host.top() instanceof UserAgreementActivity);
        assertEquals("活动", title());
        assertTrue(loadedUrl().startsWith(page("api/mob/promo/")));
        host.back();
        host.tap("id_img_close_ad");
        host.tap("id_toolbar_left");
        host.tap("id_txt_zx_agreement");
        assertEquals("用户协议", title());
        assertEquals(page("api/mob/protocol.html"), loadedUrl());
    }
}
