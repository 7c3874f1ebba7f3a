package Smusou;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The help overlay of the pause menu: its image centred on its sprite's position or, with no
 * image, a blank panel of its size and colour.
 */
public final class MenuScreen {
    public Sprite sprite = null;
    private int width;
    private int height;
    private int colour;
    private Image image;

    public final void init(GameCanvas c, int width, int height, int colour, Image image) {
        this.width = width;
        this.height = height;
        this.colour = colour;
        this.image = image;
    }

    public final void prepare() {
        sprite = new Sprite(width, height, colour);
    }

    public final void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, sprite.getX(), sprite.getY(), Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(colour);
            g.fillRect(sprite.getX() - width / 2, sprite.getY() - height / 2, width, height);
        }
    }

    public final void dispose() {
        sprite = null;
        image = null;
    }
}
