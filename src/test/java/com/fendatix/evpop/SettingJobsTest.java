/*
 * Walks the settings screen reached from the user centre, with the app running under Robolectric
 * and talking to the server that AppHost starts once for the class. It checks the version row,
 * then that the agreement and help rows open web pages under the base URL taken from the
 * evpop.baseUrl system property, and the about screen's version text. It then logs out, confirms
 * the local token and avatar are cleared and the home screen leads to login, and finally replays
 * the saved token directly against getUserInfo to confirm the server now refuses it.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.SPUtils;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.activity.login.LoginActivity;
import com.fendatix.evpop.activity.userinfo.AboutUsActivity;
import com.fendatix.evpop.activity.userinfo.SettingActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 36: settings (version, agreement, help centre, about us, log out). */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test drives its own AppHost.
     */
    private final AppHost host = new AppHost();

    /**
     * One server serves every test of the class, so it is started once and not per test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * Reads, through Robolectric's WebView shadow, the URL last passed to the web view on the top
     * screen, so the check needs no page to load.
     */
    private String loadedUrl() {
        return shadowOf((WebView) host.top().findViewById(R.id.id_web_view)).getLastLoadedUrl();
    }

    @Test
    public void settingsShowVersionAndDocumentsAndLogOut() throws Exception {
        host.openUserCentre("13800000001");
        // Saved before logging out so the final step can send it again.
        String token = App.getToken();
        host.tap("id_toolbar_right");
        assertTrue(host.top() instanceof SettingActivity);
        assertEquals("2.3.4", ((TextView) host.top().findViewById(R.id.id_item_1)
                .findViewById(R.id.id_txt_right)).getText().toString());

        String base = System.getProperty("evpop.baseUrl");
        host.tap("id_item_2");
        assertEquals("用户协议", text(R.id.id_toolbar_title));
        assertEquals(base + "api/mob/protocol.html", loadedUrl());
        // Going back returns to the settings screen, whose row ids the next tap looks up.
        host.back();
        host.tap("id_item_4");
        assertEquals("帮助中心", text(R.id.id_toolbar_title));
        assertEquals(base + "api/mob/help.html", loadedUrl());
        host.back();
        host.tap("id_item_3");
        assertTrue(host.top() instanceof AboutUsActivity);
        assertEquals("V2.3.4", text(R.id.id_txt_version));
        host.back();

        host.tap("id_btn_log_out");
        // One second lets the log-out request answer before the home screen and cleared values are
        // checked.
        host.waitFor(1);
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals("", App.getToken());
        assertEquals("", App.getHeaderUrl());
        host.tap("id_toolbar_left");
        assertTrue(host.top() instanceof LoginActivity);

        // Puts the saved token back under the "token" preference. The direct getUserInfo call that
        // follows must then get user_token_error, which shows the server itself dropped the token
        // and not only the app's copy.
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", token);
        CommonListDataModel<UserModel, UserCompanyModel> reply = ManagerFactory.getFactory()
                .getManager(MainService.class).getUserInfo(URLHelper.getUserInfo("{}")).toBlocking().first();
        // Expected and actual are swapped relative to assertEquals' order, and reply.message is
        // the failure text, so a failing run shows the server's message.
        assertEquals(reply.message, "user_token_error", reply.error);
    }
}
