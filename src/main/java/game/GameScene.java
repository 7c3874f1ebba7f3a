/*
 * Runs one play session across ten scripted stages. startStage wires the canvas, camera, text
 * renderer and music into a BattleField. setupLevel then resets the HUD, hero and camera, and
 * buildLevel fills a ScriptBuilder with intro lines, scenery objects, sections, waves, dialogue
 * and actors before handing it to the field. Each frame the host calls update, which polls touch
 * zones, re-sends held directions, runs the continue screen (saving progress to a record store on
 * request) or advances the level on a clear, then steps the field. Key handlers route input to a
 * pause menu, popups, the continue screen or the ActionController, and paint draws the field or
 * continue screen with the menu on top. setMusic and setLevelData must be called before
 * startStage, because it reads both.
 */
package game;

import Smusou.Camera;
import Smusou.GameCanvas;
import Smusou.MenuScreen;
import Smusou.MusicPlayer;
import Smusou.ScriptBuilder;
import Smusou.StageListener;
import ui.TextRenderer;
import ui.TouchButton;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScene implements StageListener {
    /**
     * Supplied by setLevelData and forwarded to the field. startStage reads index 6 as the
     * starting level, so the array needs at least seven entries.
     */
    private int[] levelData;
    // direction keys still held down; re-sent to the controller every frame
    private static boolean downHeld = false;
    private static boolean leftHeld = false;
    private static boolean rightHeld = false;
    private static boolean upHeld = false;
    /**
     * Initialised in startStage with the controller and the field. update advances it each frame
     * only while phase is 1 and no popup is showing.
     */
    private DialogueBox dialog;
    /**
     * Replaced for every level by resetScript, which releases the previous builder first, so each
     * level's content starts from an empty builder.
     */
    private ScriptBuilder script;
    private TextRenderer renderer;
    private Camera camera;
    /**
     * Set by update once the level counter passes the last level (10). The host reads it through
     * isFinished.
     */
    private boolean finished = false;
    /**
     * Menu screen drawn as a full picture centred at 120,160 when pause-menu entry 1 is selected.
     */
    private MenuScreen overlay = null;
    private BattleField stage;
    private ActionController input;
    /**
     * True only for levels 3, 4 and 6, as set in setupLevel. It is passed to hero.setMode and to
     * stage.loadScript, and update uses it to switch the hero's mode back when a special starts.
     */
    private boolean bossStage;
    /**
     * Both touch buttons are bound to the canvas in startStage. Only hud is activated there;
     * menuPanel is opened and closed by the star key.
     */
    private TouchButton hud = null;
    private TouchButton menuPanel = null;
    /**
     * Public flag that the host polls. It is set when pause-menu entry 3 is confirmed and cleared
     * again by startStage.
     */
    public boolean exitRequested;
    /**
     * True while the pause panel is open. onKeyPressed then uses every key for menu navigation and
     * stops it from reaching the hero.
     */
    private boolean inMenu = false;
    /**
     * While true, update steps the field with -3 and returns early. update sets it whenever the
     * hero's sprite shows action 30 and clears it otherwise, unless the menu is open.
     */
    private boolean pausing;
    private MusicPlayer music;
    private GameCanvas canvas = null;
    /**
     * Cursor over the four pause-menu entries, kept in 0..3 by onKeyPressed. 0 resumes, 1 shows
     * the overlay, 2 toggles music and 3 requests exit.
     */
    private int menuIndex = 0;
    /**
     * Set to 1 by startStage. update runs the dialogue box and controller only while it equals 1.
     */
    private byte phase = 0;
    /**
     * Current level number, 1 to 10. update increments it after each clear and ends the session
     * when it reaches 11.
     */
    private int level;

    /**
     * Creates the field, controller, dialogue box, two touch buttons and menu screen. None of them
     * is bound to a canvas until startStage runs.
     */
    public GameScene() {
        stage = new BattleField();
        input = new ActionController();
        dialog = new DialogueBox();
        hud = new TouchButton();
        menuPanel = new TouchButton();
        overlay = new MenuScreen();
        // The scene starts unpaused. pausing stays false until the menu opens or the hero shows
        // action 30.
        pausing = false;
    }

    /**
     * Reports the field's over flag. startStage clears it, so a new stage always starts as not
     * over.
     */
    public final boolean isOver() {
        return stage.over;

    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Reads the hero's banked coin total. update adds the earned coins to it on each stage clear.
     */
    public final int getCoins() {
        return stage.hero.coins;
    }

    /**
     * Releases the old builder before creating a new one, so content from the previous level never
     * leaks into the next.
     */
    private void resetScript() {
        if (script != null) {
            script.release();
            script = null;
        }
        script = new ScriptBuilder();
    }

    /**
     * The order of steps matters. music and levelData must reach the field before stage.init.
     * input.init must run before dialog.init, which receives the controller. setupLevel comes last
     * because it uses the camera, music and field parts prepared above. The method always returns
     * true.
     */
    public final boolean startStage(GameCanvas c, byte b, Camera camera,
            TextRenderer renderer) {
        stage.over = false;
        bossStage = false;
        finished = false;
        exitRequested = false;
        canvas = c;
        this.renderer = renderer;
        this.camera = camera;
        // Binds the overlay menu screen to the canvas with fixed arguments, then prepares it,
        // before any pause-menu paint can draw it.
        overlay.init(c, 209, 96, 98, null);
        overlay.prepare();
        stage.music = music;
        stage.levelData = levelData;
        stage.init(c, levelData[6], camera, renderer);
        phase = 1;
        // The byte cast keeps only the low eight bits. Level numbers 1 to 10 pass through
        // unchanged, so a levelData[6] of 4 starts at level 4.
        level = (byte) levelData[6];
        // The hud button is configured with 20, 170, 21 and the menu panel with 50, 230, 16. Only
        // hud is activated, so the panel stays closed until star is pressed.
        hud.init(c);
        hud.configure(20, 170, 21);
        menuPanel.init(c);
        menuPanel.configure(50, 230, 16);
        hud.activate();
        // The controller is bound to the field before the dialogue box, which is given both.
        input.init(stage);
        dialog.init(input, stage);
        // Runs the full level reset and script build for the starting level. It also calls
        // resetView and starts the clock, so the stage is live when startStage returns.
        setupLevel(level);
        return true;
    }

    /**
     * Keys are handled in a fixed priority. Pause with no menu drops the key. Then any press ends
     * a charge, and the star toggle and menu navigation come next. After that come the bomb key,
     * the busy and action-28 blocks, the popup and the continue screen. Attack, weapon switch,
     * directions and skills come last. The first matching branch usually returns, so later
     * handlers never see a consumed key.
     */
    public final void onKeyPressed(int key) {
        // pausing without inMenu happens when update forces a pause while the hero shows action
        // 30. Every key is ignored until that clears.
        if (pausing && !inMenu) {
            return;
        }
        // Any key press ends a running charge before the key itself is handled.
        if (stage.hero.isCharging()) {
            stage.hero.releaseCharge();
        }

        // The star toggle and menu navigation apply only while no continue screen is active.
        // During a continue screen, keys skip this block and reach the continue screen further
        // down.
        if (stage.continueScreen.isActive() == false) {
            if (key == Canvas.KEY_STAR) {
                // Star toggles the menu only while the hero's state is -2. In any other state star
                // is swallowed and does nothing.
                if (stage.hero.state != -2) {
                    return;
                }
                if (!inMenu) {
                    // Opening sets pausing, so update steps the field with -3 and skips controller
                    // input. The panel is opened and then rewound.
                    pausing = true;
                    menuPanel.open();
                    menuPanel.rewind();
                    inMenu = true;
                } else {
                    // Closing clears pausing and inMenu together. The next update then resumes
                    // normal stepping, unless the hero's action 30 forces the pause back.
                    pausing = false;
                    menuPanel.close();
                    inMenu = false;
                }
                return;
            }

            // While the menu is open, every key returns here. Up or left moves the cursor toward 0
            // and down or right toward 3, clamped at both ends: pressing down on entry 3 leaves it
            // at 3.
            if (inMenu) {
                if (key == Canvas.KEY_NUM2 || key == Canvas.UP
                        || key == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
                    if (menuIndex != 0) {
                        menuIndex--;
                    }
                } else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN
                        || key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
                    if (menuIndex != 3) {
                        menuIndex++;
                    }
                } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
                    // Confirm acts by cursor. 0 closes the menu, 2 flips mute, and 3 sets
                    // exitRequested for the host. Confirming entry 1 changes nothing, because that
                    // entry is only the overlay page drawn by paint.
                    if (menuIndex == 0) {
                        pausing = false;
                        menuPanel.close();
                        inMenu = false;
                    } else if (menuIndex == 2) {
                        if (!music.isMuted()) {
                            music.mute();
                        } else {
                            music.unmute();
                        }
                    } else if (menuIndex == 3) {
                        exitRequested = true;
                    }
                }
                return;
            }
        }

        // The bomb key is checked before the busy, action-28, popup and continue-screen tests, so
        // it also works while those would block other keys. It fires only while hasUsedBomb is
        // false.
        if ((key == Canvas.KEY_NUM0) && (!stage.hero.hasUsedBomb())) {
            stage.hero.useBomb();
            return;
        }

        // A busy hero ignores attacks, movement and skills, but the bomb key above still works.
        if (stage.hero.isBusy()) {
            return;
        }

        // While the hero's sprite shows action 28, every remaining key is dropped.
        if (stage.hero.sprite.getAction() == 28) {
            return;
        }

        // A showing popup receives the key before the continue screen does, and the key goes no
        // further.
        if (true == stage.popup.isShowing()) {
            stage.popup.onKey(key);
            return;
        }

        if (true == stage.continueScreen.isActive()) {
            stage.continueScreen.onKey(key);
            return;
        }

        // Attack and weapon switch do not return. The key then falls through the direction and
        // skill tests, which none of 5, FIRE or 9 matches, so the method ends without further
        // effect.
        if ((key == Canvas.KEY_NUM5) || (key == Canvas.FIRE)) {
            stage.hero.attack();
        } else if (key == Canvas.KEY_NUM9) {
            stage.hero.switchWeapon();
        }

        // Each direction sends one code to the controller: left 2, right 10, up 6, down 14. It
        // also sets the held flag so update re-sends the same code every frame until onKeyReleased
        // clears it.
        if ((key == Canvas.KEY_NUM4) || (key == Canvas.LEFT)) {
            input.move((byte) 2);
            leftHeld = true;
            return;
        }
        if ((key == Canvas.KEY_NUM6) || (key == Canvas.RIGHT)) {
            input.move((byte) 10);
            rightHeld = true;
            return;
        }
        if ((key == Canvas.KEY_NUM2) || (key == Canvas.UP)) {
            input.move((byte) 6);
            upHeld = true;
            return;
        }
        if ((key == Canvas.KEY_NUM8) || (key == Canvas.DOWN)) {
            input.move((byte) 14);
            downHeld = true;
            return;
        }

        // Keys 1, 3 and 7 trigger the controller's first, second and third skill. Each one
        // returns, although nothing follows in the method.
        if (key == Canvas.KEY_NUM1) {
            input.useFirstSkill();
            return;
        }

        if (key == Canvas.KEY_NUM3) {
            input.useSecondSkill();
            return;
        }

        if (key == Canvas.KEY_NUM7) {
            input.useThirdSkill();
            return;
        }
    }

    /**
     * Releases are ignored during a continue screen. Otherwise any release ends a charge, and a
     * direction release stops movement and clears that direction's held flag.
     */
    public final void onKeyReleased(int key) {
        if (true == stage.continueScreen.isActive()) {
            return;
        }
        if (stage.hero.isCharging()) {
            stage.hero.releaseCharge();
        }
        // Movement is stopped on the hero when walking, or on the companion while the hero is
        // riding. The held flag is cleared either way. If left and up were both held, releasing
        // left stops the hero, but upHeld stays true, so the next update sends 6 and movement
        // resumes upward.
        if ((key == Canvas.KEY_NUM4) || (key == Canvas.LEFT)) {
            if (!stage.hero.isRiding()) {
                stage.hero.stopMoving();
            } else {
                stage.companion.halt();
            }
            leftHeld = false;
            return;
        }
        if ((key == Canvas.KEY_NUM6) || (key == Canvas.RIGHT)) {
            if (!stage.hero.isRiding()) {
                stage.hero.stopMoving();
            } else {
                stage.companion.halt();
            }
            rightHeld = false;
            return;
        }

        if ((key == Canvas.KEY_NUM2) || (key == Canvas.UP)) {
            if (!stage.hero.isRiding()) {
                stage.hero.stopMoving();
            } else {
                stage.companion.halt();
            }
            upHeld = false;
            return;
        }

        if ((key == Canvas.KEY_NUM8) || (key == Canvas.DOWN)) {
            if (!stage.hero.isRiding()) {
                stage.hero.stopMoving();
            } else {
                stage.companion.halt();
            }
            downHeld = false;
            return;
        }

    }

    // fills the script of the given stage and hands it to the battle field
    private void buildLevel(int level) {
        // Allocates a fresh builder. It is built in place and then passed to stage.loadScript
        // below.
        resetScript();
        // Only levels 1 to 10 have content. Any other level leaves the builder empty, yet it is
        // still handed to the field after the switch.
        switch (level) {
            case 1: {
                // start receives the level number minus one and the number of sections that
                // follow. Level 1 passes 0 and 3 and then adds sections 0, 1 and 2. Every level
                // follows the same pattern, for example level 5 passes 4 and 5 for sections 0 to
                // 4.
                script.start((byte) 0, 3);
                {
                    String[] lines = {"\u85a9\u5361\uff0c\u5c60\u9f8d\u7684\u4f7f\u547d",
                            "\u5c31\u4ea4\u7d66\u4f60\u4e86\uff01"};
                    // Intro lines are added in order, each as one or two strings with a second
                    // numeric argument. Every level adds them right after start and before any
                    // object or section.
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u53bb\u6253\u5012\u60e1\u9f8d,", "\u6551\u51fa\u516c\u4e3b\u5427"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u6211\u4e00\u5b9a\u6703\u5c07\u516c\u4e3b", "\u5e73\u5b89\u6551\u51fa\uff01"};
                    script.addIntroLine(lines, 73);
                }
                // The object count is set before the objects are filled. setObject indices run
                // from 0 up to count minus one, for example 0 to 10 for level 3's count of 11.
                script.setObjectCount(1);
                script.setObject(0, 18, 720, 170, 1);

                // addSection receives the section index, an x position that rises through the
                // level (240, 650, 1100 here), a flag that is 1 only on a level's final section,
                // and the number of waves the section holds.
                script.addSection(0, 240, 0, 2);
                // addWave receives the section index, the wave index and the number of actors. The
                // addActor calls that follow fill slots 0 up to that count minus one, as this
                // wave's three actors show.
                script.addWave(0, 0, 3);
                {
                    String[] lines = {"\u5c45\u7136\u60f3\u6551\u51fa\u516c\u4e3b,", "\u9818\u6b7b\u5427\uff01\uff01"};
                    // In every level, dialogue calls sit directly after the addWave they belong
                    // with and before that wave's actors.
                    script.addDialogue(lines, 70);
                }
                {
                    String[] lines = {"\u54fc!\u63a5\u53d7\u6211\u6b63\u7fa9", "\u7684\u5236\u88c1\u5427\uff01\uff01"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u53ef\u60e1\uff01\uff01\uff01", "\u5927\u5bb6\u4e0a\u5427\uff01\uff01\uff01"};
                    script.addDialogue(lines, 70);
                }
                // addActor receives the slot, an actor type, x, y and a last argument that is 1 or
                // 2 in every call. Here the y values are 185, 170 and 155, the same three rows
                // used across all levels.
                script.addActor(0, 1, 340, 185, 2);
                script.addActor(1, 1, 360, 170, 2);
                script.addActor(2, 1, 380, 155, 2);

                script.addWave(0, 1, 5);
                {
                    String[] lines = {"\u5225\u592a\u5f97\u610f,", "\u770b\u6211\u5011\u7684\u53b2\u5bb3!"};
                    script.addDialogue(lines, 70);
                }
                {
                    String[] lines = {"\u4f86\u5427!\u6211\u6703\u628a\u4f60\u5011", "\u90fd\u6253\u5012\u7684\uff01"};
                    script.addDialogue(lines, 73);
                }
                script.addActor(0, 1, 140, 170, 1);
                script.addActor(1, 1, 160, 170, 1);
                script.addActor(2, 1, 180, 155, 1);
                script.addActor(3, 1, 360, 185, 2);
                script.addActor(4, 1, 380, 170, 2);

                script.addSection(1, 650, 0, 1);
                script.addWave(1, 0, 5);
                {
                    String[] lines = {"\u53ef\u60e1\uff01\uff01\uff01", "\u4f60\u4f11\u60f3\u6551\u51fa\u516c\u4e3b"};
                    // Some dialogue lines pass -1 as the second argument instead of one of the
                    // positive values used elsewhere.
                    script.addDialogue(lines, -1);
                }
                {
                    String[] lines = {"\u53d7\u6b7b\u5427\uff01"};
                    script.addDialogue(lines, 70);
                }
                script.addActor(0, 1, 750, 185, 2);
                script.addActor(1, 3, 750, 155, 2);
                script.addActor(2, 1, 780, 170, 2);
                script.addActor(3, 3, 820, 170, 2);
                script.addActor(4, 1, 840, 155, 2);

                // Every level ends the same way: a final section with flag 1 holding one wave with
                // one actor of type -1 placed further right.
                script.addSection(2, 1100, 1, 1);
                script.addWave(2, 0, 1);
                script.addActor(0, -1, 1450, 150, 2);
                break;
            }

            case 2: {
                // Level 2 has four sections, so start receives 1 and 4.
                script.start((byte) 1, 4);
                {
                    String[] lines = {"\u85a9\u5361\uff0c\u9019\u662f\u9b54\u5c0e\u58eb",
                            "\u85cf\u8eab\u7684\u8ff7\u9727\u68ee\u6797\uff0c"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u5343\u842c\u8981\u5c0f\u5fc3\uff01\uff01"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u70ba\u4e86\u6551\u51fa\u516c\u4e3b,",
                            " \u518d\u5371\u96aa\u6211\u4e5f\u4e0d\u6015"};
                    script.addIntroLine(lines, 73);
                }
                {
                    String[] lines = {"\u6211\u4e00\u5b9a\u5b8c\u6210\u4f7f\u547d\uff01"};
                    script.addIntroLine(lines, 73);
                }
                script.setObjectCount(1);
                script.setObject(0, 21, 1000, 185, 1);

                // Section 0 here holds a single wave of five actors, so its wave count is 1.
                script.addSection(0, 240, 0, 1);
                script.addWave(0, 0, 5);
                {
                    String[] lines = {"\u85a9\u5361\uff0c\u68ee\u6797\u88e1\u6703",
                            "\u51fa\u73fe\u96e3\u7e8f\u7684\u91ce\u7378\uff0c"};
                    script.addDialogue(lines, 69);
                }
                {
                    String[] lines = {"\u76e1\u5168\u529b\u6253\u5012\u6575\u4eba\u5f8c",
                            "\u5feb\u901f\u7684\u901a\u904e\u5427\uff01"};
                    script.addDialogue(lines, 69);
                }
                script.addActor(0, 1, 340, 185, 2);
                script.addActor(1, 1, 340, 170, 2);
                script.addActor(2, 13, 250, 170, 1);
                script.addActor(3, 3, 360, 185, 2);
                script.addActor(4, 3, 360, 155, 2);

                script.addSection(1, 720, 0, 2);
                script.addWave(1, 0, 5);
                {
                    String[] lines = {"\u543c\uff5e\uff5e\uff5e\uff5e"};
                    script.addDialogue(lines, -1);
                }
                {
                    String[] lines = {"\u85a9\u5361\uff0c\u96e3\u7e8f\u7684\u91ce\u7378",
                            "\u51fa\u73fe\u4e86\uff01\uff01"};
                    script.addDialogue(lines, 69);
                }
                {
                    String[] lines = {"\u5c0f\u5fc3\u963f\uff01\uff01"};
                    script.addDialogue(lines, 69);
                }
                script.addActor(0, 9, 820, 185, 2);
                script.addActor(1, 9, 780, 170, 2);
                script.addActor(2, 9, 820, 155, 2);
                script.addActor(3, 9, 840, 185, 2);
                script.addActor(4, 9, 840, 155, 2);

                script.addWave(1, 1, 5);
                script.addActor(0, 9, 580, 185, 1);
                script.addActor(1, 3, 600, 155, 1);
                script.addActor(2, 9, 820, 185, 2);
                script.addActor(3, 3, 840, 170, 2);
                script.addActor(4, 9, 860, 155, 2);

                script.addSection(2, 1200, 0, 2);
                script.addWave(2, 0, 5);
                script.addActor(0, 9, 1060, 170, 1);
                script.addActor(1, 9, 1100, 155, 1);
                script.addActor(2, 9, 1300, 185, 2);
                script.addActor(3, 9, 1320, 170, 2);
                script.addActor(4, 9, 1340, 155, 2);

                script.addWave(2, 1, 5);
                {
                    String[] lines = {"\u90aa\u60e1\u7684\u9b54\u5c0e\u58eb, ", "\u63a5\u53d7\u5236\u88c1\u5427\uff01"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u54fc\u54fc!\u8981\u53d7\u6b7b\u7684\u4eba", "\u662f\u4f60\u5427\uff01"};
                    script.addDialogue(lines, 71);
                }
                {
                    String[] lines = {"\u5690\u5690\u6211\u7684\u90aa\u8853\uff01"};
                    script.addDialogue(lines, 71);
                }
                {
                    String[] lines = {"\u89ba\u609f\u5427!", " \u90aa\u60e1\u7684\u9b54\u5c0e\u58eb\uff01\uff01"};
                    script.addDialogue(lines, 73);
                }
                script.addActor(0, 9, 1060, 185, 1);
                script.addActor(1, 9, 1230, 170, 1);
                script.addActor(2, 9, 1100, 155, 1);
                script.addActor(3, 9, 1320, 170, 2);
                script.addActor(4, 5, 1340, 155, 2);

                script.addSection(3, 1700, 1, 1);
                script.addWave(3, 0, 1);
                script.addActor(0, -1, 2100, 150, 2);
                break;
            }

            case 3: {
                // Level 3 sets up eleven scenery objects and then only two sections. It is one of
                // the levels that setupLevel marks with bossStage, before buildLevel runs.
                script.start((byte) 2, 2);
                {
                    String[] lines = {"\u85a9\u5361\uff0c\u63a5\u8457\u5fc5\u9808\u5728",
                            "\u7a7a\u4e2d\u9032\u884c\u4f5c\u6230,"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u9084\u6703\u51fa\u73fe\u9060\u8ddd\u96e2",
                            "\u653b\u64ca\u7684\u5674\u706b\u9f8d\uff01"};
                    script.addIntroLine(lines, 69);
                }
                // Eleven objects are declared, and setObject fills every index from 0 to 10.
                script.setObjectCount(11);
                script.setObject(0, 22, 120, 185, 1);
                script.setObject(1, 21, 120, 155, 1);
                script.setObject(2, 22, 200, 170, 1);
                script.setObject(3, 22, 280, 185, 1);
                script.setObject(4, 17, 260, 155, 1);
                script.setObject(5, 21, 480, 170, 1);
                script.setObject(6, 16, 560, 185, 1);
                script.setObject(7, 22, 560, 155, 1);
                script.setObject(8, 21, 640, 170, 1);
                script.setObject(9, 16, 720, 185, 1);
                script.setObject(10, 21, 800, 155, 1);

                script.addSection(0, 240, 0, 2);
                script.addWave(0, 0, 5);
                {
                    String[] lines = {"\u770b\u4f86\u9019\u5c31\u662f", "\u5674\u706b\u9f8d\u4e86\u3002"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u5c31\u8b93\u6211\u4f86\u6253\u5012",
                            "\u9019\u4e9b\u602a\u7269\u5427\uff01\uff01"};
                    script.addDialogue(lines, 73);
                }
                script.addActor(0, 1, 320, 185, 2);
                script.addActor(1, 1, 320, 155, 2);
                script.addActor(2, 6, 380, 185, 2);
                script.addActor(3, 6, 360, 170, 2);
                script.addActor(4, 6, 380, 155, 2);

                script.addWave(0, 1, 5);
                script.addActor(0, 6, 220, 185, 1);
                script.addActor(1, 6, 180, 170, 1);
                script.addActor(2, 1, 160, 155, 1);
                script.addActor(3, 6, 340, 185, 2);
                script.addActor(4, 1, 360, 155, 2);

                script.addSection(1, 850, 1, 1);
                script.addWave(1, 0, 1);
                script.addActor(0, -1, 2100, 150, 2);
                break;
            }

            case 4: {
                // Level 4 is another bossStage level with two sections. Its second opening wave
                // holds three actors, so addWave passes 3.
                script.start((byte) 3, 2);
                {
                    String[] lines = {"\u63a5\u4e0b\u4f86\u9019\u88e1"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u6703\u51fa\u73fe\u66f4\u591a\u672a\u77e5", "\u7684\u602a\u7269!"};
                    script.addIntroLine(lines, 69);
                }
                script.setObjectCount(1);
                script.setObject(0, 23, 750, 155, 1);

                script.addSection(0, 550, 0, 2);
                script.addWave(0, 0, 5);
                {
                    String[] lines = {"\u5225\u60f3\u901a\u904e\u9019\u88e1\uff01\uff01"};
                    script.addDialogue(lines, 70);
                }
                {
                    String[] lines = {"\u628a\u4ed6\u6bba\u4e86\uff01\uff01"};
                    script.addDialogue(lines, 70);
                }
                script.addActor(0, 8, 620, 185, 2);
                script.addActor(1, 8, 620, 155, 2);
                script.addActor(2, 6, 680, 185, 2);
                script.addActor(3, 6, 680, 170, 2);
                script.addActor(4, 6, 680, 155, 2);

                script.addWave(0, 1, 3);
                script.addActor(0, 6, 510, 185, 1);
                script.addActor(1, 6, 550, 185, 2);
                script.addActor(2, 6, 550, 155, 2);

                script.addSection(1, 1200, 1, 1);
                script.addWave(1, 0, 1);
                script.addActor(0, -1, 1300, 150, 2);
                break;
            }

            case 5: {
                // Level 5 has five sections, the longest script alongside level 10. It ends with
                // an actor at x 2150 rather than the 2100 used by several other levels.
                script.start((byte) 4, 5);
                {
                    String[] lines = {"\u85a9\u5361\uff01\u60e1\u9f8d\u6536\u5230\u4f60",
                            "\u8981\u6551\u516c\u4e3b\u7684\u6d88\u606f,"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u751f\u6c23\u7684\u6bba\u904e\u4f86", "\u4e86\uff01\uff01"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u54fc\uff0c\u770b\u6211\u628a\u60e1\u9f8d",
                            "\u5c31\u5730\u6b63\u6cd5\uff01\uff01"};
                    script.addIntroLine(lines, 73);
                }
                script.setObjectCount(3);
                script.setObject(0, 21, 240, 170, 1);
                script.setObject(1, 19, 1060, 155, 1);
                script.setObject(2, 18, 1780, 185, 1);

                script.addSection(0, 240, 0, 2);
                script.addWave(0, 0, 5);
                {
                    String[] lines = {"\u7adf\u6562\u6789\u60f3\u6551\u51fa",
                            "\u516c\u4e3b\uff0c\u627e\u6b7b\uff01\uff01"};
                    script.addDialogue(lines, 70);
                }
                {
                    String[] lines = {"\u6211\u6703\u628a\u4f60\u5011\u90fd", "\u7d66\u6253\u5012\u7684!!"};
                    script.addDialogue(lines, 73);
                }
                script.addActor(0, 1, 300, 185, 2);
                script.addActor(1, 7, 360, 185, 2);
                script.addActor(2, 1, 360, 170, 2);
                script.addActor(3, 7, 360, 155, 2);
                script.addActor(4, 7, 300, 155, 2);

                script.addWave(0, 1, 5);
                script.addActor(0, 13, 335, 170, 1);
                script.addActor(1, 13, 240, 170, 1);
                script.addActor(2, 12, 490, 185, 2);
                script.addActor(3, 12, 490, 170, 2);
                script.addActor(4, 7, 340, 170, 2);

                script.addSection(1, 720, 0, 2);
                script.addWave(1, 0, 5);
                script.addActor(0, 3, 620, 185, 1);
                script.addActor(1, 7, 600, 170, 1);
                script.addActor(2, 3, 580, 155, 1);
                script.addActor(3, 3, 840, 185, 2);
                script.addActor(4, 7, 840, 155, 2);

                script.addWave(1, 1, 5);
                script.addActor(0, 7, 580, 185, 1);
                script.addActor(1, 3, 600, 170, 1);
                script.addActor(2, 3, 620, 155, 1);
                script.addActor(3, 7, 860, 185, 2);
                script.addActor(4, 7, 840, 170, 2);

                script.addSection(2, 1200, 0, 2);
                script.addWave(2, 0, 5);
                {
                    String[] lines = {"\u843d\u77f3\u653b\u64ca\uff01\uff01\uff01"};
                    script.addDialogue(lines, 70);
                }
                script.addActor(0, 12, 950, 185, 1);
                script.addActor(1, 12, 950, 170, 1);
                script.addActor(2, 12, 950, 155, 1);
                script.addActor(3, 13, 1300, 170, 2);
                script.addActor(4, 12, 1450, 155, 2);

                script.addWave(2, 1, 5);
                {
                    String[] lines = {"\u7e7c\u7e8c\u653b\u64ca\uff01\uff01"};
                    script.addDialogue(lines, 70);
                }
                {
                    String[] lines = {"\u6253\u6b7b\u9019\u500b\u611a\u8822", "\u7684\u52c7\u8005\uff01\uff01\uff01"};
                    script.addDialogue(lines, 70);
                }
                script.addActor(0, 1, 1100, 185, 1);
                script.addActor(1, 12, 1450, 170, 1);
                script.addActor(2, 12, 1450, 185, 2);
                script.addActor(3, 13, 1230, 170, 2);
                script.addActor(4, 12, 1450, 155, 2);

                script.addSection(3, 1680, 0, 1);
                script.addWave(3, 0, 5);
                {
                    String[] lines = {"\u7121\u77e5\u7684\u4eba\uff0c\u4f60\u4e5f\u592a",
                            "\u4e0d\u81ea\u91cf\u529b\u4e86\u5427\uff01\uff01"};
                    script.addDialogue(lines, 68);
                }
                {
                    String[] lines = {"\u5c45\u7136\u60f3\u5f9e\u6211\u624b\u4e2d",
                            "\u6551\u51fa\u516c\u4e3b\uff01\uff01"};
                    script.addDialogue(lines, 68);
                }
                {
                    String[] lines = {"\u5690\u5690\u6211\u7684\u53b2\u5bb3\uff01\uff01"};
                    script.addDialogue(lines, 68);
                }
                {
                    String[] lines = {"\u60e1\u9f8d\uff0c\u5feb\u628a\u516c\u4e3b", "\u4ea4\u51fa\u4f86\uff01\uff01"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u4e0d\u7136\u7684\u8a71\uff01"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u5c31\u63a5\u53d7\u6211\u6b63\u7fa9\u7684",
                            "\u5236\u88c1\u5427\uff01\uff01\uff01"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u4e0d\u81ea\u91cf\u529b\u7684\u5c0f\u5b50!",
                            " \u53d7\u6b7b\u5427\uff01\uff01\uff01"};
                    script.addDialogue(lines, 68);
                }
                script.addActor(0, 7, 1540, 185, 1);
                script.addActor(1, 3, 1540, 155, 1);
                script.addActor(2, 7, 1820, 185, 2);
                script.addActor(3, 3, 1800, 170, 2);
                script.addActor(4, 4, 1820, 155, 2);

                script.addSection(4, 2100, 1, 1);
                script.addWave(4, 0, 1);
                script.addActor(0, -1, 2150, 150, 2);
                break;
            }

            case 6: {
                // Level 6 is the third bossStage level. Its first section holds three waves, so
                // addSection passes 3 as the wave count.
                script.start((byte) 5, 2);
                {
                    String[] lines = {"\u85a9\u5361\uff0c\u63a5\u4e0b\u4f86\u7684",
                            "\u6e56\u88e1\u6709\u5f88\u591a\u602a\u7269\uff01"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u8981\u7279\u5225\u6ce8\u610f\u963f\uff01"};
                    script.addIntroLine(lines, 69);
                }
                script.setObjectCount(6);
                script.setObject(0, 16, 100, 185, 1);
                script.setObject(1, 21, 160, 155, 1);
                script.setObject(2, 16, 220, 170, 1);
                script.setObject(3, 22, 280, 155, 1);
                script.setObject(4, 21, 380, 185, 1);
                script.setObject(5, 23, 470, 155, 1);

                script.addSection(0, 240, 0, 3);
                script.addWave(0, 0, 5);
                {
                    String[] lines = {"\u4f11\u60f3\u901a\u904e\u9019\u88e1\uff01\uff01"};
                    script.addDialogue(lines, -1);
                }
                {
                    String[] lines = {"\u4e0a\u554a\uff01\uff01"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u628a\u9019\u4eba\u6bba\u4e86\uff01"};
                    script.addDialogue(lines, -1);
                }
                {
                    String[] lines = {"\u54fc!\u63a5\u53d7\u5236\u88c1\u5427\uff01"};
                    script.addDialogue(lines, 73);
                }
                script.addActor(0, 8, 380, 155, 2);
                script.addActor(1, 8, 340, 185, 2);
                script.addActor(2, 8, 300, 170, 2);
                script.addActor(3, 8, 340, 155, 2);
                script.addActor(4, 8, 380, 170, 2);

                script.addWave(0, 1, 5);
                script.addActor(0, 6, 140, 185, 1);
                script.addActor(1, 8, 180, 155, 1);
                script.addActor(2, 8, 340, 185, 2);
                script.addActor(3, 8, 360, 170, 2);
                script.addActor(4, 6, 300, 155, 2);

                script.addWave(0, 2, 5);
                script.addActor(0, 8, 260, 185, 1);
                script.addActor(1, 6, 200, 155, 1);
                script.addActor(2, 8, 380, 185, 2);
                script.addActor(3, 6, 350, 170, 2);
                script.addActor(4, 6, 330, 155, 2);

                script.addSection(1, 700, 1, 1);
                script.addWave(1, 0, 1);
                script.addActor(0, -1, 1000, 150, 2);
                break;
            }

            case 7: {
                // Level 7 declares five objects, set at indices 0 to 4, not in rising x order.
                script.start((byte) 6, 3);
                {
                    String[] lines = {"\u9019\u88e1\u7684\u5ee2\u589f\u662f\u7531",
                            "\u534a\u7378\u4eba\u6240\u770b\u5b88\u7684!"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u534a\u7378\u4eba\u662f\u4e00\u7a2e\u975e",
                            "\u5e38\u6b98\u66b4\u7684\u5996\u602a!!\uff01"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u5168\u529b\u6253\u5012\u5b83\u5011", "\u901a\u904e\u5ee2\u589f\u5427\u3002"};
                    script.addIntroLine(lines, 69);
                }
                script.setObjectCount(5);
                script.setObject(0, 21, 840, 170, 1);
                script.setObject(1, 17, 960, 170, 1);
                script.setObject(2, 16, 255, 170, 1);
                script.setObject(3, 16, 500, 185, 1);
                script.setObject(4, 21, 650, 155, 1);

                script.addSection(0, 240, 0, 2);
                script.addWave(0, 0, 5);
                {
                    String[] lines = {"\u54fc!\u6211\u52c7\u8005\u85a9\u5361", "\u4e0d\u6703\u61fc\u6015\u4f60\u5011"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u9019\u4e9b\u6b98\u66b4\u534a\u7378\u4eba\uff01\uff01"};
                    script.addDialogue(lines, 73);
                }
                script.addActor(0, 2, 340, 185, 2);
                script.addActor(1, 2, 280, 170, 2);
                script.addActor(2, 2, 380, 155, 2);
                script.addActor(3, 2, 360, 185, 2);
                script.addActor(4, 2, 360, 155, 2);

                script.addWave(0, 1, 5);
                script.addActor(0, 11, 120, 185, 1);
                script.addActor(1, 10, 120, 155, 1);
                script.addActor(2, 11, 380, 185, 2);
                script.addActor(3, 11, 440, 185, 2);
                script.addActor(4, 10, 400, 170, 2);

                script.addSection(1, 720, 0, 2);
                script.addWave(1, 0, 5);
                script.addActor(0, 10, 600, 185, 1);
                script.addActor(1, 2, 600, 170, 1);
                script.addActor(2, 12, 580, 155, 1);
                script.addActor(3, 12, 840, 185, 2);
                script.addActor(4, 2, 860, 155, 2);

                script.addWave(1, 1, 5);
                script.addActor(0, 10, 620, 185, 1);
                script.addActor(1, 12, 580, 155, 1);
                script.addActor(2, 11, 860, 185, 2);
                script.addActor(3, 11, 820, 170, 2);
                script.addActor(4, 2, 840, 155, 2);

                script.addSection(2, 1400, 1, 1);
                script.addWave(2, 0, 1);
                script.addActor(0, -1, 2100, 150, 2);
                break;
            }

            case 8: {
                // Level 8 uses sections of seven waves each. Most of those waves hold a single
                // actor.
                script.start((byte) 7, 4);
                {
                    String[] lines = {"\u9019\u88e1\u5c31\u662f\u60e1\u9f8d\u8c37"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u516c\u4e3b\u5c31\u88ab\u56f0\u5728\u6df1",
                            "\u8c37\u4e4b\u4e2d\u7684\u57ce\u5821\u88e1\uff01"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u76e1\u5feb\u901a\u904e\u60e1\u9f8d\u8c37", "\u5427!\uff01"};
                    script.addIntroLine(lines, 69);
                }
                script.setObjectCount(5);
                script.setObject(0, 21, 350, 170, 1);
                script.setObject(1, 21, 500, 155, 1);
                script.setObject(2, 21, 800, 185, 1);
                script.setObject(3, 16, 1100, 170, 1);
                script.setObject(4, 20, 1200, 185, 1);

                {
                    // This section has seven waves, 0 to 6. The first six each carry one actor of
                    // type 12, and wave 6 carries four mixed actors, matching the count of 4
                    // passed to addWave.
                    script.addSection(0, 240, 0, 7);
                    script.addWave(0, 0, 1);
                    script.addActor(0, 12, 540, 185, 2);
                    script.addWave(0, 1, 1);
                    script.addActor(0, 12, 540, 155, 2);
                    script.addWave(0, 2, 1);
                    script.addActor(0, 12, 540, 170, 2);
                    script.addWave(0, 3, 1);
                    script.addActor(0, 12, 540, 155, 2);
                    script.addWave(0, 4, 1);
                    script.addActor(0, 12, 540, 185, 2);
                    script.addWave(0, 5, 1);
                    script.addActor(0, 12, 540, 170, 2);
                    script.addWave(0, 6, 4);
                    script.addActor(0, 1, 540, 185, 2);
                    script.addActor(1, 1, 450, 185, 2);
                    script.addActor(2, 3, 490, 170, 2);
                    script.addActor(3, 3, 400, 155, 2);
                }

                {
                    script.addSection(1, 600, 0, 7);
                    script.addWave(1, 0, 1);
                    script.addActor(0, 12, 950, 185, 2);
                    script.addWave(1, 1, 1);
                    script.addActor(0, 12, 950, 170, 2);
                    // This wave is declared with two actors, so it gets slots 0 and 1 where its
                    // neighbours get only slot 0.
                    script.addWave(1, 2, 2);
                    script.addActor(0, 12, 950, 185, 2);
                    script.addActor(1, 13, 650, 170, 2);
                    script.addWave(1, 3, 1);
                    script.addActor(0, 12, 950, 155, 2);
                    script.addWave(1, 4, 1);
                    script.addActor(0, 12, 1000, 170, 2);
                    script.addWave(1, 5, 1);
                    script.addActor(0, 12, 1000, 155, 2);
                    script.addWave(1, 6, 3);
                    script.addActor(0, 3, 800, 155, 2);
                    script.addActor(1, 3, 880, 185, 2);
                    script.addActor(2, 3, 760, 170, 2);
                }

                {
                    script.addSection(2, 1000, 0, 7);
                    script.addWave(2, 0, 1);
                    script.addActor(0, 12, 1350, 170, 2);
                    script.addWave(2, 1, 2);
                    script.addActor(0, 12, 1350, 185, 2);
                    script.addActor(1, 13, 1200, 170, 2);
                    script.addWave(2, 2, 1);
                    script.addActor(0, 12, 1350, 170, 2);
                    script.addWave(2, 3, 2);
                    script.addActor(0, 12, 1350, 170, 2);
                    script.addActor(1, 13, 1200, 185, 2);
                    script.addWave(2, 4, 1);
                    script.addActor(0, 12, 1350, 170, 2);
                    script.addWave(2, 5, 1);
                    script.addActor(0, 12, 1350, 170, 2);
                    script.addWave(2, 6, 4);
                    script.addActor(0, 12, 1350, 170, 2);
                    script.addActor(1, 3, 1180, 155, 2);
                    script.addActor(2, 12, 1650, 170, 2);
                    script.addActor(3, 3, 1200, 185, 2);
                }

                script.addSection(3, 2000, 1, 1);
                script.addWave(3, 0, 1);
                script.addActor(0, -1, 2100, 150, 2);
                break;
            }

            case 9: {
                // Level 9 passes 8 and 3. Its middle section has a single five-actor wave with
                // four dialogue calls before its actors.
                script.start((byte) 8, 3);
                {
                    String[] lines = {"\u7d42\u65bc\u5230\u9054\u60e1\u9f8d\u8c37", "\u7684\u6df1\u8655\u4e86!"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u85a9\u5361\uff01\uff01"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u901a\u904e\u9019\u88e1\u5c31\u53ef\u4ee5",
                            "\u62b5\u9054\u57ce\u5821\uff01\uff01"};
                    script.addIntroLine(lines, 73);
                }
                {
                    String[] lines = {"\u6551\u51fa\u516c\u4e3b\u3002"};
                    script.addIntroLine(lines, 73);
                }
                script.setObjectCount(4);
                script.setObject(0, 17, 120, 185, 1);
                script.setObject(1, 20, 440, 155, 1);
                script.setObject(2, 18, 660, 185, 1);
                script.setObject(3, 21, 900, 155, 1);

                script.addSection(0, 240, 0, 2);
                script.addWave(0, 0, 5);
                script.addActor(0, 8, 260, 185, 2);
                script.addActor(1, 3, 260, 155, 2);
                script.addActor(2, 8, 360, 185, 2);
                script.addActor(3, 8, 360, 170, 2);
                script.addActor(4, 8, 360, 155, 2);

                script.addWave(0, 1, 5);
                script.addActor(0, 8, 140, 170, 1);
                script.addActor(1, 1, 340, 185, 2);
                script.addActor(2, 8, 340, 185, 2);
                script.addActor(3, 12, 490, 170, 2);
                script.addActor(4, 12, 490, 155, 2);

                script.addSection(1, 720, 0, 1);
                script.addWave(1, 0, 5);
                {
                    String[] lines = {"\u60e1\u9f8d\u5927\u738b\u6709\u4ee4"};
                    script.addDialogue(lines, 70);
                }
                {
                    String[] lines = {"\u5343\u842c\u4e0d\u80fd\u8b93\u4ed6", "\u901a\u904e\u9019\u88e1!"};
                    script.addDialogue(lines, 70);
                }
                {
                    String[] lines = {"\u5927\u5bb6\u4e00\u8d77\u4e0a\uff01"};
                    script.addDialogue(lines, 70);
                }
                {
                    String[] lines = {"\u628a\u4ed6\u7d66\u6bba\u4e86\uff01\uff01"};
                    script.addDialogue(lines, 70);
                }
                script.addActor(0, 8, 600, 185, 1);
                script.addActor(1, 8, 580, 170, 1);
                script.addActor(2, 3, 600, 155, 1);
                script.addActor(3, 8, 820, 185, 2);
                script.addActor(4, 8, 840, 170, 2);

                script.addSection(2, 1300, 1, 1);
                script.addWave(2, 0, 1);
                script.addActor(0, -1, 2100, 150, 2);
                break;
            }

            case 10: {
                // Level 10 is the last level with content. Clearing it makes update raise the
                // level to 11 and set finished instead of calling setupLevel again.
                script.start((byte) 9, 5);
                {
                    String[] lines = {"\u7d42\u65bc\u62b5\u9054\u60e1\u9f8d\u7684", "\u57ce\u5821\u4e86\uff0c"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u5168\u529b\u628a\u516c\u4e3b\u6551", "\u51fa\u4f86\uff01"};
                    script.addIntroLine(lines, 69);
                }
                {
                    String[] lines = {"\u5b8c\u6210\u52c7\u8005\u7684\u4f7f\u547d", "\u5427\uff01\uff01"};
                    script.addIntroLine(lines, 73);
                }
                script.setObjectCount(4);
                script.setObject(0, 21, 580, 155, 1);
                script.setObject(1, 20, 800, 170, 1);
                script.setObject(2, 19, 1340, 155, 1);
                script.setObject(3, 18, 1820, 170, 1);

                script.addSection(0, 240, 0, 2);
                script.addWave(0, 0, 5);
                script.addActor(0, 12, 500, 155, 2);
                script.addActor(1, 12, 500, 185, 2);
                script.addActor(2, 12, 500, 170, 2);
                script.addActor(3, 3, 340, 170, 2);
                script.addActor(4, 3, 360, 185, 2);

                script.addWave(0, 1, 5);
                script.addActor(0, 3, 100, 185, 1);
                script.addActor(1, 13, 240, 170, 1);
                script.addActor(2, 3, 100, 155, 1);
                script.addActor(3, 3, 360, 185, 2);
                script.addActor(4, 13, 340, 170, 2);

                script.addSection(1, 720, 0, 2);
                script.addWave(1, 0, 5);
                script.addActor(0, 6, 820, 185, 2);
                script.addActor(1, 6, 820, 155, 2);
                script.addActor(2, 6, 780, 155, 2);
                script.addActor(3, 6, 780, 185, 2);
                script.addActor(4, 6, 760, 170, 2);

                script.addWave(1, 1, 5);
                script.addActor(0, 6, 650, 185, 1);
                script.addActor(1, 6, 660, 170, 1);
                script.addActor(2, 3, 620, 155, 1);
                script.addActor(3, 13, 800, 170, 2);
                script.addActor(4, 3, 840, 170, 2);

                script.addSection(2, 1200, 0, 2);
                script.addWave(2, 0, 5);
                script.addActor(0, 3, 1080, 185, 1);
                script.addActor(1, 3, 1060, 155, 1);
                script.addActor(2, 12, 950, 155, 1);
                script.addActor(3, 3, 1320, 185, 2);
                script.addActor(4, 12, 1450, 170, 2);

                script.addWave(2, 1, 5);
                script.addActor(0, 3, 1100, 185, 1);
                script.addActor(1, 3, 1080, 170, 1);
                script.addActor(2, 3, 1100, 155, 1);
                script.addActor(3, 12, 1450, 185, 2);
                script.addActor(4, 12, 1450, 170, 2);

                script.addSection(3, 1680, 0, 2);
                script.addWave(3, 0, 5);
                script.addActor(0, 1, 1540, 185, 1);
                script.addActor(1, 6, 1640, 170, 1);
                script.addActor(2, 1, 1820, 185, 2);
                script.addActor(3, 7, 1780, 170, 2);
                script.addActor(4, 1, 1820, 155, 2);

                script.addWave(3, 1, 5);
                {
                    String[] lines = {"\u5c45\u7136\u6562\u4f86\u60e1\u9f8d\u57ce", "\u5821\u9001\u6b7b\uff01\uff01"};
                    script.addDialogue(lines, 71);
                }
                {
                    String[] lines = {"\u6e96\u5099\u53d7\u6b7b\u5427\uff01\uff01"};
                    script.addDialogue(lines, 68);
                }
                {
                    String[] lines = {"\u7d66\u6211\u628a\u4ed6\u6bba\u4e86!!"};
                    script.addDialogue(lines, 68);
                }
                {
                    String[] lines = {"\u54fc\uff01\u5c31\u8b93\u6211\u628a", "\u4f60\u5011\u6253\u5012!"};
                    script.addDialogue(lines, 73);
                }
                {
                    String[] lines = {"\u6551\u51fa\u516c\u4e3b\uff01\uff01\uff01"};
                    script.addDialogue(lines, 68);
                }
                script.addActor(0, 5, 1700, 170, 1);
                script.addActor(1, 7, 1540, 155, 1);
                script.addActor(2, 7, 1750, 185, 2);
                script.addActor(3, 4, 1800, 170, 2);
                script.addActor(4, 7, 1730, 155, 2);

                script.addSection(4, 2100, 1, 1);
                script.addWave(4, 0, 1);
                // The closing actor of level 10 is placed at y 100. Every other level's closing
                // actor uses y 150.
                script.addActor(0, -1, 2150, 100, 2);
                break;
            }

            default:
                break;
        }

        // The script is loaded together with the level and the bossStage value that setupLevel set
        // just before calling buildLevel.
        stage.loadScript(script, level, bossStage);
    }

    /**
     * An active continue screen replaces the field and the menu entirely. Otherwise the field is
     * drawn first, and the pause panel and its label are drawn over it only while inMenu is true.
     */
    public final void paint(Graphics g) {
        // draw roles
        if (stage.continueScreen.isActive()) {
            stage.continueScreen.paint(g);
            // When the continue screen reports done, the canvas is refreshed, a garbage collection
            // is requested, and resetView puts the camera, hero and companion back at the level
            // start.
            if (stage.continueScreen.isDone()) {
                canvas.refresh();
                System.gc();
                resetView();
            }
            return;
        } else {
            stage.paint(g);
        }

        // draw menu
        if (!inMenu)
            return;

        menuPanel.paint(g);

        // Labels are drawn only once the panel reports ready. Before that, only the panel itself
        // is painted.
        if (menuPanel.isReady()) { // can show menu
            if (menuIndex == 0)
                drawLabel(g, "\u56de\u5230\u904a\u6232", 100, 291 - 30);
            else {
                // Entry 1 fills the whole 240 by 320 screen with a dark colour. The fill erases
                // the panel, so the panel is painted again, then the overlay picture centred at
                // 120,160, then the label.
                if (menuIndex == 1) {
                    g.setColor(27, 36, 41);
                    g.fillRect(0, 0, 240, 320);
                    menuPanel.paint(g);
                    overlay.sprite.setPosition(120, 160);
                    overlay.paint(g);
                    drawLabel(g, "\u64cd\u4f5c\u8aaa\u660e", 100, 291 - 30);
                } else {
                    if (menuIndex == 2) {
                        // The music label reflects the current mute state, so it flips as soon as
                        // confirm toggles mute.
                        if (true != music.isMuted()) {
                            drawLabel(g, "\u97f3\u6a02(\u958b)", 100, 291 - 30);
                        } else
                            drawLabel(g, "\u97f3\u6a02(\u95dc)", 100, 291 - 30);
                    } else if (menuIndex == 3) {
                        drawLabel(g, "\u56de\u5230\u6a19\u984c", 100, 291 - 30);
                    }
                }
            }
        }
    }

    /**
     * Every label goes to the same spot, x 100 and y 261 (291 minus 30), through the shared text
     * renderer, whatever x and y are passed in.
     */
    private void drawLabel(Graphics g, String str, int x, int y) {
        renderer.drawString(g, str, 100, 291 - 30);
    }

    /**
     * Brings the field to the start of a level in a fixed order. It clears held keys, picks music,
     * sets the hero mode, sets up the camera and clears the field. It then builds and loads the
     * script, resets actors, lays out the HUD, resets input, places the camera and hero, and
     * finally starts the clock and the hero.
     */
    private void setupLevel(int l) {
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        downHeld = false;

        // Odd levels play the first theme and even levels the second: level 5 plays the first,
        // level 4 the second.
        if (l == 1 || l == 3 || l == 5 || l == 7 || l == 9) {
            music.playFirstTheme();
        } else {
            music.playSecondTheme();
        }

        stage.hero.prepare();

        // Levels 3, 4 and 6 turn the map's normal mode off and set bossStage. This must happen
        // before buildLevel, which passes bossStage to loadScript.
        if (l == 3 || l == 4 || l == 6) {
            stage.mapState.normalMode = false;
            bossStage = true;
            stage.hero.setMode(bossStage);
        } else {
            stage.mapState.normalMode = true;
            bossStage = false;
            stage.hero.setMode(bossStage);
        }

        // The camera range (120 to 7080) and the 320 by 320 view size are the same for every
        // level.
        camera.setRange(120, 7080);
        camera.setViewSize(320, 320);

        // The field is cleared before buildLevel, so loadScript receives an empty field.
        stage.clear();

        buildLevel(l);

        // Companion, effects and hero are reset after the new script is loaded.
        stage.companion.reset();
        stage.effects.reset();
        stage.hero.reset();

        // HUD sprites are placed at fixed screen positions. The same digits object is given the
        // coin count at 120,27 and then the lives count at 159,40.
        stage.faceIcon.sprite.setPosition(13, 43);
        stage.scoreIcon.sprite.setPosition(50, 27);
        stage.digits.setNumber(stage.hero.coins, 120, 27);
        stage.livesIcon.sprite.setPosition(142, 45);
        stage.scoreLabel.sprite.setPosition(75, 27);
        stage.digits.setNumber(stage.hero.lives, 159, 40);

        stage.barFrame.sprite.setPosition(10, 50);
        stage.healthBar.sprite.setPosition(16, 50);
        stage.powerBar.sprite.setPosition(16, 50);
        stage.barCap.sprite.setPosition(118, 50);

        // The controller is reset, and only the hero is made visible; the companion stays hidden
        // until a special reveals it.
        input.reset();
        stage.companion.sprite.setVisible(false);
        stage.hero.sprite.setVisible(true);

        resetView();

        // The clock and the hero start last, after the camera and sprite positions are final.
        stage.clock.start();
        stage.hero.start();
    }

    /**
     * Puts the camera back at 120,320 and both the hero and the companion at 50,200, then runs
     * placeAtStart. Used at each level start and again when a continue screen finishes.
     */
    private void resetView() {
        camera.reset();
        camera.moveTo(120, 320);
        stage.companion.sprite.setPosition(50, 200);
        stage.hero.sprite.setPosition(50, 200);
        stage.hero.placeAtStart();
    }

    public final void setMusic(MusicPlayer snd) {
        music = snd;
    }

    public final void setLevelData(int[] newValue) {
        levelData = newValue;
    }

    /**
     * Disposes the field and both menu objects and nulls overlay and menuPanel. startStage and the
     * menu code dereference them, so dispose must be the last call made on a scene.
     */
    public final void dispose() {
        stage.dispose();
        overlay.dispose();
        overlay = null;
        menuPanel.dispose();
        menuPanel = null;

    }

    /**
     * camX is forwarded to stage.update, replaced by -3 while a popup shows. The same -3 is passed
     * on the pause path. The order is: touch zones, pause check, held directions, continue screen
     * or level advance, dialogue and controller, field step, then special handling.
     */
    public final void update(int camX) {
        // touch zones reported by the hero: 1000, 1001 and 1002
        int zone = stage.hero.touch.pollZone();
        // Zone 1000 forwards to the controller's left-zone handler. Zone 1001 clears attackHeld
        // while the hero is in state -2 and not showing action 83, and ends any charge. Zone 1002
        // sets specialPressed, which is acted on at the end of this method.
        if (zone == 1000) {
            input.onLeftZone();
        } else if (zone == 1001) {
            if (83 != stage.hero.sprite.getAction()
                    && stage.hero.state == -2) {
                stage.hero.attackHeld = false;
            }
            if (stage.hero.isCharging()) {
                stage.hero.releaseCharge();
            }
        } else if (zone == 1002) {
            input.specialPressed = true;
        }

        byte action = stage.hero.sprite.getAction();

        // Action 30 forces a pause regardless of the menu. Otherwise the pause lasts only as long
        // as the menu is open.
        if (action == 30) {
            pausing = true;
        } else if (!inMenu)
            pausing = false;

        if (pausing) {
            stage.update(-3);
            return;
        } else {
            // Only one held direction is re-sent per frame, in the order left, right, up, down.
            // With left and down both held, only 2 is sent.
            if (leftHeld)
                this.input.move((byte) 2);
            else if (rightHeld)
                this.input.move((byte) 10);
            else if (upHeld)
                this.input.move((byte) 6);
            else if (downHeld)
                this.input.move((byte) 14);
        }

        if (true == stage.continueScreen.isActive()) {
            stage.continueScreen.update();
            // A save deletes the "playerData" store and recreates it, so the store holds exactly
            // one record. A delete failure, such as no store existing yet, is ignored.
            if (stage.continueScreen.saveRequested) {
                // store progress in the "playerData" record store
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                try {
                    RecordStore.deleteRecordStore("playerData");
                } catch (RecordStoreException e) {
                }
                // The record holds seven ints in this order: earned coins, health, 0, banked
                // coins, lives, the map record value and the level number. DataOutputStream writes
                // each as four bytes, so the record is 28 bytes.
                int[] data = new int[7];
                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore(
                            "playerData", true);
                    byte[] buffer;

                    data[0] = stage.hero.getEarnedCoins();
                    data[1] = stage.hero.getHealth();
                    data[2] = 0;
                    data[3] = stage.hero.coins;
                    data[4] = stage.hero.lives;
                    data[5] = stage.mapState.record.value;
                    data[6] = this.level;
                    for (int i = 0; i < data.length; i++) {
                        try {
                            dos.writeInt(data[i]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    buffer = bos.toByteArray();
                    // The whole buffer is added as a single record, and the stream is reset after
                    // use.
                    store.addRecord(buffer, 0, buffer.length);
                    bos.reset();

                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                    // A store that could not be written is still closed, so the next save can
                    // delete it.
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (RecordStoreException closeError) {
                        }
                    }
                }
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The request flag is cleared whether or not the save succeeded, so a failed save
                // is not retried on the next frame.
                stage.continueScreen.saveRequested = false;
            }
            // While the continue screen is active, nothing after this point runs: no dialogue,
            // controller or field step.
            return;
        } else {
            // On a clear, the level is incremented and the earned coins are banked before anything
            // else. Clearing level 10 makes the level 11 and sets finished before setupLevel would
            // run, because buildLevel has no content for 11. For earlier levels, setupLevel runs
            // and the rest of this frame continues on the fresh level.
            if (true == stage.companion.isStageClear()) {
                this.level += 1;
                stage.hero.coins += stage.hero.getEarnedCoins();

                if (11 == level) {
                    finished = true;
                    return;
                }
                setupLevel(level);
            }
        }

        // A showing popup freezes the dialogue and controller and passes -3 to the field step.
        // Otherwise they advance only while phase is 1.
        if (!stage.popup.isShowing()) {
            if (phase == 1) {
                dialog.update();
                this.input.update();
            }
        } else {
            stage.popup.update();
            camX = -3;
        }

        stage.update(camX);

        // The controller ticks every frame once the field has been stepped.
        this.input.tick();
        // A special starts only when one is requested and none is active. It readies the hero if
        // needed. A hero that is not down ends the special at once, first switching the mode back
        // on a bossStage level. A down hero instead has both sprites hidden.
        if (this.input.specialPressed && !this.input.isSpecialActive()) {
            this.input.startSpecial();
            if (!stage.hero.isReady()) {
                stage.hero.makeReady();
            }

            if (!stage.hero.isDown()) {
                if (true == bossStage) {
                    stage.hero.setMode(false);
                }
                this.input.endSpecial();
            } else {
                stage.hero.sprite.setVisible(false);
                stage.companion.sprite.setVisible(false);
            }
            // The companion's limits follow the hero's x from 200 behind to 310 ahead: a hero at x
            // 500 gives 300 to 810.
            stage.companion.sprite.setLimits(stage.hero.sprite.getX() - 200, stage.hero.sprite.getX()
                    + 310);
            stage.companion.refresh();
        }
    }
}
