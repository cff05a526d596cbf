/*
 * Lists profiles in a RecyclerView and offers a Done button. onCreateView checks the three
 * required views, builds the binding and attaches a ProfileAdapter. The adapter's focus listener
 * moves focus from the bottom of the list to Done. Its click handler opens EditProfileDialog
 * through this fragment's child fragment manager. binding is valid only between onCreateView and
 * onDestroyView.
 */
package app.profiles;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.newhybrid.R;
import com.zhy.autolayout.AutoRelativeLayout;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ProfileInfo;

import app.ui.list.FocusNavigationListener;
import app.ui.list.ProfileAdapter;
import utils.AppUtils;
import bindings.ManageProfilesBinding;

/**
 * Full-screen list of profiles. Clicking one opens EditProfileDialog, and every dismissal of this
 * dialog posts MSG_PROFILES_CLOSED to TalvoLio.handler.
 */
public class ManageProfilesDialog extends DialogFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView. The focus listener reads it, so it may
     * only run while the view exists.
     */
    public ManageProfilesBinding binding;

    /**
     * A new adapter is created each time the view is built.
     */
    public ProfileAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.manage_profiles_layout, container, false);

        // Every child view is required; the first missing one is reported by its resource name
        int missingId = R.id.main_ll;
        ManageProfilesBinding bound = null;
        // main_ll is only checked for presence. It is not passed into the binding.
        if (AppUtils.findChildViewById(R.id.main_ll, v) != null) {
            missingId = R.id.manage_profiles_done;
            Button doneButton = (Button) AppUtils.findChildViewById(R.id.manage_profiles_done, v);
            if (doneButton != null) {
                missingId = R.id.manage_profiles_rv;
                RecyclerView profilesList = (RecyclerView) AppUtils.findChildViewById(R.id.manage_profiles_rv, v);
                if (profilesList != null) {
                    bound = new ManageProfilesBinding((AutoRelativeLayout) v, doneButton, profilesList);
                }
            }
        }
        if (bound == null)
        {
            throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(missingId)));
        }

        binding = bound;

        adapter = new ProfileAdapter( new FocusNavigationListener() {
            @Override
            public boolean navigateBelow() {
                // Moving down past the list sends focus to the Done button. Above, left and right
                // return true without moving focus, and back returns false.
                binding.manageProfilesDone.requestFocus();

                return true;
            }

            @Override
            public boolean navigateAbove() {
                return true;
            }

            @Override
            public boolean navigateLeft() {
                return true;
            }

            @Override
            public boolean navigateRight() {
                return true;
            }

            @Override
            public boolean navigateBack() {
                return false;
            }
        }) {
            @Override
            public void onProfileClicked(ProfileInfo.Profile profile) {
                // Passing getItemCount() < 2 as hideDeleteButton means that with 0 or 1 profiles
                // the edit dialog shows no delete button.
                EditProfileDialog dialog = new EditProfileDialog(profile, getItemCount() < 2);

                // Using the child fragment manager places the edit dialog under this dialog's
                // fragment.
                dialog.show(getChildFragmentManager(), "EditProfileDialog");
            }
        };

        binding.manageProfilesRv.setAdapter(adapter);

        // Done only dismisses the dialog, which then runs onDismiss below.
        binding.manageProfilesDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked(v);
            }
        });

        return binding.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
    }

    public void onDoneClicked(View v)
    {
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // The message is posted after the superclass has handled the dismissal.
        TalvoLio.handler.sendEmptyMessage(TalvoLio.MSG_PROFILES_CLOSED);
    }
}
