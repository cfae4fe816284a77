/**
 * Holds a byte type and variant with integer x and y coordinates; the copy constructor duplicates
 * all four fields from another waypoint.
 */
public class Waypoint{
    public byte type;
    
    public byte variant;
    public int x;
    public int y;

    public Waypoint(byte type, byte variant, int x, int y){
        this.type = type;
        this.variant = variant;
        this.x = x;
        this.y = y;
    }
    public Waypoint(Waypoint copy){
        type = copy.type;
        variant = copy.variant;
        x = copy.x;
        y = copy.y;
    }
}
