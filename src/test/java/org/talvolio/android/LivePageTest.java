/*
 * Drives the live TV page end to end against the local portal and the demo account. It covers
 * loading and reload, group and channel lists with preview, and the programme guide and its
 * recordings. It also covers a PIN-locked group, on-screen search, favourites, history, the last
 * watched channel, stream resolution, full-screen keys and what happens when playback ends. Each
 * test saves a service so login goes straight on, opens Live from the home menu, then presses keys
 * and settles the main looper one second at a time. Favourites and the last channel are checked
 * again after the activity is destroyed and started anew.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import com.studio.newhybrid.R;

import app.settings.HomeFragment;
import app.settings.LivePageFragment;
import app.settings.VodPageFragment;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.beans.EpgBeans;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BsCacheCleaner;
import org.talvolio.android.bs.BsDataCleaner;
import utils.AppUtils;

/** The live page's jobs, from TalvoLio's start with the shipped demo account. */
public class LivePageTest extends AppTest {
    /**
     * Row positions in the group list, in the fixed order the first test checks.
     */
    private static final int SEARCH = 0, FAVORITES = 1, HISTORY = 2, NEWS = 3, SPORTS = 4, LATE_NIGHT = 5;
    /**
     * Live stream URL prefix from the shipped data; channel and resolution are appended, as in
     * 101-720.m3u8.
     */
    private static final String LIVE = "http://127.0.0.1:9/live/";

    private LivePageFragment page() {
        return TalvoLio.livePage;
    }

    /** Lets animations and delayed messages run. */
    private void settle() {
        // One second of the looper's clock runs every message due within it, which covers the
        // page's animations and delayed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void key(int keyCode) {
        press(keyCode);
        settle();
    }

    /** Starts with a saved service, so the login screen goes straight on; waits for the data. */
    private void startApp(Config.eServiceType service) {
        allowDevice();
        AppUtils.putInt(BSConfig.SERVICE_TYPE_KEY, service.ordinal());
        start();
        // BsDataCleaner.groups turns non-null once the portal data has been loaded.
        waitFor(() -> BsDataCleaner.groups != null);
    }

    /** Lives in the home menu. */
    private void openLive() {
        waitFor(() -> home().rootView.getVisibility() == View.VISIBLE);
        // Icon 0 of the home menu opens Live.
        home().iconLayouts[0].performClick();
        settle();
    }

    /** Moves onto a row and clicks it. */
    private void clickRow(ListView list, int row) {
        list.setSelection(row);
        settle();
        // Clicking with the selected view and its row mirrors an OK press on that row after the
        // highlight has moved.
        list.performItemClick(list.getSelectedView(), row, list.getItemIdAtPosition(row));
        settle();
    }

    private void openGroup(int row) {
        clickRow(page().groupList, row);
    }

    private String playingUrl() {
        return activity.playing.getString("url");
    }

    private String channelName(int row) {
        return ((ChannelBean) page().channelList.getItemAtPosition(row)).getName().getInit();
    }

    @Test
    public void livesShowsLoadingUntilTheDataIsInThenTheGroupsAndReloadReloads() throws Exception {
        allowDevice();
        AppUtils.putInt(BSConfig.SERVICE_TYPE_KEY, Config.eServiceType.IPTV.ordinal());
        // Held before start(), so the login's portal calls wait until released.
        CountDownLatch login = holdBackground();
        start();
        // the data load queues behind this one
        CountDownLatch portalCalls = holdBackground();
        // Releasing the login lets the home menu show, while the data load still waits on the
        // second hold.
        login.countDown();
        openLive();
        assertEquals(BSConfig.PageType.LIVE, TalvoLio.currentPage);
        assertEquals(BSConfig.LIVE_PAGE, TalvoLio.viewPager.getCurrentItem());
        // With the data held, the page shows its spinner and has no group adapter yet.
        assertEquals(View.VISIBLE, page().loadingProgress.getVisibility());
        assertNull(page().groupList.getAdapter());
        portalCalls.countDown();
        // Six groups appear once the held load runs.
        waitFor(() -> page().groupList.getCount() == 6);
        assertEquals(View.GONE, page().loadingProgress.getVisibility());
        assertTrue(page().groupList.hasFocus());
        String[] names = {"Search", "Favourites", "History", "News", "Sports", "Late Night"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) page().groupList.getChildAt(i)).getText().toString());
        }
        portalCalls = holdBackground();
        // A reload hides the lists and shows the spinner until the newly held load is released.
        page().reloadLayout.performClick();
        settle();
        assertEquals(View.GONE, page().fragmentLayout.getVisibility());
        assertEquals(View.VISIBLE, page().loadingProgress.getVisibility());
        portalCalls.countDown();
        waitFor(() -> page().fragmentLayout.getVisibility() == View.VISIBLE && page().groupList.getCount() == 6);
        assertEquals(View.GONE, page().loadingProgress.getVisibility());
        // with the portal down, the failed reload goes home, whose next click loads again
        portal.stop();
        page().reloadLayout.performClick();
        waitFor(() -> TalvoLio.currentPage == BSConfig.PageType.HOME);
        assertTrue(home().iconLayouts[0].hasFocus());
        // A new server is created and its URL stored again, and the device has to be listed on it
        // anew.
        startPortal();
        allowDevice();
        openLive();
        // The next Live click loads again and the lists come back.
        waitFor(() -> page().fragmentLayout.getVisibility() == View.VISIBLE && page().groupList.getCount() == 6);
    }

    @Test
    public void groupClickShowsItsChannelsPreviewsTheFirstAndBackGoesHome() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        // Opening a group swaps the group list for its channels and previews the first channel in
        // the small area.
        openGroup(NEWS);
        assertEquals("News", page().groupTitleName.getText().toString());
        assertEquals(2, page().channelList.getCount());
        assertEquals(View.GONE, page().groupList.getVisibility());
        assertTrue(activity.playing.getBoolean("isPreview"));
        assertEquals("News One", activity.playing.getString("name"));
        assertFalse(TalvoLio.isFullScreen);
        // In preview, the video view takes previewRect's size and position through its layout
        // params.
        RelativeLayout.LayoutParams area = (RelativeLayout.LayoutParams) activity.videoView.getLayoutParams();
        assertTrue(LivePageFragment.previewRect.width() > 0);
        assertEquals(LivePageFragment.previewRect.width(), area.width);
        assertEquals(LivePageFragment.previewRect.height(), area.height);
        assertEquals(LivePageFragment.previewRect.left, area.leftMargin);
        assertEquals(LivePageFragment.previewRect.top, area.topMargin);
        // Left from the channels brings the groups back with focus on them.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, page().groupList.getVisibility());
        assertTrue(page().groupList.hasFocus());
        // another group previews its own first channel
        openGroup(SPORTS);
        assertEquals("Sport HD", activity.playing.getString("name"));
        // moving over a channel shows its guide: Sport Extra shares Sport HD's
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(202, BsDataCleaner.previewChannelId);
        assertEquals("Sport HD", activity.playing.getString("name"));
        assertEquals(View.VISIBLE, page().dateList.getVisibility());
        assertEquals("Match Day", LivePageFragment.nowEpg.getTitle());
        // Clicking the group title returns focus to the group list.
        page().groupTitleLayout.performClick();
        settle();
        assertTrue(page().groupList.hasFocus());
        // Back from the group list stops playback and returns to the home menu.
        key(KeyEvent.KEYCODE_BACK);
        assertNull(activity.playing);
        assertEquals(BSConfig.PageType.HOME, TalvoLio.currentPage);
        assertEquals(View.VISIBLE, home().rootView.getVisibility());
    }

    @Test
    public void guideShowsTodayWithTheRunningProgrammeAndPlaysRecordings() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(NEWS);
        ListView dates = page().dateList, epg = page().epgList;
        // There are two dates, the day before and today, with today at position 1 and selected; it
        // is matched against the adapter's own date formatting.
        assertEquals(2, dates.getCount());
        assertEquals(1, dates.getSelectedItemPosition());
        assertEquals(page().dateAdapter.formatDate(System.currentTimeMillis()), ((TextView) dates.getSelectedView()).getText().toString());
        // The selected guide row is the programme running now, and nextEpg holds the one after it.
        assertEquals("News Live", ((EpgBeans.EpgBean) epg.getSelectedView().getTag()).getTitle());
        assertEquals("Evening Debate", LivePageFragment.nextEpg.getTitle());
        // Right moves focus from the channels to the guide, then from the guide to the dates.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(epg.hasFocus());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(dates.hasFocus());
        // Up on the dates shows the day before, which has one programme.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, epg.getCount());
        assertEquals("Yesterday's Review", ((EpgBeans.EpgBean) epg.getItemAtPosition(0)).getTitle());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Back on today, clicking guide row 1 plays that programme's recording in the preview,
        // with epgPlayMode 1 and its id stored.
        clickRow(epg, 1);
        assertEquals("http://127.0.0.1:9/rec/101-3.m3u8", playingUrl());
        assertTrue(activity.playing.getBoolean("isPreview"));
        assertEquals(1, TalvoLio.epgPlayMode);
        assertEquals("101-3", BsDataCleaner.playingEpgId);
        // a channel without a guide
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Down moves to channel 102, which has no guide: the empty hint shows and the date list
        // turns invisible rather than gone.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(102, BsDataCleaner.previewChannelId);
        assertEquals(View.VISIBLE, page().epgEmptyLayout.getVisibility());
        assertEquals(View.INVISIBLE, dates.getVisibility());
    }

    @Test
    public void castModeFetchesEachChannelsGuideThroughCommand27() {
        startApp(Config.eServiceType.P2P);
        // The guide cache starts empty; in P2P mode guides are fetched per channel as channels
        // open.
        assertTrue(BsCacheCleaner.epgByChannel.isEmpty());
        openLive();
        openGroup(NEWS);
        // In this mode the stream goes through the portal's /stream/ path with the live URL
        // appended.
        assertEquals(portal.url() + "/stream/" + LIVE + "101-720.m3u8", playingUrl());
        // The guide arrives from the portal after the channel opens, so the test waits for it.
        waitFor(() -> page().dateList.getVisibility() == View.VISIBLE);
        assertEquals(2, page().dateList.getCount());
        assertEquals("News Live", LivePageFragment.nowEpg.getTitle());
        // Sport Extra shares Sport HD's guide only outside cast mode: here it has its own, none
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        openGroup(SPORTS);
        waitFor(() -> page().dateList.getVisibility() == View.VISIBLE);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(202, BsDataCleaner.previewChannelId);
        // Channel 202's own fetch returns nothing, so the empty hint shows.
        waitFor(() -> page().epgEmptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, page().dateList.getVisibility());
    }

    @Test
    public void lockedGroupAsksThePinAWrongOneClearsTheRightOneOpens() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(LATE_NIGHT);
        // The locked group shows the PIN pad focused on button 0 and loads no channels.
        assertEquals(View.VISIBLE, page().pinCodeLayout.getVisibility());
        assertTrue(page().pinKeyButtons[0].hasFocus());
        assertNull(page().channelList.getAdapter());
        // Entering 1, 2, 3, 4, 5 gives a red Wrong PIN, with the fourth field still masked.
        for (int digit : new int[]{1, 2, 3, 4, 5}) page().pinKeyButtons[digit].performClick();
        assertEquals("Wrong PIN", page().pinResultText.getText().toString());
        assertEquals(Color.RED, page().pinResultText.getCurrentTextColor());
        assertEquals("*", page().pinDigitViews[3].getText().toString());
        // A looper second later the fields and the message are cleared.
        settle();
        assertEquals("", page().pinDigitViews[0].getText().toString());
        assertEquals("", page().pinResultText.getText().toString());
        // Buttons 7 then 10 leave the first field empty, so the four zeros below start a fresh
        // entry.
        page().pinKeyButtons[7].performClick();
        page().pinKeyButtons[10].performClick();
        assertEquals("", page().pinDigitViews[0].getText().toString());
        for (int i = 0; i < 4; i++) page().pinKeyButtons[0].performClick();
        assertEquals("Correct PIN", page().pinResultText.getText().toString());
        // After the correct PIN, a looper second hides the pad, lists the group and previews its
        // first channel.
        settle();
        assertEquals(View.GONE, page().pinCodeLayout.getVisibility());
        assertEquals("Night Club", channelName(0));
        assertEquals("Night Club", activity.playing.getString("name"));
    }

    @Test
    public void searchKeyboardListsMatchingChannelsOrTheNoMatchHint() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(SEARCH);
        // With no text yet, the Search group shows the keyboard and four channels.
        assertEquals(View.VISIBLE, page().searchKeyboardLayout.getVisibility());
        assertEquals(4, page().channelList.getCount());
        type("S", "P");
        // The typed text is compared in lower case, whatever case the keys add.
        assertEquals("sp", LivePageFragment.searchText.toLowerCase());
        assertEquals(2, page().channelList.getCount());
        assertEquals("Sport HD", channelName(0));
        type("Q");
        // A third letter leaves no match, so the no-match hint shows.
        assertEquals(0, page().channelList.getCount());
        assertEquals(View.VISIBLE, page().searchNoResultLayout.getVisibility());
        // Del removes the last letter and the hint becomes invisible; OK then plays the first
        // match and closes the keyboard.
        type("Del");
        assertEquals(View.INVISIBLE, page().searchNoResultLayout.getVisibility());
        type("OK");
        assertEquals("Sport HD", activity.playing.getString("name"));
        assertEquals(View.GONE, page().searchKeyboardLayout.getVisibility());
    }

    /** Clicks the keyboard's keys by their labels. */
    private void type(String... labels) {
        for (String label : labels) {
            // Every key with a matching label is clicked, and the looper settles once per label.
            for (TextView key : page().searchKeyboard.keys) {
                if (key.getText().toString().equals(label)) key.performClick();
            }
            settle();
        }
    }

    @Test
    public void longPressTogglesFavouritesWhichPersistAcrossARestart() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(NEWS);
        // A long OK on the previewed channel adds it, shown by a toast and a trailing star on its
        // row.
        longPressOk();
        assertEquals("News One added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("News One", channelName(0));
        assertTrue(((TextView) page().channelList.getChildAt(0)).getText().toString().endsWith("★"));
        // The activity is destroyed and started again, to show the favourite is stored rather than
        // only kept in memory.
        controller.pause().stop().destroy();
        startApp(Config.eServiceType.IPTV);
        openLive();
        // Left comes first, because Live reopens inside the last group played.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        openGroup(FAVORITES);
        assertEquals(1, page().channelList.getCount());
        assertEquals("News One", activity.playing.getString("name"));
        // Removing the only favourite leaves the group empty, so focus goes back to the group
        // list.
        longPressOk();
        assertEquals("News One removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page().groupList.getVisibility());
        assertTrue(page().groupList.hasFocus());
        // the empty group's hint is drawn beside the groups, not over them
        assertEquals(View.VISIBLE, page().favoriteHintLayout.getVisibility());
        assertTrue(page().favoriteHintLayout.getLeft() >= page().groupList.getRight());
        assertEquals(0, TalvoLio.favoriteStore.count(BSConfig.GroupType.FAVORITE.ordinal()));
    }

    private void longPressOk() {
        // The down event is held for a looper second so the long press registers before key()
        // sends another press and the release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        settle();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void restrictedChannelsStayOutOfFavouritesAndSearch() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(LATE_NIGHT);
        // Four zeros unlock the group, as in the PIN test.
        for (int i = 0; i < 4; i++) page().pinKeyButtons[0].performClick();
        settle();
        longPressOk();
        // The restricted channel cannot be added to favourites.
        assertEquals(0, TalvoLio.favoriteStore.count(BSConfig.GroupType.FAVORITE.ordinal()));
        // the long press was not taken, so the release clicked the previewed channel
        assertTrue(TalvoLio.isFullScreen);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        openGroup(SEARCH);
        type("N", "I");
        assertEquals(View.VISIBLE, page().searchNoResultLayout.getVisibility());
    }

    @Test
    public void playedChannelsFillTheHistoryGroupWhichPlaysWithoutHistory() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(NEWS);
        clickRow(page().channelList, 1);
        assertEquals("News Two", activity.playing.getString("name"));
        // A normal play records history, so isNoHistory is false.
        assertFalse(activity.playing.getBoolean("isNoHistory"));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        openGroup(HISTORY);
        // History lists the played channels newest first, and playing from it sets isNoHistory.
        assertEquals(2, page().channelList.getCount());
        assertEquals("News Two", channelName(0));
        assertEquals("News One", channelName(1));
        assertTrue(activity.playing.getBoolean("isNoHistory"));
    }

    @Test
    public void lastWatchedChannelOpensOnTheNextVisitAndStart() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(SPORTS);
        // Playing Sport Extra makes it the last channel; Left then Back leave Live and stop
        // playback.
        clickRow(page().channelList, 1);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_BACK);
        assertNull(activity.playing);
        openLive();
        // Reopening Live returns to that group with row 1 selected and playing.
        assertEquals("Sports", page().groupTitleName.getText().toString());
        assertEquals("Sport Extra", activity.playing.getString("name"));
        assertEquals(1, page().channelList.getSelectedItemPosition());
        controller.pause().stop().destroy();
        startApp(Config.eServiceType.IPTV);
        openLive();
        assertEquals("Sport Extra", activity.playing.getString("name"));
        // After a restart the same channel plays, and it is the one stored under LAST_CHANNEL_KEY.
        assertEquals("Sport Extra", AppUtils.getString(BSConfig.LAST_CHANNEL_KEY, ""));
    }

    @Test
    public void keptResolutionPlaysElseTheFirstOfferedIsChosenAndStored() {
        // A stored 576p picks that stream wherever a channel offers it.
        AppUtils.putString(BSConfig.RESOLUTION_KEY, "576p");
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(NEWS);
        assertEquals(LIVE + "101-576.m3u8", playingUrl());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        openGroup(SPORTS);
        // Sport HD has no 576p, so its first offered stream, 1080p, plays and replaces the stored
        // choice.
        assertEquals(LIVE + "201-1080.m3u8", playingUrl());
        assertEquals("1080p", AppUtils.getString(BSConfig.RESOLUTION_KEY, ""));
        clickRow(page().channelList, 1);
        // Sport Extra has a single stream with no resolution in its URL.
        assertEquals(LIVE + "202.m3u8", playingUrl());
    }

    @Test
    public void fullScreenKeysStepChannelsAndRecordingsToggleFavouriteAndBackLeaves() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(NEWS);
        // OK on the previewed channel fills the screen and shows the info line with the name, now
        // and next.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(TalvoLio.isFullScreen);
        assertEquals(View.GONE, page().fragmentLayout.getVisibility());
        assertEquals("News One | Now: News Live | Next: Evening Debate", activity.infoLine.getText().toString());
        // Up on the first channel keeps it; Down steps to News Two while staying full screen.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("News One", activity.playing.getString("name"));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("News Two", activity.playing.getString("name"));
        assertTrue(TalvoLio.isFullScreen);
        assertEquals(View.VISIBLE, activity.infoLine.getVisibility());
        // The red key stores the playing channel as a favourite.
        key(KeyEvent.KEYCODE_PROG_RED);
        assertNotNull(TalvoLio.favoriteStore.find("News Two", BSConfig.GroupType.FAVORITE.ordinal()));
        // Channel-up leads back to News One, and Back leaves full screen with the channel list
        // focused on row 0.
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(TalvoLio.isFullScreen);
        assertEquals(View.VISIBLE, page().fragmentLayout.getVisibility());
        assertEquals(View.GONE, activity.infoLine.getVisibility());
        assertTrue(page().channelList.hasFocus());
        assertEquals(0, page().channelList.getSelectedItemPosition());
        assertEquals("News One", activity.playing.getString("name"));
        // a recording: OK twice fills the screen, left plays the one before, the last-channel key live
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        // On the guide, the first OK previews the recording and the second fills the screen.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(TalvoLio.isFullScreen);
        assertEquals("http://127.0.0.1:9/rec/101-3.m3u8", playingUrl());
        // Left in full screen plays the recording before it, and the info line follows.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("http://127.0.0.1:9/rec/101-2.m3u8", playingUrl());
        assertTrue(activity.infoLine.getText().toString().contains("Now: Morning Report"));
        // The last-channel key returns to the live stream without leaving full screen.
        key(KeyEvent.KEYCODE_LAST_CHANNEL);
        assertEquals(LIVE + "101-720.m3u8", playingUrl());
        assertTrue(TalvoLio.isFullScreen);
    }

    @Test
    public void recordingPlayedToItsEndGoesBackToTheLiveChannel() {
        playNewsRecording();
        assertEquals("http://127.0.0.1:9/rec/101-3.m3u8", playingUrl());
        // The completion listener is called directly to end playback.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        settle();
        // The end of a recording plays the live channel again and resets epgPlayMode to 0.
        assertEquals(LIVE + "101-720.m3u8", playingUrl());
        assertEquals(0, TalvoLio.epgPlayMode);
    }

    /** Starts, opens News and plays its running programme's recording from the guide. */
    private void playNewsRecording() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        openGroup(NEWS);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void aMovieEndingAfterARecordingWasLeftStartsNoLiveChannel() {
        playNewsRecording();
        // The recording leaves epgPlayMode at 1.
        assertEquals(1, TalvoLio.epgPlayMode);
        key(KeyEvent.KEYCODE_BACK);
        // Two Backs leave full screen and then Live.
        key(KeyEvent.KEYCODE_BACK);
        activity.findViewById(R.id.home_movies_icon_layout).performClick();
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first tile of the movie grid is clicked to play a movie.
            if (f instanceof VodPageFragment) ((VodPageFragment) f).grid.getChildAt(0).performClick();
        }
        settle();
        assertEquals(BSConfig.GroupType.MOVIES.ordinal(), activity.playing.getInt("groupType"));
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        settle();
        // At the movie's end nothing plays and the movie page stays, even though epgPlayMode was
        // 1.
        assertNull(activity.playing);
        assertEquals(BSConfig.PageType.VOD, TalvoLio.currentPage);
    }

    @Test
    public void clockShowsTheTimeAndKeepsRefreshing() {
        startApp(Config.eServiceType.IPTV);
        openLive();
        assertEquals(AppUtils.getCurrentTimeText(), page().currentTimeText.getText().toString());
        // The text is cleared so only a refresh can restore it, and ten seconds of looper time is
        // enough for one to happen.
        page().currentTimeText.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(AppUtils.getCurrentTimeText(), page().currentTimeText.getText().toString());
    }
}
