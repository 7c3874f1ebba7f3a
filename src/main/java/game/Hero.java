package game;

import Smusou.Sprite;

/**
 * The player's hero. Its sprite's action is 0 standing, 1 walking, 2 striking, 28 hurt, 30 dying
 * or 83 charging; striking, hurt and dying end after their frames.
 */
public final class Hero {
    static final int FULL_HEALTH = 100;
    static final int LIVES = 3;
    // reach and damage of the two weapons
    private static final int[] REACH = {40, 70};
    private static final int[] DAMAGE = {3, 2};
    /** The coins of the stages cleared so far. */
    public int coins = 0;
    public int lives = LIVES;
    /** -2 while the player controls the hero. */
    public int state = 0;
    public boolean attackHeld = false;
    public final Sprite sprite = new Sprite(24, 40, 0x3050E0);
    public TouchPad touch;
    int health = FULL_HEALTH;
    // filled by hits, spent by the skills; up to 100
    int power = 0;
    // the coins of this stage
    int earned = 0;
    // 1 facing right, -1 left
    int facing = 1;
    private final BattleField field;
    private int weapon = 0;
    // frames left of the timed action
    private int timer = 0;
    // frames the attack has been held
    private int held = 0;
    // frames left before the hero can be hurt again
    private int guard = 0;
    private boolean bombUsed = false;
    private boolean riding = false;

    Hero(BattleField field) {
        this.field = field;
    }

    public final int getHealth() {
        return health;
    }

    public final int getEarnedCoins() {
        return earned;
    }

    public final void prepare() {
        earned = 0;
    }

    public final void attack() {
        if (!isBusy()) {
            strike(REACH[weapon], DAMAGE[weapon]);
        }
    }

    /**
     * Hits the actors ahead within reach; each hit fills some power.
     */
    final void strike(int reach, int damage) {
        play(2, 6);
        power = Math.min(100, power + 10 * field.hitAhead(reach, damage));
    }

    final void play(int action, int frames) {
        sprite.setAction(action);
        timer = frames;
    }

    public final boolean isBusy() {
        return sprite.getAction() == 2;
    }

    public final void switchWeapon() {
        weapon = 1 - weapon;
    }

    public final boolean isCharging() {
        return sprite.getAction() == 83;
    }

    // a charged strike hits three times as hard
    public final void releaseCharge() {
        attackHeld = false;
        strike(REACH[weapon], 3 * DAMAGE[weapon]);
    }

    public final boolean hasUsedBomb() {
        return bombUsed;
    }

    public final void useBomb() {
        bombUsed = true;
        field.hitInView(10);
    }

    public final void setMode(boolean riding) {
        this.riding = riding;
    }

    public final boolean isRiding() {
        return riding;
    }

    public final boolean isDown() {
        return !riding;
    }

    public final boolean isReady() {
        return sprite.getAction() == 0;
    }

    public final void makeReady() {
        attackHeld = false;
        play(0, 0);
    }

    public final void stopMoving() {
        if (sprite.getAction() == 1) {
            sprite.setAction(0);
        }
    }

    // a new stage: the bomb is back
    public final void reset() {
        state = 0;
        bombUsed = false;
        attackHeld = false;
        play(0, 0);
    }

    public final void start() {
        state = -2;
    }

    public final void placeAtStart() {
        facing = 1;
        if (riding) {
            field.companion.sprite.setVisible(true);
            field.seat();
        }
    }

    // after a hurt the hero cannot be hurt again for a second
    final void hurt(int damage) {
        if (guard == 0 && sprite.getAction() != 30) {
            health = Math.max(0, health - damage);
            play(28, 8);
            guard = 20;
        }
    }

    /**
     * Plays the current action on by one frame. An attack held for more than 10 frames starts
     * charging; when dying ends, the continue screen opens while lives remain, else play is over.
     */
    final void update() {
        int action = sprite.getAction();
        held = attackHeld ? held + 1 : 0;
        guard = Math.max(0, guard - 1);
        if (held > 10 && action <= 1) {
            sprite.setAction(83);
        }
        if (timer > 0 && --timer == 0) {
            sprite.setAction(0);
            if (action == 30) {
                if (lives > 0) {
                    field.continueScreen.open();
                } else {
                    field.over = true;
                }
            }
        }
    }
}
