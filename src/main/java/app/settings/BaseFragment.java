/*
 * A page whose key, refresh and focus hooks do nothing by default. onKey returns false, so keys
 * carry on to normal handling until a subclass overrides it.
 */
package app.settings;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A page that handles the keys of its own views.
 */
public class BaseFragment extends Fragment implements View.OnKeyListener {
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }

    /** Highlights and focuses the current choice again. */
    public void refreshSelection() {
    }

    /** Focuses the view that should have focus when the page shows. */
    public void focusDefaultView() {
    }
}
