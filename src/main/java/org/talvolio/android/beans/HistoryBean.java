/*
 * One history record. When an entry has no VOD type or episode, the defaults stand: vodType stays
 * -1 and the episode strings stay empty rather than null.
 */
package org.talvolio.android.beans;

/**
 * One played item: a live channel, a movie or a series episode, with the position reached.
 */
public class HistoryBean {
    public String name;
    public int groupType;
    public int vodType = -1;
    public String seasonNum = "";
    public String episodeNum = "";
    public String episodeEndInfo = "";
    /** Milliseconds. */
    public int lastPosition;
}
