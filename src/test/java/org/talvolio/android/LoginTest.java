package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import com.studio.newhybrid.R;

import app.settings.LoginFragment;
import org.talvolio.android.bs.BSConfig;
import utils.AppUtils;

public class LoginTest extends AppTest {
    private LoginFragment login() {
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    @Test
    public void firstStartShowsMacAndServicesThenConfirmOpensHome() {
        allowDevice();
        CountDownLatch portalCalls = holdBackground();
        start();
        assertEquals(View.VISIBLE, login().loadingLayout.getVisibility());
        portalCalls.countDown();
        waitFor(() -> login().serviceLayout.getVisibility() == View.VISIBLE);
        assertEquals(Config.getMacAddress(), login().macText.getText().toString());
        assertTrue(login().iptvLayout.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(login().p2pLayout.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Config.eServiceType.IPTV.ordinal(), AppUtils.getInt(BSConfig.SERVICE_TYPE_KEY, -1));
        assertEquals(View.GONE, activity.loginContainer.getVisibility());
        assertEquals(BSConfig.PageType.HOME, TalvoLio.currentPage);
    }
}
