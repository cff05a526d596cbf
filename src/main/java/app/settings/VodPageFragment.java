/*
 * Shows the VOD grid and reacts to messages on its static handler. MSG_SHOW_LIST resets the
 * remembered position to 0 and rebuilds the adapter. MSG_REFRESH rebuilds the adapter when arg1 is
 * 1 and otherwise rebinds the current rows. MSG_FOCUS refocuses the grid. Clicks report back
 * through onItemSelected, which stores the position in the static VodChannelAdapter.lastPosition,
 * and focusDefaultView scrolls back to it. The grid must exist before any message arrives, and an
 * adapter must exist before a plain refresh or a focus request.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.newhybrid.R;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.bs.BSConfig;

import app.ui.list.FocusNavigationListener;
import app.ui.list.VodChannelAdapter;

/**
 * The VOD page: the movies or the series (HomeFragment.getVodTypeIndex()) in a 4-column grid.
 */
public class VodPageFragment extends BaseFragment implements ItemSelectionListener {
    public static final int MSG_SHOW_LIST = 1;
    public static final int MSG_REFRESH = 2;
    public static final int MSG_FOCUS = 3;

    /** Reassigned by every constructor call, as HomeFragment's. */
    public static Handler vodHandler;

    public RecyclerView grid;
    public VodChannelAdapter adapter;

    /** Edges keep focus in the grid; back returns to the home menu. */
    private final FocusNavigationListener navigator = new FocusNavigationListener() {
        @Override
        public boolean navigateBelow() {return true;}
        @Override
        public boolean navigateAbove() {return true;}
        @Override
        public boolean navigateLeft() {return true;}
        @Override
        public boolean navigateRight() {return true;}
        @Override
        public boolean navigateBack() {
            // The main handler gets MSG_MAIN_STATE first, and then the pager is asked to show
            // home. Returning true consumes the back key.
            TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_MAIN_STATE);
            MainHolder.handler.sendEmptyMessage(MainHolder.MSG_SHOW_HOME);
            return true;
        }
    };

    @SuppressLint("HandlerLeak")
    public VodPageFragment() {
        // The handler is bound to the main looper, so every message runs on the UI thread, where
        // views may be touched.
        vodHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                switch (message.what) {
                    case MSG_SHOW_LIST:
                        // a new list starts at its first item
                        VodChannelAdapter.lastPosition = 0;
                        showList();
                        break;
                    case MSG_REFRESH:
                        // A rebuild keeps lastPosition, so focus returns to the remembered item.
                        // Otherwise the existing adapter just rebinds.
                        if (message.arg1 == 1) showList();
                        else adapter.notifyDataSetChanged();
                        break;
                    case MSG_FOCUS:
                        focusDefaultView();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod, container, false);
        grid = view.findViewById(R.id.vod_grid);
        // With 4 columns, item 13 sits in row 13 / 4 = 3 and column 13 % 4 = 1.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Rows redraw in place, so the focused one keeps focus.
        grid.setItemAnimator(null);
        return view;
    }

    /** Shows the chosen section's list; focus goes to the last chosen item. */
    public void showList() {
        // A new adapter is built each time. The VOD type index is passed to it as text, and the
        // source list follows HomeFragment.isSeries().
        adapter = new VodChannelAdapter(getContext(), BSConfig.MenuType.CHANNEL,
                HomeFragment.isSeries() ? TalvoLio.series : TalvoLio.movies,
                String.valueOf(HomeFragment.getVodTypeIndex()), navigator);
        // The listener and layout manager are given to the adapter before setAdapter, so they are
        // in place when the first rows bind.
        adapter.setListener(this);
        adapter.setLayoutManager((GridLayoutManager) grid.getLayoutManager());
        grid.setAdapter(adapter);
        focusDefaultView();
    }

    /** Remembers the clicked item, where focus returns after its dialog. */
    @Override
    public void onItemSelected(int position) {
        // This reads adapter.selectedPosition, so the adapter must update its selection before it
        // calls this listener.
        VodChannelAdapter.lastPosition = adapter.selectedPosition;
    }

    @Override
    public void focusDefaultView() {
        adapter.refreshSelection();
        // The scroll makes the remembered row get laid out. The row's holder only exists after the
        // next layout pass, which is why the lookup is posted.
        grid.scrollToPosition(VodChannelAdapter.lastPosition);
        grid.post(() -> {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(VodChannelAdapter.lastPosition);
            // If the row is still not laid out, holder is null and focus stays where it is.
            if (holder != null) holder.itemView.requestFocus();
        });
    }
}
