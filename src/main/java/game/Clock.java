package game;

/**
 * The stage's time, counted in frames while the field runs (20 a second).
 */
public final class Clock {
    private int frames = 0;

    public final void start() {
        frames = 0;
    }

    final void tick() {
        frames++;
    }

    // m:ss
    public String toString() {
        int s = frames / 20;
        return s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60;
    }
}
