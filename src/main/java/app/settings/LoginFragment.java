/*
 * Lets the user pick between the IPTV and P2P services before the home menu appears, and logs in
 * with the choice. Other code posts messages to the static loginHandler to switch between the
 * loading panel and the service panel. MSG_SHOW_MAC reads the saved type: with none saved it shows
 * the picker, and otherwise it selects and saves the saved type at once. selectService highlights
 * a tile and, when saving, stores the type, sends the login command, and then either shows loading
 * for a relogin or hides this screen. In that second case it notifies the main handler, posts
 * MSG_SHOW to HomeFragment and loads data. selectedServiceType remembers the highlight for
 * refreshSelection.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.studio.newhybrid.R;

import utils.AppUtils;
import utils.EncodingUtils;

import org.talvolio.android.Config;
import org.talvolio.android.Config.eServiceType;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BSUser;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Message codes handled by loginHandler.
     */
    public static final int MSG_SHOW_LOADING = 0;
    public static final int MSG_SHOW_MAC = 1;
    public static final int MSG_SHOW_SERVICES = 2;
    public static final int MSG_REFRESH = 3;
    public static final int MSG_SAVE_SERVICE = 4;

    public RelativeLayout rootView;
    public ImageView macImage;

    public TextView macText;
    public LinearLayout serviceLayout;
    public LinearLayout loadingLayout;
    public LinearLayout iptvLayout;
    public LinearLayout p2pLayout;

    public Activity activity;
    /**
     * Ordinal of the highlighted eServiceType. It starts as NONE, which refreshSelection treats
     * like IPTV.
     */
    public int selectedServiceType;

    /**
     * Replaced by a main-looper handler in the constructor, so messages go to the instance built
     * most recently.
     */
    public static Handler loginHandler = new Handler();

    @SuppressLint("HandlerLeak")
    public LoginFragment() {
        selectedServiceType = eServiceType.NONE.ordinal();

        loginHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                // The saved choice, or NONE when nothing has been stored; the MAC and services
                // cases branch on it.
                int savedServiceType = AppUtils.getInt(BSConfig.SERVICE_TYPE_KEY, eServiceType.NONE.ordinal());

                switch (message.what) {
                    case MSG_SHOW_LOADING: {
                        serviceLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case MSG_SHOW_MAC: {
                        macImage.setVisibility(View.VISIBLE);
                        macText.setText(Config.getMacAddress());

                        // With nothing saved, the picker appears with IPTV highlighted but not
                        // saved. A saved type is re-selected with saving on, which logs in without
                        // user input.
                        if (savedServiceType == eServiceType.NONE.ordinal()) {
                            Config.serviceType = eServiceType.NONE;
                            serviceLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            selectService(R.id.service_iptv_layout, false);
                        }
                        else if (savedServiceType == eServiceType.IPTV.ordinal()) {
                            selectService(R.id.service_iptv_layout, true);
                        }
                        else if (savedServiceType == eServiceType.P2P.ordinal()) {
                            selectService(R.id.service_p2p_layout, true);
                        }
                        break;
                    }

                    case MSG_SHOW_SERVICES: {
                        serviceLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);

                        // Any saved value other than NONE or IPTV highlights P2P; NONE and IPTV
                        // both highlight IPTV.
                        if (savedServiceType != eServiceType.NONE.ordinal() && savedServiceType != eServiceType.IPTV.ordinal()) {
                            selectService(R.id.service_p2p_layout, false);
                        }
                        else {
                            selectService(R.id.service_iptv_layout, false);
                        }
                        break;
                    }

                    case MSG_REFRESH:{
                        refreshSelection();
                        break;
                    }

                    // Clears the stored type to NONE so the next MSG_SHOW_MAC shows the picker
                    // again. The highlight comes from selectedServiceType, not from the cleared
                    // value.
                    case MSG_SAVE_SERVICE:{
                        serviceLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        AppUtils.putInt(BSConfig.SERVICE_TYPE_KEY, eServiceType.NONE.ordinal());
                        refreshSelection();
                        break;
                    }
                }
            }
        };
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.service_iptv_layout:
            case R.id.service_p2p_layout:
                selectService(viewId, true);
                break;
            case R.id.root_view:
                refreshSelection();
                break;
        }
    }

    /**
     * Starts with the loading panel shown and the service panel hidden. It stores two encoded
     * device-key variants in Config and sets Config.serviceType from the saved ordinal, falling
     * back to NONE for unknown values.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // Inflate the layout for this fragment
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_login, container, false);

        if (rootView != null) {
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setOnClickListener(this);
            loadingLayout.setOnKeyListener(this);

            Config.deviceKey = EncodingUtils.encode(BSUser.getDeviceKey(activity, false));
            Config.deviceKeyAlt = EncodingUtils.encode(BSUser.getDeviceKey(activity, true));

            macImage = rootView.findViewById(R.id.image_mac);
            macImage.setVisibility(View.VISIBLE);
            macText = rootView.findViewById(R.id.text_mac);
            macText.setText(Config.getMacAddress());

            serviceLayout = rootView.findViewById(R.id.service_layout);
            serviceLayout.setVisibility(View.GONE);

            iptvLayout = rootView.findViewById(R.id.service_iptv_layout);
            iptvLayout.setOnClickListener(this);
            iptvLayout.setOnKeyListener(this);

            p2pLayout = rootView.findViewById(R.id.service_p2p_layout);
            p2pLayout.setOnClickListener(this);
            p2pLayout.setOnKeyListener(this);

            rootView.setOnClickListener(this);
            rootView.setOnKeyListener(this);
            
            int serviceType = AppUtils.getInt(BSConfig.SERVICE_TYPE_KEY, eServiceType.NONE.ordinal());
            if (serviceType == Config.eServiceType.IPTV.ordinal()) {
                Config.serviceType = Config.eServiceType.IPTV;
            }
            else if (serviceType == Config.eServiceType.P2P.ordinal()) {
                Config.serviceType = Config.eServiceType.P2P;
            }
            else {
                Config.serviceType = Config.eServiceType.NONE;
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        int viewId = view.getId();

        if (AppUtils.isBackKey(event)) return false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                if (AppUtils.isMenuKey(event)) {
                    AppUtils.openMenu(getContext());
                    return true;
                }

                if (AppUtils.isConfirmKey(event)) {
                    selectService(viewId, true);
                    return true;
                }

                if (viewId == R.id.root_view) {
                    refreshSelection();
                    return true;
                }

                switch (keyCode) {
                    // With two tiles, Left from P2P goes to IPTV and Right from IPTV goes to P2P;
                    // other moves do nothing.
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (viewId == R.id.service_p2p_layout) {
                            selectService(R.id.service_iptv_layout, false);
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        if (viewId == R.id.service_iptv_layout) {
                            selectService(R.id.service_p2p_layout, false);
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        }

        // Key-ups, repeats and unhandled keys are all consumed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSelection();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            refreshSelection();
        }
    }

    /**
     * Re-highlights without saving. While the loading panel is shown, focus moves to the root, so
     * the root's key handler keeps receiving input.
     */
    @Override public void refreshSelection() {
        if (selectedServiceType == eServiceType.NONE.ordinal() || selectedServiceType == eServiceType.IPTV.ordinal()) {
            selectService(R.id.service_iptv_layout, false);
        }
        else if (selectedServiceType == eServiceType.P2P.ordinal()) {
            selectService(R.id.service_p2p_layout, false);
        }

        if (loadingLayout.getVisibility() == View.VISIBLE) {
            rootView.requestFocus();
            rootView.requestFocusFromTouch();
        }
    }
    
    /**
     * Ids other than the two service tiles do nothing. The IPTV and P2P blocks test different ids,
     * so at most one of them runs.
     */
    public void selectService (int viewId, boolean isSave) {
        if (viewId == R.id.service_iptv_layout) {
            selectedServiceType = eServiceType.IPTV.ordinal();

            iptvLayout.setBackgroundResource(R.drawable.home_icon_service_bg_focused);
            p2pLayout.setBackgroundResource(R.drawable.home_icon_service_bg_normal);
            iptvLayout.requestFocus();
            iptvLayout.requestFocusFromTouch();

            // Stores the type and sends the login command, then checks the error code. Only
            // AUTH_FAILED diverts to loading plus relogin and returns early, which leaves
            // serviceSelectionPending unchanged. Otherwise both panels hide, the main state and
            // home menu are signalled, the pending flag clears, and data loading starts.
            if (isSave) {
                Config.serviceType = eServiceType.IPTV;
                AppUtils.putInt(BSConfig.SERVICE_TYPE_KEY, Config.serviceType.ordinal());

                org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_LOGIN, 10);

                if (Config.appErrorCode < 0) {
                    if (Config.appErrorCode == BSConfig.APP_ERR.AUTH_FAILED.code) {
                        serviceLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_RELOGIN, 1);
                        return;
                    }
                }
                serviceLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_MAIN_STATE);
                HomeFragment.homeHandler.sendEmptyMessage(HomeFragment.MSG_SHOW);
                Config.serviceSelectionPending = false;
                org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_LOAD_DATA, 1);
            }
        }

        if (viewId == R.id.service_p2p_layout) {
            selectedServiceType = eServiceType.P2P.ordinal();
            iptvLayout.setBackgroundResource(R.drawable.home_icon_service_bg_normal);
            p2pLayout.setBackgroundResource(R.drawable.home_icon_service_bg_focused);
            p2pLayout.requestFocus();
            p2pLayout.requestFocusFromTouch();

            // Same save sequence as the IPTV branch, storing the P2P ordinal.
            if (isSave) {
                Config.serviceType = eServiceType.P2P;
                AppUtils.putInt(BSConfig.SERVICE_TYPE_KEY, Config.serviceType.ordinal());

                org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_LOGIN, 10);

                if (Config.appErrorCode < 0) {
                    if (Config.appErrorCode == BSConfig.APP_ERR.AUTH_FAILED.code) {
                        serviceLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_RELOGIN, 1);
                        return;
                    }
                }
                serviceLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_MAIN_STATE);
                HomeFragment.homeHandler.sendEmptyMessage(HomeFragment.MSG_SHOW);
                Config.serviceSelectionPending = false;
                org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_LOAD_DATA, 1);
            }
        }
    }
}
