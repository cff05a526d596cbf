/*
 * Callback for a clicked item's position; VodPageFragment implements it for its grid.
 */
package app.settings;

/**
 * Told by a list when one of its items has been chosen.
 */
public interface ItemSelectionListener {
    void onItemSelected(int position);
}
