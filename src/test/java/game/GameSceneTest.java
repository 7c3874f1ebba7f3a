/*
 * Plays the game through GameScene in the headless emulator. The emulator boots once, so the first
 * game's own start can be checked. After that, each test joins a fresh GameMIDlet to a seven-int
 * level record and steps scene.update one frame at a time. Private state is read through get, and
 * phone input reaches the canvas's protected handlers through hand. All tests share the emulator
 * and its record stores, so the tests that save delete playerData at their end.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import Smusou.ScriptBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Plays GameScene as GameMIDlet joins it, in the headless emulator, one frame at a time.
 */
public class GameSceneTest {
    // the game that the emulator started, with no saved progress
    private static GameMIDlet first;
    private GameMIDlet game;
    private GameScene scene;
    private BattleField field;
    private Hero hero;

    @Before
    public void startHost() throws Exception {
        // The lock and the null check boot the emulator for the first test only. Setting
        // exitRequested and waiting until the emulator no longer holds that MIDlet lets later
        // tests run without it, as assertNotSame confirms.
        synchronized (GameSceneTest.class) {
            if (first == null) {
                Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240",
                        "320", "game.GameMIDlet"});
                first = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
                assertEquals(1, get(first.scene, "level"));
                first.scene.exitRequested = true;
                while (MIDletBridge.getCurrentMIDlet() == first) {
                    Thread.sleep(10);
                }
            }
        }
    }

    /**
     * Looks only on the object's exact class, so an inherited field throws NoSuchFieldException;
     * int fields come back as Integer, which assertEquals matches against a boxed int.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Each call builds a new game, so a test may restart partway through, and field and hero must
     * be re-read from the new scene.
     */
    private void start(int[] levelData) throws Exception {
        game = new GameMIDlet();
        game.join(levelData);
        scene = game.scene;
        field = (BattleField) get(scene, "stage");
        hero = field.hero;
    }

    private void start(int level, int lives) throws Exception {
        // Health goes at index 1, lives at 4 and the level at 6; the other slots are zero.
        start(new int[] {0, Hero.FULL_HEALTH, 0, 0, lives, 0, level});
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            scene.update(game.camera.getX());
        }
    }

    // runs frames, closing each line of dialogue with 5, until none is left
    private void talk() {
        // A frame runs before each check so that a queued line can appear; the loop ends once no
        // popup shows and field.lines is empty.
        do {
            frames(1);
            if (field.popup.isShowing()) {
                scene.onKeyPressed(Canvas.KEY_NUM5);
            }
        } while (field.popup.isShowing() || !field.lines.isEmpty());
    }

    private Actor put(int type, int dx) {
        // The fourth argument, type + 2, is the health the tests below rely on: a type 1 has 3, a
        // type 13 has 15.
        Actor actor = new Actor(type, hero.sprite.getX() + dx, hero.sprite.getY(), type + 2, 2);
        field.actors.addElement(actor);
        return actor;
    }

    // hands the canvas a key or pointer event as the phone does
    private void hand(String event, int a, int b) throws Exception {
        // Key handlers take one int and pointer handlers take two, so the name's prefix picks the
        // signature; reflection is needed because Canvas declares these handlers protected.
        boolean pointer = event.startsWith("pointer");
        Method m = Canvas.class.getDeclaredMethod(event, pointer
                ? new Class[] {int.class, int.class} : new Class[] {int.class});
        m.setAccessible(true);
        m.invoke(game.canvas, pointer ? new Object[] {new Integer(a), new Integer(b)}
                : new Object[] {new Integer(a)});
    }

    private void paint() {
        scene.paint(Image.createImage(240, 320).getGraphics());
    }

    private void die() {
        // Zero health turns the hero to dying within 2 frames, and 20 more let dying end, so
        // Hero.update opens the continue screen or ends play.
        hero.health = 0;
        frames(22);
    }

    @Test
    public void newGameStartsOnLevelOneWithFirstThemeAndEvenLevelsPlaySecond() throws Exception {
        assertEquals(new Integer(1), get(first.music, "theme"));
        assertNotSame(first, MIDletBridge.getCurrentMIDlet());
        start(2, 3);
        assertEquals(new Integer(2), get(game.music, "theme"));
        assertEquals(2, get(scene, "level"));
    }

    @Test
    public void levelScriptReachesFieldAsBuilt() throws Exception {
        start(1, 3);
        ScriptBuilder script = (ScriptBuilder) get(field, "script");
        assertEquals(3, script.getSectionCount());
        assertEquals(650, script.getSectionX(1));
        assertEquals(2, script.getWaveCount(0));
        assertArrayEquals(new int[] {1, 380, 155, 2}, script.getActors(0, 0)[2]);
        assertArrayEquals(new int[] {1, 380, 170, 2}, script.getActors(0, 1)[4]);
        assertArrayEquals(new int[] {-1, 1450, 150, 2}, script.getActors(2, 0)[0]);
        assertEquals(3, field.lines.size());
        assertEquals(18, ((Actor) field.actors.elementAt(0)).type);
    }

    @Test
    public void keysMoveHeroAndHeldKeysReplayLeftFirst() throws Exception {
        start(1, 3);
        talk();
        int x = hero.sprite.getX();
        hand("keyPressed", Canvas.KEY_NUM6, 0);
        frames(1);
        assertEquals(x + 8, hero.sprite.getX());
        hand("keyPressed", game.canvas.getKeyCode(Canvas.LEFT), 0);
        frames(1);
        assertEquals(x, hero.sprite.getX());
        // Releasing left while 6 is held leaves the hero standing at once; on the next frame the
        // held key resumes the walk right, with a step of 4 rather than 8.
        hand("keyReleased", game.canvas.getKeyCode(Canvas.LEFT), 0);
        assertEquals(0, hero.sprite.getAction());
        frames(1);
        assertEquals(x + 4, hero.sprite.getX());
        scene.onKeyReleased(Canvas.KEY_NUM6);
        scene.onKeyPressed(Canvas.KEY_NUM2);
        assertEquals(196, hero.sprite.getY());
    }

    @Test
    public void ridingStagesFlyWithCompanionCarryingHero() throws Exception {
        start(3, 3);
        assertFalse(field.mapState.normalMode);
        assertTrue(hero.isRiding());
        talk();
        int x = field.companion.sprite.getX();
        scene.onKeyPressed(Canvas.RIGHT);
        frames(1);
        assertEquals(x + 8, field.companion.sprite.getX());
        // The hero is carried 8 pixels right of the companion: the companion ends at x + 8 and the
        // hero at x + 16.
        assertEquals(x + 16, hero.sprite.getX());
        scene.onKeyReleased(Canvas.RIGHT);
        assertEquals(0, field.companion.sprite.getAction());
    }

    @Test
    public void weaponsDifferInReachAndPropsBreakForCoins() throws Exception {
        start(1, 3);
        talk();
        Actor prop = new Actor(18, hero.sprite.getX() + 80, hero.sprite.getY(), 1, 1);
        field.actors.addElement(prop);
        scene.onKeyPressed(Canvas.FIRE);
        assertTrue(hero.isBusy());
        // The first weapon reaches 40, so the prop 80 ahead survives; the 6 frames end the
        // strike's action 2, because attack does nothing while isBusy.
        frames(6);
        assertTrue(field.actors.contains(prop));
        scene.onKeyPressed(Canvas.KEY_NUM9);
        scene.onKeyPressed(Canvas.KEY_NUM5);
        assertFalse(field.actors.contains(prop));
        assertEquals(20, hero.getEarnedCoins());
    }

    @Test
    public void skillsNeedPowerAndBombComesOnceAStage() throws Exception {
        start(1, 3);
        talk();
        Actor weak = put(1, 30);
        Actor strong = put(13, -30);
        Actor far = put(1, 400);
        scene.onKeyPressed(Canvas.KEY_NUM1);
        assertEquals(0, hero.sprite.getAction());
        // The bomb takes 10 from each actor in view: weak's 3 runs out and it is removed, strong's
        // 15 drops to 5, and far, 400 ahead, keeps 3. The second bomb does nothing because
        // bombUsed stays set.
        scene.onKeyPressed(Canvas.KEY_NUM0);
        assertFalse(field.actors.contains(weak));
        assertEquals(5, strong.health);
        assertEquals(3, far.health);
        assertEquals(1, field.mapState.record.value);
        scene.onKeyPressed(Canvas.KEY_NUM0);
        assertEquals(5, strong.health);
        hero.power = 80;
        // Facing left turns the hero toward strong, which was placed 30 pixels behind.
        hero.facing = -1;
        scene.onKeyPressed(Canvas.KEY_NUM7);
        assertFalse(field.actors.contains(strong));
        assertEquals(10, hero.power);
    }

    @Test
    public void heldAttackChargesAndItsReleaseStrikesHarder() throws Exception {
        start(1, 3);
        talk();
        // A press at x 200 lies in the right half and below the 60-pixel strip, so pollZone holds
        // the attack and strikes; held passes 10 within the 20 frames, and the standing hero turns
        // to charging.
        hand("pointerPressed", 200, 200);
        frames(20);
        assertTrue(hero.isCharging());
        Actor enemy = put(5, 30);
        // A type 5 has 7 health, so the charged strike of 3 × 3 = 9 kills it where a plain 3 would
        // not.
        hand("pointerReleased", 0, 0);
        frames(1);
        assertFalse(field.actors.contains(enemy));
        assertFalse(hero.attackHeld);
    }

    @Test
    public void sectionsHoldTheScreenAndWavesFollowOneAnother() throws Exception {
        start(1, 3);
        talk();
        hero.sprite.setPosition(240, 200);
        frames(1);
        assertEquals(3, field.lines.size());
        talk();
        assertEquals(4, field.actors.size());
        // The wave's last actor is the third script entry of section 0, wave 0: {1, 380, 155, 2}.
        Actor last = (Actor) field.actors.lastElement();
        assertEquals(380, last.sprite.getX());
        assertEquals(155, last.sprite.getY());
        scene.onKeyPressed(Canvas.KEY_NUM6);
        frames(40);
        // While a section holds the screen, walking right stops 96 pixels past the camera's left
        // edge.
        assertEquals(game.camera.getX() + 96, hero.sprite.getX());
        scene.onKeyPressed(Canvas.KEY_NUM0);
        assertEquals(30, hero.getEarnedCoins());
        frames(1);
        assertEquals(2, field.lines.size());
        talk();
        assertEquals(6, field.actors.size());
    }

    @Test
    public void enemiesHurtOnContactAndDeathPausesThenOpensContinue() throws Exception {
        start(1, 3);
        talk();
        put(3, 10);
        frames(1);
        // A type 3 costs 3 health on contact, and the health bar's width follows the health point
        // for point.
        assertEquals(28, hero.sprite.getAction());
        assertEquals(Hero.FULL_HEALTH - 3, hero.getHealth());
        assertEquals(Hero.FULL_HEALTH - 3, field.healthBar.sprite.width);
        // The 20-frame guard from the first hurt is still running, so a second contact within 10
        // frames costs nothing.
        put(3, 10);
        frames(10);
        assertEquals(Hero.FULL_HEALTH - 3, hero.getHealth());
        hero.health = 0;
        frames(2);
        assertEquals(30, hero.sprite.getAction());
        int x = hero.sprite.getX();
        scene.onKeyPressed(Canvas.KEY_NUM6);
        frames(20);
        assertEquals(x, hero.sprite.getX());
        // With lives left, the end of dying opens the continue screen even though the move key was
        // pressed.
        assertTrue(field.continueScreen.isActive());
    }

    @Test
    public void goalClearsStageAddingCoinsAndLevelTenEnds() throws Exception {
        start(1, 3);
        talk();
        hero.earned = 40;
        // Type -1 is the goal, as in the script entry {-1, 1450, 150, 2}; reaching it adds the 40
        // earned coins to the scene and moves on to level 2 and theme 2.
        put(-1, 0);
        frames(2);
        assertEquals(2, get(scene, "level"));
        assertEquals(40, scene.getCoins());
        assertEquals(new Integer(2), get(game.music, "theme"));
        start(10, 3);
        field.companion.stageClear = true;
        frames(1);
        assertTrue(scene.isFinished());
    }

    @Test
    public void hudKeepsOneNumberForEachPlace() throws Exception {
        start(new int[] {0, 50, 0, 70, 2, 0, 1});
        hero.earned = 5;
        frames(1);
        java.util.Vector numbers = (java.util.Vector) get(field.digits, "numbers");
        // The two HUD places give two entries, with none added by the frame: 75 matches the 70
        // coins at index 3 plus the 5 earned, and 2 matches the lives.
        assertEquals(2, numbers.size());
        assertArrayEquals(new int[] {75, 120, 27}, (int[]) numbers.elementAt(0));
        assertArrayEquals(new int[] {2, 159, 40}, (int[]) numbers.elementAt(1));
        assertEquals(50, field.healthBar.sprite.width);
    }

    @Test
    public void keysReachThePopupBeforeTheContinueScreen() throws Exception {
        start(1, 3);
        frames(1);
        field.continueScreen.open();
        // The 5 closes the opening popup and goes no further, so the continue screen makes no
        // save.
        scene.onKeyPressed(Canvas.KEY_NUM5);
        assertFalse(field.popup.isShowing());
        assertFalse(field.continueScreen.saveRequested);
    }

    @Test
    public void continueYesSavesTheRecordThatTheNextStartReadsBack() throws Exception {
        start(5, 3);
        talk();
        die();
        assertTrue(field.continueScreen.isActive());
        // The choice is made with 5, but the paint leaves the screen open. The next frame writes
        // the 28-byte record, room for seven 4-byte ints, and the following paint closes it with
        // the hero back at x 50.
        scene.onKeyPressed(Canvas.KEY_NUM5);
        paint();
        assertTrue(field.continueScreen.isActive());
        frames(1);
        RecordStore store = RecordStore.openRecordStore("playerData", false);
        assertEquals(28, store.getRecordSize(1));
        store.closeRecordStore();
        paint();
        assertFalse(field.continueScreen.isActive());
        assertEquals(50, hero.sprite.getX());
        start(GameMIDlet.loadLevelData());
        assertEquals(5, get(scene, "level"));
        assertEquals(2, hero.lives);
        RecordStore.deleteRecordStore("playerData");
    }

    @Test
    public void aSaveOnFullStorageAndTheNextStartLeaveTheStoreClosed() throws Exception {
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager files = phone.getRecordStoreManager();
        phone.setRecordStoreManager(new MemoryRecordStoreManager() {
            // Reporting no free space makes saves into the emulator's record stores fail.
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;
            }
        });
        try {
            start(5, 3);
            talk();
            die();
            scene.onKeyPressed(Canvas.KEY_NUM5);
            frames(1);
            RecordStore.deleteRecordStore("playerData");
            // the empty store that a failed save leaves
            RecordStore.openRecordStore("playerData", true).closeRecordStore();
            assertEquals(1, GameMIDlet.loadLevelData()[6]);
            RecordStore.deleteRecordStore("playerData");
        } finally {
            phone.setRecordStoreManager(files);
        }
    }

    @Test
    public void continueNoAndDeathWithoutLivesEndTheGame() throws Exception {
        start(1, 3);
        talk();
        die();
        // 6 moves the choice to no, and FIRE confirms it.
        scene.onKeyPressed(Canvas.KEY_NUM6);
        scene.onKeyPressed(Canvas.FIRE);
        assertTrue(scene.isOver());
        start(1, 0);
        talk();
        // With no lives left, the end of dying sets over directly and the continue screen never
        // opens.
        die();
        assertTrue(scene.isOver());
        assertFalse(field.continueScreen.isActive());
    }

    @Test
    public void pauseMenuEntries() throws Exception {
        start(1, 3);
        talk();
        scene.onKeyPressed(Canvas.KEY_NUM6);
        int x = hero.sprite.getX();
        scene.onKeyPressed(Canvas.KEY_STAR);
        // Up on the first entry keeps the index at 0, and a frame spent in the menu leaves the
        // hero where it was even though 6 was pressed.
        scene.onKeyPressed(Canvas.UP);
        assertEquals(0, get(scene, "menuIndex"));
        frames(1);
        assertEquals(x, hero.sprite.getX());
        scene.onKeyPressed(Canvas.FIRE);
        assertEquals(false, get(scene, "inMenu"));
        scene.onKeyPressed(Canvas.KEY_STAR);
        for (int i = 0; i < 5; i++) {
            // Five downs stop at index 3, the last entry.
            scene.onKeyPressed(Canvas.DOWN);
        }
        assertEquals(3, get(scene, "menuIndex"));
        scene.onKeyPressed(Canvas.UP);
        scene.onKeyPressed(Canvas.KEY_NUM5);
        assertTrue(game.music.isMuted());
        scene.onKeyPressed(Canvas.KEY_NUM5);
        assertFalse(game.music.isMuted());
        scene.onKeyPressed(Canvas.KEY_NUM8);
        scene.onKeyPressed(Canvas.KEY_NUM5);
        assertTrue(scene.exitRequested);
    }

    @Test
    public void tapWalksToThePointAndReleaseEndsTheHold() throws Exception {
        start(1, 3);
        talk();
        // A tap in the left half sets a target, and within thirty frames the hero reaches it to
        // within 3 pixels and stands.
        hand("pointerPressed", 100, 160);
        hand("pointerReleased", 100, 160);
        frames(30);
        assertEquals(0, hero.sprite.getAction());
        assertEquals(100 - 120 + game.camera.getX(), hero.sprite.getX(), 3);
        assertEquals(160, hero.sprite.getY());
        hand("pointerPressed", 200, 200);
        hand("pointerReleased", 200, 200);
        // A right-half tap strikes when its press is read, and its release, read on the next
        // frame, ends the hold.
        frames(2);
        assertTrue(hero.isBusy());
        assertFalse(hero.attackHeld);
    }

    @Test
    public void specialHitsEnemiesInViewAndShowsTheHeroAgain() throws Exception {
        start(1, 3);
        talk();
        Actor near = put(1, 150);
        Actor far = put(1, 400);
        // A press on the top strip of the right half fires the special: the hero is hidden
        // meanwhile, near falls, and far, outside the view, survives.
        hand("pointerPressed", 200, 30);
        frames(1);
        assertEquals(false, get(hero.sprite, "visible"));
        frames(30);
        assertFalse(field.actors.contains(near));
        assertTrue(field.actors.contains(far));
        assertEquals(true, get(hero.sprite, "visible"));
    }
}
