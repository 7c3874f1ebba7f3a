package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Asks a fallen hero whether to go on. Yes spends a life, refills health and asks for the
 * progress to be saved; no, or the time running out, ends play.
 */
public final class ContinueScreen {
    /** Set by yes; GameScene writes the progress and clears it. */
    public boolean saveRequested = false;
    private final BattleField field;
    private boolean active = false;
    private boolean done = false;
    private boolean no = false;
    // frames left to answer
    private int timer;

    ContinueScreen(BattleField field) {
        this.field = field;
    }

    public final boolean isActive() {
        return active;
    }

    final void open() {
        active = true;
        done = false;
        no = false;
        timer = 200;
    }

    public final void onKey(int key) {
        if (key == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
            no = false;
        } else if (key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
            no = true;
        } else if ((key == Canvas.KEY_NUM5 || key == Canvas.FIRE) && !done) {
            if (no) {
                field.over = true;
            } else {
                field.hero.lives--;
                field.hero.health = Hero.FULL_HEALTH;
                saveRequested = true;
                done = true;
            }
        }
    }

    public final void update() {
        if (!done && --timer == 0) {
            field.over = true;
        }
    }

    /**
     * True once after yes, when the progress has been saved; the screen then closes.
     */
    public final boolean isDone() {
        if (done && !saveRequested) {
            done = false;
            active = false;
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        field.renderer.drawString(g, "\u7e7c\u7e8c\uff1f " + timer / 20, 84, 130);
        field.renderer.drawString(g, no ? " \u662f  [\u5426]" : "[\u662f]  \u5426", 84, 160);
    }
}
