/*
 * Walks the menus of the scene held by a fresh GameScreen: the sound prompt, title, main menu,
 * chapter pick, story pages, save prompt, about, help and quit. Each test boots a canvas, paints
 * 61 frames, then drives the menus by soft keys, FIRE or taps at fixed screen points, and checks
 * scene.state and the flags it sets. until waits for a state and paints ten more frames before the
 * next input; ok, back and tap each paint one frame after their input. Statics for the save,
 * unlocked chapters and sound are reset in boot, and the save test calls boot again to build a new
 * canvas over what was saved.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
  GameScreen canvas;

  @Before
  public void boot()
  {
    GameScreen.saveExists = false;
    GameScreen.unlockedChapters = 0;
    GameStateScreen.soundOn = false;
    this.canvas = Emu.canvas();
    // Sixty-one frames, the same first step as Emu.start.
    Emu.paint(this.canvas, 61);
  }

  /** Paints until the menus are in the state, at most 200 frames. */
  void until(int state)
  {
    for (int i = 0; i < 200 && this.canvas.scene.state != state; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(state, this.canvas.scene.state);
    // Ten more frames after the state is reached, before the next input.
    Emu.paint(this.canvas, 10);
  }

  void ok()
  {
    // Raw key code -6, sent as is rather than through getKeyCode.
    this.canvas.keyPressed(-6);
    Emu.paint(this.canvas, 1);
  }

  void back()
  {
    // Raw key code -7.
    this.canvas.keyPressed(-7);
    Emu.paint(this.canvas, 1);
  }

  void tap(int x, int y)
  {
    this.canvas.pointerPressed(x, y);
    Emu.paint(this.canvas, 1);
  }

  void toMainMenu()
  {
    // State 2 is the sound prompt; back turns sound off, state 3 is the title, and a tap anywhere
    // on it opens the main menu, state 4.
    until(2);
    back();
    until(3);
    tap(10, 10);
    until(4);
  }

  @Test
  public void theSoundPromptTurnsSoundOnWithOkAndOffWithBack()
  {
    until(2);
    ok();
    assertTrue(GameStateScreen.soundOn);
    assertEquals(3, this.canvas.scene.state);
    // Sound on loads the tune; below, back leaves it null.
    assertNotNull(GameScreen.tune);

    // A second boot in the same test gives a fresh canvas and resets sound to off.
    boot();
    until(2);
    back();
    assertFalse(GameStateScreen.soundOn);
    assertNull(GameScreen.tune);
  }

  @Test
  public void fireOnTheTitleOpensTheMainMenuWithoutContinue()
  {
    until(2);
    back();
    until(3);
    this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.FIRE));
    Emu.paint(this.canvas, 1);
    assertEquals(4, this.canvas.scene.state);
    // menuStart is 1 with no save and 0 when a save exists, as the save test checks.
    assertEquals(1, this.canvas.scene.menuStart);
  }

  @Test
  public void aTappedItemIsArmedAndActsWhenItsAnimationEnds()
  {
    toMainMenu();
    tap(120, 60);
    // Taps at y 60 and y 300 start no animation; the tap at y 110 starts one while the state stays
    // 4, and state 7 comes later.
    tap(120, 300);
    assertFalse(this.canvas.scene.animating);
    tap(120, 110);
    assertTrue(this.canvas.scene.animating);
    assertEquals(4, this.canvas.scene.state);
    until(7);
  }

  @Test
  public void theStoryPagesLeadToLoadingANewGame()
  {
    toMainMenu();
    tap(120, 110);
    until(7);
    // Pages with stepId 134, 135 and 136, one ok each; the ok after the last enters loading, state
    // 17, for chapter 0.
    for (int page = 134; page < 137; page++)
    {
      assertEquals(page, this.canvas.scene.stepId);
      ok();
    }
    ok();
    assertEquals(17, this.canvas.scene.state);
    assertEquals(0, GameScreen.mode);
    assertTrue(GameScreen.bonusStage);
  }

  @Test
  public void theRightSoftKeySkipsTheStoryPagesIntoPlay()
  {
    toMainMenu();
    tap(120, 110);
    until(7);
    back();
    // Within twenty frames of the right soft key the canvas is playing in state 16, no longer
    // delegating to the scene.
    for (int i = 0; i < 20 && this.canvas.state != 16; i++) {
      Emu.paint(this.canvas, 1);
    }
    Emu.paint(this.canvas, 1);
    assertEquals(16, this.canvas.state);
    assertFalse(this.canvas.delegatingToScene);
  }

  @Test
  public void lockedChaptersCannotBePicked()
  {
    GameScreen.unlockedChapters = 1;
    toMainMenu();
    tap(120, 136);
    until(6);
    // With one chapter unlocked, a tap at y 145 leaves the pick in state 6, while y 95 loads
    // chapter 1.
    tap(120, 145);
    assertEquals(6, this.canvas.scene.state);
    tap(120, 95);
    assertEquals(17, this.canvas.scene.state);
    assertEquals(1, GameScreen.mode);
  }

  @Test
  public void aSaveShowsContinueAndIsAskedBeforeItIsOverwritten()
  {
    GameScreen.saveExists = true;
    GameScreen.savedMode = 3;
    GameScreen.savedStage = 1;
    // Writes the save through the canvas with mode 3, stage 1.
    this.canvas.writeSave(1);
    GameScreen.saveExists = false;
    // boot sets saveExists to false before the new canvas, so true here means the canvas read the
    // save back.
    boot();
    assertTrue(GameScreen.saveExists);
    toMainMenu();
    assertEquals(0, this.canvas.scene.menuStart);
    tap(120, 124);
    until(9);
    back();
    until(4);
    // Continue at y 100 loads the saved mode 3, stage 1.
    tap(120, 100);
    until(17);
    assertEquals(3, GameScreen.mode);
    assertEquals(1, GameScreen.stage);

    boot();
    toMainMenu();
    tap(120, 148);
    until(9);
    // ok on the overwrite prompt goes to the chapter pick and drops the save; a further boot still
    // finds none, so it was erased.
    ok();
    until(6);
    assertFalse(GameScreen.saveExists);
    boot();
    assertFalse(GameScreen.saveExists);
  }

  @Test
  public void aboutTurnsItsPageAndLeavesWithBack()
  {
    toMainMenu();
    tap(120, 160);
    until(11);
    tap(200, 290);
    // A tap at 200, 290 turns to the second page, frame 1.
    assertEquals(1, this.canvas.scene.extraAnim.getFrame());
    back();
    tap(200, 290);
    assertEquals(4, this.canvas.scene.state);
  }

  @Test
  public void helpDrawsItsParagraphAndLeavesWithBack()
  {
    toMainMenu();
    tap(120, 208);
    until(12);
    // "#145" in the canvas font: four 5x10 boxes a 6 px step, centred on 120 at y 110
    assertEquals(0x707070, Emu.pixel(110, 114));
    // Boxes starting near x 109 at a 6 px step span about 109 to 131, so x 110 and 128 fall inside
    // and x 133 past the end.
    assertEquals(0x707070, Emu.pixel(128, 114));
    assertTrue(Emu.pixel(133, 114) != 0x707070);
    back();
    assertEquals(4, this.canvas.scene.state);
  }

  @Test
  public void quitAsksAndOkSetsTheStateThatEndsTheLoop()
  {
    toMainMenu();
    tap(120, 232);
    until(14);
    back();
    until(4);
    tap(120, 232);
    until(14);
    // no MIDlet to end: the tests' emulator keeps its own
    BaseCanvas.midlet = null;
    ok();
    BaseCanvas.midlet = Emu.midlet;
    assertEquals(3, this.canvas.appState);
  }
}
