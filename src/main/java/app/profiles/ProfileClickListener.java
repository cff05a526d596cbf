/*
 * Forwards each click to the static ProfileSettingsFragment.handleClick. The constructor argument
 * is ignored.
 */
package app.profiles;

import android.view.View;

public class ProfileClickListener implements View.OnClickListener {

    public ProfileClickListener( final ProfileSettingsFragment fragment) {

    }

    public ProfileClickListener() {

    }

    @Override
    public void onClick(View v) {
        ProfileSettingsFragment.handleClick(v);
    }

}
