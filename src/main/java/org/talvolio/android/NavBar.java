/*
 * Wraps the bar above the home menu and a focusable view inside it. show makes the bar visible and
 * focus moves focus onto the view. Pressing down there hides the bar and asks HomeFragment to
 * focus the menu.
 */
package org.talvolio.android;

import android.view.KeyEvent;
import android.view.View;

import app.settings.HomeFragment;

/**
 * The bar above the home menu; down from it focuses the menu again.
 */
public class NavBar implements View.OnKeyListener {
    public final View barView;
    public final View focusView;

    public NavBar(View barView, View focusView) {
        this.barView = barView;
        this.focusView = focusView;
        // The listener sits on the focused view, not the bar, so it sees keys only while that view
        // has focus.
        focusView.setOnKeyListener(this);
    }

    public void show() {
        barView.setVisibility(View.VISIBLE);
    }

    public void focus() {
        focusView.requestFocus();
        focusView.requestFocusFromTouch();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the down action of DPAD down is consumed; any other key returns false and moves
        // focus as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            barView.setVisibility(View.GONE);
            HomeFragment.homeHandler.sendEmptyMessage(HomeFragment.MSG_FOCUS);
            return true;
        }
        return false;
    }
}
