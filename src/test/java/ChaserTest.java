/*
 * Plays the chaser levels frame by frame on a fresh GameScreen, with PatrolActor objects read from
 * GameScreen.sprites by slot. Each test starts a chapter and stage with Emu.start, moves the
 * player by key presses or by setting its position, and paints single frames until an actor
 * reaches a state, asserting on positions, facing, flags and the camera. Those paint loops are
 * bounded, so a state never reached fails at the assertion after the loop, not by hanging. Game
 * state such as the player, the sprites, animType and deathState is static on GameScreen and
 * shared between tests, so boot resets the save and sound flags and builds a new canvas each time.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import org.junit.Before;
import org.junit.Test;

/** The chasers (PatrolActor) of the placeholder levels, played through the canvas frame by frame. */
public class ChaserTest
{
  GameScreen canvas;

  @Before
  public void boot()
  {
    GameScreen.saveExists = false;
    GameStateScreen.soundOn = false;
    this.canvas = Emu.canvas();
  }


  PatrolActor chaser(int slot)
  {
    // Casts without checking, so a slot holding another kind of sprite throws ClassCastException.
    return (PatrolActor) GameScreen.sprites.elementAt(slot);
  }

  void press(int key, int frames)
  {
    // Only presses; the key is not released here, so a test releases it itself when it must.
    this.canvas.keyPressed(this.canvas.getKeyCode(key));
    Emu.paint(this.canvas, frames);
  }

  /** Puts the player at the world's x, the camera at cx. */
  void place(int x, int cx)
  {
    // The player's posX is screen-relative: world x minus camera x. For example place(725, 620)
    // leaves posX at 105.
    this.canvas.camera.setPosition(cx, 0);
    GameScreen.player.posX = x - cx;
  }

  /** Crouches and hides where the player stands. */
  void hide()
  {
    // Two single-frame DOWN presses are needed before the player goes on into state 22.
    press(Canvas.DOWN, 1);
    press(Canvas.DOWN, 1);
    // Up to 40 frames for the hide to finish; the assertion then fails if it never did.
    for (int i = 0; i < 40 && GameScreen.player.state != 22; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(22, GameScreen.player.state);
  }

  /** Paints until the chaser is in the state, at most n frames. */
  void until(PatrolActor actor, int state, int n)
  {
    // Stops as soon as the state is reached, so a state passed through between frames is missed.
    for (int i = 0; i < n && actor.state != state; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(state, actor.state);
  }

  @Test
  public void aGuardPatrolsItsPathAndTurnsAtItsEnds()
  {
    // Chapter 0, stage 3; the guard is slot 3 and starts at x 390.
    Emu.start(this.canvas, 0, 3);
    PatrolActor guard = chaser(3);
    hide();
    assertEquals(390, guard.posX);
    assertEquals(0, guard.state);
    assertEquals(1, guard.facing);
    until(guard, 1, 30);
    assertEquals(0, guard.facing);
    // A turn shows as state 1 and facing 0, then state 0 as it walks left to below x 70.
    until(guard, 0, 200);
    assertTrue(guard.posX < 70);
    until(guard, 2, 30);
    assertEquals(1, guard.facing);
    Emu.paint(this.canvas, 10);
    // After turning back in state 2 with facing 1, ten frames carry it right past x 70 again.
    assertTrue(guard.posX > 70);
    // the hidden player was passed by; the helper sleeps until the alarm
    assertFalse(guard.alerted);
    assertFalse(chaser(1).awake);
    // Slot 1 has not moved from x 0.
    assertEquals(0, chaser(1).posX);
  }

  @Test
  public void aGuardSeesAVisiblePlayerNotAHiddenOneAndCatchesIt()
  {
    Emu.start(this.canvas, 0, 3);
    PatrolActor guard = chaser(3);
    hide();
    // Waits until the guard is at or below x 200, still unalerted while the player is hidden.
    for (int i = 0; i < 100 && guard.posX > 200; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertFalse(guard.alerted);
    // UP ends the hide, leaving the player in the guard's sight.
    press(Canvas.UP, 1);
    // A catch rebuilds the sprites, so slot 3 holding a new object marks the catch.
    for (int i = 0; i < 40 && chaser(3) == guard; i++) {
      Emu.paint(this.canvas, 1);
    }
    // caught: the canvas's death, the player back at the start, the chasers anew
    assertTrue(guard.alerted);
    assertNotSame(guard, chaser(3));
    assertEquals(0, GameScreen.deathState);
    // World x 89 is where the player starts.
    assertEquals(89, this.canvas.camera.getX() + GameScreen.player.posX);
  }

  @Test
  public void aPlayerCaughtWhileLandingIsBackOnItsFeet()
  {
    Emu.start(this.canvas, 0, 3);
    PatrolActor guard = chaser(3);
    hide();
    // Waits until the guard is at or below x 255, then jumps so the catch comes while landing.
    for (int i = 0; i < 100 && guard.posX > 255; i++) {
      Emu.paint(this.canvas, 1);
    }
    press(Canvas.UP, 8);
    press(Canvas.UP, 1);
    for (int i = 0; i < 40 && chaser(3) == guard; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertNotSame(guard, chaser(3));
    press(Canvas.RIGHT, 10);
    // After ten frames of RIGHT the player has moved right of the start x 89, so it can move
    // again.
    assertTrue(this.canvas.camera.getX() + GameScreen.player.posX > 89);
  }

  @Test
  public void aGuardHearsAPlayerRunningBehindItAndTurnsRound()
  {
    Emu.start(this.canvas, 3, 1);
    PatrolActor guard = chaser(2);
    hide();
    until(guard, 2, 30);
    // Camera at 620 with the player at world x 725, behind the guard.
    place(725, 620);
    press(Canvas.UP, 8);
    // RIGHT is held through the following frames, so the guard can react in state 25 and body
    // animation 11.
    this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.RIGHT));
    until(guard, 25, 20);
    assertEquals(11, guard.body.getAnimation());
    this.canvas.keyReleased(this.canvas.getKeyCode(Canvas.RIGHT));
    for (int i = 0; i < 40 && chaser(2) == guard; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertTrue(guard.alerted);
    assertEquals(0, guard.facing);
  }

  @Test
  public void aThrownItemStunsAChaserThatStopsAndShowsItsMeter()
  {
    Emu.start(this.canvas, 3, 1);
    PatrolActor chaser = chaser(1);
    // World x 420 with the camera at 300, so posX is 120.
    place(420, 300);
    hide();
    until(chaser, 2, 250);
    // Waits until the chaser is at or past x 480, then jumps and throws with FIRE.
    for (int i = 0; i < 40 && chaser.posX < 480; i++) {
      Emu.paint(this.canvas, 1);
    }
    press(Canvas.UP, 8);
    press(Canvas.FIRE, 1);
    until(chaser, 35, 20);
    // The throw leaves actionTimer at zero or below.
    assertTrue(GameScreen.actionTimer <= 0);
    assertTrue(chaser.overPlayer);
    int x = chaser.posX;
    Emu.paint(this.canvas, 20);
    // In state 35 the chaser's x stays put for twenty frames.
    assertEquals(x, chaser.posX);
    // the platform waiting for this one's stun goes on, the camera with it
    assertEquals(4, GameScreen.animType);
    // The stun ends with state 26 within 60 frames.
    until(chaser, 26, 60);
  }

  @Test
  public void theAlarmAnimalWakesItsHelperAndTheCameraPansToIt()
  {
    Emu.start(this.canvas, 0, 3);
    PatrolActor animal = chaser(2);
    PatrolActor helper = chaser(1);
    // World x 760 with the camera at 600; a single frame is enough for the animal to notice and
    // the helper to wake.
    place(760, 600);
    Emu.paint(this.canvas, 1);
    assertTrue(animal.noticed);
    assertTrue(helper.awake);
    place(100, 0);
    hide();
    // animType stays 0 until the pan begins; it must then be 1 with cutsceneActive set.
    for (int i = 0; i < 40 && GameScreen.animType == 0; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(1, GameScreen.animType);
    assertTrue(this.canvas.cutsceneActive);
    int far = 0;
    // Tracks the furthest camera x reached until animType returns to 0; the camera must have gone
    // past 200 and come back to 0.
    for (int i = 0; i < 200 && GameScreen.animType != 0; i++)
    {
      Emu.paint(this.canvas, 1);
      far = Math.max(far, this.canvas.camera.getX());
    }
    assertEquals(0, GameScreen.animType);
    assertTrue(far > 200);
    assertEquals(0, this.canvas.camera.getX());
  }

  @Test
  public void thePlatformCarriesThePlayerAndGoesOnWhenItsChaserIsStunned()
  {
    Emu.start(this.canvas, 3, 1);
    PatrolActor platform = chaser(0);
    hide();
    place(620, 500);
    // The player's y is set by hand along with the position.
    GameScreen.player.posY = 250;
    until(platform, 32, 80);
    assertEquals(6, platform.fromNode);
    int x = this.canvas.camera.getX() + GameScreen.player.posX;
    assertTrue(x > 640);
    // Forces slot 1 into state 35, the state a thrown item put the chaser in above, so the
    // platform's wait ends at once.
    chaser(1).state = 35;
    Emu.paint(this.canvas, 1);
    assertEquals(4, GameScreen.animType);
    for (int i = 0; i < 200 && GameScreen.animType != 0; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(13, platform.fromNode);
    // JUnit has no int delta overload, so this is the double one: the player must be carried 703 -
    // 654 = 49 px within 3; from world x 650 that is 699.
    assertEquals(x + 703 - 654, this.canvas.camera.getX() + GameScreen.player.posX, 3);
  }

  @Test
  public void theStompingGuardStompsOnACrouchingPlayerBehindIt()
  {
    Emu.start(this.canvas, 6, 0);
    PatrolActor guard = chaser(2);
    // By state 2 the guard has been triggered.
    until(guard, 2, 30);
    assertTrue(guard.triggered);
    for (int i = 0; i < 100 && guard.posX < 762; i++) {
      Emu.paint(this.canvas, 1);
    }
    // The player is put 37 px left of the guard, the camera at 640, then crouches.
    place(guard.posX - 37, 640);
    press(Canvas.DOWN, 1);
    until(guard, 28, 20);
    until(guard, 33, 60);
    // The stomp runs through state 28 to state 33 without the player ending in state 13.
    assertTrue(GameScreen.player.state != 13);
    Emu.paint(this.canvas, 1);
    // The frame after the stomp, the camera's y is no longer 0.
    assertTrue(this.canvas.camera.getY() != 0);
  }

  @Test
  public void aHitAlarmAnimalVibratesAndShakes()
  {
    // the phone's device, wrapped to see what the game asks it to vibrate
    final Device device = DeviceFactory.getDevice();
    final int[] vibrated = { 0 };
    // Proxy.newProxyInstance works only for interfaces, which Device is; every call is forwarded
    // to the real device, and the int argument of vibrate is kept.
    DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
        if (method.getName().equals("vibrate")) {
          // The primitive int argument reaches the handler boxed as an Integer.
          vibrated[0] = ((Integer) args[0]).intValue();
        }
        return method.invoke(device, args);
      }
    }));
    try
    {
      Emu.start(this.canvas, 3, 1);
      PatrolActor animal = chaser(3);
      press(Canvas.FIRE, 1);
      until(animal, 39, 20);
    }
    finally
    {
      // Restored in finally, so a failed assertion inside until cannot leave the proxy installed
      // for later tests.
      DeviceFactory.setDevice(device);
    }
    assertEquals(500, vibrated[0]);
    assertTrue(GameScreen.shake);
    assertTrue(this.canvas.camera.getY() != 0);
  }

  @Test
  public void anOffScreenChaserIsMarkedAtTheScreensEdge()
  {
    Emu.start(this.canvas, 0, 3);
    Emu.paint(this.canvas, 2);
    assertTrue(chaser(3).inRange);
    boolean marked = false;
    for (int x = 160; x < 240; x++) {
      // Masked to RGB by pixel; any of the 80 pixels from x 160 to 239 on row 150 in that colour
      // counts.
      marked |= Emu.pixel(x, 150) == 0xE04040;
    }
    assertTrue(marked);
  }

  @Test
  public void theWanderingChaserPicksARandomStopBetweenItsPathsEnds()
  {
    Emu.start(this.canvas, 3, 1);
    PatrolActor wanderer = chaser(1);
    hide();
    // Up to 400 frames until the wanderer waits for a target; targetX must then lie from 470 to
    // 595 inclusive.
    for (int i = 0; i < 400 && !wanderer.awaitingTarget; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertTrue(wanderer.targetX >= 470 && wanderer.targetX <= 595);
  }
}
