/*
 * Static fields hold one lazily created MediaPlayer and a mute flag; this class only stores the
 * flag and never reads it itself.
 */
package audio;

import android.media.MediaPlayer;

/**
 * The one player of the virtual human's voice, shared by the page commands that play
 * (startVirtualHumanSynthesize), stop and mute it. The muted flag outlives each clip, so a clip
 * started while muted plays silently.
 */
public class VirtualHumanAudioHelper {

    private static MediaPlayer player;
    private static volatile boolean muted;

    /**
     * Synchronized so that concurrent first calls still create just one player; getMediaPlayer
     * returns the same player.
     */
    public static synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public static MediaPlayer getMediaPlayer() {
        return getPlayer();
    }

    public static boolean isMuted() {
        return muted;
    }

    public static void setMuted(boolean mute) {
        muted = mute;
    }

    /** Ends the current clip; the player stays for the next one. */
    public static synchronized void stop() {
        if (player != null) {
            // reset returns the player to its idle state, so the next clip must set its data
            // source again.
            player.reset();
        }
    }
}
