/*
 * Holds the profile edit dialog's views, which are passed in already found, as final fields so
 * callers need no repeated lookups. The controls cover the name, the PIN and its overwrite switch,
 * the child-profile switch, the avatar chooser with its preview, and save, delete and cancel. root
 * is the layout's top container.
 */
package bindings;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.zhy.autolayout.AutoRelativeLayout;

/**
 * The views of edit_profile_dialog.
 */
public class EditProfileBinding {
    public final AutoRelativeLayout root;
    public final Button cancelButton;
    public final SwitchCompat childProfileSwitch;
    public final FrameLayout chooseNewAvatarButton;
    public final ImageView chooseNewAvatarPreview;
    public final Button deleteProfileButton;
    public final SwitchCompat overwritePinSwitch;
    public final EditText overwritePinTxt;
    public final EditText profileNameTxt;
    public final Button saveProfileButton;

    /**
     * Stores each view as it is given. Nothing is looked up or checked, so a null argument stays
     * null until it is used.
     */
    public EditProfileBinding(AutoRelativeLayout root, Button cancelButton, SwitchCompat childProfileSwitch,
                              FrameLayout chooseNewAvatarButton, ImageView chooseNewAvatarPreview,
                              Button deleteProfileButton, SwitchCompat overwritePinSwitch, EditText overwritePinTxt,
                              EditText profileNameTxt, Button saveProfileButton) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.childProfileSwitch = childProfileSwitch;
        this.chooseNewAvatarButton = chooseNewAvatarButton;
        this.chooseNewAvatarPreview = chooseNewAvatarPreview;
        this.deleteProfileButton = deleteProfileButton;
        this.overwritePinSwitch = overwritePinSwitch;
        this.overwritePinTxt = overwritePinTxt;
        this.profileNameTxt = profileNameTxt;
        this.saveProfileButton = saveProfileButton;
    }
}
