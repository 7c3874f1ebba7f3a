package game;

import Smusou.Sprite;

/**
 * Turns the player's moves, skills, touch walks and the special into actions of the hero, or of
 * the companion while the hero rides it.
 */
public final class ActionController {
    public boolean specialPressed = false;
    // true while the hero walks to the last point pressed in the left half
    private boolean walking = false;
    private BattleField field;
    private int targetX;
    private int targetY;
    // frames left of the running special, 0 when none runs
    private int special = 0;

    public final void init(BattleField field) {
        this.field = field;
    }

    /**
     * Direction 2 is left, 10 right, 6 up and 14 down.
     */
    public final void move(byte direction) {
        step(direction == 2 ? -1 : (direction == 10 ? 1 : 0),
                direction == 6 ? -1 : (direction == 14 ? 1 : 0));
    }

    /**
     * One step within the lanes; nothing moves while the popup shows. Returns whether it moved.
     */
    private boolean step(int dx, int dy) {
        Hero hero = field.hero;
        if (field.popup.isShowing()) {
            return false;
        }
        Sprite s = field.mover();
        int x = s.getX();
        int y = s.getY();
        int to = y + 4 * dy;
        s.setPosition(x + 4 * dx, to < 140 ? 140 : (to > 200 ? 200 : to));
        if (dx != 0) {
            hero.facing = dx;
        }
        if (hero.isRiding() || s.getAction() <= 1) {
            s.setAction(1);
        }
        return s.getX() != x || s.getY() != y;
    }

    // a strike that spends power; nothing without enough
    private void useSkill(int cost, int reach, int damage) {
        Hero hero = field.hero;
        if (hero.power >= cost) {
            hero.power -= cost;
            hero.strike(reach, damage);
        }
    }

    public final void useFirstSkill() {
        useSkill(30, 60, 4);
    }

    public final void useSecondSkill() {
        useSkill(50, 90, 6);
    }

    public final void useThirdSkill() {
        useSkill(80, 120, 9);
    }

    public final void onLeftZone() {
        TouchPad touch = field.hero.touch;
        targetX = touch.x - 120 + field.camera.getX();
        targetY = touch.y;
        walking = true;
    }

    /**
     * Steps on toward the point pressed until there, or until the hero can go no further.
     */
    public final void update() {
        if (!walking) {
            return;
        }
        Sprite s = field.mover();
        int dx = targetX - s.getX();
        int dy = targetY - s.getY();
        if (!step(dx > 3 ? 1 : (dx < -3 ? -1 : 0), dy > 3 ? 1 : (dy < -3 ? -1 : 0))) {
            stop();
        }
    }

    // ends a walk to a point and stops the hero and the companion
    final void stop() {
        walking = false;
        field.hero.stopMoving();
        field.companion.halt();
    }

    public final void startSpecial() {
        specialPressed = false;
        special = 30;
    }

    public final boolean isSpecialActive() {
        return special > 0;
    }

    public final void endSpecial() {
        special = 0;
        field.hero.sprite.setVisible(true);
        if (field.hero.isRiding()) {
            field.companion.sprite.setVisible(true);
        }
    }

    /**
     * Counts the special down; at its end it hits every enemy in view.
     */
    public final void tick() {
        if (special > 0 && --special == 0) {
            field.hitInView(8);
            endSpecial();
        }
    }

    public final void reset() {
        specialPressed = false;
        special = 0;
        walking = false;
    }
}
