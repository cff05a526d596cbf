/*
 * Checks the home menu. It tests which of the five sections show and how left and right focus skip
 * a hidden one. It also tests how up and down move between the menu and the navigation bar, and
 * that a click hides the menu only after the icon animation.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import app.settings.HomeFragment;

public class HomeTest extends AppTest {
    @Test
    public void menuShowsFourSectionsAndMovesOverHiddenOnes() {
        startAtHome();
        HomeFragment home = home();
        for (int i = 0; i < 5; i++) {
            // Slot 3 is the one hidden section, which a right press must jump over.
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, home.menuLayouts[i].getVisibility());
        }
        home.selectItem(2, true, false);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.iconLayouts[4].hasFocus());
        // A second right at the last section leaves the selection at 4.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(4, HomeFragment.selectedIndex);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(home.iconLayouts[2].hasFocus());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, TalvoLio.navBar.barView.getVisibility());
        assertTrue(TalvoLio.navBar.focusView.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, TalvoLio.navBar.barView.getVisibility());
        assertTrue(home.iconLayouts[2].hasFocus());
    }

    @Test
    public void clickHidesTheMenuOnceTheIconAnimationEnds() {
        startAtHome();
        HomeFragment home = home();
        home.iconLayouts[4].performClick();
        assertEquals(View.VISIBLE, home.rootView.getVisibility());
        // 600 ms of looper time covers the icon animation.
        runFor(600);
        assertEquals(View.GONE, home.rootView.getVisibility());
    }
}
