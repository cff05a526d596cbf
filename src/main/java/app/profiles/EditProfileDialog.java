/*
 * Shows a full-screen form for renaming a profile, flipping its child flag, cycling its avatar and
 * optionally setting a four-digit PIN, then passes the result to AvatarManager to save or delete.
 * The constructor copies the given profile into edited. Listeners wired in onCreateView write the
 * user's changes into edited, and onSaveClicked compares edited with original to decide whether
 * saveProfile is called. Only original and hideDeleteButton go into the saved state, and onCreate
 * rebuilds both profiles from it. binding exists only between onCreateView and onDestroyView, and
 * the click and PIN handlers depend on it.
 */
package app.profiles;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import helpers.ImageUrls;

import com.google.gson.Gson;

import com.studio.newhybrid.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ProfileInfo;

import bindings.EditProfileBinding;
import managers.AvatarManager;
import utils.AppUtils;
import scaling.PercentLayoutHelper;
import scalingattr.PercentLayoutInfo;

/**
 * Full-screen dialog that edits a copy of a profile. This class never changes original (onCreate
 * only takes back the saved one), so save can compare the edits against it.
 */
public class EditProfileDialog extends DialogFragment {

    /**
     * Baseline profile. It is read for the initial view values, by the name watcher when the field
     * is emptied, by the change check in onSaveClicked, and it is what deleteProfile receives.
     */
    public ProfileInfo.Profile original;

    /**
     * Working copy that the name watcher, child switch and avatar cycling write into. It is the
     * profile handed to saveProfile.
     */
    public ProfileInfo.Profile edited;

    /**
     * Set in onCreateView and cleared in onDestroyView, so any handler that touches it must run
     * while the view exists.
     */
    public EditProfileBinding binding;

    /**
     * Follows the PIN switch through onPinToggled. onSaveClicked also reads the switch itself, so
     * either one being on asks for a PIN.
     */
    public boolean pinEnabled = false;

    /**
     * Avatar drawables keyed by index and loaded in onCreate. Its size is the modulus used when
     * cycling avatars in onPlaceholderClick.
     */
    public Map<Integer, Drawable> avatars = new HashMap<>();

    /**
     * When true, the delete button is set to GONE and never gets a click listener.
     */
    public boolean hideDeleteButton;

    /**
     * The platform needs a public no-argument constructor to re-create the fragment. This one
     * starts from a blank Profile with hideDeleteButton set to true, and onCreate then takes back
     * the saved ones.
     */
    public EditProfileDialog()
    {
        this(new ProfileInfo.Profile(), true);
    }

    public EditProfileDialog(ProfileInfo.Profile original, boolean hideDeleteButton)
    {
        this.original = original;
        this.hideDeleteButton = hideDeleteButton;

        // edited is a separate object, so edits leave original alone. Fields not copied below keep
        // the defaults of a new Profile.
        edited = new ProfileInfo.Profile();
        edited._id = original._id;
        edited.username = original.username;
        edited.children = original.children;
        edited.image = original.image;
        edited.error = original.error;
        edited.user_id = original.user_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created dialog edits its saved profile again; its views bring back their own edits.
        if (savedInstanceState != null)
        {
            // This is the JSON written by onSaveInstanceState. It is parsed twice so that original
            // and edited are distinct objects, and edited restarts equal to original.
            String saved = savedInstanceState.getString("original");
            original = new Gson().fromJson(saved, ProfileInfo.Profile.class);
            edited = new Gson().fromJson(saved, ProfileInfo.Profile.class);
            hideDeleteButton = savedInstanceState.getBoolean("hideDeleteButton");
        }
        // The style is set here, before the dialog is built, so the full-screen theme applies.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);

        avatars = AvatarManager.getInstance().getAvatars(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.edit_profile_dialog, container, false);

        // Every child view is required; the first missing one is reported by its resource name
        int missingId = R.id.cancel_button;
        EditProfileBinding bound = null;
        Button cancelButton = (Button) AppUtils.findChildViewById(R.id.cancel_button, v);
        if (cancelButton != null) {
            missingId = R.id.child_profile_switch;
            SwitchCompat childSwitch = (SwitchCompat) AppUtils.findChildViewById(R.id.child_profile_switch, v);
            if (childSwitch != null) {
                missingId = R.id.choose_new_avatar_button;
                FrameLayout avatarButton = (FrameLayout) AppUtils.findChildViewById(R.id.choose_new_avatar_button, v);
                if (avatarButton != null) {
                    missingId = R.id.choose_new_avatar_preview;
                    ImageView avatarPreview = (ImageView) AppUtils.findChildViewById(R.id.choose_new_avatar_preview, v);
                    if (avatarPreview != null) {
                        missingId = R.id.delete_profile_button;
                        Button deleteButton = (Button) AppUtils.findChildViewById(R.id.delete_profile_button, v);
                        if (deleteButton != null) {
                            missingId = R.id.overwrite_pin_switch;
                            SwitchCompat pinSwitch = (SwitchCompat) AppUtils.findChildViewById(R.id.overwrite_pin_switch, v);
                            if (pinSwitch != null) {
                                missingId = R.id.overwrite_pin_txt;
                                EditText pinText = (EditText) AppUtils.findChildViewById(R.id.overwrite_pin_txt, v);
                                if (pinText != null) {
                                    missingId = R.id.profile_name_txt;
                                    EditText nameText = (EditText) AppUtils.findChildViewById(R.id.profile_name_txt, v);
                                    if (nameText != null) {
                                        missingId = R.id.save_profile_button;
                                        Button saveButton = (Button) AppUtils.findChildViewById(R.id.save_profile_button, v);
                                        if (saveButton != null) {
                                            // The layout root is cast to AutoRelativeLayout, so
                                            // the inflated layout's root must be that type or this
                                            // throws ClassCastException.
                                            bound = new EditProfileBinding((AutoRelativeLayout) v, cancelButton, childSwitch,
                                                    avatarButton, avatarPreview, deleteButton, pinSwitch, pinText, nameText,
                                                    saveButton);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (bound == null)
        {
            // getResourceName turns the int ID into its readable resource name, so the message
            // names the first view that was not found.
            throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(missingId)));
        }
        binding = bound;

        // The name field starts empty and shows the current name only as a hint. While it stays
        // empty, edited keeps the original name.
        binding.profileNameTxt.setHint( original.username );
        binding.childProfileSwitch.setChecked( original.children );
        binding.chooseNewAvatarPreview.setImageDrawable( AvatarManager.getInstance().getAvatarDrawable( original.image,getContext() ) );
        binding.chooseNewAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaceholderClick(v);
            }
        });

        binding.profileNameTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty. For example, "   " restores
                // the original name, and " Ann " becomes "Ann".
                String value = s.toString().trim();

                if (value.isEmpty())
                {
                    //back to original
                    edited.username = original.username;
                }
                else
                {
                    edited.username = value;
                }
            }
        });

        binding.overwritePinTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked. "1234" turns the text green, "12" turns it red, and
                // an empty field turns the hint red instead. The colours are ARGB values with full
                // alpha.
                if (s.length() == 4)
                {
                    binding.overwritePinTxt.setTextColor( 0xff4caf50 );
                }
                else if (s.length() == 0)
                {
                    binding.overwritePinTxt.setHintTextColor( 0xfff44336 );
                }
                else
                {
                    binding.overwritePinTxt.setTextColor( 0xfff44336 );
                }
            }
        });

        // Switch changes go to onChildToggled and onPinToggled. The child switch is set from
        // original above, before this listener is attached.
        binding.childProfileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onChildToggled(buttonView, isChecked);
            }
        });

        binding.overwritePinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onPinToggled(buttonView, isChecked);
            }
        });

        binding.saveProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked(v);
            }
        });

        // Deleting is offered only when hideDeleteButton is false.
        if (hideDeleteButton)
        {
            binding.deleteProfileButton.setVisibility(View.GONE);
        }
        else
        {
            binding.deleteProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClicked(v);
                }
            });
        }

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked(v);
            }
        });

        // Apply the scaling attributes to the root view
        AutoRelativeLayout root = binding.root;

        // Each helper may return null when the root has no attributes of that kind, and that group
        // is then skipped. Size, padding, margin and text size are applied in that order to the
        // root view only.
        PercentLayoutHelper sizeHelper = PercentLayoutHelper.fromView(root, PercentLayoutInfo.WIDTH | PercentLayoutInfo.HEIGHT, PercentLayoutInfo.BASE_BOTH);
        if (sizeHelper != null)
        {
            for (PercentLayoutInfo info : sizeHelper.attrs)
            {
                info.apply(root);
            }
        }

        PercentLayoutHelper paddingHelper = PercentLayoutHelper.fromView(root, PercentLayoutInfo.PADDING, PercentLayoutInfo.BASE_BOTH);
        if (paddingHelper != null)
        {
            for (PercentLayoutInfo info : paddingHelper.attrs)
            {
                info.apply(root);
            }
        }

        PercentLayoutHelper marginHelper = PercentLayoutHelper.fromView(root, PercentLayoutInfo.MARGIN, PercentLayoutInfo.BASE_BOTH);
        if (marginHelper != null)
        {
            for (PercentLayoutInfo info : marginHelper.attrs)
            {
                info.apply(root);
            }
        }

        PercentLayoutHelper textHelper = PercentLayoutHelper.fromView(root, PercentLayoutInfo.TEXT_SIZE, PercentLayoutInfo.BASE_BOTH);
        if (textHelper != null)
        {
            for (PercentLayoutInfo info : textHelper.attrs)
            {
                info.apply(root);
            }
        }

        return binding.root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // edited is not saved. After re-creation, onCreate rebuilds it from original.
        outState.putString("original", new Gson().toJson(original));
        outState.putBoolean("hideDeleteButton", hideDeleteButton);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed views. Later handler calls on it would
        // throw.
        binding = null;
    }

    public void onPlaceholderClick(View v)
    {
        // image must parse as an integer or this throws NumberFormatException, and an empty
        // avatars map makes the modulus throw ArithmeticException. With 5 avatars and image "4",
        // the next index is (4 + 1) % 5 = 0, which wraps back to the first avatar.
        setAvatar((Integer.parseInt(edited.image) + 1) % avatars.size());
    }

    public void setAvatar(int index)
    {
        edited.image = ImageUrls.concat("", index);

        // The preview drawable comes from a fresh getAvatars call, not from the avatars field.
        binding.chooseNewAvatarPreview.setImageDrawable(AvatarManager.getInstance().getAvatars(getContext()).get(index));
    }

    public void onChildToggled(CompoundButton v, boolean isChecked)
    {
        edited.children = isChecked;
    }

    public void onPinToggled(CompoundButton v, boolean isChecked)
    {
        pinEnabled = isChecked;

        if (isChecked)
        {
            // Turning the PIN on clears the field and makes its text fully transparent (alpha 0).
            // The setText call then fires the watcher with length 0, which turns the hint red.
            binding.overwritePinTxt.setTextColor( 0x00ffffff );

            binding.overwritePinTxt.setText("");
        }

        // Turning the PIN off hides the field but keeps its text. onSaveClicked ignores that text
        // only when both pinEnabled and the switch are off.
        binding.overwritePinTxt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    public void onSaveClicked(View v)
    {
        boolean allowedToSave = true;
        boolean pinEntered = false;

        // A PIN is valid here when it has exactly 4 characters. With "123", the field is cleared,
        // focus moves to the switch, a toast is shown, and nothing is saved.
        if (pinEnabled || binding.overwritePinSwitch.isChecked())
        {
            if (binding.overwritePinTxt.getText().toString().length() == 4)
            {
                pinEntered = true;
            }
            else
            {
                binding.overwritePinTxt.setText("");
                binding.overwritePinSwitch.requestFocus();

                TalvoLio.showToast(R.string.invalid_pin_number, Toast.LENGTH_LONG);

                allowedToSave = false;
            }
        }

        if (allowedToSave)
        {
            // Only username, image and children are compared. With no change and no PIN, nothing
            // is called and the dialog stays open. A valid PIN alone still saves.
            boolean isChanged = !(original.username.equals(edited.username) && original.image.equals(edited.image) && (edited.children == original.children));

            // Proceed when the profile changed or a valid PIN was entered
            if (isChanged || pinEntered)
            {
                // The PIN text is passed only when a valid PIN was entered, otherwise null. The
                // dialog passes itself to saveProfile and does not dismiss here.
                AvatarManager.getInstance().saveProfile(edited, pinEntered ? binding.overwritePinTxt.getText().toString() : null, this);
            }
        }
    }

    public void onDeleteClicked(View v)
    {
        // Deletion uses original, so unsaved edits have no effect on which profile is deleted.
        AvatarManager.getInstance().deleteProfile(original, this);
    }

    public void onCancelClicked(View v)
    {
        // The working copy is replaced with a blank profile before dismissing, so no edits remain
        // in edited.
        edited = new ProfileInfo.Profile();

        dismiss();
    }

}
