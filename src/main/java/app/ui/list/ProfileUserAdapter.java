/*
 * Lists user profiles for a picker dialog, showing each username with an avatar looked up by the
 * profile's numeric image id. Avatars come from AvatarManager once the adapter is attached to a
 * RecyclerView. Binding gives the row a click listener that passes the profile id to the
 * ProfileSelectionListener and a key listener that decides which remote keys the row consumes.
 * onCreateViewHolder builds a ProfileItemBinding by hand and fails fast when the layout lacks the
 * avatar or the name view.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.newhybrid.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ProfileInfo;

import avatar.AvatarManager;

import databinding.ProfileItemBinding;

import util.AppUtils;

/**
 * Profile picker rows. Avatars and context are filled in by onAttachedToRecyclerView.
 */
public class ProfileUserAdapter extends RecyclerView.Adapter<ProfileUserAdapter.ProfileViewHolder> {

    /**
     * Keyed by the numeric image id of a profile. It stays empty until onAttachedToRecyclerView
     * runs, so rows bound earlier get a null drawable.
     */
    public Map<Integer, Drawable> avatarDrawables = new HashMap<>();
    public Context context;
    public final List<ProfileInfo.Profile> profiles;
    /**
     * Receives the _id of a clicked profile; it must be non-null before the first click.
     */
    public ProfileDialog.ProfileSelectionListener selectionListener;

    public ProfileUserAdapter(List<ProfileInfo.Profile> profiles, ProfileDialog.ProfileSelectionListener profileSelectionListener) {
        this.profiles = profiles;
        this.selectionListener = profileSelectionListener;
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        ProfileInfo.Profile profile = profiles.get(position);
        holder.userId = profile._id;
        holder.binding.name.setText(profile.username);
        // A null or non-numeric image string makes parseInt throw, and the catch leaves imageId at
        // 0, so such profiles look up key 0. For example "12" looks up 12 and "abc" looks up 0.
        int imageId = 0;
        try {
            imageId = Integer.parseInt(profile.image);
        } catch (Exception ignored) { }
        // A key with no entry yields null, which clears any avatar left on a recycled row.
        holder.binding.avatar.setImageDrawable(avatarDrawables.get(imageId));
        holder.itemView.setOnClickListener(new ProfileClickListener(this, holder));
        holder.itemView.setOnKeyListener(new ProfileKeyListener(this, holder));
    }

    public void onProfileClicked(ProfileViewHolder viewHolder, View view) {
        selectionListener.onProfileSelected(viewHolder.userId);
    }

    public static boolean handleProfileKey(ProfileViewHolder holder, View v, int keyCode, KeyEvent keyEvent) {

        // Back is tested before the action, so both the down and the up event are consumed. The
        // down posts message 406 after 100 ms.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) TalvoLio.handler.sendEmptyMessageDelayed(406, 100L);
            return true;
        }


        // Left and right key downs are consumed, so focus cannot move sideways out of a row; their
        // key ups return false.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            ) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Up is consumed only when holder.q() returns 0; otherwise it falls through to
                // return false and default handling.
                if (holder.q() == 0)
                    return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item_user_dialog, parent, false);
        // missingId tracks the view looked up last, so the exception names the avatar if it is
        // absent and the name if only that one is absent.
        int missingId = R.id.profile_item_avatar;
        ImageView avatar = (ImageView) AppUtils.findChildViewById(R.id.profile_item_avatar, card);
        if (avatar != null) {
            missingId = R.id.profile_name;
            TextView name = (TextView) AppUtils.findChildViewById(R.id.profile_name, card);
            if (name != null) {
                // The cast assumes the inflated root is a LinearLayout.
                LinearLayout root = (LinearLayout) card;
                ProfileItemBinding binding = new ProfileItemBinding(root, avatar, name);
                // Built through the View constructor with the binding set afterwards, so the
                // binding-taking constructor is not used here.
                ProfileViewHolder holder = new ProfileViewHolder(root);
                holder.binding = binding;
                return holder;
            }
        }
        String message = "Missing required view with ID: ".concat(card.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.context = recyclerView.getContext();
        // The whole map is replaced, not merged, and nothing is rebound here, so rows bound
        // earlier keep their null avatars until they are bound again.
        avatarDrawables = AvatarManager.loadAvatars(recyclerView.getContext());
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter; userId is copied from the
     * profile on each bind.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        public String userId;
        public ProfileItemBinding binding;

        public ProfileViewHolder(ProfileItemBinding binding) {
            super(binding.root);
            this.binding = binding;
        }

        public ProfileViewHolder(View view) {
            super(view);
        }
    }

    public class ProfileClickListener implements View.OnClickListener {

        public RecyclerView.Adapter adapter;
        public ProfileViewHolder holder;

        public ProfileClickListener(RecyclerView.Adapter adapter, ProfileViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public final void onClick(View v) {
            ((ProfileUserAdapter)adapter).onProfileClicked(holder, v);
        }
    }

    public class ProfileKeyListener implements View.OnKeyListener {

        public RecyclerView.Adapter adapter;
        public ProfileViewHolder holder;

        public ProfileKeyListener(RecyclerView.Adapter adapter, ProfileViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return ProfileUserAdapter.handleProfileKey(holder, v, keyCode, event);
        }
    }
}
