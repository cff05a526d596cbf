/*
 * Data holder that Gson fills from the portal's channel JSON, with the nested classes mirroring
 * its nested objects: name.init, logo.image.big, the sources list and the tags list. The getters
 * only return fields, and isRestricted is the one derived value.
 */
package org.talvolio.android.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One live channel as the portal lists it: its streams (one per resolution), tags, name and logo.
 */
public class ChannelBean {
    public int chid;
    public int sid;
    /** Id of the channel whose guide this one shares, 0 for its own. */
    public int epgSameAs;
    public NameBean name;
    public LogoBean logo;
    /** Snapshot image address. */
    public String snaps;
    /**
     * The lists start empty, and Gson keeps these initializers because the class has a no-argument
     * constructor, so a channel whose JSON omits them still iterates; an explicit JSON null would
     * replace them.
     */
    public List<SourcesBean> sources = new ArrayList<>();
    public List<TagsBean> tags = new ArrayList<>();

    public int getChid() {
        return chid;
    }

    public int getSid() {
        return sid;
    }

    public int getEpgSameAs() {
        return epgSameAs;
    }

    public NameBean getName() {
        return name;
    }

    public LogoBean getLogo() {
        return logo;
    }

    public List<SourcesBean> getSources() {
        return sources;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    /** Restricted when any of its tags is. */
    public boolean isRestricted() {
        for (TagsBean tag : tags) {
            if (tag.isRestrictedAccess()) return true;
        }
        return false;
    }

    public static class NameBean {
        public String init;

        public String getInit() {
            return init;
        }
    }

    public static class LogoBean {
        public ImageBean image;

        public ImageBean getImage() {
            return image;
        }
    }

    public static class ImageBean {
        public String big;

        public String getBig() {
            return big;
        }
    }

    public static class SourcesBean {
        public String address;
        public String resolution;

        public String getAddress() {
            return address;
        }
    }

    public static class TagsBean {
        public boolean restrictedAccess;

        public boolean isRestrictedAccess() {
            return restrictedAccess;
        }
    }
}
