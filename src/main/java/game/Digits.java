/*
 * Keeps HUD numbers keyed by their screen position and draws each as text at that spot with the
 * renderer passed in.
 */
package game;

import ui.TextRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The HUD's numbers, one for each position.
 */
public final class Digits {
    // each number is an int[] {n, x, y}
    private final Vector numbers = new Vector();

    public final void setNumber(int n, int x, int y) {
        for (int i = 0; i < numbers.size(); i++) {
            int[] number = (int[]) numbers.elementAt(i);
            // Position is the key: setting a number where one already stands replaces its value,
            // so per-frame calls at one spot keep a single entry.
            if (number[1] == x && number[2] == y) {
                number[0] = n;
                return;
            }
        }
        numbers.addElement(new int[] {n, x, y});
    }

    final void paint(Graphics g, TextRenderer renderer) {
        for (int i = 0; i < numbers.size(); i++) {
            int[] number = (int[]) numbers.elementAt(i);
            renderer.drawString(g, String.valueOf(number[0]), number[1], number[2]);
        }
    }
}
