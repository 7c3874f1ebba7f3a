package Smusou;

import javax.microedition.lcdui.Graphics;

/**
 * A placeholder sprite: a filled rectangle with its top-left corner at (x, y), a visible flag and
 * the number of the action it plays. Its x is kept inside the limits set by setLimits.
 */
public final class Sprite {
    private int x;
    private int y;
    // the HUD's bars change their width as health and power change
    public int width;
    private int height;
    private int colour;
    private boolean visible = true;
    private byte action = 0;
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public Sprite(int width, int height, int colour) {
        this.width = width;
        this.height = height;
        this.colour = colour;
    }

    public final void setPosition(int x, int y) {
        this.x = x < min ? min : (x > max ? max : x);
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final byte getAction() {
        return action;
    }

    public final void setAction(int action) {
        this.action = (byte) action;
    }

    /**
     * The limits hold from the next setPosition on.
     */
    public final void setLimits(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Draws the sprite for a camera centred on cameraX; a camera x of 120 draws it at its own x.
     */
    public final void paint(Graphics g, int cameraX) {
        if (visible) {
            g.setColor(colour);
            g.fillRect(x - cameraX + 120, y, width, height);
        }
    }
}
