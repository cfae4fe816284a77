import static org.junit.Assert.*;


import org.junit.Test;

public class StartTest
{
  @Test
  public void theMidletStartsTheCanvasAndTheMenusReachTheSoundPrompt()
  {
    GameMidlet midlet = Emu.init();
    assertNotNull(midlet.canvas);
    GameScreen canvas = Emu.canvas();
    assertEquals(0, canvas.scene.state);
    Emu.paint(canvas, 60);
    assertEquals(0, canvas.scene.state);
    Emu.paint(canvas, 1);
    assertEquals(2, canvas.scene.state);
    assertNotNull(canvas.scene.panelAnim);
  }

  @Test
  public void anArchiveEntryIsReadThroughTheLoader()
  {
    Emu.init();
    SpriteFrame[] frames = ResourceLoader.loadTileSet(23559);
    assertEquals(106, frames.length);
    assertEquals(60, frames[66].srcY);
    assertEquals(220, frames[103].getY(0));
    assertNotNull(frames[103].image);
    assertEquals(240, ResourceLoader.getImage(23564).getWidth());
    assertEquals("#64", new TextTable(GameScreen.TEXTS).getString(64));
  }
}
