/*
 * Callback given to the YouTube player. Once the player is ready, it seeks the trailer to the
 * stored second and pauses there, so the trailer is left stopped at that spot.
 */
package org.talvolio.android.dialog;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

/**
 * Stops the trailer: pauses it at the given second.
 */
public class PlayerStopCallback implements YouTubePlayerCallback {
    private final int second;

    public PlayerStopCallback(int second) {
        this.second = second;
    }

    @Override
    public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
        youTubePlayer.seekTo(second);
        youTubePlayer.pause();
    }
}
