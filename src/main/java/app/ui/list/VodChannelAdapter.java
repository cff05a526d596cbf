/*
 * Binds VOD channels into a grid of posters with names and favourite stars, keeping
 * selectedPosition and focusedPosition in step with clicks. A click plays the channel through
 * BsHistoryCleaner and reports to the ItemSelectionListener, which setListener must have supplied
 * first. A long press toggles the channel's favourite state. In the "-5" category, removing a
 * favourite also drops the row from the list and moves the selection back one. setLayoutManager is
 * optional; with it, binding the selected row scrolls the grid to that row.
 */
package app.ui.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.studio.newhybrid.R;

import utils.AppUtils;

import java.util.List;

import scaling.PercentLayoutHelper;
import scalingattr.PercentLayoutInfo;

import app.settings.ItemSelectionListener;

import org.talvolio.android.bs.BsHistoryCleaner;
import org.talvolio.android.beans.vod.VodChannelBean;
import org.talvolio.android.bs.BSConfig;

import cache.CacheStrategy;

public class VodChannelAdapter extends BaseChannelAdapter<VodChannelAdapter.ChannelViewHolder> {

    public String category;
    public List<VodChannelBean> channels;
    public ItemSelectionListener listener;
    public GridLayoutManager layoutManager;
    public static int lastPosition;
    /**
     * Picks the argument to BsHistoryCleaner.refreshFavorites after a long-press toggle outside
     * the "-5" category: 1 when true, 0 otherwise.
     */
    public boolean showFavorites = false;

    public VodChannelAdapter(Context context, BSConfig.MenuType menuType, List<VodChannelBean> vodChannelBeans, String category, FocusNavigationListener navigator) {
        super(context, menuType);
        this.spanCount = 4;
        this.channels = vodChannelBeans;
        this.category = category;
        this.navigationListener = navigator;
    }

    public void refreshSelection() {
        // A negative selection clamps to 0, so -1 becomes 0 before notifyItemChanged is called.
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChannelViewHolder holder, final int position) {

        boolean selected = (position == selectedPosition);
        holder.itemView.setSelected(selected);
        // The highlighted background needs both selection and a focusedPosition of 0 or more; a
        // selected row while focusedPosition is -1 gets the normal background.
        if(selected && focusedPosition >= 0) {
            holder.posterLayout.setBackgroundResource(R.drawable.vod_channel_item_selected_bg);
        } else {
            holder.posterLayout.setBackgroundResource(R.drawable.vod_channel_item_normal_bg);
        }
        if(selected && layoutManager!=null) {
            // Each bind of the selected row scrolls it to 200 pixels from the grid's start edge,
            // so rebinding that row also moves the grid.
            layoutManager.scrollToPositionWithOffset(holder.getAdapterPosition(),200);
        }

        // The channel is read at holder.getAdapterPosition(), not at the position argument. A null entry returns
        // after only the selection state and background have been set.
        final VodChannelBean channel = channels.get(holder.getAdapterPosition());
        if (channel == null) return;

        if(BsHistoryCleaner.isFavorite(channel)) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_star_fav);
        }else{
            // Resource 0 clears the star, so a recycled row does not keep a previous channel's
            // icon.
            holder.favoriteIcon.setImageResource(0);
        }

        String name = channel.getTitle();
        holder.name.setText(name);
        String coverUrl = channel.getPosterPath();
        try {
            // Any exception from building the Glide request is dropped, leaving the poster view as
            // it was.
            Glide.with(context)
                    .load(coverUrl)
                    .placeholder(R.mipmap.loading)
                    .diskCacheStrategy(CacheStrategy.POSTER)
                    .error(R.mipmap.load_error)
                    .into(holder.poster);
        } catch (Exception ignored) {
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyItemChanged runs for the old selection before it is replaced and again for the new one.
                notifyItemChanged(selectedPosition);
                // The index is read from the view at click time, so it stays right even if rows
                // shifted after this bind.
                selectedPosition = recyclerView.getChildAdapterPosition(view);
                focusedPosition = selectedPosition;
                notifyItemChanged(focusedPosition);
                // The listener receives 0, not the clicked index, and it must have been set
                // through setListener before the first click.
                listener.onItemSelected(0);
                BsHistoryCleaner.currentChannel = channel;
                BsHistoryCleaner.playChannel(channel.getId(), channel.restricted);

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public boolean onLongClick(View view) {
                // Restricted channels consume the long press with no change to favourites, so no
                // click follows it.
                if (channel.restricted)
                    return true;

                int curPos = holder.getAdapterPosition();
                if (BsHistoryCleaner.isFavorite(channel)) {
                    BsHistoryCleaner.removeFavorite(channel);
                    AppUtils.showToast(context
                            .getApplicationContext(), channel.getFullTitle(),
                            context.getString(R.string.favorite_removed));

                    if("-5".equals(category)){
                        // this is favourite.
                        channels.remove(channel);
                        // curPos was taken before the removal, so it is the removed row's index.
                        notifyItemRemoved(curPos);
                        notifyDataSetChanged();
                        if(getItemCount()==0){
                            // With the list now empty, refreshFavorites gets 1 and no selection is
                            // set.
                            BsHistoryCleaner.refreshFavorites(1);
                        } else {
                            // The selection moves to the row above the removed one: removing index
                            // 3 selects 2, and removing index 0 gives -1, which is clamped to 0.
                            curPos--;
                            if(curPos<0)
                                curPos = 0;
                            selectedPosition = curPos;
                            focusedPosition = curPos;
                            notifyItemChanged(curPos);
                            BsHistoryCleaner.refreshFavorites(0);
                        }
                        return true;
                    }
                    // Outside the "-5" category the row stays and only its star is cleared.
                    holder.favoriteIcon.setImageResource(0);

                } else {
                    BsHistoryCleaner.addFavorite(channel);
                    AppUtils.showToast(context, channel.getFullTitle(),
                            context.getString(R.string.favorite_added));
                    holder.favoriteIcon.setImageResource(R.drawable.ic_star_fav);
                }
                BsHistoryCleaner.refreshFavorites(showFavorites ? 1 : 0);
                // The full refresh rebinds every row. The old selection is then marked changed,
                // both positions are set to the long-pressed row, and that row is marked changed
                // too.
                notifyDataSetChanged();
                notifyItemChanged(selectedPosition);
                focusedPosition = curPos;
                selectedPosition = curPos;
                notifyItemChanged(selectedPosition);
                return true;
            }
        });

    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(this, LayoutInflater.from(context).inflate(R.layout.vod_channel_item, parent, false));
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Static accessor returning the adapter's listener field, which is null until setListener is
     * called.
     */
    public static ItemSelectionListener getListener(VodChannelAdapter adapter) {
        return adapter.listener;
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return channels != null ? channels.size() : 0;
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public ImageView favoriteIcon;
        public TextView name;
        public RelativeLayout posterLayout;

        public ChannelViewHolder(VodChannelAdapter adapter, final View itemView) {
            super(itemView);
            this.posterLayout = itemView.findViewById(R.id.item_poster_layout);
            this.poster = itemView.findViewById(R.id.item_poster);
            this.name = itemView.findViewById(R.id.item_name);
            this.favoriteIcon = itemView.findViewById(R.id.item_favorite);
            PercentLayoutHelper helper = PercentLayoutHelper.fromView(itemView, PercentLayoutInfo.WIDTH | PercentLayoutInfo.HEIGHT, PercentLayoutInfo.BASE_BOTH);
            if (helper != null) {
                helper.apply(itemView);
            }
        }
    }
}
