import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas under the game, with the application's state: 3 ends the MIDlet.
 */
public class BaseCanvas extends Canvas
{
  public static MIDlet midlet;
  int appState;

  public BaseCanvas()
  {
    setFullScreenMode(true);
  }

  public static long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }

  public static void appendNumber(StringBuffer buffer, int number)
  {
    buffer.append(number);
  }

  public void goTo(int state)
  {
    this.appState = state;
    if (state == 3 && midlet != null) {
      midlet.notifyDestroyed();
    }
  }

  protected void paint(Graphics g) {}
}
