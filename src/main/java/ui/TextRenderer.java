package ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the game's font and colour, its top-left corner at (x, y).
 */
public final class TextRenderer {
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public final void drawString(Graphics g, String text, int x, int y) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
