/*
 * Supplies the two pages of the main pager and routes requests to show the home menu. getItem
 * builds a new fragment on each call: the live page is also stored in TalvoLio.livePage, and any
 * other position gets a VOD page. The static main-thread handler turns MSG_SHOW_HOME into
 * HomeFragment.MSG_SHOW on HomeFragment.homeHandler, so callers need no reference to the home
 * page.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.bs.BSConfig;

/**
 * The pager's pages: live TV at BSConfig.LIVE_PAGE and VOD at BSConfig.VOD_PAGE.
 */
public class MainHolder extends FragmentPagerAdapter {
    public static final int MSG_SHOW_HOME = 2;

    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == MSG_SHOW_HOME) {
                HomeFragment.homeHandler.sendEmptyMessage(HomeFragment.MSG_SHOW);
            }
        }
    };

    public MainHolder(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == BSConfig.LIVE_PAGE) {
            // The assignment both stores the live page globally and returns it.
            return TalvoLio.livePage = new LivePageFragment();
        }
        return new VodPageFragment();
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the live and VOD branches of getItem.
        return 2;
    }
}
