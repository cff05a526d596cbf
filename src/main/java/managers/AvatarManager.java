/*
 * Maps avatar numbers 0 to 3 to bundled drawables and sends profile saves and deletions to the
 * portal. Both changes go through send, which works on TalvoLio.background and parses the reply as
 * an array of profiles. Back on TalvoLio.mainHandler, it replaces TalvoLio.profileInfo.profiles
 * and refreshes the parent list. The dialog passed in must be shown as a child of a
 * ManageProfilesDialog. getInstance creates the singleton on first call, without locking.
 */
package managers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.studio.newhybrid.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.profiles.ManageProfilesDialog;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ProfileInfo;
import org.talvolio.android.bs.BSUser;

/**
 * The profiles' avatars (numbered placeholders) and the profile changes sent to the portal.
 */
public class AvatarManager {
    /**
     * The array index is the avatar number: avatar_2 sits at index 2.
     */
    private static final int[] AVATARS = {R.drawable.avatar_0, R.drawable.avatar_1, R.drawable.avatar_2,
            R.drawable.avatar_3};
    private static AvatarManager instance;
    private final Gson gson = new Gson();

    public static AvatarManager getInstance() {
        if (instance == null) instance = new AvatarManager();
        return instance;
    }

    /** Each avatar's number to its drawable. */
    public Map<Integer, Drawable> getAvatars(Context context) {
        // A new map of fresh drawables is built on every call, so each getAvatarDrawable call
        // loads all four.
        Map<Integer, Drawable> avatars = new HashMap<>();
        for (int i = 0; i < AVATARS.length; i++) {
            avatars.put(i, ContextCompat.getDrawable(context, AVATARS[i]));
        }
        return avatars;
    }

    /** image: a profile's avatar number. */
    public Drawable getAvatarDrawable(String image, Context context) {
        // "2" gives avatar_2. A number outside 0 to 3 gives null. Integer.valueOf throws
        // NumberFormatException for text that is not a number.
        return getAvatars(context).get(Integer.valueOf(image));
    }

    /** Saves the profile, with a new PIN unless pin is null; the portal's answer closes the dialog. */
    public void saveProfile(ProfileInfo.Profile profile, String pin, DialogFragment dialog) {
        JsonObject body = new JsonObject();
        // Gson serialises the whole profile object under "profile". The PIN goes in as a separate
        // property.
        body.add("profile", gson.toJsonTree(profile));
        if (pin != null) body.addProperty("pin", pin);
        send(BSUser.getApiUrl(BSUser.ApiType.PROFILE) + BSUser.deviceQuery(), body.toString(), dialog);
    }

    public void deleteProfile(ProfileInfo.Profile profile, DialogFragment dialog) {
        // The profile id is URL-encoded before it is added to the query, and the body is empty.
        send(BSUser.getApiUrl(BSUser.ApiType.PROFILE_DELETE) + BSUser.deviceQuery() + "&id=" + Uri.encode(profile._id),
                "", dialog);
    }

    /**
     * POSTs in the background. The answer, the profiles after the change, becomes the account's
     * list; the dialog closes and its ManageProfilesDialog shows the list. A failure leaves the
     * dialog open.
     */
    private void send(String url, String body, DialogFragment dialog) {
        // The parent is read and cast on the calling thread, before the background work starts.
        ManageProfilesDialog list = (ManageProfilesDialog) dialog.getParentFragment();
        TalvoLio.background.execute(() -> {
            try {
                List<ProfileInfo.Profile> profiles = Arrays.asList(
                        gson.fromJson(BSUser.request(url, body), ProfileInfo.Profile[].class));
                TalvoLio.mainHandler.post(() -> {
                    TalvoLio.profileInfo.profiles = profiles;
                    // isAdded guards against dismissing a dialog that has already been removed,
                    // for example one closed while the request ran.
                    if (dialog.isAdded()) dialog.dismiss();
                    list.adapter.notifyDataSetChanged();
                });
            } catch (IOException e) {
                // On an I/O failure the message is logged, nothing is retried, and both the
                // profiles and the dialog stay as they were.
                Log.w("AvatarManager", "profile not changed: " + e.getMessage());
            }
        });
    }
}
