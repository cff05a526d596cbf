package org.talvolio.android.beans.tmdb;

/**
 * A media entry: id, title, poster and backdrop addresses.
 */
public class TMediaBean {
    public String ID;
    public String TT;
    public String PP;
    public String BP;
}
