/*
 * Implementations return false to let the list's own focus movement run instead.
 */
package app.ui.list;

/**
 * Where focus goes when a key would leave a list; true when the key was handled.
 */
public interface FocusNavigationListener {
    boolean navigateBelow();

    boolean navigateAbove();

    boolean navigateLeft();

    boolean navigateRight();

    boolean navigateBack();
}
