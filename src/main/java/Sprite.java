/*
 * Abstract base for drawables: subclasses supply each index's size, offset and drawing, while
 * paint draws frame 0 at the origin.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    protected Sprite() {
    }

    public void paint(Graphics graphics) {
        drawFrame(graphics, 0, 0, 0);
    }

    public abstract int measureWidth(int index);

    public abstract int measureHeight(int index);

    public abstract int getOffsetX(int index);

    public abstract int getOffsetY(int index);

    public abstract void drawFrame(Graphics graphics, int x, int y, int frame);

    public int getStateCount() {
        return 0; 
    }

    public final int pick(int index, Hitbox[] hitboxes) {
        return pick(index, hitboxes, -1);
    }

    /**
     * Returns 0 and fills nothing unless a subclass overrides it; the final two-argument pick
     * always comes here with alias -1.
     */
    public int pick(int index, Hitbox[] hitboxes, int alias) {
        return 0;
    }
}
