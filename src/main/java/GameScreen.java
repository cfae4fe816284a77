import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas. It runs the frame loop, keeps the keys and the tap, and hands paint and
 * input to the menus (GameStateScreen) until a level is handed over (state 16), and again while
 * the pause menu is up (delegatingToScene).
 */
public class GameScreen extends BaseCanvas implements Runnable, GameConstants
{
  static final int TEXTS = 2 << 10;
  static final int SOUNDS = 4 << 10;
  static final int FONT = 3075;
  static final String SAVE = "save";
  static final int HUD = 5 << 10;
  static final int LEVELS = 6 << 10;
  // the chasers' animations, then the frames of each type
  static final int CHASERS = 7 << 10;
  static final int ITEMS = 8 << 10;
  // the chapter list's row of each mode: 2 and 4 follow the chapters before them
  static final int[] CHAPTER_ROW = { 0, 1, 1, 2, 2, 3, 4, 5 };
  // the on-screen buttons: the key code each stands for, and where it is
  static final int[][] CONTROLS = { { LEFT, 0, 280, 48, 40 }, { RIGHT, 48, 280, 48, 40 }, { DOWN, 96, 280, 48, 40 },
      { UP, 144, 280, 48, 40 }, { FIRE, 192, 280, 48, 40 }, { 29, 200, 0, 40, 30 }, { 10, 0, 0, 40, 30 } };

  // the chapter and stage being played, the saved ones, the highest chapter row unlocked
  public static int mode;
  public static int stage;
  public static int savedMode;
  public static int savedStage;
  public static boolean saveExists;
  public static int unlockedChapters;
  public static int blockTimer;
  public static boolean bonusStage;
  public static boolean playStarted;
  public static int dialogueTimer;
  public static int frameTime = 50;
  public static Player player;
  // the ground lines of the level: each a Vector of Waypoint points from left to right
  public static Vector[] groundLines;
  public static SpriteSheet hudSprite;
  // each zone's floor: a Vector holding one Waypoint
  public static Vector[] floors;

  public static byte phase;
  public static byte deathState;
  public static byte actionType;
  public static int actionTimer;
  public static int selectedItem;
  public static boolean plainIdle;
  public static boolean scrolling;
  public static boolean altIdleSet;
  public static boolean throwRight;

  // the chasers (PatrolActor) by slot, the thrown items' frames and where the thrown one flies
  public static Vector sprites;
  public static SpriteSheet thrownSprites;
  public static int bounceX;
  public static int bounceY;
  // a camera pan a chaser asks for (1 the alarm, 4 the platform): the chaser followed from node
  // panFromNode to panToNode, the camera's speed and the frames it stays, the camera before it
  public static int animType;
  public static int activeIndex;
  public static int panFromNode;
  public static int panToNode;
  public static int effectRange;
  public static int duration;
  public static int panCooldown;
  public static int dirX;
  public static int dirY;
  public static int anchorX;
  public static int anchorY;
  public static boolean panActive;
  public static boolean busy;
  public static int checkpointStep;
  public static boolean active;
  public static boolean vibrate;
  public static int vibrateDuration;
  public static boolean shake;
  public static int shakeOffsetX;
  public static int shakeOffsetY;
  // where a chaser caught the player, the last alerted chaser's type and node
  public static int caughtX;
  public static int caughtY;
  public static int catcherDx;
  public static int catcherDy;
  public static int alertedType;
  public static int alertedNode;

  // ---- shared with the level's items and creatures (Enemy) and the chasers: the item each
  // chaser slot touches and the one in its view, the item the player holds, the levers' partners
  // and the hold-open lever's flag, the camera's follow point, the creatures that left, the boss's
  // triggers (playerDown: the player is down; bossHit: an item of the player's reached it, 4
  // pushes it back), a light hit (lightHit), the boss's end (bossDefeated), what holds its
  // intro back, its fight begun (introDone), the ground line that walkers skip (none: -1)
  public static Enemy[] cellsBack = new Enemy[8];
  public static Enemy[] cellsFront = new Enemy[8];
  public static Enemy heldItem;
  public static Enemy[] leverPartners = new Enemy[2];
  public static boolean leverHeld;
  public static int centerThreshold = 160;
  public static int knockedAway;
  public static boolean playerDown;
  public static boolean bossHit;
  public static boolean lightHit;
  public static boolean bossDefeated;
  public static boolean fadeOut;
  public static boolean introDone;
  public static int excludedIndex = -1;
  static Random random = new Random();
  static SpriteSheet creatureSheet;
  static SpriteSheet itemSheet;

  static javax.microedition.media.Player tune;

  public int state;
  public boolean delegatingToScene;
  public boolean storyFinished;
  public TextFont font;
  public TextTable buffer;
  public TextFont normalRenderer;
  public TextFont dimRenderer;
  public TextFont titleRenderer;
  public int cursorX;
  public int cursorY;
  public int rideSpeed;
  public GameStateScreen scene;

  int keys;
  int held;
  Thread loop;

  public Camera camera = new Camera();
  int startX;
  int startY;
  int levelWidth;
  int levelHeight;
  int exitX;
  int spawnX;
  int spawnY;
  boolean spawnRight;
  Widget[] controls;
  // the level's items and creatures {kind, x, y, state}, and chasers {slot, type, speed, then x,
  // y, kind and zone of each node}, as read
  short[][] items;
  short[][] chasers;
  // the unit of the chapters' fixed x limits, the player's zone, the chasers' marks
  public int scaleX = 10;
  public int areaId;
  public boolean cutsceneActive;
  public boolean promptVisible;
  public int[][] promptSlots = new int[3][3];
  public SpriteSheet type0Marks;
  public SpriteSheet type2Marks;
  public SpriteSheet type3Marks;
  public SpriteSheet type4Marks;
  // the level's items and creatures as the chasers read them, its invisible triggers, its boss
  public Enemy[] enemies = new Enemy[0];
  public int enemyCount;
  Enemy[] triggers = new Enemy[0];
  Enemy boss;
  boolean bossStruck;

  public GameScreen()
  {
    this.font = new TextFont();
    this.font.load(ResourceLoader.loadTileSet(FONT));
    this.buffer = new TextTable(TEXTS);
    loadSave();
    this.state = 0;
    this.scene = new GameStateScreen(this);
  }

  public void start()
  {
    this.loop = new Thread(this);
    this.loop.start();
  }

  public void run()
  {
    long last = System.currentTimeMillis();
    while (this.appState != 3)
    {
      repaint();
      serviceRepaints();
      try
      {
        Thread.sleep(40);
      }
      catch (InterruptedException e) {}
      long now = System.currentTimeMillis();
      frameTime = (int) Math.min(now - last, 100);
      last = now;
    }
  }

  protected void paint(Graphics g)
  {
    if (this.state != 16 || this.delegatingToScene)
    {
      this.scene.updateState();
      this.scene.onFrameEnd();
      this.scene.paint(g);
    }
    else
    {
      play();
      // the last chapter's end leaves the level for the main menu
      if (this.state == 16) {
        draw(g);
      }
    }
  }

  // ---- keys: 27 left soft key, 29 right soft key, 10 the star key (the next item), else the game
  // action (1 up, 2 left, 5 right, 6 down, 8 fire)

  static int keyBit(int code)
  {
    return 1 << code;
  }

  int codeOf(int keyCode)
  {
    if (keyCode == -6) {
      return 27;
    }
    if (keyCode == -7) {
      return 29;
    }
    try
    {
      return getGameAction(keyCode);
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  protected void keyPressed(int keyCode)
  {
    int code = keyCode == KEY_STAR ? 10 : codeOf(keyCode);
    this.keys |= keyBit(code);
    this.held |= keyBit(code);
  }

  protected void keyReleased(int keyCode)
  {
    this.held &= ~keyBit(keyCode == KEY_STAR ? 10 : codeOf(keyCode));
  }

  /** In play a tap presses the on-screen button under it; in the menus it is the menus' tap. */
  protected void pointerPressed(int x, int y)
  {
    Input.press(x, y);
    for (int i = 0; this.controls != null && i < this.controls.length; i++) {
      if (this.controls[i].contains(x, y))
      {
        this.controls[i].pendingPress = true;
        this.controls[i].pendingAction = this.controls[i].group;
      }
    }
  }

  protected void pointerReleased(int x, int y)
  {
    for (int i = 0; this.controls != null && i < this.controls.length; i++) {
      if (this.controls[i].pendingPress) {
        this.controls[i].pendingRelease = true;
      }
    }
  }

  public boolean confirmPressed()
  {
    return (this.keys & (keyBit(27) | keyBit(FIRE))) != 0;
  }

  public boolean backPressed()
  {
    return (this.keys & keyBit(29)) != 0;
  }

  /** FIRE, or a tap anywhere. */
  public boolean firePressed()
  {
    return (this.keys & keyBit(FIRE)) != 0 || Input.pointerState() == 1;
  }

  public void clearKeys()
  {
    this.keys = 0;
    Input.clearPointer();
  }

  public boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
  }

  // ---- text

  /** One line in the box [x, x + width) at y; HCENTER centres it in the box. */
  public void drawLabel(Graphics g, String text, int width, int x, int y, int anchor, TextFont f)
  {
    if ((anchor & Graphics.HCENTER) != 0) {
      x += width / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x += width;
    }
    f.drawString(g, text, x, y, anchor);
  }

  /**
   * The paragraph of text id, wrapped to width and centred on cx, in the box of height h below
   * y; it scrolls up a pixel a frame (dialogueTimer) once it is taller than the box.
   */
  public void drawParagraph(Graphics g, int id, int cx, int y, int width, int h)
  {
    String text = this.buffer.getString(id);
    int line = this.font.getHeight() + 2;
    int start = 0;
    int rows = 0;
    String[] lines = new String[text.length() + 1];
    while (start < text.length())
    {
      int end = start;
      int next = start;
      while (next < text.length())
      {
        int space = text.indexOf(' ', next + 1);
        int stop = space < 0 ? text.length() : space;
        if (end > start && this.font.stringWidth(text.substring(start, stop)) > width) {
          break;
        }
        end = stop;
        next = stop;
      }
      lines[rows++] = text.substring(start, end).trim();
      start = end;
    }
    int scroll = rows * line > h ? dialogueTimer++ / 2 % (rows * line) : 0;
    g.setClip(cx - width / 2, y, width, h);
    for (int i = 0; i < rows; i++) {
      this.font.drawString(g, lines[i], cx, y + i * line - scroll, Graphics.HCENTER | Graphics.TOP);
    }
    g.setClip(0, 0, getWidth(), getHeight());
  }

  public static void log(String message)
  {
    System.out.println(message);
  }

  // ---- sound: tune n of the sound page, while sound is on; the click (4) plays once

  public static void playTune(int n)
  {
    stopTune();
    if (!GameStateScreen.soundOn) {
      return;
    }
    try
    {
      byte[] data = ResourceLoader.archive.readPage(SOUNDS | n);
      tune = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
      tune.setLoopCount(n == 4 ? 1 : -1);
      tune.start();
    }
    catch (Exception e) {}
  }

  public static void stopTune()
  {
    try
    {
      if (tune != null) {
        tune.close();
      }
    }
    catch (Exception e) {}
    tune = null;
  }

  // ---- the level

  /**
   * One step of loading the level; GameStateScreen hands over when frameTick reaches 12. Step 4
   * loads the HUD, 5 the level, 6 the player.
   */
  public void setupStage()
  {
    switch (GameStateScreen.frameTick)
    {
    case 4:
      hudSprite = hudSheet(HUD + 1);
      this.controls = new Widget[CONTROLS.length];
      for (int i = 0; i < CONTROLS.length; i++) {
        this.controls[i] = Widget.create((byte) CONTROLS[i][0], CONTROLS[i][1], CONTROLS[i][2], CONTROLS[i][3], CONTROLS[i][4]);
      }
      this.type0Marks = hudSheet(HUD + 3);
      this.type2Marks = hudSheet(HUD + 4);
      this.type3Marks = hudSheet(HUD + 5);
      this.type4Marks = hudSheet(HUD + 6);
      thrownSprites = hudSheet(HUD + 7);
      break;
    case 5:
      loadLevel();
      createChasers();
      break;
    case 6:
      player = new Player(this);
      this.spawnX = player.posX;
      this.spawnY = player.posY;
      this.spawnRight = player.facingRight;
      // the ride starts at the middle speed (Player: 50), which left and right slow and speed up
      this.rideSpeed = 50;
      this.camera.setPosition(this.startX, this.startY);
      deathState = 0;
      phase = 0;
      break;
    }
    GameStateScreen.frameTick++;
  }

  /**
   * Reads the level of the chapter and stage: the camera's start, the level's size, the x of its
   * exit, the ground lines (a count of points, then x and y each), the items and creatures (kind,
   * x, y, state, slot), the zones' floors (x, y) and the chasers (slot, type, speed, a count of
   * nodes, then x, y, kind and zone each).
   */
  void loadLevel()
  {
    try
    {
      DataInputStream in = ResourceLoader.archive.openPage(LEVELS + mode * 4 + stage);
      this.startX = in.readShort();
      this.startY = in.readShort();
      this.levelWidth = in.readShort();
      this.levelHeight = in.readShort();
      this.exitX = in.readShort();
      groundLines = new Vector[in.readUnsignedByte()];
      for (int j = 0; j < groundLines.length; j++)
      {
        groundLines[j] = new Vector();
        for (int k = in.readUnsignedByte(); k > 0; k--) {
          groundLines[j].addElement(new Waypoint((byte) 0, (byte) 0, in.readShort(), in.readShort()));
        }
      }
      this.items = new short[in.readUnsignedByte()][];
      for (int i = 0; i < this.items.length; i++) {
        this.items[i] = new short[] { (short) in.readUnsignedByte(), in.readShort(), in.readShort(), (short) in.readUnsignedByte(), in.readShort() };
      }
      floors = new Vector[in.readUnsignedByte()];
      for (int i = 0; i < floors.length; i++)
      {
        floors[i] = new Vector();
        floors[i].addElement(new Waypoint((byte) 0, (byte) 0, in.readShort(), in.readShort()));
      }
      this.chasers = new short[in.readUnsignedByte()][];
      for (int i = 0; i < this.chasers.length; i++)
      {
        short slot = (short) in.readUnsignedByte();
        short type = (short) in.readUnsignedByte();
        short speed = (short) in.readUnsignedByte();
        short[] chaser = new short[3 + in.readUnsignedByte() * 4];
        chaser[0] = slot;
        chaser[1] = type;
        chaser[2] = speed;
        for (int k = 3; k < chaser.length; k += 4)
        {
          chaser[k] = in.readShort();
          chaser[k + 1] = in.readShort();
          chaser[k + 2] = (short) in.readUnsignedByte();
          chaser[k + 3] = (short) in.readUnsignedByte();
        }
        this.chasers[i] = chaser;
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException("level " + mode + "/" + stage + ": " + e);
    }
    makeItems();
  }

  /** The frames of the HUD page with the HUD's animations. */
  static SpriteSheet hudSheet(int frames)
  {
    SpriteSheet sheet = ResourceLoader.loadSheet(HUD);
    sheet.setTiles(ResourceLoader.loadTileSet(frames));
    return sheet;
  }

  /**
   * The level's chasers into sprites at their slots, each with its type's frames, speed and
   * path; the helpers that an alarm animal wakes (slot 1 in chapter mode 0, 4 in 3) sleep. No
   * pan is running.
   */
  void createChasers()
  {
    sprites = new Vector();
    for (int i = 0; i < this.chasers.length; i++)
    {
      short[] c = this.chasers[i];
      SpriteSheet sheet = ResourceLoader.loadSheet(CHASERS);
      sheet.setTiles(ResourceLoader.loadTileSet(CHASERS + 1 + c[1]));
      PatrolActor actor = new PatrolActor(c[0], this, new AnimatedSprite(sheet));
      actor.type = (byte) c[1];
      actor.speed = (byte) c[2];
      for (int k = 3; k < c.length; k += 4) {
        actor.addWaypoint(c[k], c[k + 1], (k - 3) / 4, c[k + 2], c[k + 3]);
      }
      actor.awake = !(mode == 0 && c[0] == 1 || mode == 3 && c[0] == 4);
      if (sprites.size() <= c[0]) {
        sprites.setSize(c[0] + 1);
      }
      sprites.setElementAt(actor, c[0]);
    }
    animType = 0;
    panActive = false;
    this.cutsceneActive = false;
  }

  /** Ends the running level. */
  public void reset()
  {
    player = null;
    groundLines = null;
    this.enemies = new Enemy[0];
    this.enemyCount = 0;
    heldItem = null;
    this.controls = null;
    this.state = 0;
  }

  /** The y of the ground line under x that is nearest below y - 16; MAX_VALUE over a gap. */
  static int groundBelow(int x, int y)
  {
    int best = Integer.MAX_VALUE;
    for (int j = 0; j < groundLines.length; j++) {
      for (int k = 0; k < groundLines[j].size() - 1; k++)
      {
        Waypoint a = (Waypoint) groundLines[j].elementAt(k);
        Waypoint b = (Waypoint) groundLines[j].elementAt(k + 1);
        if (x >= a.x && x < b.x)
        {
          int ground = a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
          if (ground >= y - 16 && ground < best) {
            best = ground;
          }
        }
      }
    }
    // a moving platform's top
    for (int i = 0; sprites != null && i < sprites.size(); i++)
    {
      PatrolActor actor = (PatrolActor) sprites.elementAt(i);
      if (actor != null && actor.type == 5 && !actor.sliding && Math.abs(x - actor.posX) < actor.body.getWidth(0) / 2)
      {
        int top = actor.posY - actor.body.getHeight(0);
        if (top >= y - 16 && top < best) {
          best = top;
        }
      }
    }
    return best;
  }

  boolean pressed(int code)
  {
    return (this.keys & keyBit(code)) != 0;
  }

  boolean holding(int code)
  {
    return (this.held & keyBit(code)) != 0;
  }

  /** One frame of play: the buttons, the player's moves, the ground, the camera, death and the exit. */
  void play()
  {
    for (int i = 0; i < this.controls.length; i++)
    {
      Widget button = this.controls[i];
      button.commitPending();
      if (button.committedPress && (this.held & keyBit(button.group)) == 0) {
        this.keys |= keyBit(button.group);
      }
      if (button.committedRelease)
      {
        this.held &= ~keyBit(button.group);
        button.pendingPress = false;
      }
      else if (button.committedPress)
      {
        this.held |= keyBit(button.group);
      }
    }
    if (pressed(29) && deathState == 0)
    {
      this.keys = 0;
      this.delegatingToScene = true;
      this.scene.state = 15;
      this.scene.enterState();
      return;
    }
    if (pressed(10)) {
      selectedItem = (selectedItem + 1) % 6;
    }
    if (blockTimer > 0)
    {
      // the chapter's title is over, and with it the opening that holds a boss back
      if (--blockTimer == 0) {
        bonusStage = false;
        startLevelMusic();
      }
    }
    else if (deathState == 0 && animType == 0)
    {
      control();
    }
    this.keys = 0;
    player.update(frameTime);
    int dx = player.facingRight ? player.speed : -player.speed;
    player.posX += mode == 1 ? player.speed : dx;
    ground();
    if (animType == 1 || animType == 4) {
      pan();
    } else {
      follow();
    }
    items();
    chase();
    if (phase == 6)
    {
      phase = 0;
      deathState = 1;
    }
    if (this.camera.getY() + player.posY > this.levelHeight + 40 && deathState == 0) {
      deathState = 1;
    }
    die();
    // the exit, or the boss's end, ends the stage
    if ((this.camera.getX() + player.posX >= this.exitX || bossDefeated) && deathState == 0) {
      nextStage();
    }
  }

  /** The keys and buttons become the player's moves. */
  void control()
  {
    int s = player.state;
    boolean left = holding(LEFT);
    boolean right = holding(RIGHT);
    if (mode == 1)
    {
      if (pressed(LEFT) || pressed(RIGHT)) {
        this.rideSpeed = Math.max(25, Math.min(75, this.rideSpeed + (right ? 25 : -25)));
      }
      // up and fire on the ride (8, 9) and while throwing (18..23), not during a jump
      if (player.animator.getAnimation() < 8) {
        return;
      }
      if (pressed(UP)) {
        player.animator.setAnimation(player.variant == 0 ? 0 : 4);
      }
      if (pressed(FIRE))
      {
        player.animator.setAnimation(18 + selectedItem);
        // Player starts the flight in this chapter without its direction and item, which it sets in the others
        throwRight = player.facingRight;
        actionType = (byte) selectedItem;
      }
      return;
    }
    if (s <= 4)
    {
      if (pressed(UP))
      {
        player.stepIndex = 0;
        player.state = (byte) (s == 0 ? 7 : s <= 2 || mode == 0 ? (player.facingRight ? 9 : 8) : 27);
      }
      else if (pressed(DOWN))
      {
        player.state = 13;
      }
      else if (pressed(FIRE) && useItem())
      {
        // fire met an item: picked up, put down, or a lever pulled
      }
      else if (pressed(FIRE) && mode != 0)
      {
        player.animator.setAnimation(frameBase() + 6 + selectedItem);
        player.state = 5;
      }
      else if (left || right)
      {
        if (s == 0 || player.facingRight != right) {
          player.state = (byte) (right ? 2 : 1);
        }
        player.facingRight = right;
      }
      else if (s != 0)
      {
        player.state = 0;
      }
    }
    else if (s == 13)
    {
      if (pressed(DOWN)) {
        hide(true);
      } else if (pressed(UP) || left || right) {
        player.state = 0;
      }
    }
    else if (s == 22 && (pressed(UP) || left || right))
    {
      hide(false);
    }
  }

  /** Into hiding from a crouch, or out of it: enter 45/47 (19/21 in mode 0), leave 46/48 (20/22). */
  void hide(boolean in)
  {
    int anim = (mode == 0 ? 19 : 45) + (player.facingRight ? 0 : 2) + (in ? 0 : 1);
    player.animator.setAnimation(anim);
    player.state = 24;
  }

  /** The first animation of the idle and item set of this chapter, as Player picks it. */
  static int frameBase()
  {
    return mode == 7 ? 77 : mode == 3 || mode == 6 ? 65 : mode == 4 && altIdleSet ? 93 : 53;
  }

  /**
   * The ground holds the player: a fall lands on the line below, a step over a gap or a drop
   * starts a fall.
   */
  void ground()
  {
    int x = this.camera.getX() + player.posX;
    int y = this.camera.getY() + player.posY;
    int s = player.state;
    int anim = player.animator.getAnimation();
    if (mode == 1 && (anim == 0 || anim == 1 || anim == 4 || anim == 5))
    {
      // the ride's jump: the take-off rises, and Player's fall (2 or 6) starts at its first step
      player.posY -= 8;
      player.stepIndex = 0;
      return;
    }
    if (mode == 1 && (anim == 2 || anim == 6))
    {
      // the fall lands on the line below and plays the landing (3 or 7), which Player ends in the ride
      int ground = groundBelow(x, y - 24);
      if (y >= ground)
      {
        player.posY = ground - this.camera.getY();
        player.animator.setAnimation(anim + 1);
      }
      return;
    }
    boolean falling = s == 10 || s == 11 || s == 12 || s == 20 || (s == 24 && anim == (mode == 0 ? 8 : 33));
    if (falling)
    {
      int ground = groundBelow(x, y - 24);
      if (y >= ground)
      {
        player.posY = ground - this.camera.getY();
        player.animator.setAnimation(mode == 0 ? s == 11 ? 14 : 9 : s == 11 ? 39 : 34);
        player.state = 14;
      }
    }
    else if (s <= 5 || s == 13 || s == 14 || s == 22 || s == 24)
    {
      int ground = groundBelow(x, y);
      if (ground - y <= 16) {
        player.posY = ground - this.camera.getY();
      } else if (mode != 1) {
        player.animator.setAnimation(mode == 0 ? 16 : 41);
        player.stepIndex = 0;
        player.state = 20;
      }
    }
  }

  /** The camera follows the player across the level, keeping the feet on the screen. */
  void follow()
  {
    int x = this.camera.getX();
    int y = this.camera.getY();
    int nx = Math.max(0, Math.min(this.levelWidth - 240, x + (player.posX > 160 ? player.posX - 160 : player.posX < 80 ? player.posX - 80 : 0)));
    int ny = Math.max(0, Math.min(this.levelHeight - 320, y + (player.posY > 280 ? player.posY - 280 : player.posY < 120 ? player.posY - 120 : 0)));
    scrolling = nx != x;
    this.camera.setPosition(nx, ny);
    player.posX = Math.max(10, Math.min(230, player.posX + x - nx));
    player.posY += y - ny;
  }

  /**
   * The chasers' turn, after the items': the player's zone, the thrown item's flight (items()
   * counts actionTimer down from the 10 Player sets), each awake chaser with the
   * player's hitboxes on the screen (none while a pan holds the player still), a platform
   * carrying the player, vibration and shake.
   */
  void chase()
  {
    int cx = this.camera.getX();
    int cy = this.camera.getY();
    this.areaId = player.zone;
    if (actionTimer == 9)
    {
      bounceX = cx + player.posX;
      bounceY = cy + player.posY - 16;
    }
    if (actionTimer > 0) {
      bounceX += throwRight ? 12 : -12;
    }
    Hitbox[] hit = new Hitbox[player.animator.getCount()];
    for (int i = 0; i < hit.length; i++) {
      hit[i] = new Hitbox();
    }
    player.animator.lookup(player.facingRight ? 0 : 2, hit);
    for (int i = 0; i < hit.length; i++) {
      hit[i].translate(player.posX, player.posY);
    }
    int feet = cy + player.posY;
    for (int i = 0; i < sprites.size(); i++)
    {
      PatrolActor actor = (PatrolActor) sprites.elementAt(i);
      if (actor != null && actor.awake)
      {
        boolean riding = actor.type == 5 && feet == actor.posY - actor.body.getHeight(0) && Math.abs(cx + player.posX - actor.posX) < actor.body.getWidth(0) / 2;
        actor.update(animType == 0 ? hit : null);
        if (riding) {
          player.posX += actor.stepDelta;
        }
      }
    }
    if (vibrate)
    {
      vibrate = false;
      Display.getDisplay(midlet).vibrate(vibrateDuration);
    }
    if (shake)
    {
      int d = ++shakeOffsetY % 2 == 0 ? -4 : 4;
      this.camera.setPosition(this.camera.getX(), this.camera.getY() + d);
      player.posY -= d;
      shake = shakeOffsetY < 10;
    }
  }

  /**
   * The camera pan a chaser asked for: it follows the chaser until it reaches node panToNode (a
   * platform waiting there goes on), stays duration frames, goes back to where it was, and ends.
   */
  void pan()
  {
    PatrolActor actor = (PatrolActor) sprites.elementAt(activeIndex);
    if (actor.fromNode == panToNode) {
      panFromNode = panToNode;
    }
    int tx = anchorX;
    int ty = anchorY;
    if (panFromNode != panToNode)
    {
      actor.reachedEnd = false;
      tx = actor.posX - 120;
      ty = actor.posY - 240;
    }
    else if (duration-- > 0)
    {
      tx = this.camera.getX();
      ty = this.camera.getY();
    }
    tx = Math.max(0, Math.min(this.levelWidth - 240, tx));
    ty = Math.max(0, Math.min(this.levelHeight - 320, ty));
    int dx = Math.max(-effectRange, Math.min(effectRange, tx - this.camera.getX()));
    int dy = Math.max(-effectRange, Math.min(effectRange, ty - this.camera.getY()));
    this.camera.setPosition(this.camera.getX() + dx, this.camera.getY() + dy);
    player.posX -= dx;
    player.posY -= dy;
    if (duration < 0 && tx == this.camera.getX() && ty == this.camera.getY())
    {
      animType = 0;
      panActive = false;
      this.cutsceneActive = false;
    }
  }

  /**
   * Death and respawn: 1 starts it, Player plays 2 and hides the player at 3; then the player is
   * back at the start and plays 4 (in modes 0 and 1 at once).
   */
  void die()
  {
    if (deathState == 1)
    {
      if (mode <= 1) {
        deathState = 3;
        player.state = 0;
      } else {
        player.state = 28;
        // a held item in state 12 plays out first, then moves it on to 2 itself
        if (heldItem == null || heldItem.state != 12) {
          deathState = 2;
        }
      }
    }
    if (deathState == 3)
    {
      player.posX = this.spawnX;
      player.posY = this.spawnY;
      player.facingRight = this.spawnRight;
      player.health = 100;
      heldItem = null;
      this.camera.setPosition(this.startX, this.startY);
      createChasers();
      deathState = (byte) (mode <= 1 ? 0 : 4);
      player.animator.setAnimation(mode == 0 ? 0 : mode == 1 ? 8 : 91);
    }
  }

  /**
   * The exit was reached: the next stage, or the first stage of the next chapter, which is
   * unlocked in the chapter list and saved; after the last chapter the main menu.
   */
  void nextStage()
  {
    // the stages of a chapter: as many as its spawn points (chapter 7 has none listed: one)
    if (++stage >= (mode < SPAWN_POINTS.length ? SPAWN_POINTS[mode].length : 1))
    {
      stage = 0;
      if (++mode > 7)
      {
        mode = 0;
        reset();
        this.delegatingToScene = true;
        this.scene.state = 4;
        this.scene.enterState();
        return;
      }
      unlockedChapters = Math.max(unlockedChapters, CHAPTER_ROW[mode]);
      writeSave(1);
      blockTimer = 19;
    }
    this.delegatingToScene = true;
    this.scene.state = 17;
    this.scene.enterState();
  }

  /** The chapter's music, as the menus start it when they hand over. */
  static void startLevelMusic()
  {
    playTune(mode == 1 || mode == 2 || mode == 4 ? 5 : mode == 7 ? 9 : 8);
  }

  /** The level behind, the ground, the player, then the HUD. */
  void draw(Graphics g)
  {
    int cx = this.camera.getX();
    int cy = this.camera.getY();
    g.setColor(0x8098B0);
    g.fillRect(0, 0, 240, 320);
    g.setColor(0x405030);
    for (int j = 0; j < groundLines.length; j++) {
      for (int k = 0; k < groundLines[j].size() - 1; k++)
      {
        Waypoint a = (Waypoint) groundLines[j].elementAt(k);
        Waypoint b = (Waypoint) groundLines[j].elementAt(k + 1);
        g.fillTriangle(a.x - cx, a.y - cy, b.x - cx, b.y - cy, a.x - cx, 320);
        g.fillTriangle(b.x - cx, b.y - cy, b.x - cx, 320, a.x - cx, 320);
      }
    }
    for (int i = 0; i < this.enemyCount; i++) {
      this.enemies[i].paint(g, cx, cy, player.posX, player.posY);
    }
    for (int i = 0; i < sprites.size(); i++) {
      if (sprites.elementAt(i) != null && ((PatrolActor) sprites.elementAt(i)).awake) {
        ((PatrolActor) sprites.elementAt(i)).draw(g);
      }
    }
    if (actionTimer > 0) {
      thrownSprites.drawFrame(g, actionType, bounceX - cx, bounceY - cy, throwRight ? 0 : 2);
    }
    player.paint(g);
    if (this.boss != null && introDone && this.boss.slot > 0)
    {
      g.setColor(0xC03030);
      g.fillRect(60, 36, this.boss.slot * 120 / 100, 6);
    }
    for (int i = 0; i < this.controls.length; i++) {
      hudSprite.drawFrame(g, i, this.controls[i].x, this.controls[i].y, 0);
    }
    for (int i = 0; i < sprites.size(); i++) {
      if (sprites.elementAt(i) != null && ((PatrolActor) sprites.elementAt(i)).awake) {
        ((PatrolActor) sprites.elementAt(i)).paint(g);
      }
    }
    hudSprite.drawFrame(g, this.controls.length + selectedItem, 0, 0, 0);
    if (blockTimer > 0) {
      drawLabel(g, this.buffer.getString(103 + CHAPTER_ROW[mode]), 240, 0, 150, Graphics.HCENTER | Graphics.TOP, this.font);
    }
  }

  // ---- the level's items and creatures (Enemy)

  /** A whole number from lo up to hi, hi left out. */
  public static int randomRange(int lo, int hi)
  {
    return lo + random.nextInt(hi - lo);
  }

  /**
   * The level's items and creatures from its rows {kind, x, y, state, slot}. Kinds 120 to 125 are
   * invisible triggers: a column slot wide (40 if 0) over the level's height that puts the player
   * in zone kind - 120 (player.zone). Creatures (states 1, 2, 5, 18, 19 and 22 up) play on the
   * creatures' frame set: walkers (23 to 30) patrol around where they start, slot is the lever's
   * partner, the boss's strength, a flyer's right bound in mode 5. Every other item is frame slot
   * of the items' set, and those in states 8 to 12 are of kind 0 or 22. The items in state 10 are
   * the levers' partners (leverPartners), in the level's order.
   */
  void makeItems()
  {
    if (creatureSheet == null)
    {
      creatureSheet = ResourceLoader.loadSheet(ITEMS);
      creatureSheet.setTiles(ResourceLoader.loadTileSet(ITEMS + 1));
      itemSheet = ResourceLoader.loadSheet(ITEMS + 3);
      itemSheet.setTiles(ResourceLoader.loadTileSet(ITEMS + 4));
    }
    Vector found = new Vector();
    Vector marks = new Vector();
    int partners = 0;
    cellsBack = new Enemy[8];
    cellsFront = new Enemy[8];
    leverPartners = new Enemy[2];
    heldItem = null;
    this.boss = null;
    leverHeld = playerDown = bossHit = lightHit = bossDefeated = introDone = false;
    for (int i = 0; i < this.items.length; i++)
    {
      short[] row = this.items[i];
      byte kind = (byte) row[0];
      short x = row[1];
      short y = row[2];
      byte state = (byte) row[3];
      short slot = row[4];
      if (row[0] >= 120 && row[0] <= 125)
      {
        int w = slot > 0 ? slot : 40;
        marks.addElement(new Enemy(kind, new Hitbox(x - w / 2, 0, w, this.levelHeight, 3), x, y, state));
        continue;
      }
      Enemy e;
      if (state == 1 || state == 2 || state == 5 || state == 18 || state == 19 || state >= 22) {
        e = state >= 23 && state <= 30 ? new Enemy(kind, creatureSheet, x, y, state, slot, x, x) : new Enemy(kind, creatureSheet, x, y, state, slot);
      } else {
        e = new Enemy(kind, itemSheet.getFrame(slot), x, y, state);
      }
      if (state == 10 && partners < 2) {
        leverPartners[partners++] = e;
      }
      if (state >= 45) {
        this.boss = e;
      }
      found.addElement(e);
    }
    this.enemies = new Enemy[found.size()];
    found.copyInto(this.enemies);
    this.enemyCount = this.enemies.length;
    this.triggers = new Enemy[marks.size()];
    marks.copyInto(this.triggers);
  }

  /** The box of the item's current frame in the world, or null when it has none. */
  static Hitbox box(Enemy e)
  {
    Hitbox[] h = { new Hitbox() };
    Drawable d = e.anim != null ? (Drawable) e.anim : e.frame;
    if (d == null || d.lookup(0, h) == 0) {
      return null;
    }
    h[0].translate(e.posX, e.posY);
    return h[0];
  }

  /** The first item in one of the states whose box the player's (20 by 40 above the feet) meets. */
  Enemy touched(int[] states)
  {
    int x = this.camera.getX() + player.posX;
    int y = this.camera.getY() + player.posY;
    for (int i = 0; i < this.enemyCount; i++)
    {
      Enemy e = this.enemies[i];
      for (int k = 0; k < states.length; k++)
      {
        Hitbox h = states[k] == e.state ? box(e) : null;
        if (h != null && h.intersects(x - 10, y - 40, 20, 40)) {
          return e;
        }
      }
    }
    return null;
  }

  /**
   * FIRE on an item: the held item is put down; a lever at rest is pulled (its animation 1); an
   * item in state 8, 9 or 12 is picked up and plays the animation a touch gives it (8: 0, 12: 2;
   * 9 keeps its own). False when FIRE met no item and is the player's own move.
   */
  boolean useItem()
  {
    if (heldItem != null)
    {
      int ground = groundBelow(heldItem.posX, heldItem.posY);
      if (ground != Integer.MAX_VALUE) {
        heldItem.posY = (short) ground;
      }
      heldItem = null;
      return true;
    }
    Enemy lever = touched(new int[] { 19 });
    if (lever != null)
    {
      if (lever.anim.getAnimation() == 0) {
        lever.anim.setAnimation(1);
      }
      return true;
    }
    Enemy item = touched(new int[] { 8, 9, 12 });
    if (item != null)
    {
      heldItem = item;
      if (item.state != 9) {
        item.anim.setAnimation(item.state == 12 ? 2 : 0);
      }
      return true;
    }
    return false;
  }

  /**
   * One frame of the level's items and creatures, after the player's move: the triggers' zones,
   * the hold-open lever, the boss's triggers, each item's update, the held item carried, the
   * player's thrown item (the frame Player sets actionTimer to 10) knocking creatures away and
   * hitting the boss, the creatures' blows, and the boss's end (its state 60; once that has played,
   * bossDefeated ends the stage in play).
   */
  void items()
  {
    int cx = this.camera.getX();
    int cy = this.camera.getY();
    int x = cx + player.posX;
    int y = cy + player.posY;
    for (int i = 0; i < this.triggers.length; i++) {
      if (this.triggers[i].layer.intersects(x, y - 1, 1, 1)) {
        player.zone = (byte) (this.triggers[i].type - 120);
      }
    }
    Enemy lever = touched(new int[] { 19 });
    leverHeld = lever != null && lever.slot == 2 && holding(FIRE);
    playerDown = deathState != 0;
    bossHit = false;
    boolean thrown = actionTimer == 10 && deathState == 0;
    if (thrown && this.boss != null && this.boss.state >= 45 && this.boss.state <= 59 && this.boss.state != 55 && this.boss.state != 56 && this.boss.state != 57)
    {
      int dx = this.boss.posX - x;
      if (player.facingRight ? dx > 0 && dx < 200 : dx < 0 && dx > -200)
      {
        lightHit = actionType == 0;
        if (actionType == 3 || actionType == 4) {
          bossHit = true;
        } else {
          this.boss.state = (byte) (actionType == 5 ? 57 : 56);
        }
      }
    }
    for (int i = 0; i < this.enemyCount; i++) {
      this.enemies[i].update(cx, cy, player.posX, player.posY);
    }
    if (heldItem != null)
    {
      heldItem.posX = (short) (x + (player.facingRight ? 14 : -14));
      heldItem.posY = (short) (y - 8);
    }
    boolean hidden = player.state == 22 || player.state == 24;
    for (int i = 0; i < this.enemyCount; i++)
    {
      Enemy e = this.enemies[i];
      int s = e.state;
      Hitbox h = s < 45 ? box(e) : null;
      if (h == null) {
        continue;
      }
      if (thrown && (player.facingRight ? h.x + h.width > x && h.x < x + 200 : h.x < x && h.x + h.width > x - 200) && h.y < y && h.y + h.height > y - 40)
      {
        if (s >= 23 && s <= 30 || s >= 40 && s <= 44) {
          e.state = (byte) (s == 23 || s == 24 || s == 26 || s == 28 || s == 40 || s == 43 ? 39 : 42);
        } else if (s >= 31 && s <= 37) {
          e.state = 38;
        }
      }
      else if (deathState == 0 && !hidden && (s == 1 || s == 2 || s == 22 || s >= 24 && s <= 27 || s == 32 || s == 37) && h.intersects(x - 10, y - 40, 20, 40))
      {
        deathState = 1;
      }
    }
    if (this.boss != null)
    {
      int s = this.boss.state;
      boolean blow = (s == 51 || s == 52 || s == 53 || s == 58) && this.boss.anim.getFrame() == 4;
      if (blow && !this.bossStruck && deathState == 0 && x > this.boss.posX - 170 && x < this.boss.posX)
      {
        player.health -= s == 53 || s == 58 ? 34 : 20;
        if (player.health <= 0) {
          deathState = 1;
        }
      }
      this.bossStruck = blow;
      if (this.boss.slot <= 0 && s != 60)
      {
        this.boss.state = 60;
        this.boss.anim.setAnimation(16);
      }
    }
    if (actionTimer != 0) {
      actionTimer += actionTimer > 0 ? -1 : 1;
    }
  }

  // ---- the save record: save exists, saved chapter and stage, chapters unlocked

  void loadSave()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(SAVE, true);
      if (store.getNumRecords() > 0)
      {
        byte[] data = store.getRecord(1);
        saveExists = data[0] != 0;
        savedMode = data[1];
        savedStage = data[2];
        unlockedChapters = data[3];
      }
      store.closeRecordStore();
    }
    catch (Exception e) {}
  }

  public void writeSave(int slot)
  {
    byte[] data = { (byte) (saveExists ? 1 : 0), (byte) savedMode, (byte) savedStage, (byte) unlockedChapters };
    try
    {
      RecordStore store = RecordStore.openRecordStore(SAVE, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(slot, data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (Exception e) {}
  }
}
