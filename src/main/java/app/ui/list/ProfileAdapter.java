/*
 * Binds rows straight to TalvoLio.profileInfo.profiles, reading the list on every call. A replaced
 * list therefore shows after notifyDataSetChanged. Click and key listeners are attached once per
 * holder and find their row with getAdapterPosition when the event happens, so they stay right
 * after rebinding. onProfileClicked does nothing here; a subclass overrides it to react.
 */
package app.ui.list;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.newhybrid.R;

import managers.AvatarManager;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ProfileInfo;

/**
 * A row of the account's profiles (avatar and name). Keys that would leave the row go to the
 * FocusNavigationListener; a click goes to onProfileClicked.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileHolder> {
    public final FocusNavigationListener navigation;

    public ProfileAdapter(FocusNavigationListener navigation) {
        this.navigation = navigation;
    }

    public void onProfileClicked(ProfileInfo.Profile profile) {
    }

    @NonNull
    @Override
    public ProfileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ProfileHolder holder = new ProfileHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false));
        // The profile is looked up when the click happens, so a changed list gives the current
        // row's profile.
        holder.itemView.setOnClickListener(v -> onProfileClicked(TalvoLio.profileInfo.profiles.get(holder.getAdapterPosition())));
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // Back is tested before the key-down filter, so navigateBack runs for both the down
            // and the up event of the back key.
            if (keyCode == KeyEvent.KEYCODE_BACK) return navigation.navigateBack();
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            int position = holder.getAdapterPosition();
            switch (keyCode) {
                // The profiles form a single row, so up and down always go to the navigator.
                case KeyEvent.KEYCODE_DPAD_DOWN: return navigation.navigateBelow();
                case KeyEvent.KEYCODE_DPAD_UP: return navigation.navigateAbove();
                case KeyEvent.KEYCODE_DPAD_LEFT: return position == 0 && navigation.navigateLeft();
                // With 3 profiles, right at position 2 goes to navigateRight. At position 1 it
                // returns false, and focus moves along the row.
                case KeyEvent.KEYCODE_DPAD_RIGHT: return position == getItemCount() - 1 && navigation.navigateRight();
            }
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileHolder holder, int position) {
        ProfileInfo.Profile profile = TalvoLio.profileInfo.profiles.get(position);
        holder.name.setText(profile.username);
        // profile.image must be an avatar number. AvatarManager parses it as an integer.
        holder.avatar.setImageDrawable(AvatarManager.getInstance().getAvatarDrawable(profile.image, holder.itemView.getContext()));
    }

    @Override
    public int getItemCount() {
        return TalvoLio.profileInfo.profiles.size();
    }

    public static class ProfileHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView name;

        public ProfileHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.profile_avatar);
            name = itemView.findViewById(R.id.profile_name);
        }
    }
}
