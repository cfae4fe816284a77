/**
 * The last tap on the touch screen, kept until it is cleared.
 */
public class Input
{
  static int state;
  static int x;
  static int y;

  static void press(int px, int py)
  {
    x = px;
    y = py;
    state = 1;
  }

  public static int pointerState()
  {
    return state;
  }

  public static int pointerX()
  {
    return x;
  }

  public static int pointerY()
  {
    return y;
  }

  public static void clearPointer()
  {
    state = 0;
  }
}
