/*
 * Shows one day's programmes, taken from the guide map by date key. The selection is a plain
 * index, and -1 highlights nothing. selectLive picks the programme airing now, selectPlaying picks
 * the one whose id equals BsDataCleaner.playingEpgId, and setSelectedIndex takes any index.
 * getLiveIndex gives a scroll target that is never negative. The day's list is used directly, not
 * copied.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.talvolio.android.beans.EpgBeans;
import org.talvolio.android.bs.BsDataCleaner;

/**
 * One day of a channel's guide; each row is tagged with its programme. Programmes with a
 * recording are marked, the selected one is highlighted.
 */
public class EpgAdapter extends BaseAdapter {
    private final Context context;
    private final List<EpgBeans.EpgBean> programmes;
    private int selectedIndex = -1;

    public EpgAdapter(Context context, ListView listView, int chId, HashMap<Long, List<EpgBeans.EpgBean>> days, long date) {
        this.context = context;
        List<EpgBeans.EpgBean> day = days.get(date);
        // A date missing from the map gives an empty list instead of null, so getCount returns 0.
        programmes = day == null ? new ArrayList<>() : day;
    }

    public int indexOfEpg(String id) {
        for (int i = 0; i < programmes.size(); i++) {
            // The first programme with an equal id wins. A null id matches nothing and gives -1.
            if (programmes.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    /** The running programme's index, -1 when none of this day runs. */
    private int runningIndex() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < programmes.size(); i++) {
            // The start is inclusive and the end is exclusive. For programmes 20:00–21:00 and
            // 21:00–22:00, at exactly 21:00 the second one is running. When programmes overlap,
            // the earlier one in the list wins.
            if (programmes.get(i).getTimeMS() <= now && programmes.get(i).getEndTimeMS() > now) return i;
        }
        return -1;
    }

    /** Where to scroll: the running programme, else the first. */
    public int getLiveIndex() {
        // -1, when nothing is running, becomes 0, the first programme.
        return Math.max(0, runningIndex());
    }

    public void selectLive() {
        selectedIndex = runningIndex();
    }

    public void selectPlaying() {
        selectedIndex = indexOfEpg(BsDataCleaner.playingEpgId);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return programmes.size();
    }

    @Override
    public Object getItem(int position) {
        return programmes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.live_list_item, parent, false);
        EpgBeans.EpgBean epg = programmes.get(position);
        // A new formatter is made per row. It shows the start time in 24-hour form.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(epg.getTimeMS()));
        // The recorded variant is used whenever the programme has a playback URL.
        row.setText(context.getString(epg.getPlaybackUrl() != null ? R.string.live_epg_row_recorded : R.string.live_epg_row,
                time, epg.getTitle()));
        // The tag carries the programme, so a click handler can read it straight from the row
        // view.
        row.setTag(epg);
        // Background 0 clears the marker on recycled rows.
        row.setBackgroundResource(position == selectedIndex ? R.drawable.live_item_current_bg : 0);
        return row;
    }
}
