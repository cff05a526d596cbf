/*
 * Static settings and state read across the app: the service the login chose, the device keys, the
 * last login error and two UI flags, plus a helper for the Wi-Fi MAC address. None of it is saved,
 * and TalvoLio.onCreate resets the pending flag and the error code at each launch.
 */
package org.talvolio.android;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Runtime state shared by the pages: the chosen service, the device keys and the last error.
 */
public class Config {
    public enum eServiceType { NONE, IPTV, P2P }

    public static final String DEFAULT_PIN_CODE = "0000";

    /**
     * NONE makes both isCastMode and isBsMode false.
     */
    public static eServiceType serviceType = eServiceType.NONE;
    /** 0, or a negative BSConfig.APP_ERR code left by the last login. */
    public static int appErrorCode = 0;
    public static String deviceKey = "";
    public static String deviceKeyAlt = "";
    /** True until the login screen has been passed. */
    public static boolean serviceSelectionPending = true;
    public static boolean homePrefEnabled = true;
    public static boolean epgDescending = false;

    /** P2P: the guide comes per channel. */
    public static boolean isCastMode() {
        return serviceType == eServiceType.P2P;
    }

    /** IPTV: the portal's own streams and guide. */
    public static boolean isBsMode() {
        return serviceType == eServiceType.IPTV;
    }

    @SuppressWarnings("deprecation")
    public static String getMacAddress() {
        WifiManager wifiManager = (WifiManager) SopApplication.getAppContext()
                .getSystemService(Context.WIFI_SERVICE);
        // getMacAddress may give null, which comes back as an empty string so callers need no null
        // check.
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }
}
