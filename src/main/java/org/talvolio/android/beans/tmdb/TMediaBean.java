/*
 * Plain data holder; nothing here checks or fills its fields.
 */
package org.talvolio.android.beans.tmdb;

/**
 * A media entry: id, title, poster and backdrop addresses.
 */
public class TMediaBean {
    public String id;
    public String title;
    public String poster;
    public String backdrop;
}
