/*
 * Checks how GameScreen builds, updates and paints a level's Enemy items and creatures: picking
 * up, carrying and dropping, levers and their partners, walkers and flyers leaving, thrown items,
 * and the boss. Tests reach items by state through find and place the player through standAt,
 * which keeps posX screen-relative to the camera. Each frame is one Emu.paint of the canvas, so
 * assertions come after the frames an action needs. Static fields of GameScreen outlive a test, so
 * tidy resets the selected item, action timer and death state after each.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The level's items and creatures (Enemy) as the canvas makes, updates and paints them. */
public class EnemyTest
{
  GameScreen canvas;

  @Before
  public void boot()
  {
    // Five chapters unlocked, for tests starting chapters up to 7.
    GameScreen.unlockedChapters = 5;
    GameStateScreen.soundOn = false;
    this.canvas = Emu.canvas();
  }

  @After
  public void tidy()
  {
    // These statics are set by some tests and would otherwise carry into the next one.
    GameScreen.selectedItem = 0;
    GameScreen.actionTimer = 0;
    GameScreen.deathState = 0;
  }


  /** The first item of the level in the state. */
  Enemy find(int state)
  {
    // Only the first enemyCount entries are in use, and the first match wins.
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.enemies[i].state == state) {
        return this.canvas.enemies[i];
      }
    }
    fail("no item in state " + state);
    // Never reached, as fail throws; the compiler still needs a return.
    return null;
  }

  /** Puts the player's feet at the world's x, y, the camera where it stands. */
  void standAt(int x, int y)
  {
    // The camera keeps the player at screen x 120 unless that would put the camera left of 0:
    // standAt(180, 280) gives camera 60 and posX 120; standAt(100, y) gives camera 0 and posX 100.
    this.canvas.camera.setPosition(Math.max(0, x - 120), 0);
    GameScreen.player.posX = x - this.canvas.camera.getX();
    GameScreen.player.posY = y;
  }

  void fire()
  {
    // Press, one frame, release: a single tap of FIRE.
    this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.FIRE));
    Emu.paint(this.canvas, 1);
    this.canvas.keyReleased(this.canvas.getKeyCode(Canvas.FIRE));
  }

  int worldX()
  {
    return this.canvas.camera.getX() + GameScreen.player.posX;
  }

  @Test
  public void theLevelsItemsAreMadeAndPainted()
  {
    Emu.start(this.canvas, 0, 0);
    // Chapter 0, stage 0 makes 11 items; the cover is the one in state 8, of type 22 at x 180.
    assertEquals(11, this.canvas.enemyCount);
    Enemy cover = find(8);
    assertEquals(22, cover.type);
    assertEquals(180, cover.posX);
    assertNotNull(cover.frame);
    assertSame(GameScreen.itemSheet, cover.frame.getSpriteSheet());
    // The first lever partner is the same object as the first item found in state 10.
    assertSame(GameScreen.leverPartners[0], find(10));
    Emu.paint(this.canvas, 2);
    // the cover loops its animation 1, drawn in frame 1's colour where it stands
    assertEquals(1, cover.anim.getAnimation());
    assertEquals(0xE09060, Emu.pixel(180 - this.canvas.camera.getX(), 270));
  }

  @Test
  public void anItemIsPickedUpCarriedAndPutDown()
  {
    Emu.start(this.canvas, 0, 0);
    Enemy item = find(8);
    standAt(180, 280);
    Emu.paint(this.canvas, 1);
    fire();
    assertSame(item, GameScreen.heldItem);
    // Picked up, the item switches to animation 0.
    assertEquals(0, item.anim.getAnimation());
    this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.RIGHT));
    Emu.paint(this.canvas, 10);
    this.canvas.keyReleased(this.canvas.getKeyCode(Canvas.RIGHT));
    Emu.paint(this.canvas, 3);
    // After ten frames walking right and three to settle, the carried item sits 14 px right of the
    // player's world x.
    assertEquals(worldX() + 14, item.posX);
    fire();
    assertNull(GameScreen.heldItem);
    // Dropped at the y the player stood on, and a frame later back to animation 1.
    assertEquals(280, item.posY);
    Emu.paint(this.canvas, 1);
    assertEquals(1, item.anim.getAnimation());
  }

  @Test
  public void aLeverOpensItsPartnerAndTheHeldLeverPlaysWhileHeld()
  {
    Emu.start(this.canvas, 0, 0);
    Enemy partner = GameScreen.leverPartners[0];
    assertEquals(10, partner.state);
    standAt(330, 280);
    Emu.paint(this.canvas, 1);
    fire();
    Emu.paint(this.canvas, 20);
    // Twenty frames after the lever at x 330, the partner is in state 9 and shows item frame 8.
    assertEquals(9, partner.state);
    assertSame(GameScreen.itemSheet.getFrame(8), partner.frame);
    standAt(590, 250);
    // FIRE stays held from here, so leverHeld stays set until the release.
    this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.FIRE));
    Emu.paint(this.canvas, 5);
    assertTrue(GameScreen.leverHeld);
    Enemy held = find(19);
    // Prefers the last state-19 item in slot 2 over the first state-19 item find returned.
    for (int i = 0; i < this.canvas.enemyCount; i++) {
      if (this.canvas.enemies[i].state == 19 && this.canvas.enemies[i].slot == 2) {
        held = this.canvas.enemies[i];
      }
    }
    assertEquals(1, held.anim.getAnimation());
    this.canvas.keyReleased(this.canvas.getKeyCode(Canvas.FIRE));
    Emu.paint(this.canvas, 2);
    assertFalse(GameScreen.leverHeld);
    // Two frames after the release, leverHeld is clear and the lever is back to animation 0.
    assertEquals(0, held.anim.getAnimation());
  }

  @Test
  public void aHeldItemInState12PlaysOutBeforeThePlayerDies()
  {
    // Chapter 3 has an item in state 12 near x 290.
    Emu.start(this.canvas, 3, 0);
    Enemy item = find(12);
    standAt(290, 280);
    Emu.paint(this.canvas, 1);
    fire();
    assertSame(item, GameScreen.heldItem);
    GameScreen.deathState = 1;
    Emu.paint(this.canvas, 1);
    // With deathState 1 the player goes into state 28 at once while the held item plays on.
    assertEquals(28, GameScreen.player.state);
    for (int i = 0; i < 40 && GameScreen.deathState == 1; i++) {
      Emu.paint(this.canvas, 1);
    }
    // Up to 40 frames for deathState to move past 1; it must be 2, with the item in animation 2.
    assertEquals(2, GameScreen.deathState);
    assertEquals(2, item.anim.getAnimation());
  }

  @Test
  public void walkersAndFlyersMoveAndLeaveByTheExit()
  {
    Emu.start(this.canvas, 2, 0);
    Enemy walker = find(23);
    Enemy flyer = find(31);
    int wx = walker.posX;
    int fx = flyer.posX;
    standAt(420, 214);
    Emu.paint(this.canvas, 1);
    // One frame is enough for both to move left of where they started.
    assertTrue(walker.posX < wx);
    assertTrue(flyer.posX < fx);
    // the zone of the trigger (kind 120 + zone) the player stands in
    assertEquals(2, GameScreen.player.zone);
    standAt(880, 214);
    Emu.paint(this.canvas, 2);
    // Two frames after moving to x 880 the player reports zone 5.
    assertEquals(5, GameScreen.player.zone);
    // those walking or flying left leave (39, 38); this copy gives the others no exit
    int left = 0;
    for (int i = 0; i < this.canvas.enemyCount; i++)
    {
      int s = this.canvas.enemies[i].state;
      // && binds tighter than ||, so the last test reads s from 35 to 37.
      assertFalse("state " + s, s == 23 || s == 24 || s == 26 || s == 28 || s >= 35 && s <= 37);
      left += s == 38 || s == 39 ? 1 : 0;
    }
    assertTrue(left >= 2);
  }

  @Test
  public void aThrownItemKnocksACreatureAwayAndACreatureKnocksThePlayerDown()
  {
    Emu.start(this.canvas, 4, 0);
    // Chapter 4 has a walker in state 30; the player stands 60 px left of it, facing right.
    Enemy walker = find(30);
    standAt(walker.posX - 60, 250);
    GameScreen.player.facingRight = true;
    GameScreen.actionTimer = 0;
    // FIRE stays pressed through the frames that follow.
    this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.FIRE));
    for (int i = 0; i < 10 && walker.state != 42 && walker.state != 39; i++) {
      Emu.paint(this.canvas, 1);
    }
    // The walker ends in state 42 or 39 within ten frames.
    assertTrue(walker.state == 42 || walker.state == 39);
    // a thing flying at the player (state 22) passes a hidden player and knocks down a seen one
    Enemy charger = find(23);
    charger.state = 22;
    charger.anim.setAnimation(4);
    // posX is a short, hence the cast; the charger is put 10 px right of the player.
    charger.posX = (short) (worldX() + 10);
    // State 22 is the one hide reaches in the chaser tests; with it the charger leaves deathState
    // at 0.
    GameScreen.player.state = 22;
    Emu.paint(this.canvas, 1);
    assertEquals(0, GameScreen.deathState);
    // The charger is placed again, as the frame before may have moved it; with player state 0 the
    // hit lands.
    charger.posX = (short) (worldX() + 10);
    GameScreen.player.state = 0;
    Emu.paint(this.canvas, 1);
    assertTrue(GameScreen.deathState != 0);
  }

  @Test
  public void flyersKeepToTheirBoundInChapter5()
  {
    Emu.start(this.canvas, 5, 0);
    Enemy flyer = find(31);
    standAt(120, 250);
    // The flyer is put at 320, 100 with the player at 120; three frames later it is in state 36.
    flyer.posX = 320;
    flyer.posY = 100;
    for (int i = 0; i < 3; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(36, flyer.state);
  }

  @Test
  public void theBossComesInFightsIsHitAndItsEndClosesTheChapter()
  {
    GameScreen.bonusStage = false;
    Emu.start(this.canvas, 7, 0);
    Enemy boss = this.canvas.boss;
    // The boss starts in state 61; one frame later the intro is done and the player is variant 1.
    assertEquals(61, boss.state);
    Emu.paint(this.canvas, 1);
    assertTrue(GameScreen.introDone);
    assertEquals(1, GameScreen.player.variant);
    // Up to 60 frames while the boss stays in 45; it must then be in 47.
    for (int i = 0; i < 60 && boss.state == 45; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(47, boss.state);
    // the boss's blow
    boss.state = 52;
    boss.anim.setAnimation(6);
    // Waits for health to leave 100; one blow takes it to 80.
    for (int i = 0; i < 10 && GameScreen.player.health == 100; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(80, GameScreen.player.health);
    // the player's thrown item: 10 off, 5 with item 0
    boss.state = 47;
    boss.anim.setAnimation(1);
    GameScreen.selectedItem = 1;
    GameScreen.actionTimer = 0;
    this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.FIRE));
    // boss.slot starts at 100 and drops to 90 from item 1, with the boss in state 56.
    for (int i = 0; i < 10 && boss.slot == 100; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertEquals(90, boss.slot);
    assertEquals(56, boss.state);
    // With slot at 0, one frame puts the boss in state 60.
    boss.slot = 0;
    Emu.paint(this.canvas, 1);
    assertEquals(60, boss.state);
    // Up to 30 frames for the canvas to hand control to the scene, which must then be in state 4.
    for (int i = 0; i < 30 && this.canvas.state == 16 && !this.canvas.delegatingToScene; i++) {
      Emu.paint(this.canvas, 1);
    }
    assertTrue(this.canvas.delegatingToScene);
    assertEquals(4, this.canvas.scene.state);
  }
}
