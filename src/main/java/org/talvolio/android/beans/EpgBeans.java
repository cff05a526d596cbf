/*
 * Plain holder of one guide programme as Gson fills it from the portal's JSON. The getters return
 * the fields unchanged, and only the date label is written after loading.
 */
package org.talvolio.android.beans;

/**
 * The guide's programmes.
 */
public class EpgBeans {
    public static class EpgBean {
        public String id;
        public String title;
        /** Start and end, epoch milliseconds. */
        public long start;
        public long end;
        /** The recording's address; null when the programme has none. */
        public String playbackUrl;
        /** Date label, set when the programme is on another day than the one shown. */
        public String date;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns the start time under the name the guide's callers use; it is the same value as
         * start.
         */
        public long getTimeMS() {
            return start;
        }

        public long getEndTimeMS() {
            return end;
        }

        public String getPlaybackUrl() {
            return playbackUrl;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
