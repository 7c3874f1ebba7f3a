package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Short hit flashes, each shown for a few frames.
 */
public final class Effects {
    // each flash is an int[] {x, y, frames left}
    private final Vector flashes = new Vector();

    public final void reset() {
        flashes.removeAllElements();
    }

    final void add(int x, int y) {
        flashes.addElement(new int[] {x, y, 3});
    }

    final void paint(Graphics g, int cameraX) {
        g.setColor(0xFFFFFF);
        for (int i = flashes.size() - 1; i >= 0; i--) {
            int[] flash = (int[]) flashes.elementAt(i);
            g.fillRect(flash[0] - cameraX + 120, flash[1], 24, 24);
            if (--flash[2] == 0) {
                flashes.removeElementAt(i);
            }
        }
    }
}
