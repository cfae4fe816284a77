/**
 * A collision rectangle with the kind of shape that filled it.
 */
public class Hitbox
{
  public int x;
  public int y;
  public int width;
  public int height;
  /**
   * Neither constructor sets ownerId, so it stays 0 until a caller assigns it.
   */
  public int ownerId;
  public int shapeType;

  public Hitbox() {}

  public Hitbox(int x, int y, int width, int height, int shapeType)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.shapeType = shapeType;
  }

  public void translate(int dx, int dy)
  {
    this.x += dx;
    this.y += dy;
  }

  public boolean intersects(Hitbox other)
  {
    return intersects(other.x, other.y, other.width, other.height);
  }

  public boolean intersects(int x, int y, int width, int height)
  {
    // The strict comparisons mean boxes that only share an edge do not intersect: a box at x 0
    // with width 10 and one at x 10 fail, since 10 < 0 + 10 is false.
    return x < this.x + this.width && this.x < x + width && y < this.y + this.height && this.y < y + height;
  }
}
