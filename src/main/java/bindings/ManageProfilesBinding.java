/*
 * Keeps the profile management layout's root, its done button and its profile list as final
 * fields, passed in already found; nothing is looked up or checked.
 */
package bindings;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.zhy.autolayout.AutoRelativeLayout;

/**
 * The views of manage_profiles_layout.
 */
public class ManageProfilesBinding {
    public final AutoRelativeLayout root;
    public final Button manageProfilesDone;
    public final RecyclerView manageProfilesRv;

    public ManageProfilesBinding(AutoRelativeLayout root, Button manageProfilesDone, RecyclerView manageProfilesRv) {
        this.root = root;
        this.manageProfilesDone = manageProfilesDone;
        this.manageProfilesRv = manageProfilesRv;
    }
}
