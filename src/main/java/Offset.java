/**
 * Plain data record of two bytes and an integer x, y pair; the second constructor copies all four
 * fields from another Offset.
 */
public class Offset
{
    public byte kind;
    
    public byte flags;
    
    public int x;
    
    public int y;
    
    public Offset(final byte type, final byte id, final int x, final int y) {
        this.kind = type;
        this.flags = id;
        this.x = x;
        this.y = y;
    }
    
    public Offset(final Offset other) {
        this.kind = other.kind;
        this.flags = other.flags;
        this.x = other.x;
        this.y = other.y;
    }
}
