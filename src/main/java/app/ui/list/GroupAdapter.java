/*
 * Lists live groups in the order the given map's values iterate, copied once in the constructor,
 * so later changes to the map do not show. Both the row id and the row tag are the group id.
 * indexOfGroup turns an id back into a row index, or -1. When highlight is off, the row whose id
 * equals BsDataCleaner.currentGroupId gets the current marker.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.talvolio.android.beans.Group;
import org.talvolio.android.bs.BsDataCleaner;

/**
 * The live groups; each row is tagged with its group id. With highlight off, the current group's
 * row is marked.
 */
public class GroupAdapter extends BaseAdapter {
    private final Context context;
    private final List<Group> groups;
    private boolean highlight = true;

    public GroupAdapter(Context context, Map<Integer, Group> groups, ListView listView) {
        this.context = context;
        this.groups = new ArrayList<>(groups.values());
    }

    public int indexOfGroup(int groupId) {
        for (int i = 0; i < groups.size(); i++) {
            // The first group with a matching id wins. An unknown id gives -1.
            if (groups.get(i).id == groupId) return i;
        }
        return -1;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.live_list_item, parent, false);
        Group group = groups.get(position);
        row.setText(group.name);
        // The tag lets click code read the group id from the view without the adapter.
        row.setTag(group.id);
        // Background 0 clears the marker that a recycled row may carry from another group.
        row.setBackgroundResource(!highlight && group.id == BsDataCleaner.currentGroupId ? R.drawable.live_item_current_bg : 0);
        return row;
    }
}
