/*
 * Drives a remote-controlled live-TV page built from four lists (channel groups, channels,
 * programme guide entries and guide dates), plus a preview player, a search keyboard and a
 * four-digit PIN pad. Control runs mostly through the static main-looper uiHandler: selectGroup
 * posts MSG_SHOW_CHANNELS, loadChannels builds the channel adapter and calls selectChannel,
 * selectChannel works out the running and next programme with findEpgNowNext and posts
 * MSG_SHOW_EPG_DATES, and loadEpgDates lists dates whose selection fills the guide list through
 * showEpgForDate. Playback requests leave as MSG_PLAY Bundles sent to TalvoLio.mainHandler.
 * Current, preview and playing state is shared through static fields of BsDataCleaner and the
 * static previousEpg, nowEpg and nextEpg here, while onKey moves focus between the lists. The view
 * fields are filled in onCreateView, and most methods dereference them without checks, so they
 * expect to run after it.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.studio.newhybrid.R;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.talvolio.android.CommandSender;
import org.talvolio.android.Config;
import org.talvolio.android.SopApplication;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.beans.EpgBeans;
import org.talvolio.android.beans.Group;
import org.talvolio.android.beans.tmdb.TMediaBean;
import org.talvolio.android.bs.BSConfig;
import org.talvolio.android.bs.BSUser;
import org.talvolio.android.bs.BsCacheCleaner;
import org.talvolio.android.bs.BsDataCleaner;
import org.talvolio.android.keyboard.PCKeyboardView;

import app.ui.list.ChannelAdapter;
import app.ui.list.DateAdapter;
import app.ui.list.EpgAdapter;
import app.ui.list.GroupAdapter;
import app.ui.list.PlaybackPanel;

import utils.AppUtils;

/**
 *  Fragment Channel Lists
 */
public class LivePageFragment extends BaseFragment {

    // context
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    // the main handler of this page
    public static Handler uiHandler;

    // the current view
    public View rootView, selectedGroupView, selectedChannelView = null, selectedEpgView = null;

    // the current menu type
    public BSConfig.MenuType currentMenuType;

    /**
     * groupsLoaded turns true only at the end of a successful loadGroups and is cleared by
     * MSG_SHOW_GROUPS and reset; selectGroup and restoreLastChannel do nothing while it is false.
     * restoreChannelPending is raised by restoreLastChannel and read by loadChannels to focus the
     * last watched channel instead of previewing row 0.
     */
    public boolean autoFocusEnabled = true, groupsLoaded = false, restoreChannelPending = false;

    // messages
    public static final int MSG_SHOW_GROUPS = 1;
    /**
     * arg1 carries the group id that loadChannels opens.
     */
    public static final int MSG_SHOW_CHANNELS = 2;
    /**
     * arg1 is the channel id whose guide is shown. selectChannel sends the epgSameAs id here when
     * the channel has one, outside cast mode.
     */
    public static final int MSG_SHOW_EPG_DATES = 3;
    public static final int MSG_RESTORE_LAST_CHANNEL = 4;
    public static final int MSG_FOCUS_CURRENT_CHANNEL = 5;
    public static final int MSG_SEARCH = 6;
    public static final int MSG_REFRESH_GROUPS = 7;
    /**
     * Handling it re-posts it after 10 seconds, so the clock keeps ticking until onDestroyView
     * removes it.
     */
    public static final int MSG_UPDATE_TIME = 10;
    public static final int MSG_FOCUS_GROUP_TITLE = 11;
    public static final int MSG_FOCUS_GROUPS = 12;
    public static final int MSG_FOCUS_CHANNELS  = 13;
    /**
     * Previews the channel list's selected row, or row 0 when the list reports no selection.
     */
    public static final int MSG_PREVIEW_SELECTED_CHANNEL = 14;
    /**
     * arg1 is added to the selected channel position; stepChannel ignores results outside the
     * list.
     */
    public static final int MSG_STEP_CHANNEL = 15;
    /**
     * arg1 chooses the programme to play: above 0 takes nextEpg, otherwise previousEpg.
     */
    public static final int MSG_STEP_EPG = 16;
    public static final int MSG_PLAY_CURRENT_CHANNEL = 17;
    public static final int MSG_PLAY_LAST_CHANNEL = 18;
    /**
     * Posted 1000 ms after a wrong PIN to clear the pad and unlock it.
     */
    public static final int MSG_RESET_PIN = 20;
    /**
     * Posted 500 ms after a correct PIN; it hides the pad and opens the channels of
     * currentGroupId.
     */
    public static final int MSG_PIN_VERIFIED = 21;

    // views
    public RelativeLayout fragmentLayout,
            reloadLayout,
            previewPlayer,
            groupTitleLayout,
            searchNoResultLayout,
            epgEmptyLayout,
            loadingProgress,
            pinCodeLayout;
    public LinearLayout noItemsLayout,
            searchKeyboardLayout;
    public RelativeLayout favoriteHintLayout;
    public ListView groupList,
            channelList,
            epgList,
            dateList;
    public TextView currentTimeText,
            groupTitleName,
            pinResultText;
    public PCKeyboardView searchKeyboard;
    public PlaybackPanel playbackPanel;

    // list offsets used when scrolling to the selected item
    public static int groupSelectionOffset = 385, channelSelectionOffset = 350;
    /**
     * Pixel distance from the list top passed to setSelectionFromTop, so the selected guide row is
     * held at this height while moving; the group and channel offsets above do the same for their
     * lists.
     */
    public static int epgSelectionOffset = 170;
    public static int groupPositionHint, channelPositionHint;
    public static boolean refreshPending  = false;
    /**
     * Filled by updatePreviewRect with the preview player's bounds in rootView coordinates; being
     * static, one rectangle is shared by every instance and holds the last measured value.
     */
    public static Rect previewRect = new Rect(0, 0, 0, 0);
    /**
     * Query handed to BsDataCleaner.search when MSG_SEARCH is handled.
     */
    public static String searchText = "";
    /**
     * Programmes before, at and after the one regarded as current, recomputed together by
     * findEpgNowNext; stepEpg plays previousEpg or nextEpg, and stepChannel and the back key clear
     * them.
     */
    public static EpgBeans.EpgBean previousEpg = null, nowEpg = null, nextEpg = null;

    // adapters
    public GroupAdapter groupAdapter;
    public ChannelAdapter channelAdapter;
    public EpgAdapter epgAdapter;
    public DateAdapter dateAdapter;

    // Pin Code Layout
    public final RelativeLayout[] pinPassButtons = new RelativeLayout[4]; // 4 digits
    /**
     * pinDigitViews[i] is the first child of pinPassButtons[i] and shows "*" once slot i holds a
     * digit; an empty text marks the slot as free.
     */
    public final TextView[] pinDigitViews = new TextView[4]; // 4 digits
    /**
     * Indexes 0 to 9 hold the digit keys in order and index 10 the delete key, matching the ids
     * onKey compares against.
     */
    public final RelativeLayout[] pinKeyButtons = new RelativeLayout[11]; // all buttons
    /**
     * Typed digits in order, e.g. "27" after pressing 2 then 7; cleared as soon as the fourth
     * digit has been checked.
     */
    public String pinInput = "";
    /**
     * True from the fourth digit until resetPinCode runs, so keys pressed while the result is
     * shown are ignored.
     */
    public boolean pinLocked = false;

    /**
     *  empty media list
     */
    public static List<TMediaBean> emptyMediaList()
    {
        // A new mutable list on every call, so callers may add to it without affecting one
        // another.
        return new ArrayList<>();
    }
    /**
     *  media list built from the channels of group 994
     */
    public static List<TMediaBean> getCustomGroupMedia()
    {
        // One TMediaBean per channel of group 994, in channel order, with id from chid, title from
        // the name, poster from the big logo image and backdrop from snaps. A missing group map,
        // missing group or null channel list yields an empty list.
        List<TMediaBean> tempList = new ArrayList<>();
        try
        {
            if(BsDataCleaner.groups == null)
            {
                return tempList;
            }

            // groups is keyed by group id.
            Group tempGroup = BsDataCleaner.groups.get(994);
            if(tempGroup != null && tempGroup.channels != null)
            {
                TMediaBean tempMediaBean;
                List<ChannelBean> channelBeans = tempGroup.channels;
                for (ChannelBean tempChannelBean: channelBeans)
                {
                    // Each channel has its own try, so a channel with a null name or logo is
                    // skipped and the rest are still added.
                    try
                    {
                        tempMediaBean = new TMediaBean();
                        tempMediaBean.id = String.valueOf(tempChannelBean.chid);
                        tempMediaBean.title = tempChannelBean.name.init;
                        tempMediaBean.poster = tempChannelBean.logo.image.big;
                        tempMediaBean.backdrop = tempChannelBean.snaps;
                        tempList.add(tempMediaBean);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return tempList;
    }

    /**
     * Each construction replaces the static appContext and uiHandler, so messages posted to
     * LivePageFragment.uiHandler afterwards reach this newest instance.
     */
    @SuppressLint("HandlerLeak")
    public LivePageFragment()
    {
        super();
        appContext = SopApplication.getAppContext();
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts;
        // all the view work below relies on that.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                if(msg.what == MSG_SHOW_GROUPS) // Show Channel Groups
                {
                    // Clearing the flag makes loadGroups rebuild the adapter instead of only
                    // restoring the last channel and focus.
                    groupsLoaded = false;
                    loadGroups();
                }
                else if(msg.what == MSG_SHOW_CHANNELS) // Show Channels for specific group
                {
                    final int groupId = msg.arg1;
                    loadChannels(groupId);
                }
                else if(msg.what == MSG_SHOW_EPG_DATES) // Show the EPG dates of a channel
                {
                    int chId = msg.arg1;
                    if(!Config.isCastMode())
                    {
                        loadEpgDates(chId);
                        return;
                    }

                    // In cast mode a message is acted on only while its channel is still the one
                    // being previewed; an id of any other channel is dropped and the shown guide
                    // stays.
                    if(chId != BsDataCleaner.previewChannelId)
                    {
                        return;
                    }

                    // Now and next are recomputed from the freshly arrived guide before
                    // CMD_CHANNEL_EPG is sent and the dates are listed.
                    findEpgNowNext(chId, null);
                    CommandSender.send(TalvoLio.CMD_CHANNEL_EPG, 2);

                    loadEpgDates(chId);
                }
                else if(msg.what == MSG_RESTORE_LAST_CHANNEL) // Auto-Set last watch channel
                {
                    restoreLastChannel();
                }
                else if(msg.what == MSG_FOCUS_CURRENT_CHANNEL) // focus the current channel if available
                {
                    focusCurrentChannel();
                }
                else if(msg.what == MSG_SEARCH)
                {
                    searchChannels();
                }
                else if(msg.what == MSG_REFRESH_GROUPS)
                {
                    // Only redraws rows; before loadGroups has built an adapter the message does
                    // nothing.
                    if(groupAdapter != null)
                    {
                        groupAdapter.notifyDataSetChanged();
                    }
                }
                else if(msg.what == MSG_RESET_PIN)
                {
                    resetPinCode();
                }
                else if(msg.what == MSG_PIN_VERIFIED)
                {
                    // resetPinCode clears and unlocks the pad before it is hidden. The channels
                    // then load through MSG_SHOW_CHANNELS for currentGroupId, which selectGroup
                    // set before showing the pad; removing pending messages first keeps only one
                    // load queued.
                    resetPinCode();
                    pinCodeLayout.setVisibility(View.GONE);

                    // Load the channels of the unlocked group
                    uiHandler.removeMessages(MSG_SHOW_CHANNELS);
                    Message newMsg = new Message();
                    newMsg.what = MSG_SHOW_CHANNELS;
                    newMsg.arg1 = BsDataCleaner.currentGroupId;
                    uiHandler.sendMessage(newMsg);
                }
                else if(msg.what == MSG_UPDATE_TIME) // current time text
                {
                    // updateCurrentTime posts the next tick itself, so each handled message keeps
                    // the loop going.
                    updateCurrentTime();
                }
                else if(msg.what == MSG_FOCUS_GROUP_TITLE)
                {
                    groupTitleLayout.requestFocus();
                    groupTitleLayout.requestFocusFromTouch();
                }
                else if(msg.what == MSG_FOCUS_GROUPS)
                {
                    if(groupList != null)
                    {
                        // With the groups already shown only focus moves. Otherwise the no-result
                        // hint is hidden and, when the group list has rows, the groups are
                        // animated in and the channels out; an empty group list leaves the screen
                        // as it is.
                        if(groupList.getVisibility() == View.VISIBLE)
                        {
                            groupList.requestFocus();
                            groupList.requestFocusFromTouch();
                        }
                        else
                        {
                            searchNoResultLayout.setVisibility(View.INVISIBLE);
                            channelList.clearFocus();
                            if(groupList != null && groupList.getCount() > 0)
                            {
                                currentMenuType = BSConfig.MenuType.GROUP;
                                showGroupList();
                                hideChannelList();
                                groupList.requestFocus();
                                groupList.requestFocusFromTouch();
                            }
                        }
                    }
                }
                else if(msg.what == MSG_FOCUS_CHANNELS || msg.what == MSG_PREVIEW_SELECTED_CHANNEL)
                {
                    if(msg.what == MSG_PREVIEW_SELECTED_CHANNEL)
                    {
                        // While the no-result hint is shown focus goes to the group title instead
                        // of previewing. getSelectedItemPosition returns -1 when no row is
                        // selected, which falls back to row 0.
                        if(searchNoResultLayout.getVisibility() == View.VISIBLE)
                        {
                            groupTitleLayout.requestFocus();
                            groupTitleLayout.requestFocusFromTouch();
                            return;
                        }
                        if(channelList.getSelectedItemPosition() < 0)
                        {
                            selectChannel(0, true);
                        }
                        else
                        {
                            selectChannel(channelList.getSelectedItemPosition(), true);
                        }
                        return;
                    }
                    // MSG_FOCUS_CHANNELS only moves focus, with the same redirect to the group
                    // title while the no-result hint is shown.
                    if(searchNoResultLayout.getVisibility() == View.VISIBLE)
                    {
                        groupTitleLayout.requestFocus();
                        groupTitleLayout.requestFocusFromTouch();
                    }
                    else
                    {
                        channelList.requestFocus();
                        channelList.requestFocusFromTouch();
                    }
                }
                else if(msg.what == MSG_STEP_CHANNEL)
                {
                    int step = msg.arg1;
                    stepChannel(step);
                }
                else if(msg.what == MSG_STEP_EPG)
                {
                    int step = msg.arg1;
                    stepEpg(step);
                }
                else if(msg.what == MSG_PLAY_CURRENT_CHANNEL)
                {
                    playCurrentChannel();
                }
                else if(msg.what == MSG_PLAY_LAST_CHANNEL)
                {
                    // Looks the channel up by currentChannelName and plays it in full (asPreview
                    // false); an unknown name does nothing.
                    ChannelBean tempChannelBean = BsDataCleaner.findChannelByName(BsDataCleaner.currentChannelName);
                    if(tempChannelBean != null)
                    {
                        playChannel(tempChannelBean, false);
                    }
                }
            }
        };
    }

    /**
     *
     */
    public void hideChannelList()
    {
        /**
         *  Set Animations
         */
        if(appContext == null || appContext.getResources() == null)
        {
            // Without a context holding resources no animation can be loaded, so the list is
            // hidden and focus handed to the groups at once, the same end state as the animated
            // path.
            channelList.setVisibility(View.INVISIBLE);
            groupList.requestFocus();
            groupList.requestFocusFromTouch();
            return;
        }
        // The list becomes INVISIBLE and hands focus over only in onAnimationEnd, so until the
        // hide animation finishes it stays visible and keeps focus.
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.live_channel_item_hide);
        if (animation != null)
        {
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    channelList.setVisibility(View.INVISIBLE);
                    groupList.requestFocus();
                    groupList.requestFocusFromTouch();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Cancels any show or hide animation still running on the list before starting this
            // one.
            channelList.clearAnimation();
            channelList.startAnimation(animation);
        }
    }

    /**
     *
     */
    public void showChannelList()
    {
        /**
         *  Set Animations
         */
        if(appContext == null || appContext.getResources() == null)
        {
            // Same shortcut as hideChannelList when no animation can be loaded.
            channelList.setVisibility(View.VISIBLE);
            channelList.requestFocus();
            channelList.requestFocusFromTouch();
            return;
        }
        // The list is made VISIBLE in onAnimationStart; focus is requested straight after
        // startAnimation, again when the animation starts and again when it ends, so the list
        // holds focus through the whole transition.
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.live_channel_item_show);
        if (animation != null)
        {
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    channelList.setVisibility(View.VISIBLE);
                    channelList.requestFocus();
                    channelList.requestFocusFromTouch();
                }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    channelList.requestFocus();
                    channelList.requestFocusFromTouch();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            channelList.clearAnimation();
            channelList.startAnimation(animation);
            channelList.requestFocus();
            channelList.requestFocusFromTouch();
        }
    }

    /**
     *  update EPG NOW and NEXT
     */
    public void refreshCurrentEpg()
    {
        // Recomputes only when the held programme no longer covers the current time. E.g. nowEpg
        // 20:00 to 21:00 checked at 21:05: its end is before now, so findEpgNowNext runs again for
        // currentChannelId. With nowEpg null nothing is recomputed.
        if(nowEpg != null)
        {
            long timeMS = System.currentTimeMillis();
            if(nowEpg.getTimeMS() > timeMS || nowEpg.getEndTimeMS() < timeMS)
            {
                findEpgNowNext(BsDataCleaner.currentChannelId, null);
            }
        }
    }

    /**
     * Called from the pin key click listener
     * @param digit: pin code number, -1 to delete the last one
     */
    public void onPinKey(int digit)
    {
        // Keys are ignored while a checked PIN waits for MSG_PIN_VERIFIED or MSG_RESET_PIN.
        if(pinLocked)
        {
            return;
        }
        // Any earlier result text is cleared on each accepted key.
        pinResultText.setText("");
        if(digit == -1)
        {
            // Delete works for one to three typed digits: with "12" (size 2) slot 2 loses its
            // highlight, slot 1 is blanked and pinInput becomes "1". With nothing typed it does
            // nothing.
            final int size = pinInput.length();
            if(size > 0 && size < 4)
            {
                pinPassButtons[size].setBackgroundResource(R.drawable.settings_pincode_pass_button_normal_bg);
                pinDigitViews[size - 1].setText("");
                pinInput = pinInput.substring(0, size - 1);
            }
        }
        else
        {
            // The first blank slot receives the digit, so the slot index equals the number of
            // digits typed before, e.g. i is 2 for the third digit.
            for (int i = 0; i < 4; i++)
            {
                if(pinDigitViews[i].getText().length() == 0)
                {
                    // set the digit and check
                    pinInput += digit;
                    pinDigitViews[i].setText("*");

                    // highlight the next digit
                    if(i < 3)
                    {
                        pinPassButtons[i + 1].setBackgroundResource(R.drawable.settings_pincode_pass_button_selected_bg);
                    }

                    // check pin code
                    if(i == 3)
                    {
                        // The stored PIN comes from preferences under PIN_CODE_KEY, falling back
                        // to Config.DEFAULT_PIN_CODE when none is saved. A match shows white
                        // confirmation text and posts MSG_PIN_VERIFIED after 500 ms; a mismatch
                        // shows red text and posts MSG_RESET_PIN after 1000 ms.
                        final String savedPin = AppUtils.getString(BSConfig.PIN_CODE_KEY, Config.DEFAULT_PIN_CODE);
                        if(savedPin.equals(pinInput))
                        {
                            pinResultText.setText(appContext.getResources().getString(R.string.lock_correct_pin_code));
                            pinResultText.setTextColor(Color.WHITE);
                            uiHandler.sendEmptyMessageDelayed(MSG_PIN_VERIFIED, 500);
                        }
                        else
                        {
                            pinResultText.setText(appContext.getResources().getString(R.string.settings_item_wrong_pin_code));
                            pinResultText.setTextColor(Color.RED);
                            uiHandler.sendEmptyMessageDelayed(MSG_RESET_PIN, 1000);
                        }
                        // Cleared and locked at once, so nothing typed during the delay reaches
                        // the check.
                        pinInput = "";
                        pinLocked = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     *
     * @param chBean object
     */
    public void selectResolution(ChannelBean chBean)
    {
        // Keeps currentResolution when the channel has a source with that resolution. Otherwise it
        // scans BSConfig.RESOLUTIONS in its own order and takes the first one any source offers,
        // saving it under RESOLUTION_KEY. E.g. current "720" with sources "1080" and "480": no
        // match, so whichever of those two comes first in RESOLUTIONS is chosen.
        try
        {
            if(chBean.getSources().size() > 1)
            {
                if(AppUtils.isNotEmpty(BsDataCleaner.currentResolution))
                {
                    for (ChannelBean.SourcesBean tempSourceBean : chBean.getSources())
                    {
                        if(AppUtils.isNotEmpty(tempSourceBean.resolution))
                        {
                            if(tempSourceBean.resolution.equals(BsDataCleaner.currentResolution)) // check for available source
                            {
                                return;
                            }
                        }
                    }
                }
                // RESET the current Source data
                BsDataCleaner.currentResolution = "";
                // The reset to "" above stays in effect, unsaved, when no listed resolution is
                // offered; a single-source channel or any exception also ends with "".
                for (String resolution: BSConfig.RESOLUTIONS)
                {
                    for (ChannelBean.SourcesBean tempSourceBean : chBean.getSources())
                    {
                        if(AppUtils.isNotEmpty(tempSourceBean.resolution))
                        {
                            if(tempSourceBean.resolution.equals(resolution))
                            {
                                BsDataCleaner.currentResolution = resolution;
                                AppUtils.putString(BSConfig.RESOLUTION_KEY, BsDataCleaner.currentResolution);
                                return;
                            }
                        }
                    }
                }
            }
            else
            {
                BsDataCleaner.currentResolution = "";
            }
        } catch (Exception ignored) {
            // RESET the current Source data
            BsDataCleaner.currentResolution = "";
        }
    }

    /**
     * Method to set the current EPG Now and EPG Next
     * @param chId current channel id
     * @param currentEpg the programme chosen by the user, or null to use the current time
     */
    public void findEpgNowNext(int chId, EpgBeans.EpgBean currentEpg)
    {
        // The three fields are cleared first, so a missing guide returns with all of them null
        // rather than describing another channel.
        try
        {
            previousEpg = null;
            nowEpg = null;
            nextEpg = null;
            if(BsCacheCleaner.epgByChannel == null)
            {
                return;
            }

            // The guide is keyed by channel id, then by a date key whose list holds that date's
            // programmes.
            HashMap<Long, List<EpgBeans.EpgBean>> epgDateMap = BsCacheCleaner.epgByChannel.get(chId);
            if(epgDateMap == null || epgDateMap.isEmpty())
            {
                return;
            }

            // Dates are walked in Config.epgDescending order, and previous and next follow that
            // walk order across dates, not only within one date.
            List<Long> dates = new ArrayList<>(epgDateMap.keySet());
            if(Config.epgDescending)
            {
                Collections.sort(dates, Collections.reverseOrder());
            }
            else
            {
                Collections.sort(dates);
            }

            List<EpgBeans.EpgBean> epgBeans;
            final long now = new Date().getTime();
            // State 0 searches for the current programme, 1 takes the very next one as nextEpg,
            // and 2 stops both loops. Example with A 19:00–20:00, B 20:00–21:00 and C 21:00–22:00
            // at 20:30: A becomes previousEpg, B nowEpg, C nextEpg, and the walk stops.
            int epgFound = 0; // 0 - start searching | 1 - found now | 2 - found next
            for (int i = 0; i < dates.size(); i++)
            {
                final long epgDate = dates.get(i);
                epgBeans = epgDateMap.get(epgDate);
                if(epgBeans != null)
                {
                    for (EpgBeans.EpgBean epg : epgBeans)
                    {
                        if(epgFound == 0)
                        {
                            // With a programme passed in it is matched by id, so a recording the
                            // user picked becomes nowEpg whatever the time; with null the running
                            // one is found by start < now < end, both strict.
                            if(currentEpg != null)
                            {
                                /**
                                 *  USER - SELECTED THE EPG
                                 */
                                if(epg.getId().equals(currentEpg.getId()))
                                {
                                    nowEpg = epg;
                                    epgFound = 1;
                                    // Skips the checks below so the matched programme is not also
                                    // taken as nextEpg.
                                    continue;
                                }
                                else // Previous EPG
                                {
                                    // previousEpg is overwritten by every programme before the
                                    // match; if nothing matches it ends as the last programme
                                    // walked and nowEpg and nextEpg stay null.
                                    previousEpg = epg;
                                }
                            }
                            else
                            {
                                /**
                                 *  Auto Detect the running programme
                                 */
                                if(epg.getTimeMS() < now && epg.getEndTimeMS() > now)
                                {
                                    nowEpg = epg;
                                    epgFound = 1;
                                    continue;
                                }
                                else // Previous EPG
                                {
                                    previousEpg = epg;
                                }
                            }
                        }
                        if(epgFound == 1)
                        {
                            // nextEpg can come from the following date, and its date label is set
                            // through dateAdapter, so that adapter must already exist; if the call
                            // throws, the catch below ends the search with the fields as already
                            // set.
                            nextEpg = epg;
                            epg.setDate(dateAdapter.formatDate(epgDate));
                            epgFound = 2;
                        }
                        if(epgFound == 2)
                        {
                            break;
                        }
                    }
                    if(epgFound == 2)
                    {
                        break;
                    }
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     *
     */
    public void updatePreviewRect()
    {
        if(previewPlayer != null)
        {
            // getDrawingRect gives the player's own coordinates, and
            // offsetDescendantRectToMyCoords shifts them into rootView's, which is cast to
            // ViewGroup and must contain the player.
            previewPlayer.getDrawingRect(previewRect);
            ((ViewGroup)rootView).offsetDescendantRectToMyCoords(previewPlayer, previewRect);
        }
    }

    /**
     *
     */
    public void hideGroupList()
    {
        if(appContext == null || appContext.getResources() == null)
        {
            // The group list goes GONE, not INVISIBLE as the channel list does; onKey's back
            // handling tests for GONE to tell that the channel list is in front.
            groupList.setVisibility(View.GONE);
            return;
        }
        // GONE is applied in onAnimationEnd, so the list stays visible while the hide animation
        // plays.
        final Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.live_group_item_hide);
        if (animation != null)
        {
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    groupList.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            groupList.clearAnimation();
            groupList.startAnimation(animation);
        }
    }

    /**
     *
     */
    public void showGroupList()
    {
        if(appContext == null || appContext.getResources() == null)
        {
            // Same shortcut as the other show and hide methods when no animation can be loaded.
            groupList.setVisibility(View.VISIBLE);
            groupList.requestFocus();
            groupList.requestFocusFromTouch();
            return;
        }
        // Mirrors showChannelList: VISIBLE at animation start, with focus requested after
        // starting, at start and at end.
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.live_group_item_show);
        if (animation != null)
        {
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    groupList.setVisibility(View.VISIBLE);
                    groupList.requestFocus();
                    groupList.requestFocusFromTouch();
                }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    groupList.requestFocus();
                    groupList.requestFocusFromTouch();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            groupList.clearAnimation();
            groupList.startAnimation(animation);
            groupList.requestFocus();
            groupList.requestFocusFromTouch();
        }
    }

    /**
     *
     */
    public void hideAllLists()
    {
        // All lists become INVISIBLE, the group list included, so afterwards onKey's back test
        // does not see GONE and leaves the page.
        groupList.setVisibility(View.INVISIBLE);
        channelList.setVisibility(View.INVISIBLE);
        previewPlayer.setVisibility(View.INVISIBLE);
        epgList.setVisibility(View.INVISIBLE);
        epgEmptyLayout.setVisibility(View.INVISIBLE);
        dateList.setVisibility(View.INVISIBLE);
    }

    /**
     *
     */
    public void clearAdapters()
    {
        // Drops and detaches the adapters, so later code sees null adapters until loadGroups,
        // loadChannels, loadEpgDates or showEpgForDate builds new ones.
        groupAdapter = null;
        channelAdapter = null;
        epgAdapter = null;
        dateAdapter = null;
        groupList.setAdapter(null);
        channelList.setAdapter(null);
        epgList.setAdapter(null);
        dateList.setAdapter(null);
    }

    /**
     *
     */
    public void reset()
    {
        // Returns the page to its unloaded state: groupsLoaded false so the next loadGroups
        // rebuilds, title cleared and page hidden.
        groupsLoaded = false;
        groupAdapter = null;
        groupList.setAdapter(null);
        channelAdapter = null;
        channelList.setAdapter(null);
        dateAdapter = null;
        dateList.setAdapter(null);
        epgAdapter = null;
        epgList.setAdapter(null);

        fragmentLayout.setVisibility(View.GONE);
        groupTitleLayout.setVisibility(View.GONE);
        groupTitleName.setText("");
        clearAdapters();
        hideAllLists();
    }

    /**
     * This will load the Channel Groups and set list properly
     */
    public void loadGroups()
    {
        // The adapter is rebuilt only while groupsLoaded is false; restoring the last channel and
        // focusing run on every call that gets past the empty checks.
        if(!groupsLoaded)
        {
            fragmentLayout.setVisibility(View.VISIBLE);
            groupTitleLayout.setVisibility(View.GONE);
            groupTitleName.setText("");
            clearAdapters();
            hideAllLists();

            // With no groups it returns before restoreLastChannel and focusDefaultView, leaves
            // groupsLoaded false and leaves the loading indicator as it was.
            if(BsDataCleaner.groups == null || BsDataCleaner.groups.isEmpty())
            {
                groupList.setAdapter(null);
                return;
            }
            else
            {
                try
                {
                    // A failing adapter constructor returns the same way, so the next call tries
                    // again.
                    groupAdapter = new GroupAdapter(appContext, BsDataCleaner.groups, groupList);
                }
                catch (Exception e)
                {
                    return;
                }
                groupList.setAdapter(groupAdapter);
                // hideAllLists has just made the list INVISIBLE, so this branch runs here and
                // showGroupList animates it in.
                if(groupList.getVisibility() != View.VISIBLE)
                {
                    groupList.setVisibility(View.VISIBLE);
                    showGroupList();
                }
                // The loading indicator shown by onCreateView is hidden only here, once groups
                // exist.
                loadingProgress.setVisibility(View.GONE);

                // Group Listener
                groupList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // go to the selected position
                        groupList.setSelectionFromTop(position, groupSelectionOffset);
                    }
                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                    }
                });
                // Group Listener for Clicks
                groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Each group row carries its group id as an Integer tag; a row without a
                        // tag does not react to clicks.
                        if (v.getTag() != null)
                        {
                            int groupId = (Integer) v.getTag();
                            selectGroup(position, groupId);
                        }
                    }
                });

                groupList.setVerticalScrollBarEnabled(false);
            }
            // Marked loaded only after the adapter and listeners are in place, which lets
            // selectGroup and restoreLastChannel act.
            groupsLoaded = true;
        }
        // Runs even when groups were already loaded, and raises restoreChannelPending before its
        // own checks.
        restoreLastChannel();

        focusDefaultView();
    }

    /**
     *
     */
    public void backToGroups()
    {
        // Leaves any EPG playback state, sends MSG_STOP to the main handler, and shows the
        // groups at once without animation.
        BsDataCleaner.playingEpgId = "";
        TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_STOP);
        hideAllLists();
        currentMenuType = BSConfig.MenuType.GROUP;
        groupList.setVisibility(View.VISIBLE);
        groupList.requestFocus();
        groupList.requestFocusFromTouch();
    }

    /**
     *
     */
    public void resetPinCode()
    {
        // Unlocks the pad, highlights the first slot, returns the other three to normal and blanks
        // every digit and the result text.
        pinInput = "";
        pinLocked = false;
        for (int i = 0; i < 4; i++)
        {
            if(i == 0)
            {
                pinPassButtons[i].setBackgroundResource(R.drawable.settings_pincode_pass_button_selected_bg);
            }
            else
            {
                pinPassButtons[i].setBackgroundResource(R.drawable.settings_pincode_pass_button_normal_bg);
            }
            pinDigitViews[i].setText("");
        }
        pinResultText.setText("");
    }

    /**
     * Init Channel Lists and set list properly
     * @param groupId the group id
     */
    public final void loadChannels(final int groupId)
    {
        // All three hints are hidden first so only the outcome of this load shows.
        favoriteHintLayout.setVisibility(View.GONE);
        noItemsLayout.setVisibility(View.GONE);
        pinCodeLayout.setVisibility(View.GONE);
        // Without the channel list or the group map, the favourite group shows its hint and every
        // other group the no-items layout.
        if(channelList == null || BsDataCleaner.groups == null)
        {
            if(groupId == BSConfig.FAVORITE_GROUP)
            {
                favoriteHintLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                noItemsLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        /**
         *
         */
        if(groupId == BSConfig.HISTORY_GROUP)
        {
            // The history group is refreshed before being read, and the search group runs
            // BsDataCleaner.search with an empty query before its channels are read.
            BsDataCleaner.refreshHistory();
        }
        else if(groupId == BSConfig.SEARCH_GROUP)
        {
            BsDataCleaner.search("");
        }

        /**
         *
         */
        List<ChannelBean> channels = new ArrayList<>();
        // An unknown group id leaves the empty list, which takes the no-items path below.
        Group tempGroup = BsDataCleaner.groups.get(groupId);
        if (tempGroup != null)
        {
            channels = tempGroup.channels;
        }

        /**
         *
         */
        if(!AppUtils.hasItems(channels))
        {
            // An empty group shows its hint and returns to the group list through backToGroups,
            // which also sends MSG_STOP.
            if(groupId == BSConfig.FAVORITE_GROUP)
            {
                favoriteHintLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                noItemsLayout.setVisibility(View.VISIBLE);
            }
            backToGroups();
            return;
        }
        try
        {
            // A failing constructor is treated like an empty adapter.
            channelAdapter = new ChannelAdapter(groupId, channels, appContext, channelList);
        }
        catch (Exception e)
        {
            channelAdapter = null;
        }

        // An adapter with no rows detaches the list and returns without a hint and without
        // clearing restoreChannelPending.
        if(channelAdapter == null || channelAdapter.isEmpty())
        {
            channelList.setAdapter(null);
            return;
        }
        channelList.setAdapter(channelAdapter);
        // When the list was hidden it is shown at once, the group list is animated to GONE and the
        // channel list animated in.
        if(channelList.getVisibility() != View.VISIBLE)
        {
            channelList.setVisibility(View.VISIBLE);
            channelList.requestFocus();
            channelList.requestFocusFromTouch();
            hideGroupList();
            showChannelList();
        }
        // No row is previewed in the search group. With a restore pending and a last channel name,
        // focusCurrentChannel previews the row of currentChannelId; otherwise row 0 is previewed.
        if(!channelAdapter.isEmpty() && groupId != BSConfig.SEARCH_GROUP)
        {
            if(restoreChannelPending && !BsDataCleaner.currentChannelName.isEmpty())
            {
                focusCurrentChannel();
            }
            else
            {
                selectChannel(0, true);
            }
        }
        // Cleared here on both paths, so a pending restore applies to one successful load only.
        restoreChannelPending = false;
        // Channel Selected - loads the channel preview & epg
        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // go to the selected position
                channelList.setSelectionFromTop(position, channelSelectionOffset);
                selectChannel(position, false);
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
            }
        });

        // Channel clicked - preview it, or play it when it is already previewed
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                searchKeyboardLayout.setVisibility(View.GONE);

                // Clicking the channel that is already previewed live, outside full screen, sends
                // MSG_FULL_SCREEN instead of restarting it.
                ChannelBean selChannel = (ChannelBean)channelAdapter.getItem(position);
                if(selChannel == null)
                {
                    return;
                }
                /**
                 *  Auto-Play Again
                 */
                if(BsDataCleaner.currentChannelId == selChannel.getChid() && BsDataCleaner.playingEpgId.isEmpty()
                        && !TalvoLio.isFullScreen)
                {
                    TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_FULL_SCREEN);
                    return;
                }
                // While a recording plays, a browsing pass first clears the guide and date lists,
                // then the preview pass starts live playback and clears playingEpgId.
                if(!BsDataCleaner.playingEpgId.isEmpty())
                {
                    selectChannel(position, false);
                }

                /**
                 *  Auto preview again here
                 */
                selectChannel(position, true);
                BsDataCleaner.playingEpgId = "";
            }
        });
        // Channel Long Click
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Returns toggleFavorite's result, so the long press is consumed only when a
                // favourite was added or removed.
                return toggleFavorite(position);
            }
        });
    }

    /**
     * Epg Dates adapter and set list properly
     * @param chId the channel id of the EPG
     */
    public final void loadEpgDates(final int chId)
    {
        try
        {
            // Both lists and the empty hint are cleared before checking the guide, so a channel
            // without a guide never shows another channel's dates.
            dateList.setAdapter(null);
            dateList.setVisibility(View.INVISIBLE);

            epgList.setAdapter(null);
            epgList.setVisibility(View.INVISIBLE);
            epgEmptyLayout.setVisibility(View.INVISIBLE);

            previewPlayer.setVisibility(View.VISIBLE);

            /**
             *  the epg dates + epg list
             */
            if (BsCacheCleaner.epgByChannel == null || BsCacheCleaner.epgByChannel.get(chId) == null || BsCacheCleaner.epgByChannel.get(chId).isEmpty())
            {
                // No guide for the channel: only the empty hint and the preview player stay
                // visible.
                epgEmptyLayout.setVisibility(View.VISIBLE);
                return;
            }

            dateAdapter = new DateAdapter(appContext, dateList, chId, BsCacheCleaner.epgByChannel.get(chId));
            dateList.setAdapter(dateAdapter);
            if(dateAdapter.isEmpty())
            {
                epgEmptyLayout.setVisibility(View.VISIBLE);
                return;
            }
            // While the previewed channel is the current one, a date picked earlier
            // (selectedDateIndex 0 or more) is restored; selectChannel resets it to -1 whenever it
            // starts a preview, and then the adapter's own selected index is used.
            if(BsDataCleaner.currentChannelId == BsDataCleaner.previewChannelId)
            {
                if(BsDataCleaner.selectedDateIndex > -1)
                {
                    dateList.setSelection(BsDataCleaner.selectedDateIndex);
                }
                else
                {
                    dateList.setSelection(dateAdapter.getSelectedIndex());
                }
            }
            else
            {
                dateList.setSelection(dateAdapter.getSelectedIndex());
            }

            dateList.setVisibility(View.VISIBLE);
            // Dates Listener
            dateList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    showEpgForDate(position, chId);
                    selectDate(position);
                }
                @Override
                public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                }
            });
            // A click focuses the date list and marks the row without rebuilding the guide.
            dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    dateList.requestFocus();
                    dateList.requestFocusFromTouch();
                    selectDate(position);
                }
            });
        }
        catch (Exception ignored){}
    }

    /**
     * Sends the channel to the player
     * @param selChannel bean selected
     * @param asPreview true to start it as a preview
     */
    public void playChannel(final ChannelBean selChannel, boolean asPreview) {
        /** check for Restricted Access - If need the PIN**/
        boolean isRestricted = false;
        // The channel counts as restricted when any of its tags is restricted; the flag goes to
        // the player as isRestricted.
        for (ChannelBean.TagsBean tagsBean : selChannel.getTags()) {
            if (tagsBean.isRestrictedAccess()) {
                isRestricted = true;
                break;
            }
        }
        /** Build the message **/
        Message msgObj = new Message();
        // MSG_PLAY to the main handler carries the play request in its Bundle.
        msgObj.what = TalvoLio.MSG_PLAY;
        Bundle bundle = new Bundle();
        bundle.putString("chId", String.valueOf(selChannel.getChid()));
        bundle.putString("sid", String.valueOf(selChannel.getSid()));
        // The first source's address is the default URL, so the channel needs at least one source.
        String videoUrl = selChannel.getSources().get(0).getAddress();
        /** you can select different resolution (if available) **/
        if (selChannel.getSources().size() > 1 && AppUtils.isNotEmpty(BsDataCleaner.currentResolution)) {
            // With several sources and a chosen resolution, the first source whose non-empty
            // resolution equals it supplies the URL; if none does, the first source stays.
            for (ChannelBean.SourcesBean tempSourceBean: selChannel.getSources())
            {
                if(!AppUtils.isNotEmpty(tempSourceBean.resolution))
                {
                    continue;
                }
                if(!tempSourceBean.resolution.equals(BsDataCleaner.currentResolution))
                {
                    continue;
                }
                videoUrl = tempSourceBean.address;
                break;
            }
        }
        /** when Cast Android**/
        if (Config.isCastMode())
        {
            // In cast mode the URL is the stream API base joined with "/" and the source address.
            String path = BSUser.getApiUrl(BSUser.ApiType.STREAM);
            bundle.putString("url", path+ "/" + videoUrl);
        }
        /** when BS **/
        if (Config.isBsMode()) {
            // In BS mode the address is sent as it is; when neither mode applies the Bundle has no
            // url.
            bundle.putString("url", videoUrl);
        }

        bundle.putString("name", selChannel.getName().getInit());
        bundle.putString("subId", "");
        // subTitle carries the resolution chosen by selectResolution, "" when there is none.
        bundle.putString("subTitle",BsDataCleaner.currentResolution);
        bundle.putBoolean("isRestricted", isRestricted);
        bundle.putString("videoType", BSConfig.VideoType.LIVE.name());
        bundle.putString("logo", selChannel.getLogo().getImage().getBig());
        bundle.putString("menuType", BSConfig.MenuType.CHANNEL.name());
        /** add extra parameter if it's a preview **/
        if (asPreview) {
            // isPreview is written only for previews; full plays leave the key absent.
            bundle.putBoolean("isPreview", true);
        }
        if(BsDataCleaner.currentGroupId == BSConfig.HISTORY_GROUP)
        {
            // Plays started from the history group carry isNoHistory.
            bundle.putBoolean("isNoHistory", true);
        }
        msgObj.setData(bundle);
        // Returns once the request is posted; the main handler does the playing.
        TalvoLio.mainHandler.sendMessage(msgObj);
    }

    /**
     *
     */
    public void playCurrentChannel()
    {
        // Looks the current channel up by id in channelMap; an unknown id does nothing.
        ChannelBean selChannel = BsDataCleaner.channelMap.get(BsDataCleaner.currentChannelId);
        if(selChannel != null)
        {
            playChannel(selChannel, false);
        }
    }

    /**
     *
     */
    public void searchChannels()
    {
        if(searchNoResultLayout != null)
        {
            // The no-result hint is hidden first so it only shows for this query.
            searchNoResultLayout.setVisibility(View.INVISIBLE);
        }
        // Needs an adapter from loadChannels; before that a search does nothing.
        if (channelAdapter == null)
        {
            return;
        }
        /**
         *  Search Channel List
         */
        List<ChannelBean> channels = BsDataCleaner.search(searchText);
        // A null result leaves the list as it is; an empty one shows the hint, and any non-null
        // result is handed to the adapter under SEARCH_GROUP.
        if (channels != null)
        {
            if(channels.isEmpty() && searchNoResultLayout != null)
            {
                searchNoResultLayout.setVisibility(View.VISIBLE);
            }
            channelAdapter.setChannels(BSConfig.SEARCH_GROUP, channels);
            channelAdapter.notifyDataSetChanged();
        }
    }

    public void focusCurrentChannel()
    {
        // Only acts while the pager shows the live page.
        if(TalvoLio.viewPager.getCurrentItem() != BSConfig.LIVE_PAGE)
        {
            return;
        }
        // Linear scan for the row whose chid equals currentChannelId; the first match is previewed
        // and no match changes nothing. channelAdapter must be set, and it is null between
        // selectGroup and loadChannels.
        for (int i = 0; i < channelAdapter.getCount(); i++)
        {
            ChannelBean selChannel = (ChannelBean) channelAdapter.getItem(i);
            if(selChannel == null)
            {
                continue;
            }
            if(selChannel.getChid() == BsDataCleaner.currentChannelId)
            {
                selectChannel(i, true);
                break;
            }
        }
    }
    public void restoreLastChannel()
    {
        /**
         *  will be auto-set the previous watch channel
         */
        restoreChannelPending = true;
        // The flag is raised before any check, so even a restore that stops early makes the next
        // loadChannels focus the saved channel.
        if(!groupsLoaded)
        {
            return;
        }
        if(TalvoLio.viewPager.getCurrentItem() != BSConfig.LIVE_PAGE)
        {
            return;
        }
        if(groupAdapter == null)
        {
            return;
        }
        /**
         *  Restore the last watched channel and its group
         */
        BsDataCleaner.currentChannelName = AppUtils.getString(BSConfig.LAST_CHANNEL_KEY, "");
        // The saved name comes from preferences under LAST_CHANNEL_KEY; an empty name stops here.
        if(BsDataCleaner.currentChannelName.isEmpty())
        {
            return;
        }
        // Group and channel ids are written before being checked, so an unknown name leaves
        // BSConfig.INVALID_ID in them.
        BsDataCleaner.currentGroupId = BsDataCleaner.findGroupId(BsDataCleaner.currentChannelName);
        if(BsDataCleaner.currentGroupId == BSConfig.INVALID_ID)
        {
            return;
        }
        BsDataCleaner.currentChannelId = BsDataCleaner.findChannelId(BsDataCleaner.currentChannelName);
        if(BsDataCleaner.currentChannelId == BSConfig.INVALID_ID)
        {
            return;
        }

        /**
         * When the channel list is shown, reselect its selected channel
         */
        if(channelList.getVisibility() == View.VISIBLE)
        {
            // With the channel list shown and a row selected, that row's guide is refreshed and no
            // group is opened.
            if(channelList.getSelectedItemPosition() >= 0)
            {
                selectChannel(channelList.getSelectedItemPosition(), false);
                return;
            }
        }

        /**
         *  Otherwise open the group of the channel
         */
        if(groupAdapter == null)
        {
            return;
        }
        // Otherwise the saved channel's group is opened; selectGroup posts MSG_SHOW_CHANNELS, and
        // loadChannels then sees restoreChannelPending and focuses the channel. A group not in the
        // adapter gives a negative position and nothing opens.
        final int groupPosition = groupAdapter.indexOfGroup(BsDataCleaner.currentGroupId);
        if(groupPosition >= 0)
        {
            selectGroup(groupPosition, BsDataCleaner.currentGroupId);
        }
    }

    /**
     * Selects a channel of the channel list
     * @param startPreview true to start the channel in the preview player
     */
    public final void selectChannel(int position, boolean startPreview)
    {
        // Updates the EPG panel for a row and, with startPreview true, makes it the current
        // channel and starts it. Any exception leaves whatever fields were already set.
        try
        {
            // will ignore the channel list when keyboard shown | pin
            if(searchKeyboardLayout.getVisibility() == View.VISIBLE ||
                    pinCodeLayout.getVisibility() == View.VISIBLE)
            {
                // Rows are ignored while the search keyboard or the PIN pad is shown.
                return;
            }
            ChannelBean selChannel = (ChannelBean) channelAdapter.getItem(position);
            if (selChannel == null)
            {
                return;
            }
            // A row without a non-empty first source address is skipped before any state changes.
            if (selChannel.getSources() == null || selChannel.getSources().isEmpty())
            {
                return;
            }
            if (selChannel.getSources().get(0).getAddress() == null || !AppUtils.isNotEmpty(selChannel.getSources().get(0).getAddress()))
            {
                return;
            }

            // The preview id and name change on every call, even for a browsing pass, and decide
            // which channel's guide is accepted in cast mode.
            BsDataCleaner.previewChannelId = selChannel.getChid(); // chId
            BsDataCleaner.previewChannelName = selChannel.getName().getInit();
            // Get EPG - NOW - NEXT
            int chId = Config.isBsMode() && selChannel.getEpgSameAs() > 0 ? selChannel.getEpgSameAs():selChannel.getChid();
            // In BS mode a channel with a positive epgSameAs shows that channel's guide: chid 12
            // with epgSameAs 7 looks up guide 7, and 7 goes out in MSG_SHOW_EPG_DATES.
            findEpgNowNext(chId, null);
            // the epg
            if (!startPreview)
            {
                // A browsing pass clears the old date and guide lists so they never show beside a
                // different channel; loadEpgDates refills them.
                dateList.setAdapter(null);
                dateList.setVisibility(View.INVISIBLE);

                epgList.setAdapter(null);
                epgList.setVisibility(View.INVISIBLE);
                epgEmptyLayout.setVisibility(View.INVISIBLE);

                // the Preview Player
                previewPlayer.setVisibility(View.VISIBLE);
            }

            if(nowEpg != null)
            {
                // Removing pending messages first keeps only the newest channel's request when
                // rows are moved through quickly.
                uiHandler.removeMessages(MSG_SHOW_EPG_DATES);
                Message msg = new Message();
                msg.what = MSG_SHOW_EPG_DATES;
                msg.arg1 = chId;
                uiHandler.sendMessage(msg);
            }
            else
            {
                /**
                 *  Only Cast
                 */
                if(Config.isCastMode() && !startPreview)
                {
                    // With no local guide in cast mode, CMD_CHANNEL_EPG is sent for the channel
                    // after 300 ms.
                    CommandSender.sendDelayed(TalvoLio.CMD_CHANNEL_EPG, 1, selChannel.getChid(), 300);
                }
                /**
                 *  bs
                 */
                if(Config.isBsMode())
                {
                    // In BS mode a channel with no running programme shows the empty-guide hint.
                    epgEmptyLayout.setVisibility(View.VISIBLE);
                }
            }

            if (startPreview)
            {
                // The preview pass makes the row the current channel: id and name are set, the
                // name saved under LAST_CHANNEL_KEY for restoreLastChannel, the favourite flag
                // read from the store, and the chosen date and playing recording reset.
                selectedChannelView = channelList.getSelectedView();
                /**
                 *  Preview - Already Selected channel
                 */
                BsDataCleaner.currentChannelId = selChannel.getChid(); // chId
                BsDataCleaner.currentChannelName = selChannel.getName().getInit(); // channelName
                AppUtils.putString(BSConfig.LAST_CHANNEL_KEY, BsDataCleaner.currentChannelName);
                BsDataCleaner.isFavorite = TalvoLio.favoriteStore.find(BsDataCleaner.currentChannelName,
                        BSConfig.GroupType.FAVORITE.ordinal()) != null; // is favorite ??

                /**
                 *  Reset EPG if From EPG -> Show Current Epg
                 */
                BsDataCleaner.selectedDateIndex = -1;
                BsDataCleaner.playingEpgId = "";

                previewPlayer.setVisibility(View.VISIBLE);
                searchKeyboardLayout.setVisibility(View.GONE);
                // The player is made visible before its bounds are measured into previewRect.
                updatePreviewRect();
                /**
                 *  Resolutions
                 */
                selectResolution(selChannel);
                // selectResolution has run first because playChannel reads currentResolution for
                // the source URL and the subTitle.
                playChannel(selChannel, true);
                currentMenuType = BSConfig.MenuType.CHANNEL;
                channelList.requestFocus();
                channelList.requestFocusFromTouch();
                channelList.setSelection(position);
                channelAdapter.setHighlight(false);
                channelAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ignored){}
    }

    /**
     *  FavoriteAdded or Removed
     * @param position: the selected item in channel position
     * @return true -> FavoriteAdded or Removed
     */
    public final boolean toggleFavorite(final int position)
    {
        /**
         *  When user long click item ->
         */
        channelList.requestFocus();
        // Focus returns to the channel list before any check.
        channelList.requestFocusFromTouch();
        ChannelBean selChannel = (ChannelBean) channelAdapter.getItem(position);
        if(selChannel == null)
        {
            return false;
        }
        // Restricted channels and rows without a first source address are refused with false, so
        // the long press is not consumed.
        if(selChannel.isRestricted())
        {
            return false;
        }
        if(selChannel.getSources() == null || selChannel.getSources().isEmpty())
        {
            return false;
        }
        if(selChannel.getSources().get(0).getAddress() == null)
        {
            return false;
        }
        final  String channelName = selChannel.getName().getInit();

        // The favourite store decides the direction: absent means add, present means remove, each
        // with a toast naming the channel.
        if(TalvoLio.favoriteStore.find(channelName,
                BSConfig.GroupType.FAVORITE.ordinal()) == null)
        {
            BsDataCleaner.addFavorite(channelName);
            AppUtils.showToast(appContext.getApplicationContext(), channelName, appContext.getString(R.string.favorite_added));
        }
        else
        {
            BsDataCleaner.removeFavorite(channelName);
            AppUtils.showToast(appContext.getApplicationContext(), channelName, appContext.getString(R.string.favorite_removed));
        }
        channelAdapter.notifyDataSetChanged();

        // In the favourite group a removal shifts the rows. An empty store returns to the groups;
        // otherwise the row above the removed one is previewed, e.g. removing row 3 previews row
        // 2, and removing row 0 previews the new row 0.
        if(BsDataCleaner.currentGroupId == BSConfig.FAVORITE_GROUP)
        {
            int size = TalvoLio.favoriteStore.count(BSConfig.GroupType.FAVORITE.ordinal());
            if(size == 0)
            {
                backToGroups();
            }
            else
            {
                if(position == 0)
                {
                    selectChannel(0, true);
                }
                if(position > 0)
                {
                    selectChannel(position - 1, true);
                }
            }
        }
        return true;
    }

    /**
     * Selects an item of the date list
     * @param position the date position
     */
    public final void selectDate(int position)
    {
        // Positions outside the adapter are ignored.
        if(position >= 0 && position < dateAdapter.getCount())
        {
            dateList.setSelection(position);
            dateAdapter.setSelectedIndex(position);
            dateAdapter.notifyDataSetChanged();
            // The index is remembered only while the previewed channel is the current one, which
            // is when loadEpgDates restores it.
            if(BsDataCleaner.currentChannelId == BsDataCleaner.previewChannelId)
            {
                BsDataCleaner.selectedDateIndex = dateAdapter.getSelectedIndex();
            }
        }
    }

    /**
     *
     * @param position the position in the group list
     * @param groupId the group id
     */
    public final void selectGroup(final int position, final int groupId)
    {
        // Ignored until loadGroups has finished.
        if(!groupsLoaded)
        {
            return;
        }
        /**
         * Show the channels of the given group
         */
        final Group group = BsDataCleaner.groups.get(groupId);
        // An id with no group does nothing; otherwise every list but the groups is hidden, along
        // with the keyboard, hints and PIN pad.
        if (group != null) {
            groupList.setVisibility(View.VISIBLE);
            channelList.setVisibility(View.INVISIBLE);
            previewPlayer.setVisibility(View.INVISIBLE);
            epgList.setVisibility(View.INVISIBLE);
            epgEmptyLayout.setVisibility(View.INVISIBLE);

            dateList.setVisibility(View.INVISIBLE);
            searchKeyboardLayout.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.GONE);
            favoriteHintLayout.setVisibility(View.GONE);
            pinCodeLayout.setVisibility(View.GONE);
            // set the Group
            groupTitleLayout.setVisibility(View.VISIBLE);
            // Titles of groups with ids 0 and above are shown in capitals; negative ids keep their
            // case.
            groupTitleName.setAllCaps(groupId >= 0);
            groupTitleName.setText(group.name);

            /**
             * set current group type
             */
            BsDataCleaner.currentGroupId = groupId;
            // currentGroupId, just set, is the group MSG_PIN_VERIFIED opens later, so it has to be
            // set before the pad can appear.
            currentMenuType = BSConfig.MenuType.GROUP;
            groupList.requestFocus();
            groupList.requestFocusFromTouch();
            groupList.setSelection(position);
            groupAdapter.setHighlight(false);
            groupAdapter.notifyDataSetChanged();
            selectedGroupView = groupList.getSelectedView();

            // MSG_STOP goes to the main handler. channelAdapter is cleared until loadChannels
            // builds the new one.
            TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_STOP);
            channelAdapter = null;

            // Restricted groups show the PIN pad with focus on key 0; their channels load only
            // after MSG_PIN_VERIFIED.
            if(group.restrictedAccess)
            {
                /**
                 *  Restricted Layout
                 */
                resetPinCode();
                pinCodeLayout.setVisibility(View.VISIBLE);
                pinKeyButtons[0].requestFocus();
                pinKeyButtons[0].requestFocusFromTouch();
            }
            else
            {
                if (groupId == BSConfig.SEARCH_GROUP)
                {
                    // Show the search keyboard
                    searchKeyboardLayout.setVisibility(View.VISIBLE);
                    // The search group shows a reset keyboard and then loads like any other group.
                    searchKeyboard.reset();
                }
                // Loading is posted rather than called, so it runs after this call returns;
                // removing pending requests first means only the last selected group loads.
                uiHandler.removeMessages(MSG_SHOW_CHANNELS);
                Message msg = new Message();
                msg.what = MSG_SHOW_CHANNELS;
                msg.arg1 = groupId;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Update & Listen for LIVE EPG
     * @param position the selected date position
     * @param chId the channel id of the EPG
     */
    public final void showEpgForDate(final int position, final int chId)
    {
        try {
            // Needs epgByChannel and dateAdapter; if either is missing the exception is swallowed
            // and the guide list is left as it was.
            HashMap<Long, List<EpgBeans.EpgBean>> epgDateMap = BsCacheCleaner.epgByChannel.get(chId);
            long epgDate = dateAdapter.getDate(position);
            epgAdapter = new EpgAdapter(appContext, epgList, chId, epgDateMap, epgDate);
            epgList.setAdapter(epgAdapter);
            epgList.setVisibility(View.VISIBLE);
            if(epgAdapter.isEmpty())
            {
                epgEmptyLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // For the current channel the adapter's selectPlaying (while a recording id is
                // set) or selectLive picks the row that is scrolled to; for another channel the
                // selected index becomes -1 and the list scrolls to getLiveIndex.
                if(BsDataCleaner.currentChannelId == BsDataCleaner.previewChannelId)
                {
                    if(AppUtils.isNotEmpty(BsDataCleaner.playingEpgId))
                    {
                        epgAdapter.selectPlaying();
                    }
                    else
                    {
                        epgAdapter.selectLive();
                    }
                    epgList.setSelection(epgAdapter.getSelectedIndex());
                }
                else
                {
                    epgAdapter.setSelectedIndex(-1);
                    epgList.setSelection(epgAdapter.getLiveIndex());
                }
            }

            epgList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // Each move redraws the rows and keeps the selected one epgSelectionOffset
                    // pixels from the top.
                    epgAdapter.notifyDataSetChanged();
                    epgList.setSelectionFromTop(position, epgSelectionOffset);
                }
                @Override
                public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                }
            });

            // User selected an EPG item - play its recording
            epgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                    try {
                        if (epgList == null || v == null)
                        {
                            return;
                        }
                        /**
                         * !!!! SETS NOW AND NEXT AGAIN
                         */
                        EpgBeans.EpgBean currentEPG = (EpgBeans.EpgBean) v.getTag();
                        // Rows carry their programme as the view tag; a row without one does
                        // nothing.
                        if (currentEPG == null)
                        {
                            return;
                        }
                        // Previous, now and next are rebuilt around the clicked programme, which
                        // is what stepEpg steps from; chId is this list's guide id, the epgSameAs
                        // id when one applied.
                        findEpgNowNext(chId, currentEPG);
                        // Clicking the programme already playing sends MSG_FULL_SCREEN instead of
                        // restarting it.
                        if (BsDataCleaner.playingEpgId.equals(currentEPG.getId()))
                        {
                            TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_FULL_SCREEN);
                            return;
                        }
                        String epgUrl = currentEPG.getPlaybackUrl();
                        // Only programmes with a playback URL play; others have still moved now
                        // and next above.
                        if (AppUtils.isNotEmpty(epgUrl))
                        {
                            // Playing a recording makes the previewed channel the current one and
                            // saves it under LAST_CHANNEL_KEY.
                            BsDataCleaner.currentChannelId = BsDataCleaner.previewChannelId;
                            BsDataCleaner.currentChannelName = BsDataCleaner.previewChannelName;
                            AppUtils.putString(BSConfig.LAST_CHANNEL_KEY, BsDataCleaner.currentChannelName);
                            ChannelBean selChannelBean = BsDataCleaner.channelMap.get(BsDataCleaner.currentChannelId);
                            if(selChannelBean == null)
                            {
                                return;
                            }
                            /**
                             * preview player
                             */
                            Message msgObj = new Message();
                            // Sent as a PLAYBACK preview under the EPG menu, with the programme id
                            // as subId and isRestricted false.
                            msgObj.what = TalvoLio.MSG_PLAY;
                            Bundle bundle = new Bundle();
                            bundle.putString("sid", String.valueOf(selChannelBean.getSid()));
                            bundle.putString("chId", String.valueOf(selChannelBean.chid));
                            bundle.putString("subId", currentEPG.getId());
                            bundle.putString("url", epgUrl);
                            bundle.putString("name", selChannelBean.getName().getInit());
                            bundle.putString("logo", selChannelBean.getLogo().getImage().getBig());
                            bundle.putString("videoType", BSConfig.VideoType.PLAYBACK.name());
                            bundle.putString("menuType", BSConfig.MenuType.EPG.name());
                            bundle.putBoolean("isRestricted", false);
                            bundle.putBoolean("isPreview", true);
                            msgObj.setData(bundle);
                            TalvoLio.mainHandler.sendMessage(msgObj);
                            TalvoLio.epgPlayMode = 1;
                            channelAdapter.notifyDataSetChanged();
                            currentMenuType = BSConfig.MenuType.EPG;
                            selectedEpgView = epgList.getSelectedView();

                            // Recording the id here is what lets the check above send
                            // MSG_FULL_SCREEN on a second click of the same programme.
                            BsDataCleaner.playingEpgId = currentEPG.getId();
                            epgAdapter.setSelectedIndex(index);
                            epgAdapter.notifyDataSetChanged();
                            // go to the selected position and set it fixed
                            epgList.setSelectionFromTop(index, epgSelectionOffset);
                            // request the focus always
                            epgList.requestFocus();
                            epgList.requestFocusFromTouch();
                        }
                    }
                    catch (Exception ignored){}
                }
            });
        }
        catch (Exception ignored){}
    }

    /**
     *
     * @param channelName the name
     */
    public void toggleFavoriteByName(final String channelName)
    {
        /**
         * add or remove favorite here
         */
        ChannelBean selChannel = BsDataCleaner.findChannelByName(channelName);
        // Restricted channels are skipped, and so are calls while the favourite group is open. The
        // direction comes from the cached BsDataCleaner.isFavorite flag, not a store lookup, and
        // the flag is flipped to match.
        if(selChannel != null && !selChannel.isRestricted() && BsDataCleaner.currentGroupId != BSConfig.FAVORITE_GROUP)
        {
            if(BsDataCleaner.isFavorite)
            {
                BsDataCleaner.removeFavorite(channelName);
                BsDataCleaner.isFavorite = false;
            }
            else
            {
                BsDataCleaner.addFavorite(channelName);
                BsDataCleaner.isFavorite = true;
            }
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * @param display View.VISIBLE | View.INVISIBLE | View.GONE
     */
    public void setFragmentVisibility(int display)
    {
        // Null-safe, so it can be called before onCreateView.
        if(fragmentLayout != null)
        {
            fragmentLayout.setVisibility(display);
        }
    }

    /**
     *
     * @param display show or not
     */
    public void showLoading(boolean display)
    {
        // Null-safe like setFragmentVisibility; hiding uses GONE.
        if(loadingProgress != null)
        {
            loadingProgress.setVisibility(display ? View.VISIBLE:View.GONE);
        }
    }

    /**
     *
     * @param step +1 - 0 - -1
     */
    public void stepChannel(final int step)
    {
        // the next Channel Id
        final int index = channelList.getSelectedItemPosition() + step;
        // With row 4 selected, step +1 gives 5 and step -1 gives 3; a result below 0 or equal to
        // the count is ignored. With no selection the position is -1, so +1 goes to row 0.
        if(index >= 0 && index < channelAdapter.getCount())
        {
            // now and next are dropped first so the old channel's programmes cannot be stepped
            // from.
            nowEpg = null;
            nextEpg = null;
            channelList.setSelectionFromTop(index, channelSelectionOffset);

            // The browsing pass resets the guide panel, the preview pass makes the row current and
            // starts it, and the player is then switched to full screen.
            selectChannel(index, false);
            selectChannel(index, true);

            TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_FULL_SCREEN);
        }
    }

    /**
     *
     * @param step +1 - 0 - -1
     */
    public void stepEpg(final int step)
    {
        try
        {
            // Needs a running programme from the last findEpgNowNext; without one the step does
            // nothing.
            if(nowEpg != null)
            {
                final int chId = BsDataCleaner.currentChannelId;
                final ChannelBean channelBean = BsDataCleaner.channelMap.get(chId);
                if(channelBean != null)
                {
                    // the next or previous programme
                    EpgBeans.EpgBean currentEPG = step > 0 ? nextEpg:previousEpg;
                    // The neighbour must exist, have a non-null playback URL and be a row of the
                    // guide list now shown; otherwise nothing plays.
                    if(currentEPG != null)
                    {
                        if (currentEPG.getPlaybackUrl() != null)
                        {
                            int index = epgAdapter.indexOfEpg(currentEPG.getId());
                            if(index < 0)
                            {
                                return;
                            }

                            /**
                             * !!!! SETS NOW AND NEXT AGAIN
                             */
                            if(Config.isBsMode())
                            {
                                // In BS mode now and next are rebuilt from the epgSameAs guide
                                // when the channel has one, the same id rule selectChannel uses.
                                findEpgNowNext(channelBean.getEpgSameAs() > 0 ? channelBean.getEpgSameAs():channelBean.getChid(), currentEPG);
                            }
                            else
                            {
                                findEpgNowNext(chId, currentEPG);
                            }

                            // Unlike a click in the guide list this is a full play (isPreview
                            // false), and chId is currentChannelId.
                            Message msgObj = new Message();
                            msgObj.what = TalvoLio.MSG_PLAY;
                            Bundle bundle = new Bundle();
                            bundle.putString("sid", String.valueOf(channelBean.getSid()));
                            bundle.putString("chId", String.valueOf(chId));
                            bundle.putString("subId", currentEPG.getId());
                            bundle.putString("url", currentEPG.getPlaybackUrl());
                            bundle.putString("name", channelBean.getName().getInit());
                            bundle.putString("videoType", BSConfig.VideoType.PLAYBACK.name());
                            bundle.putString("logo", channelBean.getLogo().getImage().getBig());
                            bundle.putBoolean("isRestricted", false);
                            bundle.putString("menuType", BSConfig.MenuType.EPG.name());
                            bundle.putBoolean("isPreview", false);
                            msgObj.setData(bundle);
                            TalvoLio.mainHandler.sendMessage(msgObj);
                            TalvoLio.epgPlayMode = 1;
                            currentMenuType = BSConfig.MenuType.EPG;
                            epgAdapter.setSelectedIndex(index);
                            epgAdapter.notifyDataSetChanged();
                            // go to the selected position and set it fixed
                            epgList.setSelectionFromTop(index, epgSelectionOffset);
                            epgList.requestFocus();
                            epgList.requestFocusFromTouch();
                            selectedEpgView = epgList.getSelectedView();

                            // Set last, so the next step and a click on the same row see this
                            // recording as playing.
                            BsDataCleaner.playingEpgId = currentEPG.getId();
                        }
                    }
                }
            }
        }
        catch (Exception e){}
    }

    /**
     *
     */
    public void updateCurrentTime()
    {
        // Null-safe for the text; the loop continues without it.
        if(currentTimeText != null)
        {
            currentTimeText.setText(AppUtils.getCurrentTimeText());
        }
        // Each call schedules one more tick, so one call starts a 10-second loop that lasts until
        // onDestroyView removes pending MSG_UPDATE_TIME; an extra direct call adds a second loop.
        uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 10000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; every field below is looked up from this view and must exist
        // in the layout.
        rootView = inflater.inflate(R.layout.fragment_live, null);

        // the main layout
        fragmentLayout = rootView.findViewById(R.id.live_fragment_layout);
        // This fragment's onKey handles keys for the page layout, each list, the reload button,
        // the title and the PIN keys.
        fragmentLayout.setOnKeyListener(this);

        /**
         *  Reload Button
         */
        reloadLayout = rootView.findViewById(R.id.live_reload_layout);
        reloadLayout.setOnKeyListener(this);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                fragmentLayout.setVisibility(View.GONE);
                // Hides the page and sends CMD_LIVE with argument 2.
                CommandSender.send(TalvoLio.CMD_LIVE, 2);
            }
        });

        // the group title
        groupTitleLayout = rootView.findViewById(R.id.live_group_title_layout);
        groupTitleLayout.setOnKeyListener(this);
        groupTitleLayout.setVisibility(View.GONE);
        // Clicking the title posts MSG_FOCUS_GROUPS through FocusGroupsClickListener.
        groupTitleLayout.setOnClickListener(new FocusGroupsClickListener());
        groupTitleName = rootView.findViewById(R.id.live_group_title_name);
        groupTitleName.setText("");

        // the groups
        groupList = rootView.findViewById(R.id.live_group_listview);
        // Initial state: groups visible; channel, guide and date lists and the preview player
        // invisible.
        groupList.setVisibility(View.VISIBLE);
        groupList.setOnKeyListener(this);
        // the channels
        channelList = rootView.findViewById(R.id.live_channel_listview);
        channelList.setVisibility(View.INVISIBLE);
        channelList.setOnKeyListener(this);
        // the epg
        epgList = rootView.findViewById(R.id.live_epg_listview);
        epgList.setVisibility(View.INVISIBLE);
        epgList.setOnKeyListener(this);

        // the empty epg hint
        epgEmptyLayout = rootView.findViewById(R.id.live_epg_listview_none);
        epgEmptyLayout.setVisibility(View.INVISIBLE);
        epgEmptyLayout.setOnKeyListener(null);

        // the current time
        currentTimeText = rootView.findViewById(R.id.live_current_time_text);
        currentTimeText.setText("");
        // Starts the clock loop that onDestroyView stops.
        updateCurrentTime(); // update the current time

        // the dates
        dateList = rootView.findViewById(R.id.live_date_listview);
        dateList.setVisibility(View.INVISIBLE);
        dateList.setOnKeyListener(this);

        // the preview player
        previewPlayer = rootView.findViewById(R.id.live_preview_player);
        previewPlayer.setVisibility(View.INVISIBLE);
        previewPlayer.setOnKeyListener(null);

        // the empty channel hints
        noItemsLayout = rootView.findViewById(R.id.lives_no_items_layout);
        noItemsLayout.setVisibility(View.GONE);
        favoriteHintLayout = rootView.findViewById(R.id.lives_favorite_hint_layout);
        favoriteHintLayout.setVisibility(View.GONE);

        // the keyboard
        searchKeyboardLayout = rootView.findViewById(R.id.live_search_keyboard_layout);
        searchKeyboardLayout.setVisibility(View.INVISIBLE);
        // the search result
        searchNoResultLayout = rootView.findViewById(R.id.live_search_no_result_layout);
        searchNoResultLayout.setVisibility(View.INVISIBLE);
        searchKeyboard = rootView.findViewById(R.id.live_search_keyboard_view);
        searchKeyboard.setOnKeyListener(null);

        // the loading
        loadingProgress = rootView.findViewById(R.id.loading_progress);
        // Shown until loadGroups has built the group adapter.
        loadingProgress.setVisibility(View.VISIBLE);

        // the pin code layout
        pinCodeLayout = rootView.findViewById(R.id.live_check_pin_code_layout);
        pinCodeLayout.setVisibility(View.GONE);

        // 4 pass buttons
        pinPassButtons[0] = rootView.findViewById(R.id.live_enter_pin_code_pass_button_1);
        pinPassButtons[1] = rootView.findViewById(R.id.live_enter_pin_code_pass_button_2);
        pinPassButtons[2] = rootView.findViewById(R.id.live_enter_pin_code_pass_button_3);
        pinPassButtons[3] = rootView.findViewById(R.id.live_enter_pin_code_pass_button_4);
        pinPassButtons[0].setBackgroundResource(R.drawable.settings_pincode_pass_button_selected_bg);
        for (int i = 0; i < 4; i++)
        {
            // Each pass button's first child must be the TextView showing its digit, as the cast
            // relies on it.
            pinDigitViews[i] = (TextView) pinPassButtons[i].getChildAt(0); // The digit view
            pinDigitViews[i].setText("");
        }
        pinResultText = rootView.findViewById(R.id.live_check_pin_code_result_text);
        pinResultText.setText("");

        // Init All keys
        pinKeyButtons[0] = rootView.findViewById(R.id.live_enter_pin_code_key_button_0);
        pinKeyButtons[1] = rootView.findViewById(R.id.live_enter_pin_code_key_button_1);
        pinKeyButtons[2] = rootView.findViewById(R.id.live_enter_pin_code_key_button_2);
        pinKeyButtons[3] = rootView.findViewById(R.id.live_enter_pin_code_key_button_3);
        pinKeyButtons[4] = rootView.findViewById(R.id.live_enter_pin_code_key_button_4);
        pinKeyButtons[5] = rootView.findViewById(R.id.live_enter_pin_code_key_button_5);
        pinKeyButtons[6] = rootView.findViewById(R.id.live_enter_pin_code_key_button_6);
        pinKeyButtons[7] = rootView.findViewById(R.id.live_enter_pin_code_key_button_7);
        pinKeyButtons[8] = rootView.findViewById(R.id.live_enter_pin_code_key_button_8);
        pinKeyButtons[9] = rootView.findViewById(R.id.live_enter_pin_code_key_button_9);
        pinKeyButtons[10] = rootView.findViewById(R.id.live_enter_pin_code_key_button_back);
        // Every key gets the same listener, which maps the clicked key's id to a digit or the
        // delete key to -1 and keeps focus on the pressed key.
        for (int i = 0; i < 11; i++)
        {
            pinKeyButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("NonConstantResourceId")
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.live_enter_pin_code_key_button_0:
                            onPinKey(0);
                            break;
                        case R.id.live_enter_pin_code_key_button_1:
                            onPinKey(1);
                            break;
                        case R.id.live_enter_pin_code_key_button_2:
                            onPinKey(2);
                            break;
                        case R.id.live_enter_pin_code_key_button_3:
                            onPinKey(3);
                            break;
                        case R.id.live_enter_pin_code_key_button_4:
                            onPinKey(4);
                            break;
                        case R.id.live_enter_pin_code_key_button_5:
                            onPinKey(5);
                            break;
                        case R.id.live_enter_pin_code_key_button_6:
                            onPinKey(6);
                            break;
                        case R.id.live_enter_pin_code_key_button_7:
                            onPinKey(7);
                            break;
                        case R.id.live_enter_pin_code_key_button_8:
                            onPinKey(8);
                            break;
                        case R.id.live_enter_pin_code_key_button_9:
                            onPinKey(9);
                            break;
                        case R.id.live_enter_pin_code_key_button_back:
                            onPinKey(-1);
                            break;
                    }
                    v.requestFocus();
                    v.requestFocusFromTouch();
                }
            });
            // Also routes the keys' D-pad events to onKey, which limits how focus leaves the pad.
            pinKeyButtons[i].setOnKeyListener(this);
        }

        if(getActivity() != null)
        {
            // The page forces landscape when attached to an activity.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The clock's loop ends with the view; onCreateView starts it again.
        uiHandler.removeMessages(MSG_UPDATE_TIME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // System and media keys return false so they reach the normal handlers.
        if(AppUtils.isSystemKey(event))
        {
            return false;
        }
        if(AppUtils.isMediaKey(event))
        {
            return false;
        }
        // Only key-down is handled; other actions fall to the final return true and are consumed.
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if(AppUtils.isBackKey(event))
            {
                // Groups GONE means the channel list is in front, so back returns to the groups.
                // Any other state leaves the page through MSG_STOP, MSG_MAIN_STATE and MainHolder's
                // MSG_SHOW_HOME.
                if(groupList.getVisibility() == View.GONE)
                {
                    groupList.requestFocus();
                    groupList.requestFocusFromTouch();
                    currentMenuType = BSConfig.MenuType.GROUP;
                    showGroupList();
                    hideChannelList();
                }
                else
                {
                    clearAdapters();
                    hideAllLists();
                    TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_STOP);
                    TalvoLio.mainHandler.sendEmptyMessage(TalvoLio.MSG_MAIN_STATE);
                    MainHolder.handler.sendEmptyMessage(MainHolder.MSG_SHOW_HOME);
                    // Guide state is dropped as the page is left.
                    nowEpg = null;
                    nextEpg = null;
                }
            }
            else
            {
                /**
                 *  When Reach list top - will go to the title or Reload button
                 */
                if (v.getId() == R.id.live_group_listview)
                {
                    // Up on the first group leaves to the title when shown, else to the reload
                    // button; on other rows false lets the ListView move.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        if (groupList.getCount() > 0 && groupList.getSelectedItemPosition() == 0)
                        {
                            if(groupTitleLayout.getVisibility() == View.VISIBLE)
                            {
                                groupTitleLayout.requestFocus();
                                groupTitleLayout.requestFocusFromTouch();
                            }
                            else
                            {
                                reloadLayout.requestFocus();
                                reloadLayout.requestFocusFromTouch();
                            }
                            return true;
                        }
                        return false;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        // Down is consumed only on the last row, keeping focus inside the list;
                        // elsewhere the ListView moves.
                        return groupList.getCount() > 0 && groupList.getSelectedItemPosition() == groupList.getCount() - 1;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        // go to the group title
                        groupTitleLayout.requestFocus();
                        groupTitleLayout.requestFocusFromTouch();
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        // Right goes to the PIN pad when shown; otherwise it brings in the loaded
                        // channel list only if it is hidden and has rows. It is consumed either
                        // way.
                        if(pinCodeLayout.getVisibility() == View.VISIBLE)
                        {
                            pinKeyButtons[0].requestFocus();
                            pinKeyButtons[0].requestFocusFromTouch();
                        }
                        else
                        {
                            // The user want to choose channel now
                            if(channelList != null &&
                                    channelList.getAdapter() != null && channelAdapter != null && channelList.getVisibility() != View.VISIBLE && !channelAdapter.isEmpty())
                            {
                                channelList.setVisibility(View.VISIBLE);
                                channelList.requestFocus();
                                channelList.requestFocusFromTouch();
                                currentMenuType = BSConfig.MenuType.CHANNEL;
                                hideGroupList();
                                showChannelList();
                            }
                        }
                        return true;
                    }
                }
                else if (v.getId() == R.id.live_channel_listview)
                {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        // Up on the first channel goes to the title; elsewhere the ListView moves.
                        if(channelList.getCount() > 0 && channelList.getSelectedItemPosition() == 0)
                        {
                            groupTitleLayout.requestFocus();
                            groupTitleLayout.requestFocusFromTouch();
                            return true;
                        }
                        return false;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        return channelList.getCount() > 0 && channelList.getSelectedItemPosition() == channelList.getCount() - 1;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        // go back to the group list
                        channelList.clearFocus();
                        // The groups are animated back only when they have rows; the key is
                        // consumed even when nothing changes.
                        if(groupList != null && groupList.getCount() > 0)
                        {
                            groupList.requestFocus();
                            groupList.requestFocusFromTouch();
                            currentMenuType = BSConfig.MenuType.GROUP;
                            showGroupList();
                            hideChannelList();
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        // The user want to choose epg now
                        if(searchKeyboardLayout.getVisibility() == View.VISIBLE)
                        {
                            // request keyboard focus - always
                            searchKeyboard.requestLayout();
                            // With the keyboard shown it takes focus first, and its own handler is
                            // also asked to focus; the guide list, then the date list, are the
                            // next choices, and the key is always consumed.
                            searchKeyboard.requestFocus();
                            searchKeyboard.requestFocusFromTouch();
                            searchKeyboard.keyHandler.
                                    sendEmptyMessage(PCKeyboardView.MSG_REQUEST_FOCUS);
                        }
                        else if(epgList != null && epgList.getVisibility() == View.VISIBLE)
                        {
                            // just focus
                            channelAdapter.notifyDataSetChanged();
                            epgList.requestFocus();
                            epgList.requestFocusFromTouch();
                            currentMenuType = BSConfig.MenuType.EPG;
                        }
                        else if(dateList != null && dateList.getVisibility() == View.VISIBLE)
                        {
                            // just focus
                            dateList.requestFocus();
                            dateList.requestFocusFromTouch();
                            currentMenuType = BSConfig.MenuType.DATE;
                        }
                        return true;
                    }
                }
                else if (v.getId() == R.id.live_epg_listview)
                {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        // Up and down are consumed at the first and last rows so focus stays in
                        // the guide list.
                        return epgList.getCount() > 0 && epgList.getSelectedItemPosition() == 0;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        return epgList.getCount() > 0 && epgList.getSelectedItemPosition() == epgList.getCount() - 1;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        // go to the channel list
                        epgList.clearFocus();
                        // Left returns to the channel list when it has rows; the key is consumed
                        // either way.
                        if(channelList != null && channelList.getCount() > 0)
                        {
                            channelList.requestFocus();
                            channelList.requestFocusFromTouch();
                            currentMenuType = BSConfig.MenuType.CHANNEL;
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        // Focus the date items
                        epgList.clearFocus();
                        // Right goes to the date list when it has rows.
                        if(dateList != null && dateList.getCount() > 0)
                        {
                            // go to active date list
                            dateList.requestFocus();
                            dateList.requestFocusFromTouch();
                            currentMenuType = BSConfig.MenuType.DATE;
                        }
                        return true;
                    }
                }
                else if (v.getId() == R.id.live_date_listview)
                {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        // Same edge rule as the guide list.
                        return dateList.getCount() > 0 && dateList.getSelectedItemPosition() == 0;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        return dateList.getCount() > 0 && dateList.getSelectedItemPosition() == dateList.getCount() - 1;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        dateList.clearFocus(); // go to the epg list
                        // Left goes to the guide list, or to the channel list when the guide is
                        // empty.
                        if(epgList != null && epgList.getCount() > 0)
                        {
                            epgList.requestFocus();
                            epgList.requestFocusFromTouch();
                            currentMenuType = BSConfig.MenuType.EPG;
                        }
                        else
                        {
                            if(channelList != null && channelList.getCount() > 0)
                            {
                                // go to the channel list
                                channelList.requestFocus();
                                channelList.requestFocusFromTouch();
                                currentMenuType = BSConfig.MenuType.CHANNEL;
                            }
                        }
                        return true;
                    }
                }
                else if (v.getId() == R.id.live_reload_layout)
                {
                    /**
                     *  Reload button
                     */
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        // Down from reload selects and focuses the first row of whichever of the
                        // group or channel list is shown.
                        if(groupList.getVisibility() == View.VISIBLE)
                        {
                            groupList.setSelection(0);
                            groupList.requestFocus();
                            groupList.requestFocusFromTouch();
                        }
                        else if(channelList.getVisibility() == View.VISIBLE)
                        {
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            channelList.requestFocusFromTouch();
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        groupTitleLayout.requestFocus();
                        groupTitleLayout.requestFocusFromTouch();
                        return true;
                    }
                }
                else if (v.getId() == R.id.live_group_title_layout)
                {
                    /**
                     *  Group Title Layout
                     */
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        // Same as reload's down key.
                        if(groupList.getVisibility() == View.VISIBLE)
                        {
                            groupList.setSelection(0);
                            groupList.requestFocus();
                            groupList.requestFocusFromTouch();
                        }
                        else if(channelList.getVisibility() == View.VISIBLE)
                        {
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            channelList.requestFocusFromTouch();
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        reloadLayout.requestFocus();
                        reloadLayout.requestFocusFromTouch();
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        // request keyboard focus - always
                        if(searchKeyboardLayout.getVisibility() == View.VISIBLE)
                        {
                            // Right only hands focus to the keyboard when it is shown, and is
                            // consumed either way.
                            searchKeyboard.keyHandler.sendEmptyMessage(PCKeyboardView.MSG_REQUEST_FOCUS);
                        }
                        return true;
                    }
                }
                // 0 CASE
                else if(v.getId() == pinKeyButtons[0].getId())
                {
                    // Key 0 sends left to the groups and lets only right through to normal focus
                    // search; up, down and other keys are consumed.
                    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        groupList.requestFocus();
                        groupList.requestFocusFromTouch();
                        return true;
                    }
                    return keyCode != KeyEvent.KEYCODE_DPAD_RIGHT;
                }
                else if(v.getId() == pinKeyButtons[10].getId())
                {
                    // The delete key lets only left through to normal focus search.
                    return keyCode != KeyEvent.KEYCODE_DPAD_LEFT;
                }
                else
                {
                    // 1 <->9
                    for (int i = 1; i < 10; i++)
                    {
                        // Digit keys 1 to 9 let left and right through and consume up and down, so
                        // focus leaves them only sideways.
                        if(v.getId() == pinKeyButtons[i].getId())
                        {
                            return keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT;
                        }
                    }
                }

            }
        }
        // Reached for key-up events and for key-down events no branch returned on, such as the
        // back key or keys on views without a branch; all are consumed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     *
     * @param menuVisible true when the page becomes visible
     */
    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);
        // When the page becomes visible the default list takes focus.
        if(menuVisible)
        {
            focusDefaultView();
        }
    }

    @Override
    public void focusDefaultView()
    {
        // focus the visible list of the live page
        if(TalvoLio.currentPage == BSConfig.PageType.LIVE)
        {
            // On the live page the group list is preferred, then the channel list, then the main
            // menu when TalvoLio allows it; on other pages nothing happens.
            if(groupList != null && groupList.getVisibility() == View.VISIBLE)
            {
                groupList.requestFocus();
                groupList.requestFocusFromTouch();
            }
            else if(channelList != null && channelList.getVisibility() == View.VISIBLE)
            {
                channelList.requestFocus();
                channelList.requestFocusFromTouch();
            }
            else if(TalvoLio.canFocusMenu())
            {
                TalvoLio.focusMenu();
            }
        }
    }
}
