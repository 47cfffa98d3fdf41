/*
 * Walks the booking flow through the real screens for accounts in different states. These are a
 * verified user and a company user choosing the paying company. They also include an unverified
 * user uploading licence pictures, a user without a deposit, a logged-out user and a user whose
 * deposit refund is pending. Each test opens Home through AppHost, taps views by their id names or
 * texts and waits for the server's answers. It then asserts on the top activity, the visible
 * screen text or the latest toast.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendatix.base.model.CarOrderModel;
import com.fendatix.evpop.activity.DepositChargingActivity;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.activity.UserAgreementActivity;
import com.fendatix.evpop.activity.failure.FailureActivity;
import com.fendatix.evpop.activity.login.LoginActivity;
import com.fendatix.evpop.activity.order.OrderActivity;
import com.fendatix.evpop.activity.userinfo.UploadLicenceActivity;
import com.fendatix.evpop.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 8-10: book a car, send the licence for verification, pay the deposit. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    /**
     * One AppHost per test instance; the server it talks to is started once for the class.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    /** Logs the user in, starts the app and waits on the home map with the promo closed. */
    private void home(String mobile) throws Exception {
        host.openHome(mobile);
        assertTrue(host.top() instanceof HomeActivity);
    }

    /** Picks a picture in the gallery app: the pick intent for another app gets its answer. */
    private void pickPicture(String field) throws Exception {
        host.tap(field);
        host.tap("从相册选择");
        // The gallery is another app, so the pick intent is only recorded in host.external; the
        // last entry is the one this tap sent.
        Intent pick = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(host.top().getCacheDir(), field + ".jpg");
        // Writes a few bytes to a .jpg file in the cache directory, so host.pick can return a real
        // file path as the picked picture.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        host.pick(picture.getPath());
        // After the answer arrives, the upload screen must still be on top, ready for the next
        // picture.
        assertTrue(host.top() instanceof UploadLicenceActivity);
    }

    @Test
    public void verifiedUserBooksTheNearestCarAndSeesTheOrder() throws Exception {
        home("13800000001");
        host.tap("id_btn_using_car");
        host.waitFor(2);
        // The first tap selects a car and the confirm tap books it. The order screen then shows
        // the pending status and the car's model and plate.
        host.tap("id_btn_using_car_confirm");
        host.waitFor(2);
        assertTrue(host.top() instanceof OrderActivity);
        assertTrue(host.screen().contains("id_txt_order_status: 待取"));
        assertTrue(host.screen().contains("id_txt_carNum: 北汽EC200/苏A·D1006"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone tall enough for the company rows of the open panel
    public void companyUserBooksOnTheChosenCompany() throws Exception {
        home("13800000005");
        // Taps the map at the given point, then swipes the drag view up to open the panel that
        // holds the company rows.
        host.tapMap(32.0417, 118.7842);
        host.swipeUp("id_dragView");
        host.tap("id_item_user_type");
        host.tap("id_btn_using_car_confirm");
        host.waitFor(2);
        assertTrue(host.top() instanceof OrderActivity);
        Intent shown = host.top().getIntent();
        // The order screen is opened with the chosen company's id and the order model, and the
        // model names that company as the payer.
        assertEquals(3001L, shown.getLongExtra("companyId", -1));
        CarOrderModel order = (CarOrderModel) shown.getSerializableExtra("model");
        assertEquals("南京示例科技有限公司", order.pay_member_name);
    }

    @Test
    public void unverifiedUserSendsThePicturesAndIsInReview() throws Exception {
        home("13800000002");
        host.tapMap(32.059, 118.778);
        host.tap("id_btn_using_car_confirm");
        host.waitFor(1);
        // Booking is refused for an unverified user, and id_auth_now leads to the upload screen.
        host.tap("id_auth_now");
        assertTrue(host.top() instanceof UploadLicenceActivity);
        host.type("id_edit_realname", "李四");
        host.type("id_edit_certify_no", "320102199101010012");
        pickPicture("id_img_certify");
        pickPicture("id_img_hold");
        pickPicture("id_img_driver");
        // After submitting, the app returns to Home, and a second booking attempt is refused with
        // the in-review toast.
        host.tap("id_btn_submit");
        host.waitFor(1);
        assertTrue(host.top() instanceof HomeActivity);

        host.tap("id_btn_using_car_confirm");
        host.waitFor(1);
        assertEquals("证件信息正在审核中，暂无法下单！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutDepositPaysItAndSeesTheFailure() throws Exception {
        home("13800000003");
        host.tap("id_btn_using_car");
        host.waitFor(2);
        host.tap("id_btn_using_car_confirm");
        host.waitFor(1);
        host.tap("id_deposit_charging");
        assertTrue(host.top() instanceof DepositChargingActivity);
        // The deposit screen shows the 500 deposit. The agreement link opens its own screen, and
        // back returns to the deposit screen.
        assertTrue(host.screen().contains("id_txt_money: ¥500.0"));
        host.tap("id_txt_agreement");
        assertTrue(host.top() instanceof UserAgreementActivity);
        host.back();
        host.tap("id_view_we_chat_pay");
        host.tap("id_btn_buy");
        host.waitFor(2);
        // Paying through the WeChat option ends on the failure screen.
        assertTrue(host.top() instanceof FailureActivity);
    }

    @Test
    public void loggedOutUserIsSentToTheLogin() throws Exception {
        // openHome with null skips the login, so the booking attempt sends the user to
        // LoginActivity.
        host.openHome(null);
        host.tap("id_btn_using_car");
        host.waitFor(2);
        host.tap("id_btn_using_car_confirm");
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void refundPendingUserCannotBook() throws Exception {
        home("13800000004");
        host.tap("id_btn_using_car");
        host.waitFor(2);
        host.tap("id_btn_using_car_confirm");
        host.waitFor(1);
        // The user stays on Home and only the refund toast is shown.
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals("正在申请退还保证金，无法下单", ShadowToast.getTextOfLatestToast());
    }
}
