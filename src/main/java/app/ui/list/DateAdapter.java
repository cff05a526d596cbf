/*
 * Lists the days in a channel's guide map as formatted dates. The selection is a plain index:
 * callers move it with setSelectedIndex and then redraw, and getView marks only that row. The
 * map's keys are copied once, so later changes to the map do not show here.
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.talvolio.android.Config;
import org.talvolio.android.beans.EpgBeans;
import org.talvolio.android.bs.BsCacheCleaner;

/**
 * The days of a channel's guide, in the order the guide is walked; today is selected at first.
 */
public class DateAdapter extends BaseAdapter {
    private final Context context;
    private final List<Long> dates;
    private int selectedIndex;

    public DateAdapter(Context context, ListView listView, int chId, HashMap<Long, List<EpgBeans.EpgBean>> days) {
        this.context = context;
        // The sort works on a copy of the keys, so the map itself is unchanged.
        dates = new ArrayList<>(days.keySet());
        Collections.sort(dates);
        if (Config.epgDescending) Collections.reverse(dates);
        // Today's key comes from BsCacheCleaner.dayOf and must equal a map key to be found. With
        // sorted days [d1, d2, d3] and today d2, the index is 1, and it is still 1 once reversed.
        // If today is missing, indexOf gives -1 and Math.max turns it into 0.
        selectedIndex = Math.max(0, dates.indexOf(BsCacheCleaner.dayOf(System.currentTimeMillis())));
    }

    public String formatDate(long date) {
        // A new formatter is made on each call. It gives the weekday abbreviation, the day and the
        // month in the device locale.
        return new SimpleDateFormat("EEE dd.MM", Locale.getDefault()).format(new Date(date));
    }

    public long getDate(int position) {
        return dates.get(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.live_list_item, parent, false);
        row.setText(formatDate(dates.get(position)));
        // Only the selected row gets the marker. Background 0 clears it on recycled rows.
        row.setBackgroundResource(position == selectedIndex ? R.drawable.live_item_current_bg : 0);
        return row;
    }
}
