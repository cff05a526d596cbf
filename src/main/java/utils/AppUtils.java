/*
 * Static helpers shared across the app. They read and write int, string and boolean values in one
 * private SharedPreferences file reached through the application context. They also sort
 * remote-control key events, open the system settings, and handle small formatting and null-safe
 * emptiness checks. No state is held between calls; each preference access looks the file up
 * again.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.talvolio.android.SopApplication;

/**
 * Preferences, key classes and small text helpers shared by the pages.
 */
public class AppUtils {
    public static final String PREFS_NAME = "talvolio";

    /**
     * Uses the application context rather than a caller's, so the preference helpers take no
     * Context argument.
     */
    private static SharedPreferences prefs() {
        return SopApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getInt sees the new value even before the write ends.
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static boolean isBackKey(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    public static boolean isConfirmKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /** Keys the system or the focused view acts on: confirm, volume, home, power. */
    public static boolean isSystemKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_POWER:
                return true;
            default:
                // Any other key counts as a system key only if it is OK or Enter.
                return isConfirmKey(event);
        }
    }

    public static boolean isMediaKey(KeyEvent event) {
        return KeyEvent.isMediaSessionKey(event.getKeyCode());
    }

    public static boolean isMenuKey(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_MENU;
    }

    /** Opens the device's settings. */
    public static void openMenu(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean hasItems(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static void showToast(Context context, String title, String message) {
        Toast.makeText(context, title + " " + message, Toast.LENGTH_SHORT).show();
    }

    public static String getCurrentTimeText() {
        // Gives 24-hour hours and minutes in the device locale, for example 14:05; a new formatter
        // is made on each call.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static int dpToPx(int dp, Context context) {
        // Example: 10 dp at a display density of 1.5 gives 15 px; the float result is rounded to
        // the nearest int.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Seconds as h:mm:ss (withSeconds) or as minutes. */
    public static String formatDuration(long seconds, boolean withSeconds) {
        if (withSeconds) {
            // Example: 3725 seconds gives 1:02:05; hours are not wrapped, so 90000 gives 25:00:00.
            // Locale.US keeps the digits ASCII.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Whole minutes only, rounded down: 3725 seconds gives 62 min.
        return String.format(Locale.US, "%d min", seconds / 60);
    }

    public static View findChildViewById(int id, View root) {
        return root.findViewById(id);
    }
}
