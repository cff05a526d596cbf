/*
 * Builds its keys in code: six rows of letters and digits, then a row of space, delete and OK.
 * Each key is tagged with its {row, column}, so one click listener and one key listener serve them
 * all. Each change updates the shown query and LivePageFragment.searchText together, then asks the
 * page to search. keyHandler lets other code put focus on the first key.
 */
package org.talvolio.android.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.studio.newhybrid.R;

import java.util.ArrayList;
import java.util.List;

import app.settings.LivePageFragment;

/**
 * The live page's on-screen search keyboard: the query line over rows of keys built in code.
 * Typing sets LivePageFragment.searchText and asks the page to search; up from the top row goes
 * to the group title, left from the first column to the channels; OK closes it and previews the
 * chosen channel.
 */
public class PCKeyboardView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
    public static final int MSG_REQUEST_FOCUS = 1;
    private static final String[] ROWS = {"ABCDEF", "GHIJKL", "MNOPQR", "STUVWX", "YZ0123", "456789"};
    private static final int[] SPECIAL_KEYS = {R.string.keyboard_space, R.string.keyboard_delete, R.string.keyboard_ok};

    public final TextView queryText;
    /** The keys in rows; each key's tag is its {row, column}. */
    public final List<TextView> keys = new ArrayList<>();
    public Handler keyHandler;
    private String query = "";

    @SuppressLint("HandlerLeak")
    public PCKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        queryText = new TextView(context);
        queryText.setTextColor(context.getColor(R.color.text));
        queryText.setTextSize(18);
        addView(queryText);
        // row runs one past ROWS so the last pass builds the special row; row 6 takes its 3 keys
        // from SPECIAL_KEYS.
        for (int row = 0; row <= ROWS.length; row++) {
            LinearLayout line = new LinearLayout(context);
            addView(line);
            int count = row < ROWS.length ? ROWS[row].length() : SPECIAL_KEYS.length;
            for (int column = 0; column < count; column++) {
                TextView key = new TextView(context);
                key.setText(row < ROWS.length ? String.valueOf(ROWS[row].charAt(column))
                        : context.getString(SPECIAL_KEYS[column]));
                // onClick and onKey read this tag to tell the keys apart, so every key needs it.
                key.setTag(new int[]{row, column});
                key.setGravity(Gravity.CENTER);
                key.setTextColor(context.getColor(R.color.text));
                key.setTextSize(16);
                key.setBackgroundResource(R.drawable.live_key_bg);
                key.setFocusable(true);
                key.setClickable(true);
                key.setOnClickListener(this);
                key.setOnKeyListener(this);
                // Width 0 with weight 1 shares each row equally: six keys take a sixth each, and
                // the special row's three take a third each.
                line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                keys.add(key);
            }
        }
        // A main-looper handler, so the focus change runs on the UI thread whichever thread posts
        // MSG_REQUEST_FOCUS.
        keyHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_REQUEST_FOCUS) {
                    // Key 0 is "A", the first key built.
                    keys.get(0).requestFocus();
                }
            }
        };
    }

    /** An empty query. */
    public void reset() {
        setQuery("");
    }

    private void setQuery(String text) {
        query = text;
        queryText.setText(text);
        // The page reads searchText when it handles MSG_SEARCH, so it is set before that message
        // goes out.
        LivePageFragment.searchText = text;
    }

    @Override
    public void onClick(View v) {
        int[] place = (int[]) v.getTag();
        // Rows 0 to 5 hold characters; the special row's index equals ROWS.length.
        if (place[0] < ROWS.length) {
            setQuery(query + ((TextView) v).getText());
        } else if (place[1] == 0) {
            setQuery(query + " ");
        } else if (place[1] == 1) {
            // Delete on an empty query does nothing and sends no search.
            if (query.isEmpty()) return;
            // "NEWS" becomes "NEW".
            setQuery(query.substring(0, query.length() - 1));
        } else {
            // OK: done typing; the keyboard (its container) closes so the page previews
            ((View) getParent()).setVisibility(GONE);
            // The preview is asked for only after the container is hidden.
            LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_PREVIEW_SELECTED_CHANNEL);
            return;
        }
        // Reached after a character, a space or a delete, so a new search runs on every keystroke.
        LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_SEARCH);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press isn't acted on twice.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        int[] place = (int[]) v.getTag();
        // Up from the top row leaves the keyboard for the group title; in other rows focus moves
        // as usual.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && place[0] == 0) {
            LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_FOCUS_GROUP_TITLE);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && place[1] == 0) {
            LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_FOCUS_CHANNELS);
            return true;
        }
        // Any other key falls to the view's default handling.
        return false;
    }
}
