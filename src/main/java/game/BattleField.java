package game;

import Smusou.Camera;
import Smusou.GameCanvas;
import Smusou.MusicPlayer;
import Smusou.ScriptBuilder;
import Smusou.Sprite;
import ui.TextRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The play field: the hero, its companion, the actors of the level's script and the HUD. The
 * script's sections start as the hero reaches them; update(-3) freezes all but the hero's
 * current action.
 */
public final class BattleField {
    /** The right end of every level; the left end is 0. */
    static final int WORLD = 7200;
    public boolean over = false;
    public MusicPlayer music;
    public int[] levelData;
    public final Hero hero = new Hero(this);
    public final Companion companion = new Companion();
    public final Popup popup = new Popup(this);
    public final ContinueScreen continueScreen = new ContinueScreen(this);
    public final MapState mapState = new MapState();
    public final Effects effects = new Effects();
    public final Icon faceIcon = new Icon(16, 16, 0xE0B080);
    public final Icon scoreIcon = new Icon(14, 14, 0xF0D000);
    public final Digits digits = new Digits();
    public final Icon livesIcon = new Icon(12, 12, 0xE04040);
    public final Icon scoreLabel = new Icon(40, 12, 0x806000);
    public final Icon barFrame = new Icon(112, 8, 0x202020);
    public final Icon healthBar = new Icon(Hero.FULL_HEALTH, 6, 0xE03030);
    public final Icon powerBar = new Icon(0, 2, 0x30C0F0);
    public final Icon barCap = new Icon(4, 8, 0x202020);
    public final Clock clock = new Clock();
    // the HUD's pieces, drawn where they stand on the screen
    private final Icon[] hud = {faceIcon, scoreIcon, livesIcon, scoreLabel, barFrame, healthBar,
            powerBar, barCap};
    Camera camera;
    TextRenderer renderer;
    // the props, enemies and goal on the field
    final Vector actors = new Vector();
    // the lines waiting for the dialogue box, each an Object[] {String[] lines, Integer face}
    final Vector lines = new Vector();
    private ScriptBuilder script;
    // the next section to start, the running one (-1 for none), its wave and whether the wave's
    // actors came
    private int next;
    private int running = -1;
    private int wave;
    private boolean spawned;

    /**
     * Restores health, coins, lives and the record from the level data.
     */
    public final void init(GameCanvas c, int level, Camera camera, TextRenderer renderer) {
        this.camera = camera;
        this.renderer = renderer;
        hero.touch = new TouchPad(c, hero);
        hero.health = levelData[1];
        hero.coins = levelData[3];
        hero.lives = levelData[4];
        mapState.record.value = levelData[5];
    }

    public final void clear() {
        actors.removeAllElements();
        lines.removeAllElements();
        script = null;
        running = -1;
    }

    /**
     * Places the props, arms the sections and queues the intro lines.
     */
    public final void loadScript(ScriptBuilder script, int level, boolean riding) {
        this.script = script;
        int[][] objects = script.getObjects();
        for (int i = 0; i < objects.length; i++) {
            actors.addElement(new Actor(objects[i][0], objects[i][1], objects[i][2], objects[i][3], 1));
        }
        queue(script.getIntro());
        next = 0;
    }

    private void queue(Vector dialogue) {
        for (int i = 0; i < dialogue.size(); i++) {
            lines.addElement(dialogue.elementAt(i));
        }
    }

    // what the player moves: the hero, or the companion carrying it
    final Sprite mover() {
        return hero.isRiding() ? companion.sprite : hero.sprite;
    }

    // the riding hero sits on the companion
    final void seat() {
        hero.sprite.setPosition(companion.sprite.getX() + 8, companion.sprite.getY() - 20);
    }

    public final void update(int camX) {
        hero.update();
        if (camX == -3) {
            return;
        }
        clock.tick();
        // the camera follows the hero, but holds while a section runs, and the hero cannot leave
        // the screen ahead of it
        Sprite mover = mover();
        if (running < 0) {
            camera.moveTo(mover.getX(), 320);
        }
        mover.setLimits(0, running < 0 ? WORLD : camera.getX() + 96);
        if (hero.isRiding()) {
            seat();
        }
        int x = hero.sprite.getX();
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.type == -1 && x >= actor.sprite.getX()) {
                companion.stageClear = true;
            }
            actor.update(hero);
        }
        if (hero.health == 0 && hero.sprite.getAction() != 30) {
            hero.play(30, 20);
        }
        runScript(x);
        healthBar.sprite.width = hero.health;
        powerBar.sprite.width = hero.power;
        digits.setNumber(hero.coins + hero.earned, 120, 27);
        digits.setNumber(hero.lives, 159, 40);
    }

    /**
     * A section starts when the hero reaches its x. Each wave first queues its dialogue; once
     * that has been shown its actors come, and when its enemies are all down the next wave
     * starts.
     */
    private void runScript(int x) {
        if (running < 0) {
            if (next < script.getSectionCount() && x >= script.getSectionX(next)) {
                running = next++;
                startWave(0);
            }
        } else if (!spawned) {
            if (lines.isEmpty()) {
                int[][] list = script.getActors(running, wave);
                for (int i = 0; i < list.length; i++) {
                    actors.addElement(new Actor(list[i][0], list[i][1], list[i][2], 2 + list[i][0],
                            list[i][3]));
                }
                spawned = true;
            }
        } else if (countEnemies() == 0) {
            if (wave + 1 < script.getWaveCount(running)) {
                startWave(wave + 1);
            } else {
                running = -1;
            }
        }
    }

    private void startWave(int wave) {
        this.wave = wave;
        spawned = false;
        queue(script.getDialogue(running, wave));
    }

    private int countEnemies() {
        int n = 0;
        for (int i = 0; i < actors.size(); i++) {
            if (((Actor) actors.elementAt(i)).isEnemy()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Hits the enemies and props ahead of the hero within reach; returns how many were hit.
     */
    final int hitAhead(int reach, int damage) {
        Sprite h = hero.sprite;
        int n = 0;
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) actors.elementAt(i);
            int dx = (actor.sprite.getX() - h.getX()) * hero.facing;
            if (actor.type > 0 && dx > -12 && dx < reach + 24
                    && Math.abs(actor.sprite.getY() - h.getY()) <= 20) {
                hit(i, actor, damage);
                n++;
            }
        }
        return n;
    }

    // the bomb and the special hit every enemy in the camera's view
    final void hitInView(int damage) {
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.isEnemy() && camera.inView(actor.sprite.getX())) {
                hit(i, actor, damage);
            }
        }
    }

    /**
     * A prop breaks after its blows, an enemy when its health runs out; both give coins, and a
     * defeated enemy adds to the record.
     */
    private void hit(int i, Actor actor, int damage) {
        effects.add(actor.sprite.getX(), actor.sprite.getY());
        actor.health -= actor.isEnemy() ? damage : 1;
        if (actor.health <= 0) {
            actors.removeElementAt(i);
            if (actor.isEnemy()) {
                hero.earned += 10;
                mapState.record.value++;
            } else {
                hero.earned += 20;
            }
        }
    }

    public final void paint(Graphics g) {
        int camX = camera.getX();
        g.setColor(0x80B0E0);
        g.fillRect(0, 0, 240, 320);
        if (mapState.normalMode) {
            g.setColor(0x507030);
            g.fillRect(0, 140, 240, 180);
        }
        for (int i = 0; i < actors.size(); i++) {
            ((Actor) actors.elementAt(i)).paint(g, camX);
        }
        companion.sprite.paint(g, camX);
        hero.sprite.paint(g, camX);
        effects.paint(g, camX);
        for (int i = 0; i < hud.length; i++) {
            hud[i].sprite.paint(g, 120);
        }
        digits.paint(g, renderer);
        renderer.drawString(g, clock.toString(), 196, 27);
        popup.paint(g);
    }

    public final void dispose() {
        clear();
        effects.reset();
    }
}
