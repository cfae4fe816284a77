import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas. It runs the frame loop, keeps the keys and the tap, and hands paint and
 * input to the menus (GameStateScreen) until a level is handed over (state 16), and again while
 * the pause menu is up (delegatingToScene).
 */
public class GameScreen extends BaseCanvas implements Runnable
{
  static final int TEXTS = 2 << 10;
  static final int SOUNDS = 4 << 10;
  static final int FONT = 3075;
  static final String SAVE = "save";

  // the chapter and stage being played, the saved ones, the highest chapter row unlocked
  public static int mode;
  public static int difficulty;
  public static int savedStage;
  public static int savedSubstage;
  public static boolean resultShown;
  public static int unlockedChapters;
  public static int blockTimer;
  public static boolean bonusStage;
  public static boolean dirty2;
  public static int dialogueTimer;
  public static int frameTime = 50;
  public static Player player;

  public static byte phase;
  public static byte deathState;
  public static byte actionType;
  public static int actionTimer;
  public static int lives2;
  public static boolean blocked2;
  public static boolean scrolling;
  public static boolean fadeOut2;
  public static boolean facingLeft;

  static javax.microedition.media.Player tune;

  public int state;
  public boolean delegatingToScene;
  public boolean animating2;
  public TextFont font;
  public TextTable buffer;
  public TextFont normalRenderer;
  public TextFont dimRenderer;
  public TextFont titleRenderer;
  public int cursorX;
  public int cursorY;
  public int aimAngle;
  public GameStateScreen scene;

  int keys;
  Thread loop;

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
  }

  // ---- keys: 27 left soft key, 29 right soft key, else the game action (1 up, 6 down, 8 fire)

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
    this.keys |= keyBit(codeOf(keyCode));
  }

  protected void pointerPressed(int x, int y)
  {
    Input.press(x, y);
  }

  public boolean canRun()
  {
    return (this.keys & (keyBit(27) | keyBit(8))) != 0;
  }

  public boolean canPause()
  {
    return (this.keys & keyBit(29)) != 0;
  }

  /** FIRE, or a tap anywhere. */
  public boolean isPressed8()
  {
    return (this.keys & keyBit(8)) != 0 || Input.pointerState() == 1;
  }

  public void bs2()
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
  public void drawIcon(Graphics g, int id, int cx, int y, int width, int h)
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

  public static void startTimer(int n)
  {
    stopTimer();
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

  public static void stopTimer()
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

  /** One step of loading the level; GameStateScreen hands over when frameTick reaches 12. */
  public void setupStage()
  {
    GameStateScreen.frameTick++;
  }

  /** Ends the running level. */
  public void reset()
  {
    player = null;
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
        resultShown = data[0] != 0;
        savedStage = data[1];
        savedSubstage = data[2];
        unlockedChapters = data[3];
      }
      store.closeRecordStore();
    }
    catch (Exception e) {}
  }

  public void updateEnemies(int slot)
  {
    byte[] data = { (byte) (resultShown ? 1 : 0), (byte) savedStage, (byte) savedSubstage, (byte) unlockedChapters };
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
