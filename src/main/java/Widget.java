/**
 * Rectangular screen element with a hit test and input fields. Create sets type to 0 and stores
 * its type argument in group. CommitPending copies the pending action, press and release into the
 * committed fields under a lock shared by all widgets. It then clears the pending action and
 * release but leaves pendingPress set. Contains treats the right and bottom edges as outside, so a
 * 10-wide widget at x 0 covers x 0 to 9.
 */
public class Widget
{
    public byte type;
    public byte group;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;
    public boolean enabled;
    boolean[] pressedFlags;
    boolean dirty;
    boolean[] activeFlags;
    int count;
    short code;
    long lastTime;
    private static final Object lock = new Object();
    boolean focused;
    Listener listener;
    byte pendingAction;
    boolean pendingPress;
    boolean pendingRelease;
    byte action;
    boolean committedPress;
    boolean committedRelease;
    
    public Widget(final byte type, final byte group) {
        this.type = type;
        this.group = group;
        this.visible = true;
        this.lastTime=BaseCanvas.currentTimeMillis();
    }
    
    public static Widget create(final byte type, final int x, final int y, final int width, final int height) {
        final Widget widget = new Widget((byte)0, type);
        widget.x = x;
        widget.y = y;
        widget.width = width;
        widget.height = height;
        return widget;
    }
    
    public boolean contains(final int px, final int py) {
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
    }
    
    void commitPending()
    {
    	synchronized(lock)
    	{
    		action=pendingAction;
    		committedPress=pendingPress;
    		committedRelease=pendingRelease;
    		pendingAction=0;
    		pendingRelease=false;
    	}
    }
}
