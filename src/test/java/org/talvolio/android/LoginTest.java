/*
 * Drives the login screen with key presses and checks where each portal answer leads. An allowed
 * device reaches home once a service is confirmed, and a saved service skips the choice entirely.
 * A refused device comes back to the choices with the stored service reset to NONE, and a network
 * error leaves the user on home. Where a test must see the loading state, it takes a latch from
 * holdBackground before the step that triggers portal calls and counts it down only after
 * checking. waitFor then polls until the screen reflects the answer.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import com.studio.newhybrid.R;

import app.settings.HomeFragment;
import app.settings.LoginFragment;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BSUser;
import utils.AppUtils;
import utils.EncodingUtils;

public class LoginTest extends AppTest {
    /**
     * Looks the fragment up in login_container on every call instead of keeping it, so each
     * assertion sees whatever fragment the container holds at that moment.
     */
    private LoginFragment login() {
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    @Test
    public void firstStartShowsMacAndServicesThenConfirmOpensHome() {
        allowDevice();
        // The latch is taken before start, so the loading layout can be asserted before any portal
        // answer arrives.
        CountDownLatch portalCalls = holdBackground();
        start();
        assertEquals(View.VISIBLE, login().loadingLayout.getVisibility());
        portalCalls.countDown();
        waitFor(() -> login().serviceLayout.getVisibility() == View.VISIBLE);
        assertEquals(Config.getMacAddress(), login().macText.getText().toString());
        // Focus starts on the IPTV choice: right moves to P2P and left returns, so the center
        // press confirms IPTV.
        assertTrue(login().iptvLayout.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(login().p2pLayout.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The service is stored as its ordinal; the -1 default tells a missing key apart from a
        // saved one.
        assertEquals(Config.eServiceType.IPTV.ordinal(), AppUtils.getInt(BSConfig.SERVICE_TYPE_KEY, -1));
        assertEquals(View.GONE, activity.loginContainer.getVisibility());
        assertEquals(BSConfig.PageType.HOME, TalvoLio.currentPage);
        assertEquals(View.VISIBLE, home().rootView.getVisibility());
    }

    @Test
    public void savedServiceGoesStraightToHome() {
        // Writing the ordinal before start means the login screen never offers the choices and
        // hands over to home on its own.
        AppUtils.putInt(BSConfig.SERVICE_TYPE_KEY, Config.eServiceType.P2P.ordinal());
        allowDevice();
        start();
        waitFor(() -> activity.loginContainer.getVisibility() == View.GONE);
        assertEquals(Config.eServiceType.P2P, Config.serviceType);
        assertEquals(View.VISIBLE, home().rootView.getVisibility());
        assertTrue(home().iconLayouts[HomeFragment.selectedIndex].hasFocus());
    }

    @Test
    public void refusedDeviceComesBackToTheChoicesWithTheServiceCleared() {
        // Without allowDevice the portal refuses, yet the choices are still shown with AUTH_FAILED
        // recorded.
        start();
        waitFor(() -> login().serviceLayout.getVisibility() == View.VISIBLE);
        assertEquals(BSConfig.APP_ERR.AUTH_FAILED.code, Config.appErrorCode);
        CountDownLatch portalCalls = holdBackground();
        // A center press after a refusal retries instead of entering, so the container stays up
        // and shows loading until the latch is released.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.loginContainer.getVisibility());
        assertEquals(View.VISIBLE, login().loadingLayout.getVisibility());
        portalCalls.countDown();
        waitFor(() -> login().serviceLayout.getVisibility() == View.VISIBLE);
        // The retry is refused again, so the stored service is reset to the NONE ordinal and
        // selection stays pending.
        assertEquals(Config.eServiceType.NONE.ordinal(), AppUtils.getInt(BSConfig.SERVICE_TYPE_KEY, -1));
        assertTrue(Config.serviceSelectionPending);
    }

    @Test
    public void refusalAfterLoginSendsTheNextHomeClickToTheLoginScreen() {
        allowDevice();
        start();
        waitFor(() -> login().serviceLayout.getVisibility() == View.VISIBLE);
        CountDownLatch portalCalls = holdBackground();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The refusal is registered while the confirmed login's portal calls are still held, so
        // they run against a refused device once released.
        portal.refuse(Config.getMacAddress(), Config.deviceKey);
        portalCalls.countDown();
        waitFor(() -> Config.appErrorCode == BSConfig.APP_ERR.AUTH_FAILED.code);
        portalCalls = holdBackground();
        // After that refusal, a home icon click opens the login container instead of its section.
        home().iconLayouts[0].performClick();
        waitFor(() -> activity.loginContainer.getVisibility() == View.VISIBLE);
        // while the login screen loads, it holds focus and the menu key opens the device's settings
        assertTrue(login().rootView.hasFocus());
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        portalCalls.countDown();
        waitFor(() -> login().serviceLayout.getVisibility() == View.VISIBLE);
        assertEquals(Config.eServiceType.NONE.ordinal(), AppUtils.getInt(BSConfig.SERVICE_TYPE_KEY, -1));
    }

    @Test
    public void networkErrorReloadsInsteadOfLoggingIn() {
        // With the portal stopped, every call fails and is recorded as a NETWORK error rather than
        // an auth failure.
        portal.stop();
        start();
        waitFor(() -> login().serviceLayout.getVisibility() == View.VISIBLE);
        assertEquals(BSConfig.APP_ERR.NETWORK.code, Config.appErrorCode);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, activity.loginContainer.getVisibility());
        waitFor(() -> Config.appErrorCode == BSConfig.APP_ERR.NETWORK.code);
        CountDownLatch portalCalls = holdBackground();
        home().iconLayouts[0].performClick();
        // During these 600 ms the held calls cannot answer: the click has cleared the error and
        // retries quietly instead of reopening the login screen.
        runFor(600);
        assertEquals(0, Config.appErrorCode);
        assertEquals(View.GONE, activity.loginContainer.getVisibility());
        portalCalls.countDown();
        waitFor(() -> Config.appErrorCode == BSConfig.APP_ERR.NETWORK.code);
    }

    @Test
    public void menuKeyOpensTheDeviceSettings() {
        start();
        // The menu key is pressed straight after start, while the screen is still loading.
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }
}
