import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates the canvas, makes it current in full-screen mode and runs its loop.
 */
public class GameMidlet extends MIDlet
{
  GameScreen canvas;

  protected void startApp()
  {
    if (this.canvas != null) {
      return;
    }
    BaseCanvas.midlet = this;
    this.canvas = new GameScreen();
    Display.getDisplay(this).setCurrent(this.canvas);
    this.canvas.start();
    new Thread() {
      public void run() {
        try {
          while (!GameMidlet.this.canvas.isShown()) {
            Thread.sleep(10);
          }
        } catch (InterruptedException e) {
        }
        new MidletLauncher(GameMidlet.this).launch();
      }
    }.start();
  }

  protected void pauseApp() {}

  protected void destroyApp(boolean unconditional) {}
}
