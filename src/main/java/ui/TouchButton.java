/*
 * Draws a dark panel that widens from its left edge by one frame per paint until it spans 140
 * pixels, and reports when it has fully unrolled. configure sets the position and the frame count,
 * init and rewind restart the unrolling, and activate skips it.
 */
package ui;

import Smusou.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * An animated panel: once opened, it unrolls from its left edge over its frames, one a paint,
 * and is ready when fully open.
 */
public final class TouchButton {
    private static final int WIDTH = 140;
    private static final int HEIGHT = 60;
    private int x;
    private int y;
    private int frames;
    private int frame = 0;
    private boolean shown = false;

    public final void init(GameCanvas c) {
        frame = 0;
        shown = false;
    }

    public final void configure(int x, int y, int frames) {
        this.x = x;
        this.y = y;
        this.frames = frames;
    }

    public final void open() {
        shown = true;
    }

    public final void rewind() {
        frame = 0;
    }

    public final void paint(Graphics g) {
        if (!shown) {
            return;
        }
        g.setColor(0x303848);
        // With frames 4, successive paints draw 0, 35, 70, 105 and then 140 pixels wide, because
        // frame advances only after drawing.
        g.fillRect(x, y, WIDTH * frame / frames, HEIGHT);
        if (frame < frames) {
            frame++;
        }
    }

    public final boolean isReady() {
        return frame >= frames;
    }

    public final void activate() {
        shown = true;
        frame = frames;
    }

    public final void close() {
        shown = false;
    }

    public final void dispose() {
        close();
    }
}
