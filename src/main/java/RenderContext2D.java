/**
 * Keeps the last translation passed to translate, replacing it rather than adding to it;
 * setClipRect accepts a rectangle and ignores it.
 */
public class RenderContext2D {
    private int translateX;
    private int translateY;

    public void translate(int dx, int dy) {
        translateX = dx;
        translateY = dy;
    }
    public int getTranslateX() {
        return translateX;
    }
    public int getTranslateY() {
        return translateY;
    }
    public void setClipRect(int x, int y, int width, int height) { }
}
