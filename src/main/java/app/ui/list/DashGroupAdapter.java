/*
 * Backs a row of group names whose focus is driven by the remote's keys. The constructor wires
 * keyListener to handleKey. Up and down go to the FocusNavigationListener, left and right step
 * focus through the layout manager, and back goes to AppUtils. A select released without a repeat
 * clicks the row at selectedPosition. Each bound row's click listener calls onItemSelected with
 * that row's index, so a key select and a touch both end in the same selection call.
 */
package app.ui.list;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.studio.newhybrid.R;

import util.AppUtils;

import java.util.List;

public class DashGroupAdapter extends BaseKeyAdapter<DashGroupAdapter.GroupViewHolder> {

    public final Context context;
    /**
     * Shown as given; getItemCount reads its size on each call, so it must not be null.
     */
    public final List<String> items;
    public final FocusNavigationListener navigator;
    /** The select key's last key down was a repeat: it is held past the long-press timeout. */
    private boolean selectHeld;

    public DashGroupAdapter(List<String> items, Context context, FocusNavigationListener navigator) {
        this.context = context;
        this.items = items;
        this.navigator = navigator;
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                return handleKey(context, v, keyCode, keyEvent);
            }
        };
    }

    private void highlight(int position) {}

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);
        highlight(position);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if(position == 0 && this.selectedPosition == 0) {
            highlight(0);
        }
        String item = items.get(position);
        holder.title.setText(item);
        // A new listener is made on every bind and keeps the index given here, so a click reports
        // the bind-time position.
        holder.itemView.setOnClickListener(new GroupClickListener(this, position));
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.dash_group_l1_item, viewGroup, false);
        return new GroupViewHolder(itemView);
    }

    public boolean handleKey(Context context, View view, int keyCode, KeyEvent event) {
        // recyclerView is read before the action is checked, so it must already be set when any
        // key arrives, even one that is then ignored.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            // The long-press flag comes with the first repeat, never with key up.
            if(KeyHelper.isSelectKey(event)) selectHeld = event.getRepeatCount() > 0;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    return navigator.navigateAbove();
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return navigator.navigateBelow();
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The event is consumed whatever moveFocus does, for both arrows.
                    moveFocus(lm, -1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveFocus(lm, +1);
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    AppUtils.handleBackKey(context);
                    return true;
            }
        } else if(event.getAction() == KeyEvent.ACTION_UP){
            // Select fires on key up and is skipped when its key down repeated, so a held select
            // does not also click. The click targets the row at selectedPosition, not the
            // view that got the key.
            if(KeyHelper.isSelectKey(event) && !selectHeld) {
                RecyclerView.ViewHolder vh = recyclerView.m0(selectedPosition);
                if (vh != null) {
                    vh.itemView.performClick();
                }
                return true;
            }
        }
        // Key downs outside the switch, key ups other than a non-held select, and other actions
        // return false and go on to default handling.
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public GroupViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.l1_name);
        }
    }

    /**
     * Holds the adapter under the base adapter type and casts it back on click, so it works only
     * with a DashGroupAdapter.
     */
    public static class GroupClickListener implements View.OnClickListener {

        public RecyclerView.Adapter adapter;
        public int position;

        public GroupClickListener(RecyclerView.Adapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ((DashGroupAdapter)adapter).onItemSelected(position);
        }
    }
}
