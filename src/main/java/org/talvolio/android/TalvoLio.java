package org.talvolio.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studio.newhybrid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.profiles.ManageProfilesDialog;
import app.settings.HomeFragment;
import app.settings.LoginFragment;
import app.settings.MainHolder;
import app.settings.VodPageFragment;
import org.talvolio.android.beans.HistoryBean;
import org.talvolio.android.beans.ProfileInfo;
import org.talvolio.android.beans.vod.VodChannelBean;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BSUser;
import org.talvolio.android.dialog.SeriesDialog;

/**
 * The launcher activity: the pager with the live and VOD pages, the home menu over it, the login
 * screen on top, the video view and the nav bar. Runs the numbered commands of CommandSender.
 */
public class TalvoLio extends FragmentActivity {
    public static final int MSG_MAIN_STATE = 2;
    public static final int CMD_LOGIN = 9;
    public static final int CMD_RELOGIN = 10;
    public static final int CMD_LOAD_DATA = 11;
    public static final int MSG_PLAY = 80;
    public static final int MSG_STOP = 85;
    public static final int MSG_FULL_SCREEN = 121;
    public static final int MSG_PROFILES_CLOSED = 115;
    public static final int CMD_SETTINGS = 29;
    public static final int CMD_VOD_PAGE = 28;
    public static final int CMD_VOD_HOME = 100;

    @SuppressLint("StaticFieldLeak")
    public static TalvoLio instance;
    @SuppressLint("StaticFieldLeak")
    public static ViewPager viewPager;
    public static NavBar navBar;
    public static Handler mainHandler;
    public static Handler handler;
    public static BSConfig.PageType currentPage = BSConfig.PageType.HOME;
    public static boolean isFullScreen = false;
    /** 0 none, 1 an episode plays, 2 it played to its end. */
    public static int nextEpisodeState = 0;
    /** 1 while a recording (catch-up programme) plays. */
    public static int epgPlayMode = 0;
    public static FavoriteStore favoriteStore;
    public static HistoryManager historyManager;
    /** The account's profiles, from /data and the portal's answers to profile changes. */
    public static ProfileInfo profileInfo;
    /** The account's movies and series. */
    public static List<VodChannelBean> movies = new ArrayList<>();
    public static List<VodChannelBean> series = new ArrayList<>();

    /** Portal calls run here, one at a time, and post their answers to the main looper. */
    public static final ExecutorService background = Executors.newSingleThreadExecutor();
    /** Only the answer of the latest login is applied. */
    private static int loginSequence = 0;

    public View loginContainer;
    public VideoView videoView;
    /** The play request (message 80's Bundle) of what plays now, or null. */
    public Bundle playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        Config.serviceSelectionPending = true;
        Config.appErrorCode = 0;
        currentPage = BSConfig.PageType.HOME;
        isFullScreen = false;
        favoriteStore = new FavoriteStore();
        historyManager = new HistoryManager();
        profileInfo = new ProfileInfo();

        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                runCommand(message);
            }
        };
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                if (message.what == MSG_PROFILES_CLOSED) {
                    HomeFragment.homeHandler.sendEmptyMessage(HomeFragment.MSG_SHOW);
                }
            }
        };

        videoView = findViewById(R.id.video_view);
        loginContainer = findViewById(R.id.login_container);
        navBar = new NavBar(findViewById(R.id.nav_bar), findViewById(R.id.nav_home));
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new MainHolder(getSupportFragmentManager()));

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, new HomeFragment())
                .replace(R.id.login_container, new LoginFragment())
                .commitNow();
        // The login fragment has made the device keys: log in.
        CommandSender.sendCommand(CMD_LOGIN, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (instance == this) instance = null;
    }

    public static void showToast(int resId, int duration) {
        Toast.makeText(SopApplication.getAppContext(), resId, duration).show();
    }

    /** The home menu is the page in front. */
    public static boolean canFocusMenu() {
        return currentPage == BSConfig.PageType.HOME;
    }

    public static void focusMenu() {
        navBar.show();
        navBar.focus();
    }

    public void runCommand(Message message) {
        switch (message.what) {
            case MSG_MAIN_STATE:
                loginContainer.setVisibility(View.GONE);
                currentPage = BSConfig.PageType.HOME;
                break;
            case CMD_LOGIN:
                login(false);
                break;
            case CMD_RELOGIN:
                Config.serviceSelectionPending = true;
                loginContainer.setVisibility(View.VISIBLE);
                LoginFragment.loginHandler.sendEmptyMessage(LoginFragment.MSG_SHOW_LOADING);
                login(true);
                break;
            case CMD_LOAD_DATA:
                loadData();
                break;
            case MSG_PLAY:
                play(message.getData());
                break;
            case MSG_STOP:
                stopPlayback();
                break;
            case MSG_FULL_SCREEN:
                setFullScreen(true);
                break;
            case CMD_SETTINGS:
                new ManageProfilesDialog().show(getSupportFragmentManager(), "ManageProfilesDialog");
                break;
            case CMD_VOD_PAGE:
                viewPager.setCurrentItem(BSConfig.VOD_PAGE, false);
                currentPage = BSConfig.PageType.VOD;
                VodPageFragment.vodHandler.sendEmptyMessage(VodPageFragment.MSG_SHOW_LIST);
                break;
            case CMD_VOD_HOME:
                currentPage = BSConfig.PageType.HOME;
                MainHolder.handler.sendEmptyMessage(MainHolder.MSG_SHOW_HOME);
                break;
        }
    }

    /**
     * Plays the request's url: as a preview (isPreview) or full screen. What played before is
     * recorded with the position reached, unless its request carried isNoHistory.
     */
    public void play(Bundle request) {
        stopPlayback();
        playing = request;
        videoView.setVisibility(View.VISIBLE);
        setFullScreen(!request.getBoolean("isPreview"));
        videoView.setOnCompletionListener(mp -> onPlaybackEnd(true));
        videoView.setVideoPath(request.getString("url", ""));
        videoView.seekTo(request.getInt("position"));
        videoView.start();
    }

    public void stopPlayback() {
        if (playing != null) onPlaybackEnd(false);
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        isFullScreen = false;
    }

    /** Records what played, with the position reached, and forgets it. */
    public void onPlaybackEnd(boolean completed) {
        Bundle request = playing;
        playing = null;
        if (request == null || request.getBoolean("isNoHistory")) return;
        HistoryBean bean = new HistoryBean();
        bean.name = request.getString("name", "");
        bean.groupType = request.getInt("groupType", BSConfig.GroupType.LIVE.ordinal());
        bean.vodType = request.getInt("vodType", -1);
        bean.channelId = Integer.parseInt(request.getString("chId", "0"));
        bean.seasonNum = request.getString("seasonNum", "");
        bean.episodeNum = request.getString("episodeNum", "");
        bean.episodeEndInfo = request.getString("episodeEndInfo", "");
        bean.lastPosition = completed ? videoView.getDuration() : videoView.getCurrentPosition();
        historyManager.record(bean);
        // An episode played to its end: its series dialog comes back and offers the next one.
        if (completed && nextEpisodeState == 1 && SeriesDialog.getInstance() != null) {
            nextEpisodeState = 2;
            SeriesDialog.getInstance().show(getSupportFragmentManager(), SeriesDialog.getInstance().FRAGMENT_TAG);
        }
    }

    /** Full screen, or the video view inside the page's preview area. */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /** Logs in in the background; the answer sets Config.appErrorCode. */
    public static void login(final boolean isRetry) {
        final int sequence = ++loginSequence;
        final String url = BSUser.getApiUrl(BSUser.ApiType.LOGIN) + BSUser.deviceQuery();
        background.execute(() -> {
            int code = requestCode(url);
            mainHandler.post(() -> {
                if (sequence != loginSequence) return;
                Config.appErrorCode = code;
                if (isRetry) {
                    LoginFragment.loginHandler.sendEmptyMessage(code == 0 ? LoginFragment.MSG_SHOW_MAC
                            : code == BSConfig.APP_ERR.AUTH_FAILED.code ? LoginFragment.MSG_SAVE_SERVICE
                            : LoginFragment.MSG_SHOW_SERVICES);
                }
                else if (Config.serviceSelectionPending) {
                    LoginFragment.loginHandler.sendEmptyMessage(LoginFragment.MSG_SHOW_MAC);
                }
            });
        });
    }

    /** 0 when the portal answers, else the APP_ERR code of the failure. */
    private static int requestCode(String url) {
        try {
            BSUser.request(url, null);
            return 0;
        } catch (BSUser.AuthException e) {
            return BSConfig.APP_ERR.AUTH_FAILED.code;
        } catch (Exception e) {
            return BSConfig.APP_ERR.NETWORK.code;
        }
    }

    /** Loads the account's data in the background and hands it to the pages. */
    public static void loadData() {
        final String url = BSUser.getApiUrl(BSUser.ApiType.DATA) + BSUser.deviceQuery();
        background.execute(() -> {
            try {
                final JsonObject data = JsonParser.parseString(BSUser.request(url, null)).getAsJsonObject();
                mainHandler.post(() -> onDataLoaded(data));
            } catch (Exception e) {
                final int code = e instanceof BSUser.AuthException ? BSConfig.APP_ERR.AUTH_FAILED.code
                        : BSConfig.APP_ERR.NETWORK.code;
                mainHandler.post(() -> Config.appErrorCode = code);
            }
        });
    }

    private static void onDataLoaded(JsonObject data) {
        profileInfo = new Gson().fromJson(data, ProfileInfo.class);
        movies = VodChannelBean.fromJson(data.get("movies"));
        series = VodChannelBean.fromJson(data.get("series"));
        if (currentPage == BSConfig.PageType.VOD) VodPageFragment.vodHandler.sendEmptyMessage(VodPageFragment.MSG_SHOW_LIST);
    }
}
