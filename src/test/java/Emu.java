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
  // the game's own JAD without the ad's properties: no start-up ad

  static Image screen;

  public static synchronized GameMidlet init()
  {
    if (midlet == null)
    {
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "-d",
          "org/microemu/device/large/device.xml", "--propertiesjad", "src/test/resources/test.jad", "GameMidlet" });
      midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
      // the MIDlet's own canvas ends its loop and stops being painted: the tests paint theirs;
      // the start-up ad (none without an app id) hands the display back to the canvas first
      midlet.canvas.appState = 3;
      while (!MidletLauncher.launched) {
        pause(10);
      }
      pause(500);
      Form form = new Form("");
      do
      {
        Display.getDisplay(midlet).setCurrent(form);
        pause(500);
      }
      while (!form.isShown());
      // the loop timed its last frames: the tests' frames are 50 ms each
      GameScreen.frameTime = 50;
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

  /** Loads the chapter's stage as the menus' loading state does, and plays it. */
  public static void start(GameScreen canvas, int mode, int stage)
  {
    paint(canvas, 61);
    GameScreen.mode = mode;
    GameScreen.stage = stage;
    GameScreen.blockTimer = 0;
    canvas.scene.state = 17;
    canvas.scene.enterState();
    for (int i = 0; i < 20 && canvas.state != 16; i++) {
      paint(canvas, 1);
    }
    org.junit.Assert.assertEquals(16, canvas.state);
    org.junit.Assert.assertFalse(canvas.delegatingToScene);
  }

  static void pause(int ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e) {}
  }

  /** The colour of the screen's pixel after the last paint. */
  public static int pixel(int x, int y)
  {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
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
