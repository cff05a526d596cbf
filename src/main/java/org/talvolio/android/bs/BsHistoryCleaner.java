/*
 * Links the VOD grid to the favourites store and the player. Favourites are keyed by title under
 * the section the home page shows, series or movies. Playing currentChannel either opens
 * SeriesDialog or posts MSG_PLAY to the main handler, and grid redraws go through
 * VodPageFragment's handler.
 */
package org.talvolio.android.bs;

import android.os.Bundle;
import android.os.Message;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.vod.VodChannelBean;
import org.talvolio.android.dialog.SeriesDialog;

import app.settings.HomeFragment;
import app.settings.VodPageFragment;
import utils.AppUtils;

/**
 * The movies' and series' favourites (in TalvoLio.favoriteStore, per section) and playback.
 */
public class BsHistoryCleaner {
    /** The item last clicked in the grid. */
    public static VodChannelBean currentChannel;

    private static int favoriteGroup() {
        // The section is read at each call, so the same title is a separate favourite in movies
        // and in series.
        return HomeFragment.isSeries() ? BSConfig.GroupType.SERIES.ordinal() : BSConfig.GroupType.MOVIES.ordinal();
    }

    public static boolean isFavorite(VodChannelBean channel) {
        return TalvoLio.favoriteStore.find(channel.getTitle(), favoriteGroup()) != null;
    }

    public static void addFavorite(VodChannelBean channel) {
        TalvoLio.favoriteStore.add(channel.getTitle(), favoriteGroup());
    }

    public static void removeFavorite(VodChannelBean channel) {
        TalvoLio.favoriteStore.remove(channel.getTitle(), favoriteGroup());
    }

    /** Redraws the VOD page's grid; reload 1 builds its list again. */
    public static void refreshFavorites(int reload) {
        // reload travels as the message's arg1.
        VodPageFragment.vodHandler.obtainMessage(VodPageFragment.MSG_REFRESH, reload, 0).sendToTarget();
    }

    /** The store has saved the change already: the grid shows it. */
    public static void saveFavorites(int reload) {
        refreshFavorites(reload);
    }

    /** currentChannel: a series (with seasons) opens its dialog, anything else plays (MSG_PLAY). */
    public static void playChannel(int id, boolean restricted) {
        VodChannelBean channel = currentChannel;
        // Any channel with at least one season counts as a series here.
        if (AppUtils.hasItems(channel.seasons)) {
            SeriesDialog dialog = SeriesDialog.createDialogImpl(TalvoLio.instance, channel);
            // isAdded stops a second show of a dialog already on screen.
            if (!dialog.isAdded()) dialog.show(TalvoLio.instance.getSupportFragmentManager(), dialog.FRAGMENT_TAG);
            return;
        }
        Bundle request = new Bundle();
        request.putString("url", channel.address);
        request.putString("name", channel.getTitle());
        request.putString("chId", String.valueOf(id));
        request.putBoolean("isRestricted", restricted);
        // Direct plays are always filed as MOVIES; vodType still tells which section they came
        // from.
        request.putInt("groupType", BSConfig.GroupType.MOVIES.ordinal());
        request.putInt("vodType", HomeFragment.getVodTypeIndex());
        Message message = Message.obtain(TalvoLio.mainHandler, TalvoLio.MSG_PLAY);
        message.setData(request);
        TalvoLio.mainHandler.sendMessage(message);
    }
}
