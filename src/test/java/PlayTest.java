import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
  GameScreen canvas;

  /** From the start through the chapter list into chapter 1 (mode 1 is the chapter list's row 1). */
  @Before
  public void boot()
  {
    GameScreen.resultShown = false;
    GameScreen.unlockedChapters = 5;
    GameStateScreen.soundOn = false;
    this.canvas = Emu.canvas();
  }

  void start(int mode, int stage)
  {
    Emu.paint(this.canvas, 61);
    GameScreen.mode = mode;
    GameScreen.difficulty = stage;
    GameScreen.blockTimer = 0;
    this.canvas.scene.state = 17;
    this.canvas.scene.enterState();
    for (int i = 0; i < 20 && this.canvas.state != 16; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(16, this.canvas.state);
    assertFalse(this.canvas.delegatingToScene);
  }

  void press(int code, int frames)
  {
    this.canvas.keyPressed(this.canvas.getKeyCode(code));
    Emu.paint(this.canvas, frames);
  }

  void release(int code)
  {
    this.canvas.keyReleased(this.canvas.getKeyCode(code));
  }

  int worldX()
  {
    return this.canvas.camera.getX() + GameScreen.player.posX;
  }

  @Test
  public void thePlayerWalksJumpsAndLands()
  {
    start(3, 0);
    Player p = GameScreen.player;
    assertEquals(280, p.posY);
    int x = worldX();
    press(javax.microedition.lcdui.Canvas.RIGHT, 20);
    assertTrue(p.facingRight);
    assertTrue(worldX() > x + 40);
    release(javax.microedition.lcdui.Canvas.RIGHT);
    Emu.paint(this.canvas, 2);
    assertEquals(0, p.state);
    press(javax.microedition.lcdui.Canvas.UP, 6);
    assertTrue(p.posY < 280);
    Emu.paint(this.canvas, 40);
    assertEquals(280, p.posY);
    assertEquals(0, p.state);
  }
}
