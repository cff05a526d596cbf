/*
 * Gson model of the profiles list. The JSON "id" lands in _id through @SerializedName; every other
 * field takes its JSON key's name unchanged. profiles starts empty, so a missing list reads as no
 * profiles.
 */
package org.talvolio.android.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's profiles, as the portal gives them ("profiles" of /data).
 */
public class ProfileInfo {
    public List<Profile> profiles = new ArrayList<>();

    public static class Profile {
        @SerializedName("id")
        public String _id;
        public String username;
        /** Kids profile. */
        public boolean children;
        /** The avatar's number (AvatarManager). */
        public String image;
        public String error;
        public String user_id;
    }
}
