/*
 * A detail dialog; once an episode is chosen, it builds the play request, dismisses itself and
 * posts MSG_PLAY to the main handler after a delay. isVisible is a static flag shared by all
 * instances: set on start, cleared when playback is requested. channel must be set before
 * requestVideoPlayback runs.
 */
package org.talvolio.android.dialog;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import org.talvolio.android.Config;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.HistoryBean;
import org.talvolio.android.beans.vod.VodChannelBean;
import org.talvolio.android.bs.BSConfig;

import app.settings.HomeFragment;
import app.settings.VodPageFragment;

/**
 * A full screen detail dialog over the VOD grid for one channel; it hides while what it started
 * plays.
 */
public class VodDialog extends DialogFragment {
    public static final BSConfig.MenuType MENU_TYPE = BSConfig.MenuType.CHANNEL;
    /** True while a VOD dialog shows. */
    public static boolean isVisible = false;

    public VodChannelBean channel;
    public String FRAGMENT_TAG = "VodDialog";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no title bar, set in onCreate before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is static, so it tells whether any VodDialog is showing, not this one in
        // particular.
        isVisible = true;
    }

    /** Focus goes back to the grid's last chosen item, unless the home menu is the page in front. */
    public static void requestFocusView() {
        if (!TalvoLio.canFocusMenu()) VodPageFragment.vodHandler.sendEmptyMessage(VodPageFragment.MSG_FOCUS);
    }

    /**
     * Hides the dialog and, after delayMillis, plays an episode full screen (MSG_PLAY). History
     * keeps one entry per series, so the request is named by the channel's title, not the episode's;
     * resume starts at the position the history reached.
     */
    public void requestVideoPlayback(String title, String episodeId, int chidIPTV, int chidP2P, String address,
                                     String duration, String seasonNum, String episodeNum, String episodeEndInfo,
                                     boolean isPreview, boolean resume, int delayMillis) {
        int vodType = HomeFragment.getVodTypeIndex();
        Bundle request = new Bundle();
        request.putString("url", address);
        request.putString("name", channel.getTitle());
        // Cast mode sends the P2P id, otherwise the IPTV id.
        request.putString("chId", String.valueOf(Config.isCastMode() ? chidP2P : chidIPTV));
        request.putBoolean("isPreview", isPreview);
        request.putInt("groupType", BSConfig.GroupType.SERIES.ordinal());
        request.putInt("vodType", vodType);
        request.putString("seasonNum", seasonNum);
        request.putString("episodeNum", episodeNum);
        request.putString("episodeEndInfo", episodeEndInfo);
        // Looked up by channel, the series group and the current section, so resume finds the
        // series' last position whichever episode it was.
        HistoryBean last = TalvoLio.historyManager.getLastHistory(channel, BSConfig.GroupType.SERIES.ordinal(), vodType);
        // Without resume, or with no history yet, no position is sent.
        if (resume && last != null) request.putInt("position", last.lastPosition);
        dismiss();
        // dismiss alone leaves the static flag set, so it is cleared here.
        isVisible = false;
        Message message = Message.obtain(TalvoLio.mainHandler, TalvoLio.MSG_PLAY);
        message.setData(request);
        // A delayMillis of 0 posts the message at once.
        TalvoLio.mainHandler.sendMessageDelayed(message, delayMillis);
    }
}
