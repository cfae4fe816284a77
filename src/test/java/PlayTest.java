/*
 * Plays levels through the emulator. Each test resets GameScreen's static save, chapter and sound
 * fields, gets a fresh GameScreen from Emu and starts a mode and stage. It then drives the game
 * with key and pointer events, paints frames, and checks the player's position, state and
 * animation. Positions are compared in world terms: the camera's x plus the player's screen x,
 * because the camera scrolls as the player moves. GameScreen keeps its player, mode, stage and
 * timers in statics, so boot runs before each test, and the save test calls it again to act as a
 * restart.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
  GameScreen canvas;

  @Before
  public void boot()
  {
    GameScreen.saveExists = false;
    GameScreen.unlockedChapters = 5;
    GameStateScreen.soundOn = false;
    this.canvas = Emu.canvas();
  }


  void press(int code, int frames)
  {
    // Negative codes are sent as raw key codes, such as the -7 and -6 in the pause test; other
    // codes are game actions, turned into the key code the canvas maps to that action.
    this.canvas.keyPressed(code < 0 ? code : this.canvas.getKeyCode(code));
    // The key stays held for all the painted frames until release is called.
    Emu.paint(this.canvas, frames);
  }

  void release(int code)
  {
    // This always maps through getKeyCode, so it suits game actions only, not raw negative codes.
    this.canvas.keyReleased(this.canvas.getKeyCode(code));
  }

  int worldX()
  {
    return this.canvas.camera.getX() + GameScreen.player.posX;
  }

  @Test
  public void thePlayerWalksJumpsAndLands()
  {
    // The arguments are mode and stage: in the pause test, start(canvas, 6, 2) comes back as mode
    // 6 and stage 2.
    Emu.start(this.canvas, 3, 0);
    Player p = GameScreen.player;
    assertEquals(280, p.posY);
    int x = worldX();
    press(Canvas.RIGHT, 20);
    assertTrue(p.facingRight);
    assertTrue(worldX() > x + 40);
    release(Canvas.RIGHT);
    Emu.paint(this.canvas, 2);
    assertEquals(0, p.state);
    press(Canvas.UP, 6);
    assertTrue(p.posY < 280);
    Emu.paint(this.canvas, 40);
    assertEquals(280, p.posY);
    assertEquals(0, p.state);
  }

  @Test
  public void theRideChangesSpeedJumpsAndThrows()
  {
    Emu.start(this.canvas, 1, 0);
    Player p = GameScreen.player;
    press(Canvas.RIGHT, 1);
    release(Canvas.RIGHT);
    // In mode 1 a single tap on RIGHT sets rideSpeed to 75, and the next frame then moves 18 world
    // units; two LEFT taps bring the step down to 8.
    assertEquals(75, this.canvas.rideSpeed);
    int x = worldX();
    Emu.paint(this.canvas, 1);
    assertEquals(18, worldX() - x);
    press(Canvas.LEFT, 1);
    release(Canvas.LEFT);
    press(Canvas.LEFT, 1);
    release(Canvas.LEFT);
    x = worldX();
    Emu.paint(this.canvas, 1);
    assertEquals(8, worldX() - x);
    press(Canvas.UP, 1);
    int top = p.posY;
    // Stops at animation 8 or after 40 frames, keeping the smallest posY, which is the highest
    // point since y grows downward; that peak must be more than 40 above the ground at 285.
    for (int i = 0; i < 40 && p.animator.getAnimation() != 8; i++)
    {
      Emu.paint(this.canvas, 1);
      top = Math.min(top, p.posY);
    }
    assertTrue(top < 285 - 40);
    assertEquals(285, p.posY);
    assertEquals(8, p.animator.getAnimation());
    press(Canvas.FIRE, 1);
    // The throw animation is 18 plus the selected item, so with item 1 it is 19.
    int anim = 18 + GameScreen.selectedItem;
    assertEquals(anim, p.animator.getAnimation());
    // Paints for as long as the throw animation lasts, at most 20 frames.
    for (int i = 0; i < 20 && p.animator.getAnimation() == anim; i++) {
      Emu.paint(this.canvas, 1);
    }
    // the ride after the throw, at the step Player sets, and the item flying on ahead
    assertEquals(9, p.animator.getAnimation());
    assertTrue(GameScreen.actionTimer > 0);
    Emu.paint(this.canvas, 3);
    assertTrue(GameScreen.bounceX > worldX());
  }

  /** Paints until the player is in the state, at most 100 frames. */
  void untilState(int state)
  {
    // If the state is not reached within 100 frames, the assertion below fails.
    for (int i = 0; i < 100 && GameScreen.player.state != state; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(state, GameScreen.player.state);
  }

  @Test
  public void thePlayerCrouchesHidesAndComesOut()
  {
    Emu.start(this.canvas, 3, 0);
    press(Canvas.DOWN, 2);
    assertEquals(13, GameScreen.player.state);
    assertEquals(44, GameScreen.player.animator.getAnimation());
    press(Canvas.DOWN, 1);
    untilState(22);
    press(Canvas.UP, 1);
    untilState(0);
  }

  @Test
  public void theOnScreenButtonsWalkAndTheItemIsUsed()
  {
    Emu.start(this.canvas, 3, 0);
    int x = worldX();
    // A press at (72, 300) walks right like the RIGHT key; after the tap at (10, 10), selectedItem
    // is 1 and FIRE gives animation 65 + 6 + 1 = 72.
    this.canvas.pointerPressed(72, 300);
    Emu.paint(this.canvas, 10);
    assertTrue(GameScreen.player.facingRight);
    assertTrue(worldX() > x);
    this.canvas.pointerReleased(72, 300);
    Emu.paint(this.canvas, 2);
    assertEquals(0, GameScreen.player.state);
    this.canvas.pointerPressed(10, 10);
    this.canvas.pointerReleased(10, 10);
    press(Canvas.FIRE, 1);
    assertEquals(1, GameScreen.selectedItem);
    assertEquals(65 + 6 + 1, GameScreen.player.animator.getAnimation());
    Emu.paint(this.canvas, 5);
    assertEquals(1, GameScreen.actionType);
    untilState(0);
  }

  @Test
  public void aRunningJumpIsALeapThatLandsFurtherOn()
  {
    Emu.start(this.canvas, 3, 0);
    press(Canvas.RIGHT, 1);
    untilState(4);
    int x = worldX();
    press(Canvas.UP, 1);
    release(Canvas.RIGHT);
    // UP while in state 4 switches to state 27 at once, before any frame is painted, and the leap
    // must carry more than 200 world units.
    assertEquals(27, GameScreen.player.state);
    untilState(0);
    assertTrue(worldX() > x + 200);
  }

  @Test
  public void aFallIntoTheGapKillsAndThePlayerIsBackAtTheStart()
  {
    Emu.start(this.canvas, 3, 0);
    // Camera 460 plus posX 130 puts the player at world x 590 and 30 above the ground at 280.
    // Walking right reaches state 20, then deathState 2 with state 28, and the player ends back at
    // world x 40.
    this.canvas.camera.setPosition(460, 0);
    GameScreen.player.posX = 130;
    GameScreen.player.posY = 250;
    press(Canvas.RIGHT, 1);
    untilState(20);
    release(Canvas.RIGHT);
    for (int i = 0; i < 100 && GameScreen.deathState != 2; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(28, GameScreen.player.state);
    untilState(0);
    assertEquals(0, GameScreen.deathState);
    assertEquals(40, worldX());
  }

  @Test
  public void aRiderKnockedDownRidesOnFromTheStart()
  {
    Emu.start(this.canvas, 1, 0);
    // No keys are pressed. The first loop waits until world x passes 400, the second until it
    // drops back to 100 or less, and 30 more frames must carry the rider past 200 at ground level
    // 285.
    for (int i = 0; i < 100 && worldX() < 400; i++) {
      Emu.paint(this.canvas, 1);
    }
    for (int i = 0; i < 100 && worldX() > 100; i++) {
      Emu.paint(this.canvas, 1);
    }
    Emu.paint(this.canvas, 30);
    assertTrue(worldX() > 200);
    assertEquals(285, GameScreen.player.posY);
  }

  /** Puts the player at the level's exit, plays that frame, then the loading of what follows. */
  void reachExit()
  {
    // Camera exitX - 200 plus posX 200 puts the player at world x exactly exitX.
    this.canvas.camera.setPosition(this.canvas.exitX - 200, this.canvas.camera.getY());
    GameScreen.player.posX = 200;
    Emu.paint(this.canvas, 1);
    assertEquals(17, this.canvas.scene.state);
    for (int i = 0; i < 20 && this.canvas.delegatingToScene; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertFalse(this.canvas.delegatingToScene);
  }

  @Test
  public void theExitLeadsToTheNextStageAndTheLastStageToTheNextChapter()
  {
    // Starting from 0 shows each exit raising the count: mode 1 leads to mode 2 stage 0 (count 1),
    // mode 2 to mode 3 (count 2), and mode 3 stage 0 to stage 1 of the same mode.
    GameScreen.unlockedChapters = 0;
    Emu.start(this.canvas, 1, 0);
    reachExit();
    assertEquals(2, GameScreen.mode);
    assertEquals(0, GameScreen.stage);
    assertEquals(1, GameScreen.unlockedChapters);
    reachExit();
    assertEquals(3, GameScreen.mode);
    assertEquals(2, GameScreen.unlockedChapters);
    reachExit();
    assertEquals(3, GameScreen.mode);
    assertEquals(1, GameScreen.stage);
  }

  @Test
  public void pauseResumesAndSavesThenContinueResumesAfterARestart()
  {
    Emu.start(this.canvas, 6, 2);
    // Raw key -7 opens scene state 15. Taps at (120, 95) and (120, 175) lead to resuming and to
    // state 18, and raw key -6 then leaves state 4 with no player.
    press(-7, 1);
    assertTrue(this.canvas.delegatingToScene);
    assertEquals(15, this.canvas.scene.state);
    // the key takes the first entry, resume
    press(Canvas.FIRE, 1);
    release(Canvas.FIRE);
    assertFalse(this.canvas.delegatingToScene);
    press(-7, 1);
    this.canvas.pointerPressed(120, 95);
    Emu.paint(this.canvas, 1);
    assertFalse(this.canvas.delegatingToScene);
    press(-7, 1);
    this.canvas.pointerPressed(120, 175);
    Emu.paint(this.canvas, 1);
    assertEquals(18, this.canvas.scene.state);
    this.canvas.keyPressed(-6);
    Emu.paint(this.canvas, 1);
    assertEquals(4, this.canvas.scene.state);
    assertNull(GameScreen.player);

    // boot clears saveExists, so its being true afterwards shows the new canvas found the save
    // made through the pause menu.
    GameScreen.saveExists = false;
    boot();
    assertTrue(GameScreen.saveExists);
    Emu.paint(this.canvas, 61);
    // Puts the scene straight into state 4, the state the save-and-quit left it in, instead of
    // stepping through the menus.
    this.canvas.scene.state = 4;
    this.canvas.scene.enterState();
    this.canvas.scene.frameTick = 52;
    Emu.paint(this.canvas, 1);
    this.canvas.pointerPressed(120, 100);
    for (int i = 0; i < 40 && this.canvas.state != 16; i++) {
      Emu.paint(this.canvas, 1);
    }
    // The continued game comes back in mode 6, stage 2, with the player at posY 180.
    assertEquals(16, this.canvas.state);
    assertEquals(6, GameScreen.mode);
    assertEquals(2, GameScreen.stage);
    assertEquals(180, GameScreen.player.posY);
  }
}
