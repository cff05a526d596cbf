/*
 * Base for the app's Robolectric tests on a landscape TV-sized screen. Around each test a local
 * PortalServer is loaded from the accounts file, and the started activity is torn down before the
 * server stops. Subclasses list the device, start TalvoLio through start() and drive it with key
 * presses while helpers step the main looper. holdBackground queues a blocking task on
 * TalvoLio.background, so a test can see the app in its loading state and release it later.
 */
package org.talvolio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.studio.newhybrid.R;

import app.settings.HomeFragment;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BSUser;

import portal.PortalServer;
import utils.AppUtils;
import utils.EncodingUtils;

/**
 * Starts the portal stand-in on a free port with the shipped accounts, points the app's setting
 * at it and starts TalvoLio as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public abstract class AppTest {
    public static final String ACCOUNTS = "stubs/portal-data/accounts.json";

    protected PortalServer portal;
    protected ActivityController<TalvoLio> controller;
    protected TalvoLio activity;

    @Before
    public void startPortal() throws Exception {
        portal = PortalServer.fromFile(ACCOUNTS).start(0);
        // Written before start(), so the activity's first portal calls go to this server; a test
        // that restarts the server calls this method again to store the new URL.
        AppUtils.putString(BSConfig.PORTAL_URL_KEY, portal.url());
    }

    @After
    public void stopAll() {
        // controller stays null in tests that never call start(); the lifecycle is wound down in
        // pause, stop, destroy order.
        if (controller != null) controller.pause().stop().destroy();
        portal.stop();
    }

    /** Lists this device at the portal, as the data file's demo account. */
    protected void allowDevice() {
        // Registers the MAC address and the device key, encoded by EncodingUtils, under the
        // account demo; a new server instance has to be told again.
        portal.allow(org.talvolio.android.Config.getMacAddress(),
                EncodingUtils.encode(BSUser.getDeviceKey(SopApplication.getAppContext(), false)), "demo");
    }

    protected TalvoLio start() {
        controller = Robolectric.buildActivity(TalvoLio.class).setup();
        activity = controller.get();
        return activity;
    }

    protected HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** First start of a listed device: the user confirms the highlighted service. */
    protected void loginAsNewDevice() {
        // The latch is released at once, so the portal calls queued behind it run straight after
        // the key press.
        loginAsNewDeviceHoldingTheData().countDown();
    }

    /** As loginAsNewDevice, with the account's data held until the returned latch counts down. */
    protected CountDownLatch loginAsNewDeviceHoldingTheData() {
        allowDevice();
        start();
        View services = activity.findViewById(R.id.service_layout);
        // The confirm key is pressed only once the service list shows. The hold is queued just
        // before the press, so the portal calls that press starts wait behind it.
        waitFor(() -> services.getVisibility() == View.VISIBLE);
        CountDownLatch portalCalls = holdBackground();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        return portalCalls;
    }

    /** Starts with a saved IPTV choice and a listed device: the home menu shows. */
    protected TalvoLio startAtHome() {
        AppUtils.putInt(BSConfig.SERVICE_TYPE_KEY, org.talvolio.android.Config.eServiceType.IPTV.ordinal());
        allowDevice();
        start();
        waitFor(() -> activity.loginContainer.getVisibility() == View.GONE);
        return activity;
    }

    /** Runs the main looper for the given time of its clock (animations, delayed messages). */
    protected void runFor(long millis) {
        // Runs in steps of 10 ms, so 600 ms is 60 steps; a value that is not a multiple of 10
        // rounds up, so 605 runs 610 ms.
        for (long t = 0; t < millis; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper until the condition holds, while the portal answers in the background. */
    protected void waitFor(BooleanSupplier condition) {
        // The 10 s limit uses the wall clock, since the portal answers on real threads that the
        // looper's clock does not move.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Holds the app's background portal calls until the returned latch counts down. */
    protected CountDownLatch holdBackground() {
        CountDownLatch latch = new CountDownLatch(1);
        TalvoLio.background.execute(() -> {
            // Restores the interrupt flag so the executor's thread can still see it.
            try { latch.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        });
        return latch;
    }

    protected void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
