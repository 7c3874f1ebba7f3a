package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A line of dialogue with its speaker's portrait; 5 or fire closes it, or its time running out.
 */
public final class Popup {
    private final BattleField field;
    private String[] lines = null;
    private int face;
    // frames left before it closes
    private int timer = 0;

    Popup(BattleField field) {
        this.field = field;
    }

    public final boolean isShowing() {
        return lines != null;
    }

    final void show(String[] lines, int face) {
        this.lines = lines;
        this.face = face;
        timer = 60;
    }

    public final void onKey(int key) {
        if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
            lines = null;
        }
    }

    public final void update() {
        if (--timer <= 0) {
            lines = null;
        }
    }

    // the portrait is a blank panel of the face's own colour; face -1 has none
    final void paint(Graphics g) {
        String[] shown = lines;
        if (shown == null) {
            return;
        }
        g.setColor(0x101830);
        g.fillRect(4, 236, 232, 76);
        if (face != -1) {
            g.setColor(face * 0x1F2B37 & 0xFFFFFF);
            g.fillRect(10, 244, 40, 40);
        }
        for (int i = 0; i < shown.length; i++) {
            field.renderer.drawString(g, shown[i], 58, 246 + 18 * i);
        }
    }
}
