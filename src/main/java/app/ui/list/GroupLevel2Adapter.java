/*
 * Shows second-level group names, one text row each, bound from a list of strings. The constructor
 * routes keyListener into handleKey, which returns true for every event without acting on it, so
 * no key goes on to default handling where this listener is attached. Row clicks reach
 * onItemSelected with the row's bind-time index through Level2ClickListener.
 */
package app.ui.list;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.newhybrid.R;

import java.util.List;

public class GroupLevel2Adapter extends BaseKeyAdapter<GroupLevel2Adapter.Level2ViewHolder> {

    public final Context context;
    public final List<String> items;
    public FocusNavigationListener navigator;

    public GroupLevel2Adapter(List<String> items, Context context, FocusNavigationListener navigator) {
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

    public void highlight(int position) {}

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);
    }


    @Override
    public void onBindViewHolder(Level2ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String item = items.get(position);
        holder.title.setText(item);
        // A fresh listener per bind keeps the position passed here; the row's later index is not
        // tracked.
        holder.itemView.setOnClickListener(new Level2ClickListener(this, position));
    }

    @NonNull
    @Override
    public Level2ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.dash_group_l2_item, viewGroup, false);
        return new Level2ViewHolder(itemView);
    }

    /**
     * Consumes every key event, down and up alike, including back and the arrows, so focus never
     * moves on through this listener.
     */
    public boolean handleKey(Context context, View view, int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class Level2ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Level2ViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.l2_dash_title);
        }
    }

    /**
     * Keeps the adapter as the base type and casts it back on click, so pairing it with another
     * adapter would fail at the cast.
     */
    public static class Level2ClickListener implements View.OnClickListener {

        public RecyclerView.Adapter adapter;
        public int position;

        public Level2ClickListener(RecyclerView.Adapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ((GroupLevel2Adapter)adapter).onItemSelected(position);
        }
    }
}
