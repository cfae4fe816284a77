/*
 * Runs the game's front-end screens as a state machine driven by the integer field state.
 * enterState releases and reloads the images, sprites and fonts the new state needs (states 15 and
 * 18 excepted) and resets its labels and layout values. updateState reads keys and pointer taps
 * and moves between states by assigning state and then calling enterState. paint hands each state
 * to its own draw method. Several draw methods set busy from panel animations, and input waits
 * until it clears. The static frameTick is shared as an animation counter and an input gate, so
 * handlers that set it must do so after calling enterState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameStateScreen implements GameConstants
{
  public GameScreen game;
  /**
   * Current screen number. Every transition assigns it and then calls enterState so that resources
   * and labels match.
   */
  int state;

  /**
   * Static, so every instance shares it. It counts intro and title frames, sets the blink phase of
   * the soft key, gates main menu input at 51 or more, and ends the loading screen at 12.
   */
  public static short frameTick = 0;
  
  /**
   * Horizontal offset of the main menu panel image while a selection animation slides it away. It
   * grows in steps of 25.
   */
  short slideX = 0;
  /**
   * String id of the message or heading. On the story page it advances together with stepId.
   */
  short messageId = 0;
  /**
   * Story page step, from 134 to 137. It also serves as the paragraph id that drawStoryPage shows.
   */
  short stepId = 0;
  /**
   * Y coordinate of the first text row or message.
   */
  short baseY = 0;
  short counter = 0;
  
  /**
   * String ids of the left and right soft key labels. A value of 0 hides the label.
   */
  short leftLabelId = 0;
  short rightLabelId = 0;
  
  /**
   * Menu bounds. The main menu uses item indices 0 or 1 to 6. The pause menu stores the string ids
   * 96 to 98 here, with selectedIndex counted from menuStart.
   */
  byte menuStart = 0;
  byte menuEnd = 0;
  byte selectedIndex = 0;
  byte savedIndex = 0;
  
  public static boolean soundOn = false;
  boolean hasSave = false;
  boolean animating = false;
  /**
   * True while a panel animation is running. The draw methods set it from AnimatedSprite.advance,
   * and the input handlers ignore keys while it is true.
   */
  boolean busy = false;
  /**
   * Set once the title screen has been dismissed. It stops a second fire press from being handled
   * and stops the title blink counter.
   */
  boolean introDone = false;
  boolean scrolling = false;
  
  public static Image titleImage;
  public static Image introImage;
  public static Image backgroundImage;
  public static Image panelImage;
  public static Image overlayImage;
  
  public SpriteSheet titleSprite;
  public SpriteSheet endSprite;
  
  public SpriteSheet menuSprite;
  public AnimatedSprite menuAnimA;
  public AnimatedSprite menuAnimB;
  public SpriteSheet panelSprite;
  public AnimatedSprite panelAnim;
  public AnimatedSprite cursorAnim;
  public SpriteSheet extraSprite;
  public AnimatedSprite extraAnim;
  /**
   * After the overwrite confirmation in state 9, picks the story (state 7) when true or the
   * chapter list (state 6) when false.
   */
  boolean toStory = false;
  

  /**
   * Enters the starting state at once, so its resources exist before the first paint.
   */
  public GameStateScreen(GameScreen gameApp)
  {
    this.game = gameApp;
    this.state = gameApp.state;
    
    enterState();
  }
  
  /**
   * Loads only what the current state draws. releaseResources has just cleared every reference, so
   * anything not loaded here is null for this state.
   */
  public void initStateResources()
  {
    switch (this.state)
    {
    case 6:
      this.game.normalRenderer = new TextFont();
      this.game.normalRenderer.load(ResourceLoader.loadTileSet(3073));
      
      this.game.dimRenderer = new TextFont();
      this.game.dimRenderer.load(ResourceLoader.loadTileSet(3072));
      
      this.game.titleRenderer = new TextFont();
      this.game.titleRenderer.load(ResourceLoader.loadTileSet(3074));
      
      this.panelSprite = ResourceLoader.loadSheet(23553);
      this.panelSprite.setTiles(ResourceLoader.loadTileSet(23559));
      this.panelAnim = new AnimatedSprite(this.panelSprite);
      this.panelAnim.setAnimation(9);
      break;
    case 4:
      this.panelSprite = ResourceLoader.loadSheet(23553);
      this.panelSprite.setTiles(ResourceLoader.loadTileSet(23559));
      this.panelAnim = new AnimatedSprite(this.panelSprite);
      this.cursorAnim = new AnimatedSprite(this.panelSprite);
      
      this.panelImage = ResourceLoader.getImage(23570);
      break;
    case 3:
      this.titleSprite = ResourceLoader.loadSheet(23556);
      this.titleSprite.setTiles(ResourceLoader.loadTileSet(23562));
      
      this.menuSprite = ResourceLoader.loadSheet(23557);
      this.menuSprite.setTiles(ResourceLoader.loadTileSet(23563));
      this.menuAnimA = new AnimatedSprite(this.menuSprite);
      this.menuAnimB = new AnimatedSprite(this.menuSprite);
      this.menuAnimA.setAnimation(0);
      this.menuAnimB.setAnimation(1);
      break;
    case 7:
      this.endSprite = ResourceLoader.loadSheet(23555);
      this.endSprite.setTiles(ResourceLoader.loadTileSet(23561));
      
      this.overlayImage = ResourceLoader.getImage(23572);
      this.game.titleRenderer = new TextFont();
      this.game.titleRenderer.load(ResourceLoader.loadTileSet(3074));
      break;
    case 0:
      // The static intro and title images are loaded only when missing, so they survive into later
      // instances until the next release.
      if (introImage == null) {
        introImage = ResourceLoader.getImage(23565);
      }
      if (titleImage == null) {
        titleImage = ResourceLoader.getImage(23568);
      }
      break;
    case 2:
    case 9:
    case 14:
    case 18:
      if (backgroundImage == null) {
        backgroundImage = ResourceLoader.getImage(23564);
      }
      this.panelSprite = ResourceLoader.loadSheet(23553);
      this.panelSprite.setTiles(ResourceLoader.loadTileSet(23559));
      this.panelAnim = new AnimatedSprite(this.panelSprite);
      this.panelAnim.setAnimation(9);
      // These confirmation panels lift the panel animation 20 pixels above its default position.
      this.panelAnim.setPosY(this.panelAnim.posY - 20);
      break;
    case 11:
      this.extraSprite = ResourceLoader.loadSheet(23552);
      this.extraSprite.setTiles(ResourceLoader.loadTileSet(23558));
      this.extraAnim = new AnimatedSprite(this.extraSprite);
      // No break here: state 11 falls through and also loads the panel sprite used by states 12
      // and 13.
      this.extraAnim.setAnimation(0);
    case 12:
    case 13:
      this.panelSprite = ResourceLoader.loadSheet(23553);
      this.panelSprite.setTiles(ResourceLoader.loadTileSet(23559));
      this.panelAnim = new AnimatedSprite(this.panelSprite);
      this.panelAnim.setAnimation(9);
    }
  }
  
  /**
   * After releaseResources every renderer is null. This loads the title font and points
   * normalRenderer at that same object, so gameplay and the pause menu still have a font to draw
   * with.
   */
  public void restoreDefaultFont()
  {
    if (this.game.normalRenderer == null)
    {
      this.game.titleRenderer = new TextFont();
      this.game.titleRenderer.load(ResourceLoader.loadTileSet(3074));
      this.game.normalRenderer = this.game.titleRenderer;
    }
  }
  
  /**
   * Drops every screen resource, including the static images and the three renderers on
   * GameScreen, so that the garbage collector can reclaim them. Any state that draws text
   * afterwards needs initStateResources or restoreDefaultFont to set a renderer again.
   */
  public void releaseResources()
  {
    this.extraSprite = null;
    this.extraAnim = null;
    introImage = null;
    titleImage = null;
    backgroundImage = null;
    this.titleSprite = null;
    this.menuSprite = null;
    this.menuAnimA = null;
    this.menuAnimB = null;
    this.panelSprite = null;
    this.panelAnim = null;
    this.cursorAnim = null;
    panelImage = null;
    overlayImage = null;
    this.endSprite = null;
    
    this.game.normalRenderer = null;
    this.game.dimRenderer = null;
    this.game.titleRenderer = null;
  }
  
  public void enterState()
  {
    // the pause menu and its confirmation keep the resources of the running game
    if ((this.state != 15) && (this.state != 18))
    {
      releaseResources();
      initStateResources();
    }
    // Resets the shared layout values first, so a state that does not set them starts from 0.
    this.leftLabelId = 0;
    this.rightLabelId = 0;
    this.baseY = 0;
    this.stepId = 0;
    this.counter = 0;
    
    GameScreen.dialogueTimer = 0;
    switch (this.state)
    {
    // No break: the title state falls through to the plain return.
    case 3: 
      GameScreen.playTune(0);
      this.introDone = false;
      this.leftLabelId = 71;
    case 0: 
    case 1: 
    default: 
      return;
    case 2: 
      this.leftLabelId = 77;
      this.rightLabelId = 78;
      this.messageId = 64;
      this.baseY = 150;
      this.busy = true;
      return;
    case 9: 
      this.leftLabelId = 77;
      this.rightLabelId = 78;
      this.messageId = 65;
      this.baseY = 150;
      this.busy = true;
      return;
    case 14: 
      this.leftLabelId = 77;
      this.rightLabelId = 78;
      this.messageId = 66;
      this.baseY = 150;
      this.busy = true;
      return;
    case 18: 
      this.leftLabelId = 77;
      this.rightLabelId = 78;
      this.messageId = 67;
      this.baseY = 150;
      this.busy = true;
      return;
    case 6: 
      this.leftLabelId = 68;
      this.rightLabelId = 75;
      this.menuStart = 0;
      // Six chapter rows, 0 to 5. Rows above GameScreen.unlockedChapters are drawn dim and cannot
      // be tapped.
      this.menuEnd = 5;
      this.selectedIndex = this.menuStart;
      this.savedIndex = this.selectedIndex;
      // The first chapter row sits 30 pixels below the panel animation's frame 0.
      this.baseY = (short)(this.panelAnim.getY(0) + 30);
      this.busy = true;
      return;
    case 4: 
      this.frameTick = 0;
      this.leftLabelId = 68;
      this.rightLabelId = 0;
      // Without a save the menu starts at item 1, so the continue row 0 cannot be selected. busy
      // stays false because frameTick gates this menu instead.
      this.hasSave = GameScreen.saveExists;
      this.menuStart = 1;
      if (this.hasSave) {
        this.menuStart = 0;
      }
      this.menuEnd = 6;
      this.selectedIndex = this.menuStart;
      
      this.toStory = false;
      this.animating = false;
      this.busy = false;
      return;
    case 17: 
      this.frameTick = 3;
      return;
    case 7: 
      this.leftLabelId = 76;
      this.rightLabelId = 74;
      this.baseY = 22;
      this.messageId = 130;
      this.stepId = 134;
      return;
    case 15: 
      GameScreen.stopTune();
      this.leftLabelId = 68;
      this.rightLabelId = 0;
      // These are string ids rather than item indices. selectedIndex 0 to 2 is relative to
      // menuStart.
      this.menuStart = 96;
      this.menuEnd = 98;
      this.selectedIndex = 0;
      this.baseY = 100;
      this.busy = true;
      return;
    case 11: 
    case 12: 
      this.leftLabelId = 0;
      this.rightLabelId = 75;
      this.busy = true;
    }
  }
  
  /**
   * Only the loading state acts here: it calls game.setupStage on every frame end while state 17
   * is active.
   */
  public void onFrameEnd()
  {
    switch (this.state)
    {
    case 17: 
      this.game.setupStage();
    }
  }
  
  /**
   * Handles one frame of input for the current state. Most branches end with clearKeys so that the
   * same press does not also trigger the next state.
   */
  public void updateState()
  {
    switch (this.state)
    {
    case 2: 
      if ((this.game.confirmPressed()) && (!this.busy))
      {
        // Confirm turns sound on and back turns it off. Both paths lead to the title screen.
        soundOn = true;
        this.state = 3;
        GameScreen.playTune(4);
        enterState();
        this.game.clearKeys();
      }
      else if ((this.game.backPressed()) && (!this.busy))
      {
        soundOn = false;
        this.state = 3;
        enterState();
        this.game.clearKeys();
      }
      break;
    case 9: 
      if ((this.game.confirmPressed()) && (!this.busy))
      {
        // Confirming the overwrite wipes the saved mode and stage and writes the save before
        // starting fresh.
        GameScreen.savedMode = 0;
        GameScreen.savedStage = 0;
        GameScreen.saveExists = false;
        GameScreen.mode = 0;
        GameScreen.stage = 0;
        this.hasSave = false;
        this.game.writeSave(1);
        if (this.toStory)
        {
          this.state = 7;
          enterState();
        }
        else
        {
          this.state = 6;
          enterState();
        }
        GameScreen.playTune(4);
        this.game.clearKeys();
      }
      else if ((this.game.backPressed()) && (!this.busy))
      {
        this.state = 4;
        enterState();
        // Set after enterState because enterState resets frameTick for state 4. A value of 52
        // passes the 51 gate, so the menu responds immediately.
        this.frameTick = 52;
        

        GameScreen.playTune(4);
        this.game.clearKeys();
      }
      break;
    case 4: 
      // The main menu ignores input until frameTick reaches 51. Callers returning here set it to
      // 52.
      if (this.frameTick >= 51)
      {
        boolean pressed = false;
        // A selection animation has finished (animating set, busy cleared by drawMainMenu), so the
        // chosen item's action runs now, one update after the press.
        if ((this.animating) && (!this.busy))
        {
          switch (this.selectedIndex)
          {
          case 0: 
            GameScreen.mode = GameScreen.savedMode;
            GameScreen.stage = GameScreen.savedStage;
            this.state = 17;
            enterState();
            this.frameTick = 3;
            GameScreen.dialogueTimer = 0;
            // Continuing at stage 0 sets blockTimer to 19 unless the mode is 2 or 4.
            // drawLoadingScreen then skips the stage tune because blockTimer is not 0.
            if ((GameScreen.stage == 0) && (GameScreen.mode != 2) && (GameScreen.mode != 4)) {
              GameScreen.blockTimer = 19;
            }
            if (GameScreen.mode == 4) {
              GameScreen.bonusStage = true;
            }
            // Returns before the flag reset below. The state has already left the menu.
            return;
          case 1: 
            if (this.hasSave)
            {
              this.state = 9;
              enterState();
              // toStory is set after enterState, and entering state 9 does not touch it.
              this.toStory = true;
            }
            else
            {
              this.state = 7;
              enterState();
            }
            break;
          case 2: 
            if (this.hasSave)
            {
              this.state = 9;
              enterState();
              this.toStory = false;
            }
            else
            {
              this.state = 6;
              enterState();
            }
            break;
          case 3: 
            this.state = 11;
            enterState();
            break;
          case 4: 
            soundOn = !soundOn;
            break;
          case 5: 
            this.state = 12;
            enterState();
            break;
          case 6: 
            this.state = 14;
            enterState();
          }
          // Clears the animation and keeps frameTick past the gate for whichever screen follows.
          this.animating = false;
          this.scrolling = false;
          

          this.frameTick = 52;
          this.slideX = 0;
        }
        else if (Input.pointerState() == 1)
        {
          this.game.cursorX = Input.pointerX();
          this.game.cursorY = Input.pointerY();
          GameScreen.log("pointerX:" + this.game.cursorX);
          GameScreen.log("pointerY:" + this.game.cursorY);
          Input.clearPointer();
          int rowHeight = 24;
          // Rows are 24 pixels tall, starting at y 90 with a save or 100 without. For example,
          // with a save a tap at y 130 falls in row 1 (114 to 138) and selects item 1. Without a
          // save, row k means item k+1 because continue is not listed.
          for (int k = 0; k <= this.menuEnd - this.menuStart; k++) {
            if (this.game.overlaps(this.game.cursorX, this.game.cursorY, 1, 1, 1, (this.hasSave ? 102 : 112) - 12 + k * 24, 240, 24))
            {
              pressed = true;
              if (this.hasSave) {
                this.selectedIndex = (byte)k;
              } else {
                this.selectedIndex = (byte)(k + 1);
              }
            }
          }
        }
        // Acts only on a confirm key or a tap on a row, and never while a panel animation is
        // running.
        if (((!this.game.confirmPressed()) && (!pressed)) || (this.busy)) {
          return;
        }
        switch (this.selectedIndex)
        {
        case 0: 
          this.animating = true;
          this.panelAnim.setAnimation(2);
          this.slideX = 0;
          this.scrolling = true;
          break;
        case 1: 
          this.animating = true;
          // Each item has one animation frame set for the list with a save and one for the list
          // without. The sound toggle also varies by the current soundOn.
          this.panelAnim.setAnimation(this.hasSave ? 0 : 10);
          this.slideX = 0;
          this.scrolling = true;
          this.savedIndex = 0;
          break;
        case 2: 
          this.animating = true;
          this.panelAnim.setAnimation(this.hasSave ? 4 : 13);
          this.slideX = 0;
          this.scrolling = true;
          break;
        case 3: 
          this.animating = true;
          this.panelAnim.setAnimation(this.hasSave ? 8 : 15);
          this.slideX = 0;
          this.scrolling = true;
          break;
        case 4: 
          this.animating = true;
          this.panelAnim.setAnimation(this.hasSave ? soundOn ? 19 : 18 : soundOn ? 17 : 16);
          

          // The sound toggle plays its animation without sliding the panel away.
          this.scrolling = false;
          break;
        case 5: 
          this.animating = true;
          this.panelAnim.setAnimation(this.hasSave ? 7 : 14);
          this.slideX = 0;
          this.scrolling = true;
          break;
        case 6: 
          this.animating = true;
          this.panelAnim.setAnimation(this.hasSave ? 3 : 12);
          

          this.slideX = 0;
          this.scrolling = true;
        }
        this.cursorAnim.setAnimation(soundOn ? 5 : 6);
        
        GameScreen.playTune(4);
        this.game.clearKeys();
      }
      break;
    case 6: 
      boolean press = false;
      if (Input.pointerState() == 1)
      {
        this.game.cursorX = Input.pointerX();
        this.game.cursorY = Input.pointerY();
        GameScreen.log("pointerX:" + this.game.cursorX);
        GameScreen.log("pointerY:" + this.game.cursorY);
        Input.clearPointer();
        int rowHeight = 25;
        for (int k = 0; k <= this.menuEnd - this.menuStart; k++) {
          // Rows are 25 pixels tall from baseY minus 12. Taps on chapters above unlockedChapters
          // are ignored.
          if ((this.game.overlaps(this.game.cursorX, this.game.cursorY, 1, 1, 1, this.baseY - 12 + k * 25, 240, 25)) && (k <= GameScreen.unlockedChapters))
          {
            this.selectedIndex = (byte)k;
            press = true;
          }
        }
      }
      if (((this.game.confirmPressed()) || (press)) && (!this.busy))
      {
        GameScreen.playTune(4);
        
        // Adds 103 so each case matches the string id drawn for that row, and maps it to a game
        // mode. There is no mode 2 or 4 here.
        switch (103 + this.selectedIndex)
        {
        case 103: 
          GameScreen.mode = 0;
          break;
        case 104: 
          GameScreen.mode = 1;
          break;
        case 105: 
          GameScreen.mode = 3;
          break;
        case 106: 
          GameScreen.mode = 5;
          break;
        case 107: 
          GameScreen.mode = 6;
          break;
        case 108: 
          GameScreen.mode = 7;
        }
        this.state = 17;
        enterState();
        this.savedIndex = this.selectedIndex;
        // Passes 19 to the loading screen, which then does not start the stage tune.
        GameScreen.blockTimer = 19;
      }
      else if ((this.game.backPressed()) && (!this.busy))
      {
        this.state = 4;
        enterState();
        this.frameTick = 52;
        GameScreen.playTune(4);
        this.game.clearKeys();
      }
      break;
    case 15: 
      boolean pressed = false;
      GameScreen.log("pause _ menu");
      if (Input.pointerState() == 1)
      {
        this.game.cursorX = Input.pointerX();
        this.game.cursorY = Input.pointerY();
        GameScreen.log("pointer...X:" + this.game.cursorX);
        
        GameScreen.log("pointer...Y:" + this.game.cursorY);
        Input.clearPointer();
        int rowHeight = 40;
        for (int k = 0; k <= this.menuEnd - this.menuStart; k++) {
          // Tap boxes are 30 pixels tall, 40 apart, starting at baseY minus 20. With baseY 100
          // they start at 80, 120 and 160.
          if (this.game.overlaps(this.game.cursorX, this.game.cursorY, 1, 1, 1, this.baseY - 20 + k * rowHeight, 240, 30))
          {
            pressed = true;
            this.selectedIndex = (byte)k;
            GameScreen.log("menuSelectedId:" + this.selectedIndex + " menuStartId:" + this.menuStart + " menuEndId:" + this.menuEnd);
          }
        }
      }
      if ((this.game.confirmPressed()) || (pressed)) {
        switch (this.selectedIndex)
        {
        case 0: 
          // Resume clears delegatingToScene and replays the tune for the current mode group: 5, 8
          // or 9.
          this.game.delegatingToScene = false;
          if ((GameScreen.mode == 1) || (GameScreen.mode == 2) || (GameScreen.mode == 4))
          {
            GameScreen.playTune(5);
          }
          else if ((GameScreen.mode == 0) || (GameScreen.mode == 3) || (GameScreen.mode == 5) || (GameScreen.mode == 6))
          {
            
            GameScreen.playTune(8);
          }
          else if (GameScreen.mode == 7)
          {
            GameScreen.playTune(9);
          }
          break;
        case 1: 
          soundOn = !soundOn;
          GameScreen.playTune(4);
          break;
        case 2: 
          GameScreen.playTune(4);
          // Quitting asks for confirmation in state 18, which keeps the running game's resources.
          this.state = 18;
          enterState();
        }
        this.game.clearKeys();
      }
      break;
    case 7: 
      if (this.game.confirmPressed())
      {
        // Step 137 is the last page. Confirming there starts mode 0 through the loading state, the
        // same way back skips the story.
        if (this.stepId == 137)
        {
          GameScreen.mode = 0;
          GameScreen.bonusStage = true;
          this.game.storyFinished = true;
          

          GameScreen.stopTune();
          this.state = 17;
          GameScreen.dialogueTimer = 0;
          enterState();
          this.frameTick = 3;
          GameScreen.stage = 0;
          this.savedIndex = 0;
        }
        else
        {
          this.messageId += 1;
          this.stepId += 1;
          GameScreen.dialogueTimer = 0;
        }
        // Cleared so that drawStoryPage loads the picture for the new step.
        this.overlayImage = null;
        GameScreen.playTune(4);
        this.game.clearKeys();
      }
      else if (this.game.backPressed())
      {
        GameScreen.mode = 0;
        GameScreen.bonusStage = true;
        this.game.storyFinished = true;
        

        GameScreen.stopTune();
        this.state = 17;
        enterState();
        this.frameTick = 3;
        GameScreen.dialogueTimer = 0;
        GameScreen.stage = 0;
        this.savedIndex = 0;
        GameScreen.playTune(4);
      }
      break;
    case 3: 
      // Only the first fire press counts, because introDone blocks repeats.
      if ((this.game.firePressed()) && (!this.introDone))
      {
        this.frameTick = 0;
        this.introDone = true;
        GameScreen.stopTune();
        GameScreen.playTune(4);
        this.state = 4;
        enterState();
        
        this.frameTick = 52;
        this.game.clearKeys();
      }
      break;
    case 18: 
      if (this.game.confirmPressed())
      {
        GameScreen.playTune(4);
        // Saves the running mode and stage as resumable progress, then resets the live mode and
        // stage to 0 before writing.
        this.game.reset();
        GameScreen.bonusStage = false;
        GameScreen.savedMode = GameScreen.mode;
        GameScreen.savedStage = GameScreen.stage;
        GameScreen.saveExists = true;
        this.hasSave = true;
        GameScreen.mode = 0;
        GameScreen.stage = 0;
        this.game.writeSave(1);
        
        this.state = 4;
        enterState();
        this.frameTick = 52;
        this.game.clearKeys();
      }
      else if (this.game.backPressed())
      {
        GameScreen.playTune(4);
        this.state = 15;
        enterState();
        this.game.clearKeys();
      }
      break;
    case 11: 
      if (Input.pointerState() == 1)
      {
        this.game.cursorX = Input.pointerX();
        this.game.cursorY = Input.pointerY();
        GameScreen.log("pointerX:" + this.game.cursorX);
        GameScreen.log("pointerY:" + this.game.cursorY);
        Input.clearPointer();
        int x = 160;
        int buttonY = 270;
        // A tap on the 80 by 50 box at (160, 270) first sets frame 1. A later tap restarts
        // animation 0 and returns to the menu only if back is also pressed.
        if ((this.game.overlaps(this.game.cursorX, this.game.cursorY, 1, 1, x, buttonY, 80, 50)) && (this.extraAnim != null))
        {
          if (this.extraAnim.getFrame() == 0)
          {
            this.extraAnim.setFrame(1);
          }
          else
          {
            this.extraAnim.setAnimation(0);
            if (this.game.backPressed())
            {
              this.state = 4;
              enterState();
              
              this.frameTick = 52;
              
              GameScreen.playTune(4);
              this.game.clearKeys();
            }
          }
        }
      }
      break;
    case 12: 
      if ((this.game.backPressed()) && (!this.busy))
      {
        this.state = 4;
        enterState();
        this.frameTick = 52;
        
        GameScreen.playTune(4);
        this.game.clearKeys();
      }
      break;
    case 0: 
    case 1: 
    case 5: 
    case 8: 
    case 10: 
    case 13: 
    case 16: 
    case 17: 
    default: 
      return;
    case 14: 
      if ((this.game.confirmPressed()) && (!this.busy))
      {
        // Confirm hands control to GameScreen.goTo with 3 rather than to a state in this class.
        this.game.goTo(3);
        this.game.clearKeys();
      }
      else if ((this.game.backPressed()) && (!this.busy))
      {
        this.state = 4;
        GameScreen.playTune(4);
        enterState();
        this.frameTick = 52;
        this.game.clearKeys();
      }
      break;
    }
  }
  
  /**
   * Shows the intro image on ticks 1 to 30, the title image on ticks 31 to 60, and then the
   * loading text. The increment sits between the checks, so on tick 30 the intro is drawn and then
   * the title is drawn over it in the same call.
   */
  public void drawIntro(Graphics graphics)
  {
    if ((this.frameTick > 0) && (this.frameTick <= 30))
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(introImage, 120, 160 - introImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    }
    this.frameTick = (short)(this.frameTick + 1);
    if ((this.frameTick > 30) && (this.frameTick <= 60))
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(titleImage, 120, 160 - titleImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    }
    if (this.frameTick > 60)
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      // The dots cycle with frameTick modulo 4: 0 gives none, 1 gives one dot, and 3 gives three.
      String label = "Loading " + (this.frameTick % 4 == 0 ? "" : this.frameTick % 4 == 1 ? ". " : this.frameTick % 4 == 2 ? ". ." : ". . .");
      
      this.game.drawLabel(graphics, label, 240, 85, 240, Graphics.LEFT | Graphics.TOP, this.game.font);
      // Moves on to state 2 once busy is false.
      if (!this.busy)
      {
        this.frameTick = 0;
        this.state = 2;
        enterState();
      }
    }
  }
  
  /**
   * The left label needs a nonzero leftLabelId even on the title screen, where the text is
   * replaced by the blinking "Press Ok".
   */
  public void drawSoftKeys(Graphics g)
  {
    g.setColor(0);
    if (this.leftLabelId != 0) {
      // Shows "Press Ok" when frameTick modulo 6 is 3, 4 or 5, and hides it for 0 to 2, so it
      // blinks every three frames.
      if ((this.state == 3) && (this.frameTick % 6 != 0) && (this.frameTick % 6 != 1) && (this.frameTick % 6 != 2)) {
        this.game.font.drawString(g, "Press Ok", 120, 303, Graphics.HCENTER | Graphics.TOP);
      } else if (this.state != 3) {
        this.game.font.drawString(g, this.game.buffer.getString(this.leftLabelId), 5, 303, Graphics.LEFT | Graphics.TOP);
      }
    }
    if (this.rightLabelId != 0) {
      this.game.font.drawString(g, this.game.buffer.getString(this.rightLabelId), 235, 303, Graphics.RIGHT | Graphics.TOP);
    }
    // The title counter wraps from 40 back to 1, so it stays between 1 and 40 until the intro is
    // dismissed.
    if ((this.state == 3) && (!this.introDone))
    {
      if (this.frameTick >= 40) {
        this.frameTick = 0;
      }
      this.frameTick = (short)(this.frameTick + 1);
    }
  }
  
  public final void drawBackground(Graphics g)
  {
    // setColor with -1 keeps the low 24 bits, which gives white, before the background is drawn.
    g.setColor(-1);
    g.fillRect(0, 0, 240, 320);
    // Reloaded here because releaseResources may have cleared it.
    if (backgroundImage == null) {
      backgroundImage = ResourceLoader.getImage(23564);
    }
    g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
  }
  
  public void drawPanelScreen(Graphics g)
  {
    if (this.state != 18) {
      drawBackground(g);
    }
    if ((this.state == 2) || (this.state == 9) || (this.state == 14))
    {
      this.panelSprite.getFrame(11).draw(g, 0, 0, 0);
      // busy stays true while advance reports that the panel animation is still running. The
      // message appears only after it stops.
      this.busy = this.panelAnim.advance(GameScreen.frameTime);
      
      this.panelAnim.paint(g);
      if (!this.busy) {
        this.game.drawLabel(g, this.game.buffer.getString(this.messageId), this.panelAnim.getWidth(0) - 20, 20, this.baseY, Graphics.HCENTER | Graphics.TOP, this.game.font);
      }
    }
    // The quit confirmation draws over a flat fill, because it enters without reloading the panel
    // sprite.
    if (this.state == 18)
    {
      g.setColor(15, 38, 40);
      g.fillRect(0, 0, 240, 320);
      this.game.drawLabel(g, this.game.buffer.getString(this.messageId), 240, 0, 155, Graphics.HCENTER | Graphics.TOP, this.game.font);
    }
    switch (this.state)
    {
    case 11: 
      if (this.extraAnim != null)
      {
        this.extraAnim.paint(g);
      }
      break;
    case 12: 
      this.panelSprite.getFrame(11).draw(g, 0, 0, 0);
      this.busy = this.panelAnim.advance(GameScreen.frameTime);
      
      this.panelAnim.paint(g);
      this.panelSprite.getFrame(102).draw(g, 0, 0, 0);
      if (!this.busy) {
        // Paragraph 145 fits the panel: it starts 50 pixels below frame 66's srcY, and is 30
        // pixels narrower and 85 pixels shorter than animation frame 0.
        this.game.drawParagraph(g, 145, 120, this.panelSprite.getFrame(66).srcY + 30 + 20, this.panelAnim.getWidth(0) - 30, this.panelAnim.getHeight(0) - 65 - 20);
      }
      break;
    }
    // State 18 has no animation, so its soft keys are always drawn.
    if ((!this.busy) || (this.state == 18)) {
      drawSoftKeys(g);
    }
  }
  
  public void drawLoadingScreen(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    String label = "Loading " + (this.frameTick % 4 == 0 ? "" : this.frameTick % 4 == 1 ? ". " : this.frameTick % 4 == 2 ? ". ." : ". . .");
    
    this.game.drawLabel(g, label, 240, 85, 240, Graphics.LEFT | Graphics.TOP, this.game.font);
    // On tick 12 the menu resources are dropped, a font is kept for play, and GameScreen takes
    // over in state 16, which paint here does not draw.
    if (this.frameTick == 12)
    {
      releaseResources();
      restoreDefaultFont();
      
      this.game.state = 16;
      GameScreen.playStarted = true;
      this.game.delegatingToScene = false;
      this.game.clearKeys();
      // Mode 1 always starts its tune. The other modes wait until blockTimer is 0, so the 19 set
      // on chapter start or continue suppresses the tune.
      if (GameScreen.mode == 1)
      {
        GameScreen.playTune(5);
      }
      else if (((GameScreen.mode == 0) || (GameScreen.mode == 3) || (GameScreen.mode == 5) || (GameScreen.mode == 6)) && (GameScreen.blockTimer == 0))
      {
        GameScreen.playTune(8);
      }
      else if ((GameScreen.mode == 7) && (GameScreen.blockTimer == 0))
      {
        GameScreen.player.variant = 1;
        GameScreen.playTune(9);
      }
    }
  }
  
  public void drawStoryPage(Graphics g)
  {
    // Top edge of the step picture.
    int k = 58;
    this.endSprite.getFrame(0).paint(g);
    
    switch (this.stepId)
    {
    // Step 134 uses the picture loaded in initStateResources. Later steps load theirs once
    // updateState has cleared overlayImage.
    case 135: 
      if (this.overlayImage == null) {
        this.overlayImage = ResourceLoader.getImage(23573);
      }
      break;
    case 136: 
      if (this.overlayImage == null) {
        this.overlayImage = ResourceLoader.getImage(23574);
      }
      break;
    case 137: 
      // The last page shows only the left label and drops the right one.
      this.leftLabelId = 71;
      this.rightLabelId = 0;
      if (this.overlayImage == null) {
        this.overlayImage = ResourceLoader.getImage(23575);
      }
      break;
    }
    g.drawImage(this.overlayImage, 120, k, Graphics.HCENTER | Graphics.TOP);
    this.game.drawLabel(g, this.game.buffer.getString(this.messageId), 240, 0, this.baseY, Graphics.HCENTER | Graphics.TOP, this.game.titleRenderer);
    this.game.drawParagraph(g, this.stepId, 120, 216, 200, 62);
    drawSoftKeys(g);
  }
  
  /**
   * Rows 0 to menuEnd show strings 103 onward. The selected row uses the title font and locked
   * rows the dim font. Only the right label is drawn, not the left one.
   */
  public void drawChapterList(Graphics g)
  {
    int rowHeight = 25;
    drawBackground(g);
    this.panelSprite.getFrame(11).draw(g, 0, 0, 0);
    this.busy = this.panelAnim.advance(GameScreen.frameTime);
    
    this.panelAnim.paint(g);
    this.panelSprite.getFrame(94).draw(g, 0, 0, 0);
    if (!this.busy)
    {
      for (int k = 0; k <= this.menuEnd; k++) {
        this.game.drawLabel(g, this.game.buffer.getString(103 + k), 240, 0, this.baseY + k * rowHeight, Graphics.HCENTER | Graphics.TOP, this.selectedIndex == k ? this.game.titleRenderer : k > GameScreen.unlockedChapters ? this.game.dimRenderer : this.game.normalRenderer);
      }
      if (this.rightLabelId != 0) {
        this.game.font.drawString(g, this.game.buffer.getString(this.rightLabelId), 235, 303, Graphics.RIGHT | Graphics.TOP);
      }
    }
  }
  
  public void drawPauseMenu(Graphics g)
  {
    int spacing = 40;
    g.setColor(15, 38, 40);
    g.fillRect(0, 0, 240, 320);
    // i runs over the string ids 96 to 98. The row y is baseY + (i - 96) * 40, which gives 100,
    // 140 and 180.
    for (int i = this.menuStart; i <= this.menuEnd; i++)
    {
      // The middle item, id 97, gets an ON or OFF suffix from soundOn.
      String label = i == 97 ? new StringBuilder(String.valueOf(this.game.buffer.getString(i))).append(" ").append(soundOn ? "ON" : "OFF").toString() : this.game.buffer.getString(i);
      
      this.game.drawLabel(g, label, 240, 0, this.baseY + (i - this.menuStart) * spacing, Graphics.HCENTER | Graphics.TOP, this.selectedIndex == i - this.menuStart ? this.game.titleRenderer : this.game.normalRenderer);
      
      GameScreen.log("i: " + i);
    }
  }
  
  public void drawMainMenu(Graphics g)
  {
    int k = 0;
    drawBackground(g);
    this.panelSprite.getFrame(11).draw(g, 0, 0, 0);
    // Without a save the list has one row fewer, so the cursor and item frames shift up 10 pixels.
    if (!this.hasSave) {
      k = -10;
    }
    if (this.animating)
    {
      g.drawImage(this.panelImage, this.slideX + 240, 1, Graphics.RIGHT | Graphics.TOP);
      // The sound toggle row has no cursor animation.
      if (this.selectedIndex != 4)
      {
        this.cursorAnim.advance(GameScreen.frameTime);
        this.cursorAnim.draw(g, 0, k, 0);
      }
      this.busy = this.panelAnim.advance(GameScreen.frameTime);
      
      this.panelAnim.paint(g);
      if (this.scrolling)
      {
        // Once the panel animation passes frame 3, the image moves 25 pixels right on every even
        // tick. After 10 such steps slideX is 250 and the image is off the 240-pixel screen.
        if ((this.frameTick % 2 == 0) && (this.panelAnim.getFrame() > 3)) {
          this.slideX = (short)(this.slideX + 25);
        }
        this.frameTick = (short)(this.frameTick + 1);
      }
    }
    else
    {
      g.drawImage(this.panelImage, 240, 1, Graphics.RIGHT | Graphics.TOP);
      if (this.hasSave) {
        this.panelSprite.getFrame(13).draw(g, 0, 0, 0);
      } else {
        this.panelSprite.getFrame(67).draw(g, 0, 0, 0);
      }
      // Shows the highlighted sound indicator (9 or 10) when row 4 is selected and the plain one
      // (7 or 8) otherwise, picked by soundOn.
      this.panelSprite.getFrame(this.selectedIndex == 4 ? soundOn ? 9 : 10 : soundOn ? 7 : 8).draw(g, 0, k, 0);
      
      // Highlight frames share their numbers with item indices, so frame selectedIndex marks the
      // current row.
      this.panelSprite.getFrame(this.selectedIndex).draw(g, 0, k, 0);
    }
  }
  
  private void drawTitleScreen(Graphics g)
  {
    drawBackground(g);
    this.menuAnimA.advance(GameScreen.frameTime);
    this.menuAnimA.draw(g, 80, 160 + 10, 0);
    this.menuAnimA.draw(g, 220, 260, 0);
    this.menuAnimB.advance(GameScreen.frameTime);
    this.menuAnimB.draw(g, 30, 160, 0);
    this.titleSprite.getFrame(0).draw(g, 0, 0, 0);
    if (!this.introDone)
    {
      
      drawSoftKeys(g);
    }
    else
    {
      // After the title is dismissed the counter is pinned past the main menu's gate of 51.
      this.frameTick = 52;
    }
  }
  
  public void paint(Graphics g)
  {
    // States 1, 5, 8, 10 and 16 draw nothing here.
    switch (this.state)
    {
    case 0: 
      drawIntro(g);
      break;
    case 1: 
    case 5: 
    case 8: 
    case 10: 
    case 16: 
    default: 
      break;
    case 2: 
    case 9: 
    case 12: 
    case 13: 
    case 14: 
    case 18: 
      drawPanelScreen(g);
      break;
    case 11: 
      drawPanelScreen(g);
      break;
    case 3: 
      drawTitleScreen(g);
      break;
    case 7: 
      drawStoryPage(g);
      break;
    case 4: 
      drawMainMenu(g);
      break;
    case 6: 
      drawChapterList(g);
      break;
    case 15: 
      drawPauseMenu(g);
      break;
    case 17: 
      drawLoadingScreen(g);
    }
  }
}
