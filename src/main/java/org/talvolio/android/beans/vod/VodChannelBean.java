/*
 * Gson maps the portal's list into channels, seasons and episodes. Gson skips transient fields, so
 * fromJson then fills them: each season's and episode's position and each episode's season number.
 * The getters turn null strings into empty ones, so titles and image paths can be joined or tested
 * without null checks. getEpisodes flattens all seasons into one list.
 */
package org.talvolio.android.beans.vod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie or a series of the portal's data; a series has seasons of episodes.
 */
public class VodChannelBean {
    public int id;
    public String title;
    public String address;
    public String poster;
    public String backdrop;
    public String logo;
    public boolean restricted;
    /** A collection: its next episodes are titled with the channel's title, not the season's. */
    public boolean colType;
    public int chid_IPTV;
    public int chid_P2P;
    public String vote_average;
    public String releaseDate;
    public int episodeCount;
    public String certificate;
    public String genres;
    public String overview;
    public String homepage;
    public String imdb_id;
    /** Trailer ids, separated by "#_#". */
    public String trailer;
    public List<Season> seasons;
    public List<Casts> casts;

    public static class Season {
        public int season_number;
        public String name;
        public List<Episode> episodes;
        /** Position in the channel's seasons. */
        public transient int index;
    }

    public static class Episode {
        public int id;
        /** The season's number, set from the season when loaded. */
        public transient int season;
        public int episode;
        public String name;
        public String address;
        /** Seconds. */
        public int duration;
        /** Position in the season's episodes. */
        public transient int index;

        public String getShowTitle() {
            // Episode 3 named "Pilot" gives "E3 Pilot"; a null or empty name gives just "E3".
            return "E" + episode + (name == null || name.isEmpty() ? "" : " " + name);
        }
    }

    public static class Casts {
        public String name;
        public String photo;

        public String getPhotoPath() {
            return photo;
        }
    }

    /** The portal's list, with each season's and episode's place filled in. */
    public static List<VodChannelBean> fromJson(JsonElement json) {
        // The TypeToken carries the generic List<VodChannelBean> type, which a plain class literal
        // would erase. A null result becomes an empty list, so callers can loop without a check.
        List<VodChannelBean> list = new Gson().fromJson(json, new TypeToken<List<VodChannelBean>>() {}.getType());
        if (list == null) return new ArrayList<>();
        for (VodChannelBean channel : list) {
            // Channels without seasons, such as movies, are left as they are.
            if (channel.seasons == null) continue;
            for (int i = 0; i < channel.seasons.size(); i++) {
                Season season = channel.seasons.get(i);
                season.index = i;
                // Each episode gets its place in the season and the season's number; the second
                // episode of season 4 gets index 1 and season 4.
                for (int j = 0; j < season.episodes.size(); j++) {
                    season.episodes.get(j).index = j;
                    season.episodes.get(j).season = season.season_number;
                }
            }
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    /** The title with the release year. */
    public String getFullTitle() {
        // Title "Heat" with releaseDate "1995-12-15" gives "Heat (1995)"; with no date it gives
        // "Heat".
        return getReleaseYear().isEmpty() ? getTitle() : getTitle() + " (" + getReleaseYear() + ")";
    }

    public String getPosterPath() {
        return poster == null ? "" : poster;
    }

    public String getBackdropPath() {
        return backdrop == null ? "" : backdrop;
    }

    public String getLogoPath() {
        return logo == null ? "" : logo;
    }

    public String getVoteAverageTmdb() {
        return vote_average;
    }

    public String getReleaseYear() {
        if (releaseDate == null) return "";
        // The first four characters are taken as the year, so "2019-05-01" gives "2019". A string
        // of four or fewer characters is returned whole.
        return releaseDate.length() > 4 ? releaseDate.substring(0, 4) : releaseDate;
    }

    public String getEpisodeCount() {
        // 12 gives "12 EP"; 0 still gives "0 EP".
        return episodeCount + " EP";
    }

    /** Every episode of every season. */
    public List<Episode> getEpisodes() {
        List<Episode> episodes = new ArrayList<>();
        if (seasons != null) {
            // Episodes keep season order, then episode order. A channel without seasons gives an
            // empty list.
            for (Season season : seasons) episodes.addAll(season.episodes);
        }
        return episodes;
    }
}
