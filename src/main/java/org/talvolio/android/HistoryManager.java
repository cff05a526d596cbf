/*
 * Keeps the play history as one list in memory, loaded from the preferences and rewritten in full
 * as JSON on every record. Index 0 is always the newest entry, because record removes older
 * matches and inserts at the front. The lookups scan from the front, so their first hit is the
 * most recent.
 */
package org.talvolio.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.talvolio.android.beans.HistoryBean;
import org.talvolio.android.beans.vod.VodChannelBean;

import utils.AppUtils;

/**
 * What was played, newest first, kept in the preferences as JSON.
 */
public class HistoryManager {
    public static final String HISTORY_KEY = "history";

    private final List<HistoryBean> entries;

    public HistoryManager() {
        List<HistoryBean> saved = new Gson().fromJson(AppUtils.getString(HISTORY_KEY, "[]"),
                new TypeToken<List<HistoryBean>>() {}.getType());
        entries = saved == null ? new ArrayList<>() : saved;
    }

    /** Puts the entry first, replacing an older one for the same title, group and VOD type. */
    public void record(HistoryBean bean) {
        // Every older entry with the same name, group type and VOD type is removed, so each such
        // combination appears at most once.
        for (Iterator<HistoryBean> it = entries.iterator(); it.hasNext(); ) {
            HistoryBean old = it.next();
            if (old.name.equals(bean.name) && old.groupType == bean.groupType && old.vodType == bean.vodType) {
                it.remove();
            }
        }
        entries.add(0, bean);
        AppUtils.putString(HISTORY_KEY, new Gson().toJson(entries));
    }

    /**
     * A new list holding only that group type, still newest first; changing it does not touch the
     * stored history.
     */
    public List<HistoryBean> list(int groupType) {
        List<HistoryBean> list = new ArrayList<>();
        for (HistoryBean bean : entries) {
            if (bean.groupType == groupType) list.add(bean);
        }
        return list;
    }

    /** The newest entry of a movie or series (by its title), or null. */
    public HistoryBean getLastHistory(VodChannelBean channel, int groupType, int vodType) {
        // The VOD title is compared with the stored name, and the first match is the newest, so a
        // title played twice gives its latest position.
        for (HistoryBean bean : entries) {
            if (bean.name.equals(channel.getTitle()) && bean.groupType == groupType && bean.vodType == vodType) {
                return bean;
            }
        }
        return null;
    }
}
