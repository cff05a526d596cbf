/*
 * Shows a TV-series detail dialog with two panes: an intro pane and a list pane of seasons and
 * episodes. The intro pane holds artwork, metadata, watch progress, action buttons and a cast
 * carousel. createDialogImpl creates or reuses one static instance, and destroy or hide tears it
 * down; the static key handler and onBackPressed act on that stored instance. onCreateView binds
 * the views, fills them from the channel and the last history entry, and wires the buttons to
 * playSeries, listSeries, onTrailerButton and onFavoriteSeries. The shared
 * TalvoLio.nextEpisodeState ties this to playback: starting an episode sets it to 1, and a value
 * of 2 while the view is built opens a prompt, filled by checkNextEpisode, that offers the episode
 * after the one last watched.
 */
package org.talvolio.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapters.EpisodeAdapter;
import app.ui.list.FocusNavigationListener;
import adapters.SeasonAdapter;
import app.ui.list.VodCastAdapter;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.studio.newhybrid.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import scaling.PercentLayoutHelper;
import scalingattr.PercentLayoutInfo;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.HistoryBean;
import org.talvolio.android.beans.vod.VodChannelBean;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BsHistoryCleaner;

import app.settings.HomeFragment;

import utils.AppUtils;

import cache.CacheStrategy;

public class SeriesDialog extends VodDialog {
    /**
     * This is the context passed to the constructor, not the fragment's own. It is used for Glide
     * loads, the adapters, toasts and dp conversion.
     */
    private final Context context;
    @SuppressLint("StaticFieldLeak")
    private static SeriesDialog seriesDialog;
    /**
     * Latest history entry for this series. checkNextEpisode, listSeries, onCreateView and
     * playSeries each reload it before use, so it reflects whichever lookup ran last. The
     * constructor resets it to null.
     */
    public static HistoryBean lastHistory = null;
    public static Handler handler;

    RelativeLayout series_layout;
    RelativeLayout SERIES_INTROVIEW;
	ImageView series_bg;
	ImageView series_backdrop;
	ImageView series_mask;
	ImageView series_logo_img;
	ImageView series_poster;
    ImageView series_poster_frame;
    TextView series_logo_text;
	LinearLayout series_progress_layout;
	RelativeLayout series_progressbar;
    ImageView series_progressbar_total;
    ImageView series_progressbar_play;
	TextView series_progress_text;
	RelativeLayout series_play_button;
	RelativeLayout series_continue_button;
	RelativeLayout series_home_button;
	RelativeLayout series_imdb_button;
	RelativeLayout series_trailer_button;
	RelativeLayout series_toggle_fav;
	TextView series_toggle_fav_text;
	RelativeLayout series_list_button;
	LinearLayout series_vote_date_counts;
	TextView series_vote_num;
	TextView series_release_date;
	LinearLayout series_cert_genres;
	TextView series_counts;
	RelativeLayout series_cert;
	TextView series_cert_text;
	TextView series_genres;
	TextView series_overview;
	RelativeLayout series_cast_layout;
    DiscreteScrollView series_cast_dsview;

    RelativeLayout SERIES_LISTVIEW;
	ImageView series_list_logo_img;
	TextView series_list_logo_text;
	TextView series_list_vote_num;
	TextView series_list_release_date;
	TextView series_list_counts;
	RelativeLayout series_list_cert;
	TextView series_list_cert_text;
	RecyclerView season_rv;
	RecyclerView episode_rv;

	RelativeLayout series_question_layout;
	TextView series_next_play_message;
	Button series_next_no_button;
	Button series_next_play_button;

	/**
	 * True while the season/episode pane is shown. It is kept on the instance, so a view rebuilt
	 * for a reused dialog reopens on that pane.
	 */
	private boolean isSeriesListView = false;

	/**
	 * Both adapters stay null when the channel has no seasons list; they are set in the
	 * constructor.
	 */
	private SeasonAdapter seasonAdapter;
	public EpisodeAdapter episodeAdapter;

	VodCastAdapter vodCastAdapter = null;
    InfiniteScrollAdapter<?> vodCastInfiniteAdapter = null;

    public YouTubePlayerView youtubePlayerView = null;
    public YouTubePlayerListener youtubePlayerListener = null;

    /**
     * Target of the play-next prompt, filled by checkNextEpisode. A non-null nextSeason means the
     * next episode opens a following season, so the Play button selects that season rather than an
     * episode in the current one.
     */
    VodChannelBean.Season nextSeason = null;
    VodChannelBean.Episode nextEpisode = null;

    /**
     * Static accessor used by the play-next click handler to reach the enclosing dialog's season
     * adapter.
     */
    public static SeasonAdapter getSeasonAdapter(SeriesDialog seriesDialog) {
        return seriesDialog.seasonAdapter;
    }

    /**
     * The stored instance is reused only while it is added. In that case the channel argument is
     * ignored and the existing dialog keeps its own channel. Otherwise a new dialog for this
     * channel replaces the stored one.
     */
    public static SeriesDialog createDialogImpl(Context context, VodChannelBean channel) {
		if (seriesDialog == null || !seriesDialog.isAdded()){seriesDialog = new SeriesDialog(context, channel);}
		return seriesDialog;
	}

	/**
	 * Releases any trailer player before dismissing, then clears the stored instance, so the next
	 * createDialogImpl always builds a new dialog.
	 */
	public static void destroy() {
		if (seriesDialog != null) {
			if (seriesDialog.youtubePlayerView != null) seriesDialog.youtubePlayerView.release();
			seriesDialog.dismiss();
			seriesDialog = null;
			VodDialog.isVisible = false;
		}
	}

	public static SeriesDialog getInstance() {return seriesDialog;}

	/**
	 * Same teardown as destroy, but it keeps the static reference, so getInstance still returns
	 * this dialog after it is dismissed.
	 */
	public static void hide() {
		if (seriesDialog != null) {
            if (seriesDialog.youtubePlayerView != null) seriesDialog.youtubePlayerView.release();
            seriesDialog.dismiss();
            VodDialog.isVisible = false;
        }
	}

	/**
	 * Prepares data only; the views do not exist until onCreateView attaches these adapters to the
	 * recycler views. The episode adapter gets VodDialog.MENU_TYPE as it is at construction time.
	 */
	public SeriesDialog(Context context, VodChannelBean channel) {
		this.context = context;
		this.channel = channel;
		this.FRAGMENT_TAG = "SeriesDialog";
        SeriesDialog.lastHistory = null;

		if (channel.seasons != null) {
			this.seasonAdapter = (new SeasonAdapter(context, channel));
			this.episodeAdapter = (new EpisodeAdapter(context, this.channel, VodDialog.MENU_TYPE));
		}
		else {
		    this.seasonAdapter = null;
		    this.episodeAdapter = null;
        }
		this.isSeriesListView = false;
	}

	public static boolean onDialogKeyListener(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the first key-up of a press is handled. Key-downs and repeats return false and fall
		// through to default handling.
		boolean action_up = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP;
        if (action_up) {
			if (AppUtils.isBackKey(event)) {
				seriesDialog.onBackPressed();
				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key asks the main handler to go to the VOD home, then unwinds one level
				// just as back would.
				TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.CMD_VOD_HOME);
                seriesDialog.onBackPressed();
                return true;
            }
			else if (seriesDialog.series_question_layout.getVisibility() == View.VISIBLE) {
				// While the play-next prompt is visible, left and up focus the No button, and
				// right and down focus the Play button. Other keys return false.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					seriesDialog.series_next_no_button.requestFocus();
					seriesDialog.series_next_no_button.requestFocusFromTouch();
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					seriesDialog.series_next_play_button.requestFocus();
					seriesDialog.series_next_play_button.requestFocusFromTouch();
					return true;
				}
			}
        }
		return false;
	}

    /**
     * Finds the episode that follows the last watched one and opens the yes/no prompt for it. Any
     * exception clears both targets; examples are a non-numeric season or episode number in the
     * history, or a season with no episodes.
     */
    @SuppressLint("SetTextI18n")
    public void checkNextEpisode() {
        nextEpisode = null;
        nextSeason = null;
        try {
            lastHistory = TalvoLio.historyManager.getLastHistory(channel, BSConfig.GroupType.SERIES.ordinal(), HomeFragment.getVodTypeIndex());
            String nextSeriesTitle = "";
            String nextEpisodeTitle = "";
            if (lastHistory != null) {
                // History keeps season and episode numbers as strings; they are parsed here so
                // they can be compared with season_number.
                int lastSeasonNum = Integer.parseInt(lastHistory.seasonNum);
                int lastEpisodeNum = Integer.parseInt(lastHistory.episodeNum);
                // First the episode adapter is asked for the episode after lastEpisodeNum. The
                // prompt's first line is the series title for colType channels and the season name
                // otherwise.
                nextEpisode = episodeAdapter.getNextEpisode(lastEpisodeNum);
                if (nextEpisode != null) {
                    nextSeriesTitle = channel.colType ? channel.getTitle() : seasonAdapter.getSeason(lastSeasonNum).name;
                    nextEpisodeTitle = nextEpisode.getShowTitle();
                } else {
                    // Otherwise the seasons are scanned in list order and the first episode of the
                    // season right after the last watched one is taken. Example: seasons 1, 2, 3
                    // with history in season 2 gives season 3, episodes.get(0).
                    boolean isLastSeasonFound = false;
                    if (channel.seasons != null) {
                        for (VodChannelBean.Season season : channel.seasons) {
                            if (season.season_number == lastSeasonNum) {
                                isLastSeasonFound = true;
                            } else if (isLastSeasonFound) {
                                nextSeason = season;
                                nextEpisode = season.episodes.get(0);
                                nextSeriesTitle = channel.colType ? channel.getTitle() : nextSeason.name;
                                nextEpisodeTitle = nextEpisode.getShowTitle();
                                break;
                            }
                        }
                    }
                    // If the last watched season is the final one, or is not in the list, the
                    // method returns without showing the prompt.
                    if ((nextEpisode == null) && (nextSeason == null)) {return;}
                }
            }
            // With no history at all this line is still reached, so the prompt shows with both
            // titles empty and nextEpisode null. Its Play button then only resets
            // nextEpisodeState.
            series_question_layout.setVisibility(View.VISIBLE);
            series_next_play_message.setText(nextSeriesTitle + "\n" + nextEpisodeTitle);
            // Focus moves to Play after 500 ms, posted on a new Handler bound to the calling
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    series_next_play_button.requestFocus();
                    series_next_play_button.requestFocusFromTouch();
                }
            }, 500);
        }
        catch(Exception ignored) {
            nextEpisode = null;
            nextSeason = null;
        }
    }

    /**
     * Switches to the season/episode pane, and does nothing when the channel has no seasons. With
     * focused set and a history entry, the season whose season_number matches the history is
     * selected. In every other case, including no matching season, season 0 is selected.
     */
    public void listSeries(boolean focused) {
        if (AppUtils.hasItems(channel.seasons)) {
			isSeriesListView = true;
			SERIES_INTROVIEW.setVisibility(View.INVISIBLE);
			SERIES_LISTVIEW.setVisibility(View.VISIBLE);
            if (focused) {
                lastHistory = TalvoLio.historyManager.getLastHistory(channel, BSConfig.GroupType.SERIES.ordinal(), HomeFragment.getVodTypeIndex());
                if (lastHistory != null) {
                    int lastSeasonNum;
                    try {
                        // If the stored season number is not numeric, the method returns with the
                        // list shown but no season selected or focused.
                        lastSeasonNum = Integer.parseInt(lastHistory.seasonNum);
                    } catch (Exception e) {return;}
                    for (VodChannelBean.Season season : channel.seasons) {
                        if (season.season_number == lastSeasonNum) {
                            // selectSeason is given the season's index field, not its
                            // season_number.
                            seasonAdapter.selectSeason(season.index);
                            season_rv.requestFocus();
                            season_rv.requestFocusFromTouch();
                            return;
                        }
                    }
                }
            }
			seasonAdapter.selectSeason(0);
			season_rv.requestFocus();
			season_rv.requestFocusFromTouch();
		}
	}

    /**
     * Back unwinds one level per press. The order is the play-next prompt, then the list pane
     * (back to the intro, with focus on the list button), then a visible trailer, and only then
     * the dialog itself.
     */
    public void onBackPressed() {
		if (series_question_layout.getVisibility() == View.VISIBLE) {
            series_question_layout.setVisibility(View.GONE);
            // Closing the prompt ends the next-episode flow by resetting the shared state to 0.
            TalvoLio.nextEpisodeState = 0;
        }
        else if (seriesDialog.SERIES_LISTVIEW.getVisibility() == View.VISIBLE) {
            seriesDialog.SERIES_INTROVIEW.setVisibility(View.VISIBLE);
			seriesDialog.SERIES_LISTVIEW.setVisibility(View.INVISIBLE);
			seriesDialog.isSeriesListView = false;
			seriesDialog.series_list_button.requestFocus();
		}
        else {
            if (seriesDialog.youtubePlayerView != null) {
                // A trailer still on screen is only stopped; the dialog stays open until the next
                // back press.
                if (seriesDialog.youtubePlayerView.getVisibility() != View.GONE) {
                    seriesDialog.stopYouTubePlayer();
                    return;
                }
                // An already hidden player is released before the dialog is dismissed.
                seriesDialog.youtubePlayerView.release();
            }
            seriesDialog.dismiss();
            VodDialog.isVisible = false;
            // Once the dialog is gone, focus is handed back through VodDialog.requestFocusView.
            VodDialog.requestFocusView();
		}
	}

	/**
	 * Builds the whole view: binds every widget, picks the artwork, and fills metadata and
	 * progress from the channel and history. It then wires the buttons and decides which pane is
	 * visible and focused.
	 */
	@SuppressLint("SetTextI18n")
	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.series_dialog, container, false);
        // Applies the layout's percent-based sizes against both width and height. This is skipped
        // when no helper can be built for this view.
        PercentLayoutHelper helper = PercentLayoutHelper.fromView(view, PercentLayoutInfo.WIDTH | PercentLayoutInfo.HEIGHT, PercentLayoutInfo.BASE_BOTH);
        if (helper != null) {
            helper.apply(view);
        }

		series_layout = view.findViewById(R.id.series_layout);
		SERIES_INTROVIEW = view.findViewById(R.id.series_intro);
		series_bg = view.findViewById(R.id.series_bg);
		series_backdrop = view.findViewById(R.id.series_backdrop);
		series_mask = view.findViewById(R.id.series_mask);
		series_logo_img = view.findViewById(R.id.series_logo_img);
        series_poster = view.findViewById(R.id.series_poster);
        series_poster_frame = view.findViewById(R.id.series_poster_frame);
        series_logo_text = view.findViewById(R.id.series_logo_text);
		series_progress_layout = view.findViewById(R.id.series_progress_layout);
		series_progressbar = view.findViewById(R.id.series_progressbar);
        series_progressbar_total = view.findViewById(R.id.series_progressbar_total);
        series_progressbar_play = view.findViewById(R.id.series_progressbar_play);
		series_progress_text = view.findViewById(R.id.series_progress_text);
		series_play_button = view.findViewById(R.id.series_play_button);
		series_continue_button = view.findViewById(R.id.series_continue_button);
		// The continue button starts hidden. It is shown below only when the history matches an
		// episode of this channel.
		series_continue_button.setVisibility(View.GONE);
		series_home_button = view.findViewById(R.id.series_home_button);
		series_imdb_button = view.findViewById(R.id.series_imdb_button);
		series_trailer_button = view.findViewById(R.id.series_trailer_button);
		series_toggle_fav = view.findViewById(R.id.series_toggle_fav);
        series_toggle_fav_text = view.findViewById(R.id.series_toggle_fav_text);
		series_list_button = view.findViewById(R.id.series_list_button);
		
		series_vote_date_counts = view.findViewById(R.id.series_vote_date_counts);
		series_vote_num = view.findViewById(R.id.series_vote_num);
		series_release_date = view.findViewById(R.id.series_release_date);
		series_cert_genres = view.findViewById(R.id.series_cert_genres);
		series_counts = view.findViewById(R.id.series_counts);
		series_cert = view.findViewById(R.id.series_cert);
		series_cert_text = view.findViewById(R.id.series_cert_text);
		series_genres = view.findViewById(R.id.series_genres);
		series_overview = view.findViewById(R.id.series_overview);
		series_cast_layout = view.findViewById(R.id.series_cast_layout);
        series_cast_dsview = view.findViewById(R.id.series_cast_dsview);

		SERIES_LISTVIEW = view.findViewById(R.id.series_list);
		series_list_logo_img = view.findViewById(R.id.series_list_logo_img);
		series_list_logo_text = view.findViewById(R.id.series_list_logo_text);
		series_list_vote_num = view.findViewById(R.id.series_list_vote_num);
		series_list_release_date = view.findViewById(R.id.series_list_release_date);
		series_list_counts = view.findViewById(R.id.series_list_counts);
		series_list_cert = view.findViewById(R.id.series_list_cert);
		series_list_cert_text = view.findViewById(R.id.series_list_cert_text);
		season_rv = view.findViewById(R.id.season_rv);
		episode_rv = view.findViewById(R.id.episode_rv);

		// The key listener can only be set when a dialog window exists. It routes every key to the
		// static handler, which works on the stored instance.
		if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return onDialogKeyListener(dialog, keyCode, event);
                }
            });
        }

		// With a backdrop path, the backdrop and its mask are shown; otherwise the poster is shown
		// with its frame over the plain background. Errors while setting up a Glide load are
		// swallowed so the view still builds.
		series_bg.setVisibility(View.GONE);
		series_backdrop.setVisibility(View.GONE);
		series_mask.setVisibility(View.GONE);
		series_poster.setVisibility(View.GONE);
        series_poster_frame.setVisibility(View.GONE);

		if (!channel.getBackdropPath().isEmpty()) {
            try {
                Glide.with(context).load(channel.getBackdropPath())
                        .priority(Priority.NORMAL)
                        .diskCacheStrategy(CacheStrategy.STANDARD)
                        .into(series_backdrop);
            } catch (Exception ignored) {}

            series_backdrop.setVisibility(View.VISIBLE);
            series_mask.setVisibility(View.VISIBLE);
        }
		else {
            try {
                Glide.with(context).load(channel.getPosterPath())
                        .priority(Priority.NORMAL)
                        .diskCacheStrategy(CacheStrategy.STANDARD)
                        .placeholder(R.drawable.loading_landscape)
                        .into(series_poster);
            } catch (Exception ignored) {}

            series_poster.setVisibility(View.VISIBLE);
            series_poster_frame.setVisibility(View.VISIBLE);
            series_bg.setVisibility(View.VISIBLE);
        }

		// The logo is an image when the channel has one, else the title as text, mirrored in the
		// intro and list headers. With neither, both stay invisible.
		series_logo_img.setVisibility(View.INVISIBLE);
		series_logo_text.setVisibility(View.INVISIBLE);
		series_list_logo_img.setVisibility(View.INVISIBLE);
		series_list_logo_text.setVisibility(View.INVISIBLE);

		if (AppUtils.isNotEmpty(channel.logo)) {
			series_logo_img.setVisibility(View.VISIBLE);
			Glide.with(context).load(channel.getLogoPath())
					.priority(Priority.NORMAL)
					.diskCacheStrategy(CacheStrategy.STANDARD)
					.into(series_logo_img);

			series_list_logo_img.setVisibility(View.VISIBLE);
			Glide.with(context).load(channel.getLogoPath())
					.priority(Priority.NORMAL)
					.diskCacheStrategy(CacheStrategy.STANDARD)
					.into(series_list_logo_img);
		}
		else if (AppUtils.isNotEmpty(channel.getTitle())) {
			series_logo_text.setVisibility(View.VISIBLE);
			series_logo_text.setText(channel.getTitle());

			series_list_logo_text.setVisibility(View.VISIBLE);
			series_list_logo_text.setText(channel.getTitle());
		}

		series_progress_layout.setVisibility(View.GONE);
        series_progressbar.setVisibility(View.GONE);
		series_progress_text.setText("");
        // The labeled block lets a match skip setProgressBar(-1). That call runs only when there
        // is no history or no episode of the channel matches its season and episode numbers.
        lastHistory = TalvoLio.historyManager.getLastHistory(channel, BSConfig.GroupType.SERIES.ordinal(), HomeFragment.getVodTypeIndex());
        historyProgress: {
            if (lastHistory != null) {
                for (VodChannelBean.Episode episode : channel.getEpisodes()) {
                    if ((lastHistory.seasonNum.equals(String.valueOf(episode.season))) && (lastHistory.episodeNum.equals(String.valueOf(episode.episode)))) {
                        // lastPosition is in milliseconds and is turned into seconds for
                        // comparison with episode.duration. Example: 600000 ms gives 600 s; with a
                        // duration of 2400 the scale is 0.25, so the played bar is 75 dp wide (300
                        // dp at full scale). A position past the end is capped at a full bar.
                        int playingPos = lastHistory.lastPosition / 1000;
                        if (episode.duration > 0) {
                            float scale = (float) playingPos / episode.duration;
                            if (scale > 1) scale = 1;
                            setProgressBar((int) (scale * 300));
                            String title = episode.getShowTitle();
                            // The episode title, when present, is appended in parentheses after
                            // the position and duration.
                            if (!title.isEmpty()) title = " (" + title + ")";
                            series_progress_text.setText(AppUtils.formatDuration(playingPos, true) + " / " +
                                    AppUtils.formatDuration(episode.duration, false) + title);
                        } else {
                            // Without a known duration only the position is shown. The bar stays
                            // hidden as set above, but the continue button still appears.
                            series_progress_text.setText(AppUtils.formatDuration(playingPos, true));
                        }
                        series_continue_button.setVisibility(View.VISIBLE);
                        break historyProgress;
                    }
                }
            }
            setProgressBar(-1);
        }

		// Play starts from the first episode and Continue resumes the episode in the history; both
		// go through playSeries.
		series_play_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSeries(false);
			}
		});
		series_continue_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSeries(true);
			}
		});

		// The homepage and IMDb buttons are always hidden here, with no click handlers wired.
		series_home_button.setVisibility(View.GONE);
		series_home_button.setOnClickListener(null);

		series_imdb_button.setVisibility(View.GONE);
		series_imdb_button.setOnClickListener(null);

		// The trailer button appears only for a non-empty trailer string. A click moves focus to
		// the button before the player starts.
		if (channel.trailer != null && !channel.trailer.isEmpty()) {
			series_trailer_button.setVisibility(View.VISIBLE);
			series_trailer_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.requestFocus();
					v.requestFocusFromTouch();
					onTrailerButton();
				}
			});
		}
		else {
			series_trailer_button.setVisibility(View.GONE);
			series_trailer_button.setOnClickListener(null);
		}

		series_toggle_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavoriteSeries(v);
			}
		});

		series_list_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listSeries(true);
			}
		});

		// Sets the favorite button's visibility and label from the current favorite state.
		updateFavoriteToggle();

        // Every metadata field is first cleared and hidden so that only fields with data show. The
        // vote/date/count row appears if any of its three parts has a value, and the
        // certificate/genres row if either of those does.
        series_vote_date_counts.setVisibility(View.GONE);
        series_vote_num.setText("");
        series_vote_num.setVisibility(View.GONE);
        series_release_date.setText("");
        series_release_date.setVisibility(View.GONE);
        series_counts.setText("");
        series_counts.setVisibility(View.GONE);
        series_cert_genres.setVisibility(View.GONE);
        series_cert.setVisibility(View.GONE);
        series_cert_text.setVisibility(View.GONE);
        series_cert_text.setText("");
		series_list_vote_num.setText("");
		series_list_vote_num.setVisibility(View.GONE);
		series_list_release_date.setText("");
		series_list_release_date.setVisibility(View.GONE);
		series_list_counts.setText("");
		series_list_counts.setVisibility(View.GONE);
		series_list_cert.setVisibility(View.GONE);
		series_list_cert_text.setText("");
        series_genres.setText("");
        series_overview.setText("");

        if ((channel.getVoteAverageTmdb() != null) && (!channel.getVoteAverageTmdb().isEmpty())) {
            series_vote_num.setText(BSConfig.voteLabel + " " + channel.getVoteAverageTmdb());
            series_vote_num.setVisibility(View.VISIBLE);
            series_list_vote_num.setText(BSConfig.voteLabel + " " + channel.getVoteAverageTmdb());
            series_list_vote_num.setVisibility(View.VISIBLE);
            series_vote_date_counts.setVisibility(View.VISIBLE);
        }

        if ((channel.releaseDate != null) && (!channel.releaseDate.isEmpty())) {
            series_release_date.setText(channel.getReleaseYear());
            series_release_date.setVisibility(View.VISIBLE);
            series_list_release_date.setText(channel.getReleaseYear());
            series_list_release_date.setVisibility(View.VISIBLE);
            series_vote_date_counts.setVisibility(View.VISIBLE);
        }

        // The count text comes from getEpisodeCount and is shown only when episodeCount is
        // positive.
        if (channel.episodeCount > 0) {
            String episodeCountText = channel.getEpisodeCount();
            series_counts.setText(episodeCountText);
            series_counts.setVisibility(View.VISIBLE);
            series_list_counts.setText(episodeCountText);
            series_list_counts.setVisibility(View.VISIBLE);
            series_vote_date_counts.setVisibility(View.VISIBLE);
        }

        if ((channel.certificate != null) && (!channel.certificate.isEmpty())) {
            series_cert_text.setText(channel.certificate);
            series_cert_text.setVisibility(View.VISIBLE);
            series_cert.setVisibility(View.VISIBLE);
            series_cert_genres.setVisibility(View.VISIBLE);
			series_list_cert_text.setText(channel.certificate);
			series_list_cert.setVisibility(View.VISIBLE);
        }

        if ((channel.genres != null) && (!channel.genres.isEmpty())) {
            series_genres.setText(channel.genres);
            series_cert_genres.setVisibility(View.VISIBLE);
        }

        if ((channel.overview != null) && (!channel.overview.isEmpty())) {
            series_overview.setText(channel.overview);
        }

        // The adapters are null when the channel had no seasons list; the recycler views then stay
        // empty.
        season_rv.setHasFixedSize(true);
		season_rv.setAdapter(seasonAdapter);
		episode_rv.setAdapter(episodeAdapter);

		series_question_layout = view.findViewById(R.id.series_question_layout);
		series_question_layout.setVisibility(View.GONE);
		series_next_play_message = view.findViewById(R.id.series_next_play_message);
		series_next_no_button = view.findViewById(R.id.series_next_no_button);
		series_next_no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				series_question_layout.setVisibility(View.GONE);
				episode_rv.requestFocus();
				episode_rv.requestFocusFromTouch();
                // Declining returns focus to the episode list and ends the next-episode flow.
                TalvoLio.nextEpisodeState = 0;
			}
		});
		series_next_play_button = view.findViewById(R.id.series_next_play_button);
		series_next_play_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				series_question_layout.setVisibility(View.GONE);
                if (nextEpisode != null) {
                    // Within the same season, the episode is selected by its index; for a new
                    // season, that season is selected instead. State 1 then marks that playback
                    // was started from the prompt.
                    if (nextSeason == null) episodeAdapter.selectEpisode(nextEpisode.index);
                    else getSeasonAdapter(SeriesDialog.this).selectSeason(nextSeason.index);
                    episode_rv.requestFocus();
                    episode_rv.requestFocusFromTouch();
                    episodeAdapter.playEpisode(nextEpisode, false, 500);
                    TalvoLio.nextEpisodeState = 1;
                }
                else TalvoLio.nextEpisodeState = 0;
			}
		});
        // This must run after the prompt views above are looked up, because checkNextEpisode shows
        // and fills them. A state of 2 asks for the prompt as soon as the view is created; a view
        // without the prompt ends the state.
        if (TalvoLio.nextEpisodeState == 2) checkNextEpisode();
        if (series_question_layout.getVisibility() != View.VISIBLE) TalvoLio.nextEpisodeState = 0;

        series_cast_layout.setVisibility(View.GONE);
        // The cast carousel is shown only when the channel has cast entries.
        if ((channel.casts != null) && (!channel.casts.isEmpty())) {
             series_cast_layout.setVisibility(View.VISIBLE);
             // The navigation listener claims every direction, so the carousel never passes focus
             // on by itself. Up moves focus to the first visible of the list, play and continue
             // buttons, checked in that order.
             vodCastAdapter = new VodCastAdapter(context, channel.casts, new FocusNavigationListener() {
                 @Override
                 public boolean navigateBelow() {return true;}
                 @Override
                 public boolean navigateAbove() {
                     if (series_list_button.getVisibility() == View.VISIBLE) {
                         series_list_button.requestFocus();
                         series_list_button.requestFocusFromTouch();
                     }
                     else if (series_play_button.getVisibility() == View.VISIBLE) {
                         series_play_button.requestFocus();
                         series_play_button.requestFocusFromTouch();
                     }
                     else if (series_continue_button.getVisibility() == View.VISIBLE) {
                         series_continue_button.requestFocus();
                         series_continue_button.requestFocusFromTouch();
                     }
                     return true;
                 }
                 @Override
                 public boolean navigateLeft() {return true;}
                 @Override
                 public boolean navigateRight() {return true;}
                 @Override
                 public boolean navigateBack() {return true;}
             });
             // The infinite adapter wraps the cast adapter for endless scrolling, and the cast
             // adapter keeps a reference back to the wrapper. Items scale between 90 and 100
             // percent, 15 item views are cached, and transitions take 100 ms.
             vodCastInfiniteAdapter = new InfiniteScrollAdapter<>(vodCastAdapter);
             vodCastAdapter.setInfiniteAdapter(vodCastInfiniteAdapter);
             series_cast_dsview.setItemViewCacheSize(15);
             series_cast_dsview.setItemTransitionTimeMillis(100);
             series_cast_dsview.setItemTransformer(new ScaleTransformer.Builder()
                     .setMinScale(0.9f)
                     .setMaxScale(1f)
                     .build());
             series_cast_dsview.setAdapter(vodCastInfiniteAdapter);
        }

		// A new dialog opens on the intro with Play focused. A reused dialog that was showing the
		// list reopens there with the episode list focused.
		if (!isSeriesListView) {
			SERIES_INTROVIEW.setVisibility(View.VISIBLE);
			SERIES_LISTVIEW.setVisibility(View.INVISIBLE);
			series_play_button.requestFocus();
			series_play_button.requestFocusFromTouch();
		}
		else {
			SERIES_INTROVIEW.setVisibility(View.INVISIBLE);
			SERIES_LISTVIEW.setVisibility(View.VISIBLE);
			episode_rv.requestFocus();
			episode_rv.requestFocusFromTouch();
		}

		return view;
	}

	/**
	 * Focus moves to the clicked view first, even for restricted channels, which then return
	 * without toggling. Otherwise the favorite state flips, a toast names the result, the label is
	 * refreshed and favorites are saved.
	 */
	public void onFavoriteSeries(View v) {
	    v.requestFocus();
	    v.requestFocusFromTouch();
		if (channel.restricted) {return;}
		if (BsHistoryCleaner.isFavorite(channel)) {
			BsHistoryCleaner.removeFavorite(channel);
			AppUtils.showToast(context.getApplicationContext(), channel.getTitle(), context.getString(R.string.favorite_removed));
		}
		else {
			BsHistoryCleaner.addFavorite(channel);
			AppUtils.showToast(context.getApplicationContext(), channel.getTitle(), context.getString(R.string.favorite_added));
		}
		updateFavoriteToggle();
        BsHistoryCleaner.saveFavorites(1);
	}

	public void onHomeButton() {
		showBrowser(channel.homepage);
	}

	public void onImdbButton() {
		// Builds the IMDb title page address from imdb_id and opens it in a browser.
		showBrowser("https://imdb.com/title/" + channel.imdb_id);
	}

	/**
	 * Only the part of the trailer string before the first "#_#" is used, as the video id to load;
	 * for example "a#_#b" loads "a". Any earlier player is released and removed first, so the
	 * layout holds at most one.
	 */
	public void onTrailerButton() {
        try {
            String[] trailers = channel.trailer.split("#_#");
            if (!trailers[0].isEmpty()) {
                if (youtubePlayerView != null) {
                    youtubePlayerView.release();
                    series_layout.removeView(youtubePlayerView);
                    youtubePlayerView = null;
                }
                youtubePlayerView = new YouTubePlayerView(series_layout.getContext());
                // Automatic initialization is off so that initialize can be called with this
                // listener. The view stays hidden until the video has been handed to the player.
                youtubePlayerView.setEnableAutomaticInitialization(false);
                youtubePlayerView.setVisibility(View.GONE);
                series_layout.addView(youtubePlayerView);
                youtubePlayerListener = new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull YouTubePlayer youTubePlayer) {}

                    @Override
                    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                        // When the video ends, the player view is hidden, so the next back press
                        // closes the dialog instead of stopping the trailer.
                        if (state == PlayerConstants.PlayerState.ENDED) {youtubePlayerView.setVisibility(View.GONE);}
                    }
                };
                youtubePlayerView.initialize(youtubePlayerListener);
                youtubePlayerView.getYouTubePlayerWhenReady(youTubePlayer -> {
                    youTubePlayer.loadVideo(trailers[0], 0F);
                    youtubePlayerView.setVisibility(View.VISIBLE);
                });
            }
        }
        catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * With focused true, the history's season and episode are resumed; with false, the first
	 * episode of the first season starts. Either way the list pane opens and nextEpisodeState
	 * becomes 1. Any exception is ignored and nothing else changes.
	 */
	public void playSeries(boolean focused) {
        try {
            if (!AppUtils.hasItems(channel.seasons)) return;
			lastHistory = TalvoLio.historyManager.getLastHistory(channel, BSConfig.GroupType.SERIES.ordinal(), HomeFragment.getVodTypeIndex());
            if (focused) {
                // Resuming needs a history entry. If its season or episode is not found among the
                // channel's, nothing is played.
                if (lastHistory == null) return;
                for (VodChannelBean.Season season : channel.seasons) {
                    // Seasons and episodes are matched by comparing the history strings with the
                    // numbers converted to text, so "01" would not match 1.
                    if (lastHistory.seasonNum.equals(String.valueOf(season.season_number))) {
                        for (VodChannelBean.Episode episode : season.episodes) {
                            if (lastHistory.episodeNum.equals(String.valueOf(episode.episode))) {
                                requestVideoPlayback(episode.getShowTitle(), String.valueOf(episode.id), channel.chid_IPTV, channel.chid_P2P, episode.address,
                                        AppUtils.formatDuration(episode.duration, true), lastHistory.seasonNum, lastHistory.episodeNum, lastHistory.episodeEndInfo, false, true, 300);
                                listSeries(true);
                                TalvoLio.nextEpisodeState = 1;
                                return;
                            }
                        }
                    }
                }
            }
            else {
                if (channel.seasons == null || channel.seasons.isEmpty()) return;
                // Starting over still passes the history's end info when there is any, and an
                // empty string otherwise.
                String endInfo = (lastHistory != null) ? lastHistory.episodeEndInfo : "";
                VodChannelBean.Episode episode = channel.seasons.get(0).episodes.get(0);
                requestVideoPlayback(episode.getShowTitle(), String.valueOf(episode.id), channel.chid_IPTV, channel.chid_P2P, episode.address,
                        AppUtils.formatDuration(episode.duration, true), String.valueOf(episode.season), String.valueOf(episode.episode), endInfo, false, false, 300);
                listSeries(false);
                TalvoLio.nextEpisodeState = 1;
            }
        } catch (Exception ignored) {}
    }

    /**
     * A width of zero or more, in dp, sizes the played part and shows the whole progress group;
     * for example 75 becomes AppUtils.dpToPx(75, context) pixels. A negative width hides only the
     * bar and leaves the progress layout and text as they were.
     */
    public void setProgressBar(int progressBarWidth) {
        if (progressBarWidth >= 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) series_progressbar_play.getLayoutParams();
            layoutParams.width = AppUtils.dpToPx(progressBarWidth, context);
            series_progressbar_play.setLayoutParams(layoutParams);
            series_progressbar_play.setVisibility(View.VISIBLE);
            series_progressbar_total.setVisibility(View.VISIBLE);
            series_progress_layout.setVisibility(View.VISIBLE);
            series_progressbar.setVisibility(View.VISIBLE);
        }
        else series_progressbar.setVisibility(View.GONE);
    }

    /**
     * Opens the address in an app that handles a browsable view intent.
     */
    public void showBrowser(String url) {
		Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
	}

    /**
     * Hides the view at once, then hands the player to PlayerStopCallback with 0 once it is ready.
     * youtubePlayerView must be non-null; onBackPressed checks this before calling.
     */
    public void stopYouTubePlayer() {
        youtubePlayerView.setVisibility(View.GONE);
        youtubePlayerView.getYouTubePlayerWhenReady(new PlayerStopCallback(0));
    }

    /**
     * The toggle is hidden for restricted channels. Otherwise its label reads remove or add
     * depending on whether the channel is currently a favorite.
     */
    private void updateFavoriteToggle() {
        if (channel.restricted) {
            series_toggle_fav.setVisibility(View.GONE);
        }
        else {
            series_toggle_fav.setVisibility(View.VISIBLE);
            if (BsHistoryCleaner.isFavorite(channel)) {
                series_toggle_fav_text.setText(getString(R.string.favorite_remove));
            }
            else {
                series_toggle_fav_text.setText(getString(R.string.favorite_add));
            }
        }
    }
}
