/*
 * Forwards every focus change to the static ProfileSettingsFragment.handleFocusChange. Neither
 * constructor keeps its argument.
 */
package app.profiles;

import android.view.View;

public class ProfileFocusChangeListener implements View.OnFocusChangeListener {

    public ProfileFocusChangeListener( final ProfileSettingsFragment fragment ) {

    }

    public ProfileFocusChangeListener() {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ProfileSettingsFragment.handleFocusChange(v, hasFocus);
    }

}
