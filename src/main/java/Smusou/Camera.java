package Smusou;

/**
 * The x of the screen's centre in the world, kept inside the range set by setRange. The screen
 * shows world x at screen x (x - getX() + 120).
 */
public final class Camera {
    private int x = 120;
    private int min = 120;
    private int max = 120;
    // half the width of the area around the centre in which bomb and special hit
    private int reach = 120;

    public final void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * The area is centred on the camera; only its width counts, as every lane of the field lies
     * inside its height.
     */
    public final void setViewSize(int w, int h) {
        reach = w / 2;
    }

    public final void reset() {
        x = min;
    }

    public final void moveTo(int x, int y) {
        this.x = x < min ? min : (x > max ? max : x);
    }

    public final int getX() {
        return x;
    }

    public final boolean inView(int worldX) {
        return worldX >= x - reach && worldX <= x + reach;
    }
}
