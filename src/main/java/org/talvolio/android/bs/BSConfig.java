/*
 * Constants only: keys for the AppUtils settings, page numbers, special group ids, and enums whose
 * ordinals serve elsewhere as stored group numbers.
 */
package org.talvolio.android.bs;

/**
 * Preference keys, page indices and the enums the pages share.
 */
public class BSConfig {
    public static final String SERVICE_TYPE_KEY = "service_type";
    public static final String HOME_PREF_KEY = "home_pref";
    public static final String PIN_CODE_KEY = "pin_code";
    public static final String LAST_CHANNEL_KEY = "last_channel";
    public static final String RESOLUTION_KEY = "resolution";
    /** The portal's address (http://host:port); empty until set. */
    public static final String PORTAL_URL_KEY = "portal_url";

    public static final int LIVE_PAGE = 0;
    public static final int VOD_PAGE = 1;

    /** Special live groups have negative ids; INVALID_ID differs from them. */
    public static final int SEARCH_GROUP = -1;
    public static final int FAVORITE_GROUP = -2;
    public static final int HISTORY_GROUP = -3;
    /**
     * Integer.MIN_VALUE equals neither a special group's id nor a portal group's id (0 and up), so
     * it marks "none".
     */
    public static final int INVALID_ID = Integer.MIN_VALUE;

    public static final String[] RESOLUTIONS = {"1080p", "720p", "576p", "480p"};
    public static final String voteLabel = "TMDB";

    public enum APP_ERR {
        NETWORK(-1), AUTH_FAILED(-403), ERROR_FLOOR(-1000);

        public final int code;

        APP_ERR(int code) {
            this.code = code;
        }
    }

    public enum PageType { HOME, LIVE, VOD }

    public enum MenuType { GROUP, CHANNEL, DATE, EPG }

    /**
     * The ordinals are stored as group numbers by the favourites and history calls. Reordering
     * these constants changes which stored entries match.
     */
    public enum GroupType { LIVE, FAVORITE, HISTORY, MOVIES, SERIES }

    public enum VideoType { LIVE, PLAYBACK, VOD }

    public enum VodType { MOVIES, SERIES }
}
