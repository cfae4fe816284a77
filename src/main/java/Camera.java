/**
 * The top left corner of the screen in the level.
 */
public class Camera
{
  int x;
  int y;

  public int getX()
  {
    return this.x;
  }

  public int getY()
  {
    return this.y;
  }

  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
