/*
 * Sends focus to belowView or rightView of the static ProfileSettingsFragment binding when the
 * list navigates down or right. The other directions move no focus, and the fragment argument is
 * unused.
 */
package app.profiles;

import app.ui.list.FocusNavigationListener;

public class ProfileFocusNavigator implements FocusNavigationListener {

    public ProfileFocusNavigator( final ProfileSettingsFragment fragment ) {

    }

    public ProfileFocusNavigator() {

    }

    @Override
    public boolean navigateBelow() {
        // getBinding() must return a non-null binding whenever the list navigates down or right.
        ProfileSettingsFragment.getBinding().belowView.requestFocus();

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
        ProfileSettingsFragment.getBinding().rightView.requestFocus();

        return true;
    }

    @Override
    public boolean navigateBack() {
        return false;
    }

}
