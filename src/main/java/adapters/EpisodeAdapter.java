/*
 * Lists one season's episodes as text rows and plays the one clicked. setSeason swaps in a
 * season's list and clears the highlight. A click selects the row, asks SeriesDialog to play that
 * episode after 300 ms and sets TalvoLio.nextEpisodeState to 1. getNextEpisode finds the episode
 * that follows a given number in list order. Key handling and edge navigation come from
 * BaseChannelAdapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.newhybrid.R;

import java.util.ArrayList;
import java.util.List;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.vod.VodChannelBean;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.dialog.SeriesDialog;

import app.ui.list.BaseChannelAdapter;
import utils.AppUtils;

/**
 * The episodes of the season selected in the series dialog; a click plays one.
 */
public class EpisodeAdapter extends BaseChannelAdapter<EpisodeAdapter.EpisodeViewHolder> {
    public final VodChannelBean channel;
    /**
     * Starts empty, so the list shows no rows until setSeason. After that it holds the season's
     * own list object.
     */
    public List<VodChannelBean.Episode> episodes = new ArrayList<>();

    public EpisodeAdapter(Context context, VodChannelBean channel, BSConfig.MenuType menuType) {
        super(context, menuType);
        this.channel = channel;
    }

    public void setSeason(VodChannelBean.Season season) {
        episodes = season.episodes;
        // -1 means no row is highlighted in the new season. notifyDataSetChanged then rebinds
        // every row.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /** The episode listed after the one with that number, or null. */
    public VodChannelBean.Episode getNextEpisode(int episodeNum) {
        // The loop stops one short of the end, so i + 1 is always in range. With episodes numbered
        // 1, 2, 3, asking for 2 gives episode 3, while asking for 3 or an unknown number gives
        // null. The first episode with a matching number wins.
        for (int i = 0; i < episodes.size() - 1; i++) {
            if (episodes.get(i).episode == episodeNum) return episodes.get(i + 1);
        }
        return null;
    }

    public void selectEpisode(int index) {
        onItemSelected(index);
    }

    /** Plays the episode through the dialog, after delayMillis. */
    public void playEpisode(VodChannelBean.Episode episode, boolean resume, int delayMillis) {
        // The channel ids come from the series channel, not from the episode. The id, season and
        // episode numbers are sent as strings, and the duration is formatted by
        // AppUtils.formatDuration.
        SeriesDialog.getInstance().requestVideoPlayback(episode.getShowTitle(), String.valueOf(episode.id), channel.chid_IPTV,
                channel.chid_P2P, episode.address, AppUtils.formatDuration(episode.duration, true),
                String.valueOf(episode.season), String.valueOf(episode.episode), "", false, resume, delayMillis);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        VodChannelBean.Episode episode = episodes.get(position);
        holder.name.setText(episode.getShowTitle());
        // Rows are recycled, so the selected state has to be set on every bind.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the row was bound, so it is
            // still right if rows have moved since.
            selectEpisode(holder.getAdapterPosition());
            playEpisode(episode, false, 300);
            TalvoLio.nextEpisodeState = 1;
        });
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // episode_item's root must be a TextView for this cast. The RecyclerView attaches the row
        // itself, hence false.
        return new EpisodeViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.episode_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public EpisodeViewHolder(TextView itemView) {
            super(itemView);
            this.name = itemView;
        }
    }
}
