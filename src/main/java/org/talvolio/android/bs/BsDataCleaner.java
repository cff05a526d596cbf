/*
 * Holds the live page's data in static fields shared across the app. load builds the group map and
 * channel index from the portal's answer, with the three special groups first, then rebuilds
 * favourites. search, refreshHistory and refreshFavorites refill the special groups' lists in
 * place from the portal channels, matching by name (getName().getInit()) rather than id. clear
 * puts ids back to INVALID_ID and text to empty, and also empties the guide cache.
 */
package org.talvolio.android.bs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.studio.newhybrid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.talvolio.android.SopApplication;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.beans.Group;
import org.talvolio.android.beans.HistoryBean;

import utils.AppUtils;

/**
 * The account's live groups and channels, with the special groups (search, favourites, history),
 * and the live page's current and previewed channel.
 */
public class BsDataCleaner {
    /** Group id -> group, in display order: the special groups, then the portal's. */
    public static LinkedHashMap<Integer, Group> groups;
    /** Channel id -> channel. */
    public static HashMap<Integer, ChannelBean> channelMap = new HashMap<>();

    public static int currentGroupId, currentChannelId, previewChannelId, selectedDateIndex;
    public static String currentChannelName, previewChannelName, currentResolution, playingEpgId;
    public static boolean isFavorite;

    static {
        // The first use of the class starts from the cleared state rather than Java's zeros, so
        // ids read INVALID_ID until set.
        clear();
    }

    /** Forgets the data and the page's state (a new start). */
    public static void clear() {
        // groups null marks that nothing is loaded; findChannelByName returns null in that state.
        groups = null;
        channelMap.clear();
        currentGroupId = currentChannelId = previewChannelId = BSConfig.INVALID_ID;
        selectedDateIndex = -1;
        currentChannelName = previewChannelName = currentResolution = playingEpgId = "";
        isFavorite = false;
        BsCacheCleaner.epgByChannel.clear();
    }

    /** Takes the groups of the portal's answer; the kept resolution is read again. */
    public static void load(JsonObject data) {
        // The TypeToken keeps the generic List<Group> type for Gson.
        List<Group> portalGroups = new Gson().fromJson(data.get("groups"), new TypeToken<List<Group>>() {}.getType());
        LinkedHashMap<Integer, Group> all = new LinkedHashMap<>();
        // Special groups go in first so the LinkedHashMap lists them ahead of the portal's groups.
        // Their ids are negative, so they never collide with portal ids.
        all.put(BSConfig.SEARCH_GROUP, special(BSConfig.SEARCH_GROUP, R.string.live_group_search));
        all.put(BSConfig.FAVORITE_GROUP, special(BSConfig.FAVORITE_GROUP, R.string.live_group_favorites));
        all.put(BSConfig.HISTORY_GROUP, special(BSConfig.HISTORY_GROUP, R.string.live_group_history));
        channelMap.clear();
        for (Group group : portalGroups) {
            // A repeated group id replaces the earlier group but keeps its place in the order. A
            // channel listed in several groups keeps the last bean seen in channelMap.
            all.put(group.id, group);
            for (ChannelBean channel : group.channels) channelMap.put(channel.chid, channel);
        }
        groups = all;
        currentResolution = AppUtils.getString(BSConfig.RESOLUTION_KEY, "");
        // Favourites are rebuilt after groups is set, because matching names needs the portal
        // channels.
        refreshFavorites();
    }

    private static Group special(int id, int nameRes) {
        Group group = new Group();
        group.id = id;
        group.name = SopApplication.getAppContext().getString(nameRes);
        return group;
    }

    /** The portal's channels, group by group. */
    private static List<ChannelBean> portalChannels() {
        List<ChannelBean> channels = new ArrayList<>();
        for (Group group : groups.values()) {
            // Negative ids are the special groups; skipping them keeps search, favourites and
            // history from feeding on their own lists.
            if (group.id >= 0) channels.addAll(group.channels);
        }
        return channels;
    }

    public static ChannelBean findChannelByName(String name) {
        if (groups == null) return null;
        for (ChannelBean channel : portalChannels()) {
            // When two channels share a name, the first in group order wins.
            if (channel.getName().getInit().equals(name)) return channel;
        }
        return null;
    }

    /** The first portal group that lists the channel, else INVALID_ID. */
    public static int findGroupId(String name) {
        for (Group group : groups.values()) {
            if (group.id < 0) continue;
            for (ChannelBean channel : group.channels) {
                if (channel.getName().getInit().equals(name)) return group.id;
            }
        }
        return BSConfig.INVALID_ID;
    }

    public static int findChannelId(String name) {
        ChannelBean channel = findChannelByName(name);
        return channel == null ? BSConfig.INVALID_ID : channel.chid;
    }

    /** Fills the search group with the unrestricted channels whose names contain the text. */
    public static List<ChannelBean> search(String text) {
        List<ChannelBean> found = refill(BSConfig.SEARCH_GROUP);
        String query = text.toLowerCase(Locale.ROOT);
        for (ChannelBean channel : portalChannels()) {
            // found.contains drops a channel listed in several groups, and restricted channels
            // never appear. The match ignores case, so "news" finds "World NEWS"; an empty text
            // matches every unrestricted channel.
            if (!channel.isRestricted() && !found.contains(channel)
                    && channel.getName().getInit().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(channel);
            }
        }
        return found;
    }

    /** Fills the history group with the live channels played, newest first. */
    public static void refreshHistory() {
        List<ChannelBean> played = refill(BSConfig.HISTORY_GROUP);
        // Keeps the order of historyManager's list. Names no longer in the portal data, and
        // restricted channels, are left out.
        for (HistoryBean bean : TalvoLio.historyManager.list(BSConfig.GroupType.LIVE.ordinal())) {
            ChannelBean channel = findChannelByName(bean.name);
            if (channel != null && !channel.isRestricted()) played.add(channel);
        }
    }

    public static void addFavorite(String name) {
        // The store is keyed by name and the FAVORITE ordinal; the group is rebuilt straight after
        // so it shows the change.
        TalvoLio.favoriteStore.add(name, BSConfig.GroupType.FAVORITE.ordinal());
        refreshFavorites();
    }

    public static void removeFavorite(String name) {
        TalvoLio.favoriteStore.remove(name, BSConfig.GroupType.FAVORITE.ordinal());
        refreshFavorites();
    }

    /** Fills the favourites group from the stored names. */
    private static void refreshFavorites() {
        List<ChannelBean> favorites = refill(BSConfig.FAVORITE_GROUP);
        for (String name : TalvoLio.favoriteStore.list(BSConfig.GroupType.FAVORITE.ordinal())) {
            ChannelBean channel = findChannelByName(name);
            // A stored name missing from the current data is skipped here but not removed from the
            // store.
            if (channel != null) favorites.add(channel);
        }
    }

    /** A special group's list, emptied in place (a shown list sees the new rows). */
    private static List<ChannelBean> refill(int groupId) {
        List<ChannelBean> list = groups.get(groupId).channels;
        // The list is cleared rather than replaced, because the Group and anything showing it hold
        // this same list object.
        list.clear();
        return list;
    }
}
