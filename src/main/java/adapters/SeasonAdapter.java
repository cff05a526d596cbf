/*
 * Lists a series channel's seasons by name and drives the episode list. Clicking a row calls
 * selectSeason, which highlights it and gives that season to the series dialog's episode adapter,
 * so both lists stay in step. Every read goes straight to channel.seasons, so row count and order
 * follow that list. No key or focus listener is set here, so rows attach with none.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.newhybrid.R;

import org.talvolio.android.beans.vod.VodChannelBean;
import org.talvolio.android.dialog.SeriesDialog;

import app.ui.list.BaseKeyAdapter;

/**
 * The series dialog's seasons; the selected one's episodes are listed beside them.
 */
public class SeasonAdapter extends BaseKeyAdapter<SeasonAdapter.SeasonViewHolder> {
    public final Context context;
    public final VodChannelBean channel;

    public SeasonAdapter(Context context, VodChannelBean channel) {
        this.context = context;
        this.channel = channel;
    }

    /** The season with that number, or null. */
    public VodChannelBean.Season getSeason(int seasonNumber) {
        // Returns the first season with that number. It returns null when no season has it,
        // including when the list is empty.
        for (VodChannelBean.Season season : channel.seasons) {
            if (season.season_number == seasonNumber) return season;
        }
        return null;
    }

    /** Selects the season at index and lists its episodes. */
    public void selectSeason(int index) {
        // The highlight comes first, then the episodes. index must be valid in channel.seasons,
        // and SeriesDialog's instance must already have its episodeAdapter.
        onItemSelected(index);
        SeriesDialog.getInstance().episodeAdapter.setSeason(channel.seasons.get(index));
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonViewHolder holder, int position) {
        holder.name.setText(channel.seasons.get(position).name);
        holder.itemView.setSelected(position == selectedPosition);
        // The position is read when the click happens, so the right season is chosen even after
        // the row has been rebound.
        holder.itemView.setOnClickListener(v -> selectSeason(holder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public SeasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // season_item's root must be a TextView for this cast.
        return new SeasonViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.season_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return channel.seasons.size();
    }

    public static class SeasonViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public SeasonViewHolder(TextView itemView) {
            super(itemView);
            this.name = itemView;
        }
    }
}
