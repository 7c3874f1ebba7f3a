package game;

import Smusou.Camera;
import Smusou.GameCanvas;
import Smusou.MusicPlayer;
import ui.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The start. It joins a GameScene to the canvas, camera, music and text renderer, on the saved
 * level or on level 1 for a new game, and runs the frame loop until the scene asks to end.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    GameCanvas canvas;
    Camera camera;
    MusicPlayer music;
    GameScene scene;

    protected void startApp() {
        join(loadLevelData());
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Makes the scene and what it needs in the order GameScene asks for: music and level data
     * before startStage.
     */
    final void join(int[] levelData) {
        canvas = new GameCanvas();
        camera = new Camera();
        music = new MusicPlayer();
        scene = new GameScene();
        scene.setMusic(music);
        scene.setLevelData(levelData);
        canvas.setListener(scene);
        scene.startStage(canvas, (byte) 0, camera, new TextRenderer());
    }

    /**
     * Reads the "playerData" record, the seven ints in the order GameScene writes them (level
     * last); with none saved, a new game on level 1.
     */
    static int[] loadLevelData() {
        int[] data = {0, Hero.FULL_HEALTH, 0, 0, Hero.LIVES, 0, 1};
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("playerData", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int i = 0; i < data.length; i++) {
                data[i] = in.readInt();
            }
        } catch (Exception e) {
            // nothing saved yet, or a store that a failed save left empty
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return data;
    }

    // about 20 frames a second
    public void run() {
        while (!scene.exitRequested && !scene.isOver() && !scene.isFinished()) {
            scene.update(camera.getX());
            canvas.refresh();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        // the display leaves the canvas before the scene is disposed, so it is painted no more
        notifyDestroyed();
        scene.dispose();
    }
}
