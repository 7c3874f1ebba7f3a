package game;

import Smusou.GameCanvas;

/**
 * The hero's touch zones, read from the canvas's last pointer event.
 */
public final class TouchPad {
    private final GameCanvas canvas;
    private final Hero hero;
    // the last press in the left half, on the screen
    int x;
    int y;

    TouchPad(GameCanvas canvas, Hero hero) {
        this.canvas = canvas;
        this.hero = hero;
    }

    /**
     * Reads the last pointer event once: a press in the left half gives 1000, on the HUD strip of
     * the right half 1002 (the special), elsewhere on the right it holds the attack and gives 0;
     * a release gives 1001, and no new event 0. The release of a tap comes a frame after its
     * press.
     */
    public final int pollZone() {
        int event = canvas.pointerEvent;
        canvas.pointerEvent = event == 3 ? 2 : 0;
        if (event == 2) {
            return 1001;
        }
        if (event == 0) {
            return 0;
        }
        if (canvas.pointerX < 120) {
            x = canvas.pointerX;
            y = canvas.pointerY;
            return 1000;
        }
        if (canvas.pointerY < 60) {
            return 1002;
        }
        hero.attackHeld = true;
        hero.attack();
        return 0;
    }
}
