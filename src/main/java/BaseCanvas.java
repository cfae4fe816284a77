import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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

  /** The other versions' menus fade with it: the box in the current colour at opacity alpha. */
  public void fadeRect(Graphics g, int x, int y, int w, int h, int alpha)
  {
    int[] row = new int[w];
    for (int i = 0; i < w; i++) {
      row[i] = alpha << 24 | g.getColor();
    }
    Image line = Image.createRGBImage(row, w, 1, true);
    for (int j = 0; j < h; j++) {
      g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
    }
  }

  protected void paint(Graphics g) {}
}
