package game;

import Smusou.Sprite;

/**
 * The mount that carries the hero on the flying stages; the controller moves it while the hero
 * rides. It also tells when the stage is clear.
 */
public final class Companion {
    public final Sprite sprite = new Sprite(40, 24, 0xC08040);
    boolean stageClear = false;

    public final void halt() {
        sprite.setAction(0);
    }

    public final void reset() {
        stageClear = false;
        sprite.setLimits(0, BattleField.WORLD);
        halt();
    }

    // puts it back inside its sprite's limits
    public final void refresh() {
        sprite.setPosition(sprite.getX(), sprite.getY());
    }

    public final boolean isStageClear() {
        return stageClear;
    }
}
