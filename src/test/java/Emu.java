import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, in this JVM, and paints the canvas frame by
 * frame on an image of the screen's size.
 */
public class Emu
{
  static GameMidlet midlet;
  static Image screen;

  public static synchronized GameMidlet init()
  {
    if (midlet == null)
    {
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "-d",
          "org/microemu/device/large/device.xml", "--propertiesjad", "game.jad", "GameMidlet" });
      midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
      // the MIDlet's own canvas stops being painted: the tests paint theirs frame by frame
      Display.getDisplay(midlet).setCurrent(new Form(""));
      screen = Image.createImage(240, 320);
    }
    return midlet;
  }

  /** A fresh canvas as the MIDlet makes it, with the menus in state 0. */
  public static GameScreen canvas()
  {
    init();
    GameStateScreen.frameTick = 0;
    return new GameScreen();
  }

  public static Graphics paint(GameScreen canvas, int frames)
  {
    Graphics g = screen.getGraphics();
    for (int i = 0; i < frames; i++) {
      canvas.paint(g);
    }
    return g;
  }
}
