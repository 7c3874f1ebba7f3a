package Smusou;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops one of the two themes, /music1.mid or /music2.mid. While muted, a theme is only
 * remembered, and unmute starts it.
 */
public final class MusicPlayer {
    private Player player = null;
    // the current theme, 1 or 2; 0 before any
    private int theme = 0;
    private boolean muted = false;

    public final void playFirstTheme() {
        play(1);
    }

    public final void playSecondTheme() {
        play(2);
    }

    private void play(int theme) {
        this.theme = theme;
        if (!muted) {
            start();
        }
    }

    // replaces the playing theme; a phone without sound leaves the game silent
    private void start() {
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music" + theme + ".mid"),
                    "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    private void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public final void mute() {
        muted = true;
        stop();
    }

    public final void unmute() {
        muted = false;
        if (theme != 0) {
            start();
        }
    }

    public final boolean isMuted() {
        return muted;
    }
}
