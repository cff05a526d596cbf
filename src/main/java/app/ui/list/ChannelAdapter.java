/*
 * Draws a live group's channels as recycled TextView rows. Each row's text is filled from a string
 * resource with the 1-based row number and the channel's name. The favourite variant is used when
 * favoriteStore finds that name in the FAVORITE group. setChannels only swaps the list, so the
 * caller must call notifyDataSetChanged to redraw.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.studio.newhybrid.R;

import java.util.List;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BsDataCleaner;

/**
 * The channels of one live group: number, name and a star for favourites. With highlight off,
 * the current channel's row is marked.
 */
public class ChannelAdapter extends BaseAdapter {
    private final Context context;
    private List<ChannelBean> channels;
    private boolean highlight = true;

    public ChannelAdapter(int groupId, List<ChannelBean> channels, Context context, ListView listView) {
        this.context = context;
        this.channels = channels;
    }

    public void setChannels(int groupId, List<ChannelBean> channels) {
        this.channels = channels;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions such as -1 give null here instead of throwing.
        return position >= 0 && position < channels.size() ? channels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the channel's chid.
        return channels.get(position).chid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. live_list_item's root must be a TextView.
        TextView row = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.live_list_item, parent, false);
        ChannelBean channel = channels.get(position);
        String name = channel.getName().getInit();
        boolean favorite = TalvoLio.favoriteStore.find(name, BSConfig.GroupType.FAVORITE.ordinal()) != null;
        // The number shown is position + 1, so the first row shows 1.
        row.setText(context.getString(favorite ? R.string.live_channel_row_favorite : R.string.live_channel_row,
                position + 1, name));
        // Background 0 clears the marker that a recycled row may still carry from another channel.
        row.setBackgroundResource(!highlight && channel.chid == BsDataCleaner.currentChannelId ? R.drawable.live_item_current_bg : 0);
        return row;
    }
}
