/*
 * Drives app start-up from the launcher under Robolectric against the server AppHost starts once
 * for the class. It covers the city list cached at boot, the splash → ad → home sequence in
 * simulated time, a denied permission closing the launcher, a forced update that downloads and
 * hands the package to the installer, and an ignored optional update that a second launch no
 * longer offers. The update tests change the server's app version, and the @After method restores
 * it so later tests launch without an update offer.
 */
package com.fendatix.evpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.fendatix.base.widget.banner.Banner;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.activity.SplashActivity;
import com.fendatix.evpop.activity.ad.AdActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.host.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-4: boot, launch with permissions, update check and download, launch ad. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }


    /**
     * Runs after every test, failed ones included, so the version set by an update test never
     * leaks into the next launch.
     */
    @After
    public void noUpdate() {
        AppHost.server.setAppVersion(234, 0);
    }

    @Test
    public void bootCachesTheCityList() throws Exception {
        host.quiet = true;
        host.launch();
        // One second of simulated time lets the boot request fill the cached city list.
        host.waitFor(1);
        assertEquals("南京", App.getCityList().get(0).city);
    }

    @Test
    public void launcherWithPermissionsGrantedStartsTheAdThenHome() throws Exception {
        host.quiet = true;
        host.launch();
        assertTrue(host.top() instanceof SplashActivity);
        // The splash must have handed over to the ad within 3.5 s, and the ad to home within 3 s
        // more.
        host.waitFor(3.5);
        assertTrue(host.top() instanceof AdActivity);
        host.waitFor(3);
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void aDeniedPermissionClosesTheLauncher() throws Exception {
        host.quiet = true;
        // The permission passed here is the one withheld, so the launcher closes and nothing is
        // left on top.
        host.launch(Manifest.permission.READ_PHONE_STATE);
        host.waitFor(1);
        assertNull(host.top());
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // These server values make the next launch show an update dialog, which the test accepts.
        AppHost.server.setAppVersion(300, 1);
        host.quiet = true;
        host.launch();
        host.waitFor(1);
        assertNotNull(host.dialog());
        host.tap("buttonDefaultPositive");
        host.waitFor(2);
        // The host records intents sent outside the app, and the most recent one must be the
        // installer start, identified by the APK MIME type.
        Intent install = host.external.get(host.external.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Either outcome passes: the launcher may have finished or still be showing.
        assertTrue(host.top() == null || host.top() instanceof SplashActivity);
    }

    @Test
    public void ignoredOptionalUpdateIsNotOfferedAgain() throws Exception {
        AppHost.server.setAppVersion(300, 2);
        host.quiet = true;
        host.launch();
        host.waitFor(1);
        // The ignore box is ticked before declining, so the choice must outlast this host and be
        // seen by the next launch.
        host.tap("cb_dialog_app_up");
        host.tap("buttonDefaultNegative");
        assertTrue(host.top() instanceof AdActivity);
        // The launcher finished before the ad appeared, so after back there is no screen left.
        host.back(); // the launcher is gone: back leaves the app
        assertNull(host.top());

        // A second host against the same server and stored settings stands for a fresh start of
        // the app.
        AppHost again = new AppHost();
        again.quiet = true;
        again.launch();
        again.waitFor(1);
        assertNull(again.dialog());
    }

    @Test
    public void adShowsTheLaunchPicturesAndSkipOpensHome() throws Exception {
        host.quiet = true;
        host.launch();
        host.waitFor(3.5);
        Banner banner = host.top().findViewById(R.id.banner);
        // The banner's first child is its ViewPager, and its adapter must hold two launch
        // pictures.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        host.tap("id_btn_next");
        assertTrue(host.top() instanceof HomeActivity);
    }
}
