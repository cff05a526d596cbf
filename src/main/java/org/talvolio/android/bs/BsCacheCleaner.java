/*
 * Keeps the guide in memory, filed by channel and day. putEpg replaces a channel's whole guide at
 * once, and dayOf gives the day key that both filing and lookups must use. The map is static and
 * shared; BsDataCleaner.clear empties it.
 */
package org.talvolio.android.bs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.talvolio.android.beans.EpgBeans;

/**
 * The guide, filed by channel and day.
 */
public class BsCacheCleaner {
    /** Channel id -> day (its local midnight, ms) -> that day's programmes. */
    public static HashMap<Integer, HashMap<Long, List<EpgBeans.EpgBean>>> epgByChannel = new HashMap<>();

    /** Files a channel's programmes (the portal's JSON list) by day. */
    public static void putEpg(int chId, JsonElement programmes) {
        List<EpgBeans.EpgBean> list = new Gson().fromJson(programmes,
                new TypeToken<List<EpgBeans.EpgBean>>() {}.getType());
        // A fresh map replaces the channel's previous days, so a day missing from the new list
        // disappears.
        HashMap<Long, List<EpgBeans.EpgBean>> days = new HashMap<>();
        for (EpgBeans.EpgBean epg : list) {
            // A programme starting at 23:30 is filed under that day's midnight, even if it ends
            // after midnight. Within a day, programmes keep the portal's order.
            days.computeIfAbsent(dayOf(epg.start), day -> new ArrayList<>()).add(epg);
        }
        epgByChannel.put(chId, days);
    }

    /** The local midnight of the day the time falls on. */
    public static long dayOf(long timeMS) {
        // Uses the device's default time zone, so day boundaries follow it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMS);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
