/*
 * Main activity and command hub. onCreate resets the shared static state, builds the stores, the
 * two main-looper handlers, the views and the fragments, then queues a login. Commands arrive on
 * mainHandler and runCommand switches on their number to change pages, play, stop or reload.
 * Portal requests run one at a time on the background executor and post their results to the main
 * looper, which updates Config, the lists and the guide cache, then tells the pages. play,
 * stopPlayback and onPlaybackEnd record history from the playing request, and dispatchKeyEvent
 * takes remote keys first while a video fills the screen.
 */
package org.talvolio.android;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studio.newhybrid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.profiles.ManageProfilesDialog;
import app.settings.HomeFragment;
import app.settings.LivePageFragment;
import app.settings.LoginFragment;
import app.settings.MainHolder;
import app.settings.VodPageFragment;
import org.talvolio.android.beans.EpgBeans;
import org.talvolio.android.beans.HistoryBean;
import org.talvolio.android.beans.ProfileInfo;
import org.talvolio.android.beans.vod.VodChannelBean;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BSUser;
import org.talvolio.android.dialog.SeriesDialog;
import org.talvolio.android.dialog.VodDialog;

import utils.AppUtils;
import org.talvolio.android.bs.BsCacheCleaner;
import org.talvolio.android.bs.BsDataCleaner;

/**
 * The launcher activity: the pager with the live and VOD pages, the home menu over it, the login
 * screen on top, the video view and the nav bar. Runs the numbered commands of CommandSender.
 */
public class TalvoLio extends FragmentActivity {
    /**
     * Message numbers for runCommand, except MSG_PROFILES_CLOSED, which only the second handler
     * reads; one switch dispatches on them, so they must stay distinct.
     */
    public static final int MSG_MAIN_STATE = 2;
    public static final int CMD_LOGIN = 9;
    public static final int CMD_RELOGIN = 10;
    public static final int CMD_LOAD_DATA = 11;
    public static final int CMD_LIVE = 25;
    public static final int CMD_CHANNEL_EPG = 27;
    public static final int MSG_PLAY = 80;
    public static final int MSG_STOP = 85;
    public static final int MSG_FULL_SCREEN = 121;
    public static final int MSG_PROFILES_CLOSED = 115;
    public static final int CMD_SETTINGS = 29;
    public static final int CMD_VOD_PAGE = 28;
    public static final int CMD_VOD_HOME = 100;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer activity's reference survives an older one's destroy.
     */
    @SuppressLint("StaticFieldLeak")
    public static TalvoLio instance;
    /**
     * The static views and handlers are reassigned by every onCreate, so they belong to the newest
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewPager viewPager;
    public static NavBar navBar;
    /**
     * Background results are posted here, so the state they set is written on the main thread.
     */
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
    /**
     * Both lists are reassigned on each data load; code still holding an old list keeps the old
     * one.
     */
    public static List<VodChannelBean> series = new ArrayList<>();
    /** The pager's live page (MainHolder makes it). */
    public static LivePageFragment livePage;

    /** Portal calls run here, one at a time, and post their answers to the main looper. */
    public static final ExecutorService background = Executors.newSingleThreadExecutor();
    /** Only the answer of the latest login is applied. */
    private static int loginSequence = 0;

    public View loginContainer;
    public VideoView videoView;
    /** Now and next of the live channel, over the video in full screen. */
    public TextView infoLine;
    /** The play request (MSG_PLAY's Bundle) of what plays now, or null. */
    public Bundle playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        // These statics outlive the activity, so each launch sets them back to their first values
        // before anything reads them.
        Config.serviceSelectionPending = true;
        Config.appErrorCode = 0;
        currentPage = BSConfig.PageType.HOME;
        isFullScreen = false;
        epgPlayMode = 0;
        BsDataCleaner.clear();
        favoriteStore = new FavoriteStore();
        historyManager = new HistoryManager();
        profileInfo = new ProfileInfo();

        // Created before the fragments are committed, so the fragments can already send commands
        // while they set up.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                runCommand(message);
            }
        };
        // Only MSG_PROFILES_CLOSED is acted on, by asking the home page to show again; every other
        // message is ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                if (message.what == MSG_PROFILES_CLOSED) {
                    HomeFragment.homeHandler.sendEmptyMessage(HomeFragment.MSG_SHOW);
                }
            }
        };

        videoView = findViewById(R.id.video_view);
        infoLine = findViewById(R.id.info_line);
        loginContainer = findViewById(R.id.login_container);
        navBar = new NavBar(findViewById(R.id.nav_bar), findViewById(R.id.nav_home));
        viewPager = findViewById(R.id.view_pager);
        // livePage is not assigned in this class, and the live-page commands below call it
        // directly, so it must be set before they run.
        viewPager.setAdapter(new MainHolder(getSupportFragmentManager()));

        // commitNow adds both fragments before onCreate goes on, and the login below only runs
        // after onCreate returns, because sendCommand queues it.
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
        // Drops commands and posted results still queued, so none of them reach this activity's
        // views after it is gone.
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

    /**
     * Runs one command on the main thread; a number not listed here is ignored.
     */
    public void runCommand(Message message) {
        switch (message.what) {
            // Hides the login screen and marks home as the page in front.
            case MSG_MAIN_STATE:
                loginContainer.setVisibility(View.GONE);
                currentPage = BSConfig.PageType.HOME;
                break;
            case CMD_LOGIN:
                login(false);
                break;
            // Shows the login screen with its loading view, then logs in again as a retry, whose
            // answer picks the next login view.
            case CMD_RELOGIN:
                Config.serviceSelectionPending = true;
                loginContainer.setVisibility(View.VISIBLE);
                LoginFragment.loginHandler.sendEmptyMessage(LoginFragment.MSG_SHOW_LOADING);
                LoginFragment.loginHandler.sendEmptyMessage(LoginFragment.MSG_REFRESH);
                login(true);
                break;
            case CMD_LOAD_DATA:
                loadData();
                break;
            // arg1 2 reloads the account data with the live page cleared and loading; any other
            // value only brings the live page to the front with its groups.
            case CMD_LIVE:
                if (message.arg1 == 2) {
                    livePage.reset();
                    livePage.showLoading(true);
                    loadData();
                } else {
                    viewPager.setCurrentItem(BSConfig.LIVE_PAGE);
                    currentPage = BSConfig.PageType.LIVE;
                    LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_SHOW_GROUPS);
                }
                break;
            case CMD_CHANNEL_EPG:
                // arg1 2 only redraws the info line; otherwise arg2 is the channel id whose guide
                // is fetched.
                if (message.arg1 == 2) {
                    showInfoLine();
                } else {
                    loadChannelEpg(message.arg2);
                }
                break;
            case MSG_PLAY:
                // The play request travels in the Message's Bundle, not in arg1 or arg2.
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
        // Stopping first records the previous request with its position before playing is
        // overwritten; without it that entry would go unrecorded.
        stopPlayback();
        playing = request;
        // A live request ends recording mode, while other types leave epgPlayMode as it was.
        if (BSConfig.VideoType.LIVE.name().equals(request.getString("videoType"))) epgPlayMode = 0;
        videoView.setVisibility(View.VISIBLE);
        // A missing isPreview reads as false, so a request plays full screen unless it asks for
        // the preview.
        setFullScreen(!request.getBoolean("isPreview"));
        // The listener is set again on each play, so it acts only on the current request.
        videoView.setOnCompletionListener(mp -> {
            onPlaybackEnd(true);
            // a movie or an episode leaves the screen as back does (an episode's dialog is up already)
            if (currentPage == BSConfig.PageType.VOD) leaveVodPlayback();
            // after a recording, the live channel plays on
            else if (epgPlayMode == 1) LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_PLAY_CURRENT_CHANNEL);
        });
        videoView.setVideoPath(request.getString("url", ""));
        // A missing position reads as 0, which starts from the beginning.
        videoView.seekTo(request.getInt("position"));
        videoView.start();
    }

    public void stopPlayback() {
        // Records only while something plays, so a second stop records nothing; the video view
        // keeps its layout and is only hidden.
        if (playing != null) onPlaybackEnd(false);
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        infoLine.setVisibility(View.GONE);
        isFullScreen = false;
    }

    /** Records what played, with the position reached, and forgets it. */
    public void onPlaybackEnd(boolean completed) {
        // playing is cleared before anything else, so one play is recorded once even if both the
        // completion listener and a later stop reach here.
        Bundle request = playing;
        playing = null;
        if (request == null || request.getBoolean("isNoHistory")) return;
        HistoryBean bean = new HistoryBean();
        bean.name = request.getString("name", "");
        // When the request lacks a key, the defaults are group type LIVE, VOD type -1 and empty
        // strings for the name and episode fields.
        bean.groupType = request.getInt("groupType", BSConfig.GroupType.LIVE.ordinal());
        bean.vodType = request.getInt("vodType", -1);
        bean.seasonNum = request.getString("seasonNum", "");
        bean.episodeNum = request.getString("episodeNum", "");
        bean.episodeEndInfo = request.getString("episodeEndInfo", "");
        // Example: a film of 5400000 ms played to its end stores 5400000; stopped at ten minutes
        // it stores 600000.
        bean.lastPosition = completed ? videoView.getDuration() : videoView.getCurrentPosition();
        historyManager.record(bean);
        // An episode played to its end: its series dialog comes back and offers the next one.
        if (completed && nextEpisodeState == 1 && SeriesDialog.getInstance() != null) {
            // The check above needs state 1, so it does not pass again until the state is set back
            // to 1.
            nextEpisodeState = 2;
            SeriesDialog.getInstance().show(getSupportFragmentManager(), SeriesDialog.getInstance().FRAGMENT_TAG);
        }
    }

    /** Full screen, or the video view inside the page's preview area. */
    public void setFullScreen(boolean fullScreen) {
        // Set first because showInfoLine, at the end, reads it.
        isFullScreen = fullScreen;
        // The preview area must be set before a preview call. Example: a rect from (100, 50) to
        // (740, 410) gives a 640 by 360 view placed 100 right and 50 down.
        Rect area = LivePageFragment.previewRect;
        RelativeLayout.LayoutParams params = fullScreen ? new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                : new RelativeLayout.LayoutParams(area.width(), area.height());
        if (!fullScreen) params.setMargins(area.left, area.top, 0, 0);
        videoView.setLayoutParams(params);
        // Full screen hides the live page's own views on the live page and the whole pager on the
        // VOD page. Going back to preview makes the pager visible but does not show the live
        // page's views again, so the back key does that itself.
        if (fullScreen && currentPage == BSConfig.PageType.LIVE) livePage.setFragmentVisibility(View.GONE);
        viewPager.setVisibility(fullScreen && currentPage == BSConfig.PageType.VOD ? View.GONE : View.VISIBLE);
        showInfoLine();
    }

    /** Shows now and next of the live channel while it fills the screen, else hides the line. */
    public void showInfoLine() {
        // Only a live channel or recording that fills the screen shows the line; every other case
        // hides it.
        boolean show = isFullScreen && currentPage == BSConfig.PageType.LIVE;
        if (show) {
            // a recording keeps the programmes it was started with
            if (epgPlayMode == 0) livePage.refreshCurrentEpg();
            // A missing now or next programme shows as an empty title.
            infoLine.setText(getString(R.string.live_info_line, BsDataCleaner.currentChannelName,
                    title(LivePageFragment.nowEpg), title(LivePageFragment.nextEpg)));
        }
        infoLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private static String title(EpgBeans.EpgBean epg) {
        return epg == null ? "" : epg.getTitle();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Full-screen live keys are tried first; keys that method leaves, and all keys outside
        // full screen, go on to the views.
        if (isFullScreen && currentPage == BSConfig.PageType.LIVE && onLiveFullScreenKey(event)) return true;
        // In full-screen VOD both actions of back are consumed, so the down never reaches the
        // views, and leaving happens once, on release.
        if (isFullScreen && currentPage == BSConfig.PageType.VOD && AppUtils.isBackKey(event)) {
            if (event.getAction() == KeyEvent.ACTION_UP) leaveVodPlayback();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Back from, or the end of, a movie or an episode: playback stops (history keeps the position) and its page or dialog shows again. */
    private void leaveVodPlayback() {
        // Read before stopPlayback, which clears playing; a request without groupType reads as 0.
        boolean episode = playing != null && playing.getInt("groupType") == BSConfig.GroupType.SERIES.ordinal();
        stopPlayback();
        setFullScreen(false);
        // An episode reopens its series dialog when one exists; anything else gives focus back to
        // the VOD dialog's view.
        if (episode && SeriesDialog.getInstance() != null) {
            SeriesDialog.getInstance().show(getSupportFragmentManager(), SeriesDialog.getInstance().FRAGMENT_TAG);
        } else {
            VodDialog.requestFocusView();
        }
    }

    /** The live page's keys while its channel or recording fills the screen; back acts on release. */
    private boolean onLiveFullScreenKey(KeyEvent event) {
        // Step, guide and favourite keys act on the down action and back acts on release, but both
        // actions of each are consumed, so the focused views never see them.
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        Handler page = LivePageFragment.uiHandler;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                // Up keys step -1 and down keys +1 through the channels.
                boolean up = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP;
                if (down) page.sendMessage(Message.obtain(page, LivePageFragment.MSG_STEP_CHANNEL, up ? -1 : 1, 0));
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int step = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1;
                // Left and right step through the guide only while a recording plays, yet they are
                // consumed for a live channel too, so focus does not move behind the video.
                if (down && epgPlayMode == 1) page.sendMessage(Message.obtain(page, LivePageFragment.MSG_STEP_EPG, step, 0));
                return true;
            case KeyEvent.KEYCODE_LAST_CHANNEL:
                if (down) page.sendEmptyMessage(LivePageFragment.MSG_PLAY_LAST_CHANNEL);
                return true;
            case KeyEvent.KEYCODE_PROG_RED:
            case KeyEvent.KEYCODE_PROG_GREEN:
            case KeyEvent.KEYCODE_PROG_YELLOW:
            case KeyEvent.KEYCODE_PROG_BLUE:
                // Any colour key toggles the favourite of the current channel by its name, then
                // has the group list redrawn.
                if (down) {
                    livePage.toggleFavoriteByName(BsDataCleaner.currentChannelName);
                    page.sendEmptyMessage(LivePageFragment.MSG_REFRESH_GROUPS);
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Leaves full screen, shows the live page's views again and focuses the playing
                // channel, while the video goes on as the preview.
                if (!down) {
                    setFullScreen(false);
                    livePage.setFragmentVisibility(View.VISIBLE);
                    page.sendEmptyMessage(LivePageFragment.MSG_FOCUS_CURRENT_CHANNEL);
                }
                return true;
            // Other keys return false, so dispatchKeyEvent passes them on.
            default:
                return false;
        }
    }

    /** Logs in in the background; the answer sets Config.appErrorCode. */
    public static void login(final boolean isRetry) {
        // Each call takes a new number, and its answer is applied only while that number is still
        // the latest. Example: a retry started during the first login takes 2, so the first
        // answer, carrying 1, is dropped.
        final int sequence = ++loginSequence;
        // The URL is built on the calling thread before the request is queued, so it uses what
        // BSUser returns at call time.
        final String url = BSUser.getApiUrl(BSUser.ApiType.LOGIN) + BSUser.deviceQuery();
        background.execute(() -> {
            int code = requestCode(url);
            mainHandler.post(() -> {
                if (sequence != loginSequence) return;
                Config.appErrorCode = code;
                // A retry picks the login view from the result: 0 shows the MAC, AUTH_FAILED saves
                // the service and any other code shows the service list. A first login moves on
                // only while the service choice is still pending.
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
        // The answer body is ignored; only whether the request threw matters.
        try {
            BSUser.request(url, null);
            return 0;
        } catch (Exception e) {
            return errorCode(e);
        }
    }

    /** AUTH_FAILED for a refused device, else NETWORK. */
    private static int errorCode(Exception e) {
        // Any exception other than BSUser.AuthException maps to NETWORK.
        return e instanceof BSUser.AuthException ? BSConfig.APP_ERR.AUTH_FAILED.code : BSConfig.APP_ERR.NETWORK.code;
    }

    /** Loads the account's data in the background and hands it to the pages. */
    public static void loadData() {
        // Success posts the parsed object to onDataLoaded. A failure stores its error code and,
        // only while the live page is in front, leaves it.
        final String url = BSUser.getApiUrl(BSUser.ApiType.DATA) + BSUser.deviceQuery();
        background.execute(() -> {
            try {
                // Parsing runs on the background thread, so a body that is not a JSON object also
                // ends in the failure branch.
                final JsonObject data = JsonParser.parseString(BSUser.request(url, null)).getAsJsonObject();
                mainHandler.post(() -> onDataLoaded(data));
            } catch (Exception e) {
                final int code = errorCode(e);
                mainHandler.post(() -> {
                    Config.appErrorCode = code;
                    // The live page has nothing to show: home, as its back goes; the menu's next click retries.
                    if (currentPage == BSConfig.PageType.LIVE) {
                        // Sent as messages, so they run after this Runnable, in this order: stop
                        // playback, then the home state.
                        mainHandler.sendEmptyMessage(MSG_STOP);
                        mainHandler.sendEmptyMessage(MSG_MAIN_STATE);
                        MainHolder.handler.sendEmptyMessage(MainHolder.MSG_SHOW_HOME);
                    }
                });
            }
        });
    }

    /**
     * Order matters: profiles and VOD lists first, then BsDataCleaner.load, then the guide cache,
     * and the live page is told last so it draws with the new channels and guide.
     */
    private static void onDataLoaded(JsonObject data) {
        profileInfo = new Gson().fromJson(data, ProfileInfo.class);
        // The profiles dialog is found by the tag CMD_SETTINGS shows it with, and when it is open
        // its list redraws with the new profiles.
        ManageProfilesDialog profiles = instance == null ? null : (ManageProfilesDialog) instance.getSupportFragmentManager().findFragmentByTag("ManageProfilesDialog");
        if (profiles != null) profiles.adapter.notifyDataSetChanged();
        movies = VodChannelBean.fromJson(data.get("movies"));
        series = VodChannelBean.fromJson(data.get("series"));
        if (currentPage == BSConfig.PageType.VOD) VodPageFragment.vodHandler.sendEmptyMessage(VodPageFragment.MSG_SHOW_LIST);
        BsDataCleaner.load(data);
        // in cast mode the guide comes per channel (CMD_CHANNEL_EPG)
        BsCacheCleaner.epgByChannel.clear();
        // The cache was cleared above, so in cast mode or without an epg object it stays empty
        // until channel guides arrive; each key is a decimal channel id, so "12" is stored under
        // 12.
        if (!Config.isCastMode() && data.has("epg")) {
            for (Map.Entry<String, JsonElement> channel : data.getAsJsonObject("epg").entrySet()) {
                BsCacheCleaner.putEpg(Integer.parseInt(channel.getKey()), channel.getValue());
            }
        }
        if (currentPage == BSConfig.PageType.LIVE) {
            LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_SHOW_GROUPS);
            LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_RESTORE_LAST_CHANNEL);
        }
    }

    /** Cast mode: one channel's guide from the portal, then the page lists its dates. */
    public static void loadChannelEpg(final int chId) {
        // The channel id goes in the query, and the answer is stored under the same id and sent as
        // arg1 with MSG_SHOW_EPG_DATES.
        final String url = BSUser.getApiUrl(BSUser.ApiType.EPG) + "?ch=" + chId;
        background.execute(() -> {
            try {
                final JsonElement programmes = JsonParser.parseString(BSUser.request(url, null));
                mainHandler.post(() -> {
                    // The cache is written on the main thread before the page is told, so the page
                    // finds the guide when it handles the message.
                    BsCacheCleaner.putEpg(chId, programmes);
                    LivePageFragment.uiHandler.sendMessage(Message.obtain(LivePageFragment.uiHandler,
                            LivePageFragment.MSG_SHOW_EPG_DATES, chId, 0));
                });
            } catch (Exception e) {
                // a failed fetch leaves the guide as it was
            }
        });
    }
}
