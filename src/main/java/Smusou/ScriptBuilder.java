package Smusou;

import java.util.Vector;

/**
 * Records one level's script as GameScene's buildLevel writes it, for the battle field to read
 * back: intro lines, props ("objects") and sections, each section holding waves of dialogue
 * lines and actors. A line is an Object[] {String[] lines, Integer face}; an actor or a prop is
 * an int[] {type, x, y, side or hits}. The field finds the final section by its goal, an actor
 * of type -1, so the index and final flag are not kept.
 */
public final class ScriptBuilder {
    private Vector intro = new Vector();
    private int[][] objects = new int[0][];
    private int[] sectionX = new int[0];
    // [section][wave][actor]
    private int[][][][] actors = new int[0][][][];
    // [section][wave]
    private Vector[][] dialogue = new Vector[0][];
    // the wave that addDialogue and addActor fill
    private int lastSection;
    private int lastWave;

    public final void start(byte index, int sectionCount) {
        sectionX = new int[sectionCount];
        actors = new int[sectionCount][][][];
        dialogue = new Vector[sectionCount][];
    }

    public final void addIntroLine(String[] lines, int face) {
        intro.addElement(new Object[] {lines, new Integer(face)});
    }

    public final void setObjectCount(int n) {
        objects = new int[n][];
    }

    public final void setObject(int i, int type, int x, int y, int hits) {
        objects[i] = new int[] {type, x, y, hits};
    }

    public final void addSection(int i, int x, int isFinal, int waveCount) {
        sectionX[i] = x;
        actors[i] = new int[waveCount][][];
        dialogue[i] = new Vector[waveCount];
    }

    public final void addWave(int section, int wave, int actorCount) {
        actors[section][wave] = new int[actorCount][];
        dialogue[section][wave] = new Vector();
        lastSection = section;
        lastWave = wave;
    }

    public final void addDialogue(String[] lines, int face) {
        dialogue[lastSection][lastWave].addElement(new Object[] {lines, new Integer(face)});
    }

    public final void addActor(int i, int type, int x, int y, int side) {
        actors[lastSection][lastWave][i] = new int[] {type, x, y, side};
    }

    public final void release() {
        intro = null;
        objects = null;
        sectionX = null;
        actors = null;
        dialogue = null;
    }

    public final Vector getIntro() {
        return intro;
    }

    public final int[][] getObjects() {
        return objects;
    }

    public final int getSectionCount() {
        return sectionX.length;
    }

    public final int getSectionX(int section) {
        return sectionX[section];
    }

    public final int getWaveCount(int section) {
        return actors[section].length;
    }

    public final int[][] getActors(int section, int wave) {
        return actors[section][wave];
    }

    public final Vector getDialogue(int section, int wave) {
        return dialogue[section][wave];
    }
}
