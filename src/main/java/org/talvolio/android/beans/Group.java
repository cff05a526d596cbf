/*
 * Gson fills the portal's groups, and the special groups are built in code. channels starts as an
 * empty list, so it can be cleared and refilled in place.
 */
package org.talvolio.android.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A live group: the portal's (id 0 and up) or a special one (search, favourites, history).
 */
public class Group {
    public int id;
    public String name;
    /** The channels open only after the PIN. */
    public boolean restrictedAccess;
    public List<ChannelBean> channels = new ArrayList<>();
}
