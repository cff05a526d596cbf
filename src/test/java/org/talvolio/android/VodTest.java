/*
 * Covers the VOD page and the series dialog. It checks the movie and series grids opened from
 * home, favourites toggled by long press or the dialog button, and playback started from the grid
 * or from a series' play, continue, list and next-episode prompt. It also covers the trailer
 * player and how back and menu unwind each layer. The @Before resets TalvoLio's static movie and
 * series lists and the next-episode state, which would otherwise carry over between tests. Most
 * helpers click and then idle the main looper 600 ms so delayed UI work settles.
 * SeriesDialog.getInstance() is read on every call, so helpers follow whichever dialog is current.
 */
package org.talvolio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import com.studio.newhybrid.R;

import app.settings.HomeFragment;
import app.settings.VodPageFragment;
import app.ui.list.VodCastAdapter;
import app.ui.list.VodChannelAdapter;
import org.talvolio.android.beans.HistoryBean;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.dialog.SeriesDialog;
import org.talvolio.android.dialog.VodDialog;
import utils.AppUtils;

public class VodTest extends AppTest {
    /**
     * Group type ordinals, the keys favourites and history are stored under.
     */
    private static final int MOVIES = BSConfig.GroupType.MOVIES.ordinal(), SERIES = BSConfig.GroupType.SERIES.ordinal();
    /**
     * Set by open to the last VodPageFragment found; it keeps its old value if none is found.
     */
    private VodPageFragment page;

    @Before
    public void resetVod() {
        TalvoLio.movies = new ArrayList<>();
        TalvoLio.series = new ArrayList<>();
        // Zero is the state with no next-episode flow under way; the tests expect 1 after play
        // starts an episode.
        TalvoLio.nextEpisodeState = 0;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in with the demo account and waits for its data. */
    private void startWithData() {
        // Waits on the series list, which the tests treat as the sign that the account data has
        // arrived.
        loginAsNewDevice();
        waitFor(() -> !TalvoLio.series.isEmpty());
    }

    /** Clicks a home menu icon and keeps the VOD page. */
    private void open(int iconId) {
        activity.findViewById(iconId).performClick();
        idle(600);
        // Scans every fragment instead of using a tag, keeping the last VodPageFragment in the
        // list.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VodPageFragment) page = (VodPageFragment) f;
        }
    }

    private VodChannelAdapter.ChannelViewHolder item(int position) {
        // Null for positions not laid out yet; a cast on null then fails only when a field is
        // read.
        return (VodChannelAdapter.ChannelViewHolder) page.grid.findViewHolderForAdapterPosition(position);
    }

    /** Opens the series section and clicks the series at position: its dialog. */
    private SeriesDialog series(int position) {
        startWithData();
        open(R.id.home_series_icon_layout);
        item(position).itemView.performClick();
        // 600 ms lets the dialog's delayed opening run before getInstance is read.
        idle(600);
        return SeriesDialog.getInstance();
    }

    private View view(int id) {
        return SeriesDialog.getInstance().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle(600);
    }

    private void row(int listId, int position) {
        ((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(600);
    }

    private void dialogKey(int keyCode) {
        // Keys go to the dialog window, which handles its own events while shown.
        SeriesDialog.getInstance().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        SeriesDialog.getInstance().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(600);
    }

    private String playingUrl() {
        // playing is the current item's data and is null after playback stops.
        return activity.playing.getString("url");
    }

    private void playToEnd() {
        // Calls the completion listener directly with a null player, as if the video had reached
        // its end.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        idle(600);
    }

    /**
     * Builds a history entry for the first series with string season and episode numbers and a
     * position in milliseconds, recorded before the dialog opens so its continue and list views
     * can find it.
     */
    private void recordHistory(String season, String episode, int position) {
        HistoryBean bean = new HistoryBean();
        bean.name = "Harbor Lights";
        bean.groupType = SERIES;
        bean.vodType = BSConfig.VodType.SERIES.ordinal();
        bean.seasonNum = season;
        bean.episodeNum = episode;
        bean.lastPosition = position;
        new HistoryManager().record(bean);
    }

    @Test
    public void gridShowsFourToARowWithStarsAndBackReturnsHome() {
        startWithData();
        // The favourite is added before the grid opens, so its star shows at position 2 from the
        // first bind.
        TalvoLio.favoriteStore.add("Paper Moon", MOVIES);
        open(R.id.home_movies_icon_layout);
        assertEquals(BSConfig.PageType.VOD, TalvoLio.currentPage);
        assertEquals(BSConfig.VOD_PAGE, TalvoLio.viewPager.getCurrentItem());
        // Four columns and five movies: item 4 wraps to a second row, directly below item 0 (same
        // left edge, larger top).
        assertEquals(4, ((GridLayoutManager) page.grid.getLayoutManager()).getSpanCount());
        assertEquals(5, page.adapter.getItemCount());
        assertEquals("Blue Harbor", item(0).name.getText().toString());
        assertEquals(item(0).itemView.getLeft(), item(4).itemView.getLeft());
        assertTrue(item(4).itemView.getTop() > item(3).itemView.getTop());
        assertNotNull(item(2).favoriteIcon.getDrawable());
        assertNull(item(0).favoriteIcon.getDrawable());
        assertTrue(item(0).itemView.isFocused());

        press(KeyEvent.KEYCODE_BACK);
        assertEquals(BSConfig.PageType.HOME, TalvoLio.currentPage);
        assertTrue(activity.findViewById(R.id.home_movies_icon_layout).isShown());

        open(R.id.home_series_icon_layout);
        assertEquals(2, page.adapter.getItemCount());
        assertEquals("Harbor Lights", item(0).name.getText().toString());
    }

    @Test
    public void movieClickPlaysIt() {
        startWithData();
        open(R.id.home_movies_icon_layout);
        item(2).itemView.performClick();
        idle(0);
        assertEquals("http://127.0.0.1:9/vod/103.m3u8", playingUrl());
        // Clicking plays at once in full screen with the pager hidden, and the adapter remembers
        // position 2.
        assertEquals("Paper Moon", activity.playing.getString("name"));
        assertEquals(MOVIES, activity.playing.getInt("groupType"));
        assertTrue(TalvoLio.isFullScreen);
        assertEquals(View.GONE, TalvoLio.viewPager.getVisibility());
        assertEquals(2, page.adapter.selectedPosition);

        press(KeyEvent.KEYCODE_BACK);
        idle(100);
        // Back stops playback, clears playing and records the movie at the head of the movie
        // history.
        assertNull(activity.playing);
        assertEquals(View.VISIBLE, TalvoLio.viewPager.getVisibility());
        assertEquals("Paper Moon", TalvoLio.historyManager.list(MOVIES).get(0).name);
        // Focus goes back to the grid item that started playback, whether back stopped it or it
        // played to the end.
        assertTrue(item(2).itemView.isFocused());

        item(2).itemView.performClick();
        idle(0);
        playToEnd();
        assertEquals(View.VISIBLE, TalvoLio.viewPager.getVisibility());
        assertEquals(View.GONE, activity.videoView.getVisibility());
        assertTrue(item(2).itemView.isFocused());
    }

    @Test
    public void longPressTogglesFavouriteExceptRestrictedAndItPersists() {
        startWithData();
        open(R.id.home_movies_icon_layout);
        item(0).itemView.performLongClick();
        assertEquals("Blue Harbor (2019) added to favourites", ShadowToast.getTextOfLatestToast());
        // A long press also makes the pressed item the selected position.
        assertEquals(0, ((VodChannelAdapter) page.grid.getAdapter()).selectedPosition);
        idle(100);
        assertNotNull(item(0).favoriteIcon.getDrawable());
        // A fresh FavoriteStore finds the entry, so the toggle is stored beyond the shared
        // instance.
        assertNotNull(new FavoriteStore().find("Blue Harbor", MOVIES));

        item(1).itemView.performLongClick();
        // Item 1 is restricted: no new toast appears and nothing is stored.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(new FavoriteStore().find("Night Train", MOVIES));

        item(0).itemView.performLongClick();
        // A second long press on the same item removes it, and the star clears after the rebind.
        assertEquals("Blue Harbor (2019) removed from favourites", ShadowToast.getTextOfLatestToast());
        idle(100);
        assertNull(item(0).favoriteIcon.getDrawable());
        assertNull(new FavoriteStore().find("Blue Harbor", MOVIES));
    }

    @Test
    public void seriesClickOpensDialogWithDetailsCastAndFavourite() {
        SeriesDialog dialog = series(0);
        assertTrue(dialog.isAdded());
        assertTrue(VodDialog.isVisible);
        assertEquals(View.VISIBLE, view(R.id.series_logo_img).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.series_backdrop).getVisibility());
        // With backdrop and logo shown, the poster is hidden; the restricted series shows the
        // opposite.
        assertEquals(View.GONE, view(R.id.series_poster).getVisibility());
        assertEquals("TMDB 7.9", text(R.id.series_vote_num));
        assertEquals("2018", text(R.id.series_release_date));
        assertEquals("5 EP", text(R.id.series_counts));
        assertEquals("TV-14", text(R.id.series_cert_text));
        assertEquals("Drama, Mystery", text(R.id.series_genres));
        assertEquals("A harbour town keeps its secrets.", text(R.id.series_overview));
        // With no history for this series, continue is hidden.
        assertEquals(View.GONE, view(R.id.series_continue_button).getVisibility());

        DiscreteScrollView cast = (DiscreteScrollView) view(R.id.series_cast_dsview);
        // Focusing the current cast item makes the dialog's arrow keys move the carousel.
        cast.getLayoutManager().findViewByPosition(cast.getCurrentItem()).requestFocus();
        InfiniteScrollAdapter<?> casts = (InfiniteScrollAdapter<?>) cast.getAdapter();
        // With five casts at real positions 0 to 4, left at the first stays at 0, four rights
        // reach 4 and a fifth wraps to 0.
        dialogKey(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, casts.getRealCurrentPosition());
        for (int i = 0; i < 4; i++) dialogKey(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(4, casts.getRealCurrentPosition());
        assertEquals("Ed Vance", ((TextView) cast.getFocusedChild().findViewById(R.id.vod_cast_item_name)).getText().toString());
        dialogKey(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, casts.getRealCurrentPosition());
        assertEquals("Ann Lee", ((TextView) cast.getFocusedChild().findViewById(R.id.vod_cast_item_name)).getText().toString());
        // Ann Lee's row bound again to a cast with neither name nor photo shows neither of hers
        TalvoLio.series.get(0).casts.get(2).name = "";
        // Adapter position currentItem + 2 maps to real position 2, the cast whose name was just
        // cleared.
        VodCastAdapter.CastViewHolder row = (VodCastAdapter.CastViewHolder) cast.findViewHolderForAdapterPosition(cast.getCurrentItem());
        ((InfiniteScrollAdapter) casts).onBindViewHolder(row, cast.getCurrentItem() + 2);
        assertEquals("", row.name.getText().toString());
        assertNull(row.image.getDrawable());

        assertEquals("Add to favourites", text(R.id.series_toggle_fav_text));
        click(R.id.series_toggle_fav);
        assertEquals("Remove from favourites", text(R.id.series_toggle_fav_text));
        assertEquals("Harbor Lights added to favourites", ShadowToast.getTextOfLatestToast());
        assertNotNull(TalvoLio.favoriteStore.find("Harbor Lights", SERIES));
        // The grid behind the dialog is rebound, so the series gets its star at once.
        assertNotNull(item(0).favoriteIcon.getDrawable());
    }

    @Test
    public void aFavouriteToggledInTheDialogKeepsTheGridPositionANewListStartsAtTheFirst() {
        startWithData();
        // Series 1 is made unrestricted, because a restricted series hides the favourite toggle.
        TalvoLio.series.get(1).restricted = false;
        open(R.id.home_series_icon_layout);
        item(1).itemView.performClick();
        idle(600);
        click(R.id.series_toggle_fav);
        dialogKey(KeyEvent.KEYCODE_BACK);
        // After toggling in the dialog and closing it, focus returns to the series that opened it;
        // a fresh opening of the page starts at item 0.
        assertTrue(item(1).itemView.isFocused());
        press(KeyEvent.KEYCODE_BACK);
        open(R.id.home_series_icon_layout);
        assertTrue(item(0).itemView.isFocused());
    }

    @Test
    public void playPlaysFirstEpisodeOpensListAndRecordsPosition() {
        SeriesDialog dialog = series(0);
        View root = dialog.getView();
        click(R.id.series_play_button);
        // Play starts the first episode of the first season and removes the dialog while keeping
        // its view, whose episode list is already shown.
        assertEquals("http://127.0.0.1:9/vod/2011.m3u8", playingUrl());
        assertFalse(dialog.isAdded());
        assertEquals(View.VISIBLE, root.findViewById(R.id.series_list).getVisibility());
        assertEquals(1, TalvoLio.nextEpisodeState);

        // Seeking to 900000 ms (15 minutes) before back checks that history records this exact
        // position with season 1, episode 1.
        activity.videoView.seekTo(900000);
        press(KeyEvent.KEYCODE_BACK);
        idle(600);
        assertTrue(dialog.isAdded());
        HistoryBean last = TalvoLio.historyManager.getLastHistory(dialog.channel, SERIES, HomeFragment.getVodTypeIndex());
        assertEquals(900000, last.lastPosition);
        assertEquals("1", last.seasonNum);
        assertEquals("1", last.episodeNum);
    }

    @Test
    public void continueShowsProgressAndResumesThatEpisode() {
        // Season 2, episode 1 at 1200000 ms, shown below as 0:20:00 against the episode's 40
        // minutes.
        recordHistory("2", "1", 1200000);
        SeriesDialog dialog = series(0);
        assertEquals(View.VISIBLE, view(R.id.series_progress_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.series_progressbar).getVisibility());
        assertEquals(AppUtils.dpToPx(150, activity), view(R.id.series_progressbar_play).getLayoutParams().width);
        assertEquals("0:20:00 / 40 min (E1 Return)", text(R.id.series_progress_text));
        assertEquals(View.VISIBLE, view(R.id.series_continue_button).getVisibility());
        click(R.id.series_continue_button);
        assertEquals("http://127.0.0.1:9/vod/2021.m3u8", playingUrl());
        // Continue resumes at the recorded 1200000 ms and selects season index 1, which is season
        // 2.
        assertEquals(1200000, activity.videoView.getCurrentPosition());
        assertEquals(1, SeriesDialog.getSeasonAdapter(dialog).selectedPosition);

        // With the episode's duration zeroed, the text drops the total and title and shows only
        // the elapsed time.
        dialog.channel.seasons.get(1).episodes.get(0).duration = 0;
        press(KeyEvent.KEYCODE_BACK);
        dialogKey(KeyEvent.KEYCODE_BACK);
        assertEquals("0:20:00", text(R.id.series_progress_text));
        assertTrue(view(R.id.series_progress_text).isShown());
    }

    @Test
    public void listOpensHistorySeasonAndAnEpisodeClickPlaysIt() {
        recordHistory("2", "1", 1000);
        SeriesDialog dialog = series(0);
        click(R.id.series_list_button);
        assertEquals(View.VISIBLE, view(R.id.series_list).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.series_intro).getVisibility());
        // The list opens on the history's season (index 1), which has two episodes; season index 0
        // has three.
        assertEquals(1, SeriesDialog.getSeasonAdapter(dialog).selectedPosition);
        assertEquals(2, dialog.episodeAdapter.getItemCount());
        row(R.id.season_rv, 0);
        assertEquals(3, dialog.episodeAdapter.getItemCount());
        row(R.id.episode_rv, 1);
        // Episode row 1 is the second episode, so episodeNum is "2".
        assertEquals("http://127.0.0.1:9/vod/2012.m3u8", playingUrl());
        assertEquals("2", activity.playing.getString("episodeNum"));
    }

    @Test
    public void afterAnEpisodeEndsTheDialogOffersTheNextOne() {
        SeriesDialog dialog = series(0);
        click(R.id.series_play_button);
        playToEnd();
        assertTrue(dialog.isAdded());
        assertEquals(View.VISIBLE, TalvoLio.viewPager.getVisibility());
        // When an episode ends the dialog comes back with a prompt naming the next episode, and
        // focus sits on play.
        assertEquals(View.VISIBLE, view(R.id.series_question_layout).getVisibility());
        assertEquals("Season 1\nE2 Storm", text(R.id.series_next_play_message));
        assertTrue(view(R.id.series_next_play_button).isFocused());
        click(R.id.series_next_no_button);
        assertEquals(View.GONE, view(R.id.series_question_layout).getVisibility());
        // Declining hides the prompt and resets the state to 0.
        assertEquals(0, TalvoLio.nextEpisodeState);

        // Row 2 is the last of season 1's three episodes, so the next offered is season 2, episode
        // 1.
        row(R.id.episode_rv, 2);
        playToEnd();
        assertEquals("Season 2\nE1 Return", text(R.id.series_next_play_message));
        click(R.id.series_next_play_button);
        assertEquals("http://127.0.0.1:9/vod/2021.m3u8", playingUrl());
        assertEquals(1, SeriesDialog.getSeasonAdapter(dialog).selectedPosition);
        // Accepting plays it, selects season index 1 and sets the state back to 1.
        assertEquals(1, TalvoLio.nextEpisodeState);
    }

    @Test
    public void trailerAsksThePlayerForTheFirstIdAndBackStopsItFirst() {
        SeriesDialog dialog = series(0);
        click(R.id.series_trailer_button);
        assertNotNull(dialog.youtubePlayerView);
        // The player view is added inside series_layout, not in a separate window.
        assertSame(view(R.id.series_layout), dialog.youtubePlayerView.getParent());
        // The network comes up: the player loads its page, whose script calls the bridge.
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        // Firing onAvailable on every registered callback lets the player load its page.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onAvailable(network.getActiveNetwork());
        }
        idle(100);
        WebView web = findWebView(dialog.youtubePlayerView);
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        // Calling the bridge as the page's script would makes the player ready, after which it
        // loads the first trailer id.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle(100);
        assertEquals(View.VISIBLE, dialog.youtubePlayerView.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("loadVideo('trailer201a'"));

        dialogKey(KeyEvent.KEYCODE_BACK);
        // The first back only hides and pauses the trailer; the second closes the dialog.
        assertEquals(View.GONE, dialog.youtubePlayerView.getVisibility());
        assertTrue(dialog.isAdded());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("pauseVideo"));
        dialogKey(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isAdded());
    }

    private static WebView findWebView(View view) {
        // Depth-first search through the player's view tree; null if no WebView is found.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void menuKeyGoesHomeAndBackUnwindsPromptListThenCloses() {
        SeriesDialog dialog = series(0);
        click(R.id.series_list_button);
        dialogKey(KeyEvent.KEYCODE_MENU);
        // Menu followed by back leaves the dialog closed, home shown and focus on the series icon.
        dialogKey(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isAdded());
        assertEquals(BSConfig.PageType.HOME, TalvoLio.currentPage);
        assertTrue(activity.findViewById(R.id.home_series_icon_layout).isFocused());

        open(R.id.home_series_icon_layout);
        item(0).itemView.performClick();
        idle(600);
        dialog = SeriesDialog.getInstance();
        click(R.id.series_play_button);
        playToEnd();
        // Back unwinds one layer per press: the prompt (resetting the state to 0), then the list
        // back to the intro, then the dialog itself.
        dialogKey(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, view(R.id.series_question_layout).getVisibility());
        assertEquals(0, TalvoLio.nextEpisodeState);
        assertEquals(View.VISIBLE, view(R.id.series_list).getVisibility());
        dialogKey(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, view(R.id.series_intro).getVisibility());
        dialogKey(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isAdded());
        assertFalse(VodDialog.isVisible);
        // Closing clears VodDialog.isVisible and returns focus to the series that opened the
        // dialog.
        assertTrue(item(0).itemView.isFocused());
    }

    @Test
    public void moviesOpenedBeforeTheDataArriveFillInWhenItDoes() {
        CountDownLatch portalCalls = loginAsNewDeviceHoldingTheData();
        open(R.id.home_movies_icon_layout);
        // The data is held, so the grid opens empty and fills with all five movies once the latch
        // is released.
        assertEquals(0, page.adapter.getItemCount());
        portalCalls.countDown();
        waitFor(() -> page.adapter.getItemCount() == 5);
    }

    @Test
    public void restrictedSeriesHasNoFavouriteToggleAndAnotherSeriesHistoryIsNotItsOwn() {
        // The history belongs to the first series, so series 1 shows no continue button.
        recordHistory("1", "1", 1000);
        series(1);
        // Restricted: no favourite toggle, and the poster replaces the backdrop with the title as
        // logo text and no vote, date or count row.
        assertEquals(View.GONE, view(R.id.series_toggle_fav).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.series_poster).getVisibility());
        assertEquals(View.GONE, view(R.id.series_backdrop).getVisibility());
        assertEquals("Short Stories", text(R.id.series_logo_text));
        assertEquals(View.GONE, view(R.id.series_continue_button).getVisibility());
        assertEquals(View.GONE, view(R.id.series_vote_date_counts).getVisibility());
    }

    @Test
    public void theLastEpisodeOfTheLastSeasonEndsWithoutPrompt() {
        SeriesDialog dialog = series(0);
        click(R.id.series_list_button);
        row(R.id.season_rv, 1);
        // Season index 1, row 1 is the last episode of the last season, so when it ends no prompt
        // appears and the state stays 0.
        row(R.id.episode_rv, 1);
        assertEquals("http://127.0.0.1:9/vod/2022.m3u8", playingUrl());
        playToEnd();
        assertTrue(dialog.isAdded());
        assertEquals(0, TalvoLio.nextEpisodeState);
        assertEquals(View.GONE, view(R.id.series_question_layout).getVisibility());
    }
}
