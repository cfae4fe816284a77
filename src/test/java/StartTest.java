/*
 * Checks that the MIDlet creates its canvas and that scene state 0 lasts through 60 painted
 * frames, then turns to 2 with panelAnim set on the 61st.
 */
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
}
