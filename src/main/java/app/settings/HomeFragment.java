/*
 * Runs the home menu: five icon tiles (live, movies, series, playlists, settings) whose selection
 * is kept in the static selectedIndex so other classes can query it. Other code drives the screen
 * by posting MSG_SHOW, MSG_FOCUS or MSG_HIDE to the static homeHandler built in the constructor.
 * selectItem restyles every tile and hands each icon to animateIcon, which grows the chosen icon
 * and shrinks the others. After a click, the view hides when the chosen icon's margin reaches its
 * target and the section's command is sent. onCreateView must run first: showMenu and
 * focusSelectedIcon do nothing while rootView is null.
 */
package app.settings;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.studio.newhybrid.R;

import utils.AppUtils;

import org.talvolio.android.Config;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.bs.BSConfig;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message codes understood by homeHandler; LoginFragment posts MSG_SHOW once a service has
     * been chosen and logged in.
     */
    public static final int MSG_SHOW = 1;
    public static final int MSG_FOCUS = 2;
    public static final int MSG_HIDE = 3;

    /**
     * Parallel arrays filled in onCreateView, so index i in each refers to the same tile: 0 live,
     * 1 movies, 2 series, 3 playlists, 4 settings.
     */
    public LinearLayout[] menuLayouts = new LinearLayout[5];
    public LinearLayout[] iconLayouts = new LinearLayout[5];
    public ImageView[] iconImages = new ImageView[5];
    public Activity activity;
    /**
     * Pixel margins set on all four sides of an icon; the selected icon gets the smaller margin
     * and so draws larger, e.g. going from 30 to 20 adds 10 pixels on each side.
     */
    public int selectedMargin = 20;
    public int normalMargin = 30;
    /**
     * Static, so the is* checks and getVodTypeIndex can read it without an instance, and every
     * instance shares one value.
     */
    public static int selectedIndex;

    public static Handler homeHandler;

    public RelativeLayout rootView;

    public TextView macText;
    public LinearLayout bottomLayout;
    /**
     * Each check compares against a fixed tile index; playlists (3) has no check of its own.
     */
    public static boolean isLives () {
        if (selectedIndex == 0) {
            return true;
        }
        else {
            return false;
        }
    }
    public static boolean isMovies () {
        if (selectedIndex == 1) {
            return true;
        }
        else {
            return false;
        }
    }
    public static boolean isSeries () {
        if (selectedIndex == 2) {
            return true;
        }
        else {
            return false;
        }
    }
    public static boolean isSettings () {
        if (selectedIndex == 4) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Turns the selection into a BSConfig.VodType ordinal, e.g. selectedIndex 2 gives SERIES;
     * live, playlists and settings give -1.
     */
    public static int getVodTypeIndex () {
        if (HomeFragment.isMovies()) {
            return BSConfig.VodType.MOVIES.ordinal();
        }
        else if (HomeFragment.isSeries()) {
            return BSConfig.VodType.SERIES.ordinal();
        }
        else {
            return -1;
        }
    }

    /**
     * Builds the handler on the main looper so messages posted from any thread run on the UI
     * thread, then loads the home preference flag, which defaults to true.
     */
    @SuppressLint("HandlerLeak")
    public HomeFragment() {
        // Overwrites the static handler, so messages go to the instance constructed most recently.
        homeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                switch (message.what) {
                    case MSG_SHOW:{
                        showMenu();
                        break;
                    }

                    case MSG_FOCUS:{
                        focusSelectedIcon();
                        break;
                    }
                    case MSG_HIDE:{
                        rootView.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        };

        Config.homePrefEnabled = AppUtils.getBoolean(BSConfig.HOME_PREF_KEY, true);
    }

    // Animates the icon margins; after a click, opens the selected section once the animation ends.
    public final void animateIcon (final ImageView icon, boolean isFocused, long duration, boolean isClick) {
        int fromMargin, toMargin;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();

        if (isFocused) {
            // A click restarts from normalMargin even when the icon is already at selectedMargin,
            // so each click plays the grow animation (30 to 20) before the section opens.
            fromMargin = (isClick ? normalMargin : layoutParams.leftMargin);
            toMargin = selectedMargin;
        }
        else {
            fromMargin = layoutParams.leftMargin;
            toMargin = normalMargin;
        }

        icon.clearAnimation();
        final ValueAnimator animator = ValueAnimator.ofInt(fromMargin, toMargin);

        animator.setDuration(duration);

        final int targetMargin = toMargin;
        animator.addUpdateListener(valueAnimator -> {
            int margin = (int) valueAnimator.getAnimatedValue();
            // Each frame installs fresh MATCH_PARENT params with the same margin on all four
            // sides, rather than editing the params read above.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, margin);
            icon.setLayoutParams(params);
            if (isClick) {
                // Opening the section waits until the animated value reaches the target margin.
                if (margin == targetMargin) {
                    // A pending negative error code is handled first: AUTH_FAILED starts a
                    // relogin, codes above ERROR_FLOOR reload data, and the code is then reset to
                    // 0 so it is handled only once. Routing to the section still follows.
                    if (Config.appErrorCode < 0) {
                        if (Config.appErrorCode == BSConfig.APP_ERR.AUTH_FAILED.code) {
                            rootView.setVisibility(View.GONE);
                            org.talvolio.android.CommandSender.sendCommandWithArg(TalvoLio.CMD_RELOGIN, 1, 1);
                        }
                        else if (Config.appErrorCode > BSConfig.APP_ERR.ERROR_FLOOR.code) {
                            rootView.setVisibility(View.GONE);
                            org.talvolio.android.CommandSender.postCommandWithArg(TalvoLio.CMD_LOAD_DATA, 1, 1);
                        }
                        Config.appErrorCode = 0;
                    }

                    // Movies and series share one VOD page, which can tell them apart through
                    // getVodTypeIndex; the playlists tile opens nothing here.
                    if (isLives()) {
                        rootView.setVisibility(View.GONE);
                        org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_LIVE, 1);
                    }
                    else if (isMovies() || isSeries()) {
                        rootView.setVisibility(View.GONE);
                        org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_VOD_PAGE, 1);
                    }
                    else if (isSettings()) {
                        rootView.setVisibility(View.GONE);
                        org.talvolio.android.CommandSender.sendCommand(TalvoLio.CMD_SETTINGS, 1);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Shows the view before focusing, since a hidden view cannot take focus. Backgrounds and
     * margins are left unchanged.
     */
    public void focusSelectedIcon () {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
            for (int i = 0; i < menuLayouts.length; i++) {
                if (i == selectedIndex) {
                    iconLayouts[i].requestFocus();
                    iconLayouts[i].requestFocusFromTouch();
                    break;
                }
            }
        }
    }

    /**
     * The playlists tile is always hidden in this menu. The current selection is then re-applied
     * with focus but without opening it.
     */
    public void showMenu() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
            menuLayouts[0].setVisibility(View.VISIBLE);
            menuLayouts[1].setVisibility(View.VISIBLE);
            menuLayouts[2].setVisibility(View.VISIBLE);
            menuLayouts[3].setVisibility(View.GONE);
            menuLayouts[4].setVisibility(View.VISIBLE);

            selectItem(selectedIndex, true, false);
        }
    }

    /**
     * Tiles missing either view are skipped. Only the selected tile is passed isClick, so only its
     * animation can open a section. A pos outside 0 to 4 leaves every tile styled as normal and
     * selectedIndex unchanged.
     */
    public void selectItem (int pos, boolean isFocused, boolean isClick) {
        for (int i=0;i<menuLayouts.length;i++) {
            if (iconLayouts[i] == null) continue;
            if (iconImages[i] == null) continue;
            if (i == pos) {
                selectedIndex = pos;

                if (isFocused) {
                    iconLayouts[i].requestFocus();
                    iconLayouts[i].requestFocusFromTouch();
                }

                iconLayouts[i].setBackgroundResource(R.drawable.home_icon_bg_selected);
                animateIcon(iconImages[i], true, 500, isClick);
            }
            else {
                iconLayouts[i].setBackgroundResource(R.drawable.home_icon_bg_normal);
                animateIcon(iconImages[i], false, 500, false);
            }
        }
    }

    /**
     * Icon clicks pass isClick true so the section opens after the animation; a click on the root
     * only restores focus to the current tile.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.home_lives_icon_layout:
                selectItem(0, true, true);
                break;
            case R.id.home_movies_icon_layout:
                selectItem(1, true, true);
                break;
            case R.id.home_series_icon_layout:
                selectItem(2, true, true);
                break;
            case R.id.home_playlists_icon_layout:
                selectItem(3, true, true);
                break;
            case R.id.home_settings_icon_layout:
                selectItem(4, true, true);
                break;
            case R.id.root_view:
                selectItem(selectedIndex, true, false);
                break;
        }
    }
    /**
     * Inflates without a parent, hides every tile and the root until MSG_SHOW arrives, and makes
     * this fragment the click and key listener for each tile and the root.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // Inflate the layout for this fragment
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_home, null, false);

        if (rootView != null) {
            menuLayouts[0] = rootView.findViewById(R.id.home_lives_layout);
            menuLayouts[1] = rootView.findViewById(R.id.home_movies_layout);
            menuLayouts[2] = rootView.findViewById(R.id.home_series_layout);
            menuLayouts[3] = rootView.findViewById(R.id.home_playlists_layout);
            menuLayouts[4] = rootView.findViewById(R.id.home_settings_layout);


            iconLayouts[0] = rootView.findViewById(R.id.home_lives_icon_layout);
            iconLayouts[1] = rootView.findViewById(R.id.home_movies_icon_layout);
            iconLayouts[2] = rootView.findViewById(R.id.home_series_icon_layout);
            iconLayouts[3] = rootView.findViewById(R.id.home_playlists_icon_layout);
            iconLayouts[4] = rootView.findViewById(R.id.home_settings_icon_layout);

            iconImages[0] = rootView.findViewById(R.id.home_lives_icon);
            iconImages[1] = rootView.findViewById(R.id.home_movies_icon);
            iconImages[2] = rootView.findViewById(R.id.home_series_icon);
            iconImages[3] = rootView.findViewById(R.id.home_playlists_icon);
            iconImages[4] = rootView.findViewById(R.id.home_settings_icon);
            
            for (int i = 0; i < menuLayouts.length; i++) {
                // Kept hidden until showMenu decides which tiles appear.
                menuLayouts[i].setVisibility(View.GONE);
                iconLayouts[i].setOnClickListener(this);
                iconLayouts[i].setOnKeyListener(this);
            }            
            macText = rootView.findViewById(R.id.text_mac);
            macText.setText(Config.getMacAddress());

            rootView.setOnClickListener(this);
            rootView.setOnKeyListener(this);

            rootView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Confirm and Back return false so normal handling runs; confirm then produces the click
        // that onClick handles. Only ACTION_DOWN moves the selection, and other actions are
        // consumed.
        if (AppUtils.isConfirmKey(event) || AppUtils.isBackKey(event)) return false;
        if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
        if (AppUtils.isMenuKey(event)) {
            AppUtils.openMenu(getContext());
            return true;
        }
        int viewId = view.getId();

        // A key pressed while the root holds focus just sends focus back to the selected tile.
        if (viewId == rootView.getId()) {
            selectItem(selectedIndex, true, false);
            return true;
        }

        switch (keyCode) {
            // Up hands focus to the navigation bar.
            case KeyEvent.KEYCODE_DPAD_UP: {
                TalvoLio.navBar.show();
                TalvoLio.navBar.focus();
                break;
            }
            // Finds the focused tile among the visible ones, then scans left for the nearest
            // visible tile. For example, from settings (4) with playlists (3) hidden, it lands on
            // series (2). At the leftmost tile the key is consumed with no change.
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                for (int i=0;i<5;i++) {
                    if (menuLayouts[i].getVisibility() == View.GONE) continue;
                    if (viewId == iconLayouts[i].getId()) {
                        if (i > 0) {
                            for (int j=i-1;j>=0;j--) {
                                if (menuLayouts[j].getVisibility() == View.VISIBLE) {
                                    selectItem(j, true, false);
                                    break;
                                }
                            }
                        }
                        return true;
                    }
                }

                break;
            }

            // Mirror of the left case, e.g. series (2) skips hidden playlists (3) and lands on
            // settings (4).
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                for (int i=0;i<5;i++) {
                    if (menuLayouts[i].getVisibility() == View.GONE) continue;
                    if (viewId == iconLayouts[i].getId()) {
                        if (i < 4) {
                            for (int j = i + 1; j < 5; j++) {
                                if (menuLayouts[j].getVisibility() == View.VISIBLE) {
                                    selectItem(j, true, false);
                                    break;
                                }
                            }
                        }
                        return true;
                    }
                }
                break;
            }
        }
        // Every other key, Down included, is consumed, so default focus search never moves focus
        // off the tiles.
        return true;
    }

    /**
     * Re-applies the selection whenever the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSelection();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Also re-applies it each time the fragment becomes visible.
     */
    @Override public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            refreshSelection();
        }
    }

    /**
     * Restyles, refocuses and animates the current tile without opening it.
     */
    @Override public void refreshSelection() {
        selectItem(selectedIndex, true, false);
    }
}
