package Smusou;

import javax.microedition.lcdui.Graphics;

/**
 * What GameCanvas drives: it hands every paint and key to its listener.
 */
public interface StageListener {
    void paint(Graphics g);

    void onKeyPressed(int key);

    void onKeyReleased(int key);
}
