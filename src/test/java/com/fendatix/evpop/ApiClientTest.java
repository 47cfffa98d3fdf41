/*
 * Drives the app's real login and home presenters against the server AppHost starts, using the
 * running Home activity as their context. A Screen object serves as the view for both presenters
 * and keeps each answer in a field, which the test polls with waitUntil. The steps must run in
 * order: send the SMS code, then log in with the code the server last issued for that number.
 * After that, store the token the way the login screen does, and finally load the user info.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.LoginModel;
import com.fendatix.base.model.LoginMsgModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.SPUtils;
import com.fendatix.common.base.RxBaseActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.host.AppHost;
import com.fendatix.evpop.login.SmsLoginPresenter;
import com.fendatix.evpop.presenter.car.HomePresenter;
import com.fendatix.evpop.view.car.CarOrderView;
import com.fendatix.evpop.view.login.LoginView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Issue 3: the app's API client reaches the replacement through the app's own presenters. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * A new host for each test instance; the server it talks to is shared and started once per
     * class.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** A screen's view as the presenters see it: the Home screen's context, the answers kept. */
    private class Screen implements LoginView, CarOrderView {
        /**
         * The activity on top after launch, handed to the presenters as both their Rx context and
         * their view context.
         */
        final RxBaseActivity activity;
        CommonDataModel<LoginMsgModel> codeSent;
        LoginModel login;
        UserModel user;

        Screen(RxBaseActivity activity) {
            this.activity = activity;
        }

        @Override public RxBaseActivity getRxContext() { return activity; }
        @Override public RxBaseActivity getViewContext() { return activity; }
        @Override public void showModalLoading() { activity.showModalLoading(); }
        @Override public void showLoginMessage(CommonDataModel<LoginMsgModel> data) { codeSent = data; }
        @Override public void showLogin(LoginModel data) { login = data; }
        /**
         * Only the user part of the answer is kept; the company list is dropped.
         */
        @Override public void showUserCompanies(CommonListDataModel<UserModel, UserCompanyModel> data) { user = data.data; }
        @Override public void showOrder(CommonDataModel<CarOrderModel> data) { }
        @Override public void showOutlets(CommonListDataModel<Object, OutletsModel> data) { }
        @Override public void showOrders(CommonListDataModel<Object, CarOrderModel> data) { }
        @Override public void showAds(CommonListDataModel<Object, AdModel> data) { }
    }

    @Test
    public void presentersSendTheCodeLogInAndReadTheUserBack() throws Exception {
        host.quiet = true;
        host.launch();
        host.waitFor(7); // Splash → Ad → Home
        Screen screen = new Screen((RxBaseActivity) host.top());
        String mobile = "13800000001";

        SmsLoginPresenter login = new SmsLoginPresenter();
        login.attachView(screen);
        // The request body is built as a JSON string by hand, so the mobile number must not
        // contain quotes.
        login.getSmsCode(URLHelper.sendLoginSms("{\"username\":\"" + mobile + "\"}"));
        waitUntil(() -> screen.codeSent != null);
        assertTrue(screen.codeSent.success);
        login.loginBySmsCode(URLHelper.login("{\"mobile\":\"" + mobile + "\",\"smsCode\":\""
                + AppHost.server.lastSmsCode(mobile) + "\"}"));
        waitUntil(() -> screen.login != null);
        // What the login screen does with the answer.
        SPUtils.put(App.getCoreApplication(), "token", screen.login.token);

        HomePresenter home = new HomePresenter();
        home.attachView(screen);
        home.loadUserInfo(URLHelper.getUserInfo("{}"), false);
        waitUntil(() -> screen.user != null);
        assertEquals(mobile, screen.user.mobile);
        // remain arrives as a string, so it is parsed and compared with a tolerance of 0.001.
        assertEquals(200.0, Double.parseDouble(screen.user.remain), 0.001);
    }

    private void waitUntil(BooleanSupplier done) {
        // Gives the asynchronous answer up to 50 rounds of host.waitFor(0.1), stopping early once
        // done returns true.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.waitFor(0.1);
        }
        // Fails here with a clear assertion, instead of a later NullPointerException, when the
        // answer never arrives.
        assertTrue(done.getAsBoolean());
    }
}
