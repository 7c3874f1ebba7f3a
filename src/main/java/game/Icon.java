package game;

import Smusou.Sprite;

/**
 * A piece of the HUD; its sprite is drawn at its own screen position.
 */
public final class Icon {
    public final Sprite sprite;

    Icon(int width, int height, int colour) {
        sprite = new Sprite(width, height, colour);
    }
}
