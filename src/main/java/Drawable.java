/*
 * Abstract base for items drawn on a MIDP Graphics; subclasses supply draw and per-index bounds,
 * paint draws at the origin with zero flags, and the short lookup passes skipIndex -1.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Drawable {

    protected Drawable() {
    }

    // draws at the origin
    public void paint(Graphics g)
    {
        draw(g, 0, 0, 0);
    }

    public abstract void draw(Graphics g, int x, int y, int flags);

    public int getCount() {
        return 0;
    }

    public abstract int getX(int index);

    public abstract int getY(int index);

    public abstract int getWidth(int index);

    public abstract int getHeight(int index);

    public final int lookup(int id, Hitbox[] entities) {
        return this.lookup(id, entities, -1);
    }

  
    /**
     * Default ignores all arguments and returns 0.
     */
    public int lookup(int id, Hitbox[] entities, int skipIndex) {
        return 0;
    }
}
