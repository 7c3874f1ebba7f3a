package Smusou;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas of the game. Paints and keys go to its StageListener; the last pointer
 * event is kept for the touch pad to read.
 */
public final class GameCanvas extends Canvas {
    private StageListener listener;
    /**
     * The last pointer event: 0 none (or already read), 1 pressed, 2 released, 3 pressed and
     * released before the press was read (a tap), at (pointerX, pointerY).
     */
    public int pointerEvent = 0;
    public int pointerX;
    public int pointerY;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final void setListener(StageListener l) {
        listener = l;
    }

    protected void paint(Graphics g) {
        listener.paint(g);
    }

    /**
     * Digit, star and pound codes go on as they are, since the listener compares them with
     * KEY_NUM0 to KEY_NUM9; every other key goes on as its game action (UP, FIRE, ...).
     */
    private int toKey(int code) {
        if ((code >= KEY_NUM0 && code <= KEY_NUM9) || code == KEY_STAR || code == KEY_POUND) {
            return code;
        }
        return getGameAction(code);
    }

    protected void keyPressed(int code) {
        listener.onKeyPressed(toKey(code));
    }

    protected void keyReleased(int code) {
        listener.onKeyReleased(toKey(code));
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerEvent = 1;
    }

    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerEvent = pointerEvent == 1 ? 3 : 2;
    }

    public final void refresh() {
        repaint();
    }
}
