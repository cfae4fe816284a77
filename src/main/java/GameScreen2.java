/*
 * Drives the screens before and around play as a state machine keyed by the integer state field.
 * resetState releases and reloads that state's assets through loadStateAssets and seeds labels,
 * text ids and menu bounds. handleInput moves between states on key presses, and paint sends each
 * frame to one painter per state. The static frame counter is shared by painters and input:
 * painters advance it, and input waits for thresholds such as 50 or 51 before acting. Several
 * painters rewrite inputLocked each frame from an animator's advance result, so most input
 * branches wait until an entry animation has finished; save data, mode, stage and tunes live as
 * statics on GameScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2
implements GameConstants {
    /**
     * Owning screen. Its state is copied once at construction, and this class calls it for key
     * queries, tunes, text drawing, fading and save writing.
     */
    public GameScreen canvas;
    /**
     * Current screen state. paint, handleInput, loadStateAssets and resetState each switch on it,
     * and a value with no case in a switch makes that method do nothing.
     */
    int state;
    /**
     * Counter reused differently per state. paintLoading counts it past 60, paintSoftKeys cycles
     * it from 1 to 40 in state 3, paintPanel fades while it is at most 51, and paintEnding reads
     * it as a step. handleInput sets it to 52 on returning to state 4, so the panel fade is
     * skipped.
     */
    public static short frame = 0;
    /**
     * Horizontal offset of the overlay image while a state-4 option is being confirmed. It grows
     * by 25 on alternate frames while pulsing.
     */
    short scrollX = 0;
    /**
     * String id of the heading text. In state 7 it rises by one on each confirm, together with
     * stepId.
     */
    short textId = 0;
    /**
     * Paragraph id in state 7. It starts at 134, and a confirm at 137 ends the sequence.
     */
    short stepId = 0;
    short textY = 0;
    short cursorX = 0;
    /**
     * String ids of the soft key labels drawn at y 303: the first is left-aligned at x 5, the
     * second right-aligned at x 235. A value of 0 draws nothing.
     */
    short topLabelId = 0;
    short bottomLabelId = 0;
    /**
     * Inclusive bounds of the selectable range, plus the current pick. State 15 uses string ids 96
     * to 98 as option values; the other menus use plain indices.
     */
    byte firstOption = 0;
    byte lastOption = 0;
    byte selection = 0;
    byte savedSelection = 0;
    /**
     * Toggled by state-4 option 4 and by settings option 97. It chooses the overlay animation and
     * the panel frames, and state 2 sets it from confirm or back.
     */
    public static boolean soundOn = false;
    /**
     * Copied from GameScreen.saveExists on entering state 4, and updated directly when a save is
     * written or wiped.
     */
    boolean hasSave = false;
    /**
     * Set when a state-4 option is chosen. handleInput acts on the selection only once
     * paintPanel's advance of the confirm animation reports that it has finished.
     */
    boolean confirming = false;
    /**
     * True while an entry or confirm animation still runs, as reported by advance. Most input
     * branches ignore keys while it is set.
     */
    boolean inputLocked = false;
    /**
     * Set by fire in state 3. It switches paintIntro from soft keys to a fade-out and stops
     * paintSoftKeys from cycling frame.
     */
    boolean animDone = false;
    /**
     * While true, paintPanel increments frame and slides the overlay by scrollX during the confirm
     * animation.
     */
    boolean pulsing = false;
    /**
     * Static images outlive an instance. The logo, loading and background images are fetched only
     * when null, and releaseAssets clears them all.
     */
    public static Image loadingImage = null;
    public static Image logoImage = null;
    public static Image backgroundImage = null;
    public static Image overlayImage = null;
    public static Image sceneImage = null;
    public SpriteSheet titleSprite = null;
    public AnimatedSprite titleAnimator = null;
    public SpriteSheet introSprite = null;
    public SpriteSheet sceneSprite = null;
    public SpriteSheet menuSprite = null;
    public AnimatedSprite leftAnimator = null;
    public AnimatedSprite rightAnimator = null;
    public SpriteSheet mainSprite = null;
    public AnimatedSprite mainAnimator = null;
    public AnimatedSprite overlayAnimator = null;
    /**
     * Records whether the state-9 prompt was reached from option 1 (a confirm then leads to state
     * 7) or from option 2 (a confirm then leads to state 6).
     */
    boolean fromContinue = false;

    /**
     * Adopts the owner's current state and runs resetState, which loads that state's assets unless
     * the state is 15 or 18.
     */
    public GameScreen2(GameScreen gameScreen) {
        this.canvas = gameScreen;
        this.state = gameScreen.state;
        this.resetState();
    }

    /**
     * Loads the sheets, tile sets, fonts and images the current state paints with. Each sheet gets
     * its tile set before an AnimatedSprite wraps it. Sheets and animators are replaced
     * unconditionally, so resetState calls releaseAssets first. States with no case load nothing.
     */
    public void loadStateAssets() {
        switch (this.state) {
            case 0: {
                if (logoImage == null) {
                    logoImage = ResourceLoader.getImage(23563);
                }
                if (loadingImage == null) {
                    loadingImage = ResourceLoader.getImage(23565);
                }
                this.titleSprite = ResourceLoader.loadSheet(23553);
                this.titleSprite.setTiles(ResourceLoader.loadTileSet(23558));
                this.titleAnimator = new AnimatedSprite(this.titleSprite);
                this.titleAnimator.setAnimation(0);
                break;
            }
            // Both animators share menuSprite but play animations 0 and 1. paintIntro draws the
            // first animator twice.
            case 3: {
                this.introSprite = ResourceLoader.loadSheet(23555);
                this.introSprite.setTiles(ResourceLoader.loadTileSet(23560));
                this.menuSprite = ResourceLoader.loadSheet(23556);
                this.menuSprite.setTiles(ResourceLoader.loadTileSet(23561));
                this.leftAnimator = new AnimatedSprite(this.menuSprite);
                this.rightAnimator = new AnimatedSprite(this.menuSprite);
                this.leftAnimator.setAnimation(0);
                this.rightAnimator.setAnimation(1);
                break;
            }
            // paintEnding uses titleAnimator for its animation and frame 11 of mainSprite as the
            // panel, so both are loaded here.
            case 17: {
                this.titleSprite = ResourceLoader.loadSheet(23553);
                this.titleSprite.setTiles(ResourceLoader.loadTileSet(23558));
                this.titleAnimator = new AnimatedSprite(this.titleSprite);
                this.titleAnimator.setAnimation(0);
                this.mainSprite = ResourceLoader.loadSheet(23552);
                this.mainSprite.setTiles(ResourceLoader.loadTileSet(23557));
                break;
            }
            case 11: 
            case 12: 
            case 13: {
                this.mainSprite = ResourceLoader.loadSheet(23552);
                this.mainSprite.setTiles(ResourceLoader.loadTileSet(23557));
                this.mainAnimator = new AnimatedSprite(this.mainSprite);
                // States 11 to 13, like states 6 and 2, 9, 14 and 18, start the main animator on
                // animation 9.
                this.mainAnimator.setAnimation(9);
                break;
            }
            // Three fonts are set on the owner: paintChoices draws the selected entry with
            // titleRenderer, locked entries with dimRenderer and the rest with normalRenderer.
            case 6: {
                this.canvas.normalRenderer = new TextFont();
                this.canvas.normalRenderer.load(ResourceLoader.loadTileSet(3074));
                this.canvas.dimRenderer = new TextFont();
                this.canvas.dimRenderer.load(ResourceLoader.loadTileSet(3073));
                this.canvas.titleRenderer = new TextFont();
                this.canvas.titleRenderer.load(ResourceLoader.loadTileSet(3075));
                this.mainSprite = ResourceLoader.loadSheet(23552);
                this.mainSprite.setTiles(ResourceLoader.loadTileSet(23557));
                this.mainAnimator = new AnimatedSprite(this.mainSprite);
                this.mainAnimator.setAnimation(9);
                break;
            }
            case 2: 
            case 9: 
            case 14: 
            case 18: {
                if (backgroundImage == null) {
                    backgroundImage = ResourceLoader.getImage(23562);
                }
                this.mainSprite = ResourceLoader.loadSheet(23552);
                this.mainSprite.setTiles(ResourceLoader.loadTileSet(23557));
                this.mainAnimator = new AnimatedSprite(this.mainSprite);
                this.mainAnimator.setAnimation(9);
                // Moves the animator 20 pixels up from the position it starts at.
                this.mainAnimator.setPosY(this.mainAnimator.posY - 20);
                break;
            }
            // Both animators share mainSprite, and neither is given an animation here. handleInput
            // sets both when an option is confirmed, and paintPanel draws them only while
            // confirming.
            case 4: {
                this.mainSprite = ResourceLoader.loadSheet(23552);
                this.mainSprite.setTiles(ResourceLoader.loadTileSet(23557));
                this.mainAnimator = new AnimatedSprite(this.mainSprite);
                this.overlayAnimator = new AnimatedSprite(this.mainSprite);
                overlayImage = ResourceLoader.getImage(23567);
                break;
            }
            // This image is the first step's scene. handleInput clears sceneImage on each confirm,
            // and paintStory then fetches the image for the next step.
            case 7: {
                this.sceneSprite = ResourceLoader.loadSheet(23554);
                this.sceneSprite.setTiles(ResourceLoader.loadTileSet(23559));
                sceneImage = ResourceLoader.getImage(23569);
                this.canvas.titleRenderer = new TextFont();
                // paintStory draws the heading with this font.
                this.canvas.titleRenderer.load(ResourceLoader.loadTileSet(3072));
                break;
            }
        }
    }

    /**
     * Loads only the normal and title fonts plus the main sheet and animator. paintEnding calls it
     * right after releaseAssets when it hands the owner state 16, so these assets stay loaded into
     * that state.
     */
    public void loadFallbackAssets() {
        this.canvas.normalRenderer = new TextFont();
        this.canvas.normalRenderer.load(ResourceLoader.loadTileSet(3074));
        this.canvas.titleRenderer = new TextFont();
        this.canvas.titleRenderer.load(ResourceLoader.loadTileSet(3075));
        this.mainSprite = ResourceLoader.loadSheet(23552);
        this.mainSprite.setTiles(ResourceLoader.loadTileSet(23557));
        this.mainAnimator = new AnimatedSprite(this.mainSprite);
        this.mainAnimator.setAnimation(9);
    }

    /**
     * Clears every asset reference, static or not, so the next loadStateAssets starts from null.
     * titleRenderer is kept while GameScreen.blockTimer is 19.
     */
    public void releaseAssets() {
        logoImage = null;
        loadingImage = null;
        backgroundImage = null;
        this.titleSprite = null;
        this.titleAnimator = null;
        this.introSprite = null;
        this.menuSprite = null;
        this.leftAnimator = null;
        this.rightAnimator = null;
        this.mainSprite = null;
        this.mainAnimator = null;
        this.overlayAnimator = null;
        overlayImage = null;
        sceneImage = null;
        this.sceneSprite = null;
        // The fonts are stored on the owner, so clearing them here also removes them from the
        // owner's text drawing until they are loaded again.
        this.canvas.normalRenderer = null;
        this.canvas.dimRenderer = null;
        this.canvas.titleRenderer = null;
        if (GameScreen.blockTimer != 19) {
            this.canvas.titleRenderer = null;
        }
    }

    /**
     * Prepares the current state after a change. It reloads assets, clears labels, text position
     * and dialogueTimer, then seeds per-state values. States 15 and 18 keep the assets already
     * loaded: state 15 reads mainAnimator for its text position, and states 15 and 18 switch
     * between each other.
     */
    public void resetState() {
        if (this.state != 15 && this.state != 18) {
            this.releaseAssets();
            this.loadStateAssets();
        }
        this.topLabelId = 0;
        this.bottomLabelId = 0;
        this.textY = 0;
        this.stepId = 0;
        this.cursorX = 0;
        GameScreen.dialogueTimer = 0;
        switch (this.state) {
            case 0: {
                break;
            }
            case 2: {
                this.topLabelId = 77;
                this.bottomLabelId = 78;
                this.textId = 64;
                this.textY = 150;
                // inputLocked starts true, so keys wait until paintMainMenu's first advance call
                // reports that the animation has finished.
                this.inputLocked = true;
                break;
            }
            case 3: {
                // Tune 0 plays during state 3. With animDone false, paintSoftKeys keeps frame
                // cycling below 50, so handleInput does not move on by itself.
                this.canvas.playTune(0);
                this.animDone = false;
                this.topLabelId = 71;
                break;
            }
            case 4: {
                // frame 0 starts paintPanel's fade from black. handleInput ignores this state
                // until frame reaches 51.
                frame = 0;
                this.topLabelId = 68;
                this.bottomLabelId = 0;
                // GameScreen.saveExists is the flag that a saved game exists. Without a
                // save, the first menu entry (option 0, continue) is skipped, so the options run
                // from 1 to 6.
                this.hasSave = GameScreen.saveExists;
                this.firstOption = 1;
                if (this.hasSave) {
                    this.firstOption = 0;
                }
                this.lastOption = 6;
                this.selection = this.firstOption;
                this.fromContinue = false;
                this.confirming = false;
                break;
            }
            case 6: {
                this.topLabelId = 68;
                this.bottomLabelId = 75;
                this.firstOption = 0;
                this.lastOption = 5;
                this.selection = this.firstOption;
                this.savedSelection = this.selection;
                // Entries start 30 pixels below mainAnimator.getY(0), and paintChoices spaces them
                // 25 apart.
                this.textY = (short)(30 + this.mainAnimator.getY(0));
                this.inputLocked = true;
                break;
            }
            case 7: {
                this.topLabelId = 76;
                this.bottomLabelId = 74;
                this.textY = 22;
                // The sequence starts at heading 130 and paragraph 134. Each confirm advances
                // both, so paragraph 137 pairs with heading 133.
                this.textId = 130;
                this.stepId = 134;
                break;
            }
            case 9: {
                this.topLabelId = 77;
                this.bottomLabelId = 78;
                this.textId = 65;
                this.textY = 150;
                this.inputLocked = true;
                break;
            }
            case 11: 
            case 12: {
                this.topLabelId = 0;
                this.bottomLabelId = 75;
                this.inputLocked = true;
                break;
            }
            case 14: {
                this.topLabelId = 77;
                this.bottomLabelId = 78;
                this.textId = 66;
                this.textY = 150;
                this.inputLocked = true;
                break;
            }
            case 15: {
                // Music stops on entering state 15. Option 96 restarts a tune chosen by mode.
                this.canvas.stopTune();
                this.topLabelId = 68;
                this.bottomLabelId = 0;
                // These options are string ids 96 to 98. paintSettings draws them 30 pixels apart
                // from textY and appends ON or OFF to 97.
                this.firstOption = 96;
                this.lastOption = 98;
                this.selection = this.firstOption;
                this.textY = (short)(60 + this.mainAnimator.getY(0));
                this.inputLocked = true;
                break;
            }
            case 18: {
                this.topLabelId = 77;
                this.bottomLabelId = 78;
                this.textId = 67;
                this.textY = 150;
                this.inputLocked = true;
                break;
            }
            case 17: {
                // With frame 3, paintEnding advances the title animation by (3 - 4) * 150 = -150.
                frame = 3;
            }
        }
    }

    /**
     * Only state 17 does work here: it asks the owner to set up the stage. Every other state does
     * nothing.
     */
    public void finishScene() {
        switch (this.state) {
            case 17: {
                this.canvas.setupStage();
            }
        }
    }

    /**
     * Reads the owner's key state and applies the current state's response. Every transition
     * assigns state before calling resetState, because resetState switches on the new value. Most
     * branches clear keys afterwards, so a held key does not act again on the next call.
     */
    public void handleInput() {
        switch (this.state) {
            case 2: {
                // Confirm turns sound on and back turns it off, and both go to state 3. Confirm
                // plays tune 4 before resetState starts tune 0.
                if (this.canvas.confirmPressed() && !this.inputLocked) {
                    soundOn = true;
                    this.state = 3;
                    GameScreen.playTune(4);
                    this.resetState();
                    this.canvas.clearKeys();
                    break;
                }
                if (!this.canvas.backPressed() || this.inputLocked) break;
                soundOn = false;
                this.state = 3;
                this.resetState();
                this.canvas.clearKeys();
                break;
            }
            case 3: {
                // Fire restarts frame at 0 for paintIntro's fade-out, which adds 2 per frame, so
                // frame reaches 50 after about 25 frames and the state moves to 4. Before fire,
                // paintSoftKeys holds frame between 1 and 40, so the threshold cannot be reached.
                if (this.canvas.firePressed() && !this.animDone) {
                    frame = 0;
                    this.animDone = true;
                    GameScreen.stopTune();
                    GameScreen.playTune(4);
                    this.canvas.clearKeys();
                }
                if (frame < 50) break;
                this.state = 4;
                GameScreen.stopTune();
                this.resetState();
                break;
            }
            case 4: {
                // Nothing is accepted until paintPanel's fade has brought frame to 51.
                if (frame < 51) break;
                if (this.confirming && !this.inputLocked) {
                    switch (this.selection) {
                        // With a save, options 1 and 2 both pass through the state-9 prompt, and
                        // fromContinue decides where it leads. Without a save, they go straight to
                        // state 7 or state 6.
                        case 1: {
                            if (this.hasSave) {
                                this.state = 9;
                                this.resetState();
                                this.fromContinue = true;
                                break;
                            }
                            this.state = 7;
                            this.resetState();
                            break;
                        }
                        case 2: {
                            if (this.hasSave) {
                                this.state = 9;
                                this.resetState();
                                this.fromContinue = false;
                                break;
                            }
                            this.state = 6;
                            this.resetState();
                            break;
                        }
                        case 0: {
                            // Continue restores the saved mode and stage. GameScreen.blockTimer 19 is set
                            // only for stage 0 outside modes 2 and 5.
                            GameScreen.mode = GameScreen.savedMode;
                            GameScreen.stage = GameScreen.savedStage;
                            this.state = 17;
                            this.resetState();
                            frame = 3;
                            GameScreen.dialogueTimer = 0;
                            if (GameScreen.stage == 0 && GameScreen.mode != 2 && GameScreen.mode != 5) {
                                GameScreen.blockTimer = 19;
                            }
                            // Returns early, so frame stays 3 for state 17 and is not set to 52 as
                            // it is for the other options.
                            return;
                        }
                        case 3: {
                            this.state = 11;
                            this.resetState();
                            break;
                        }
                        case 4: {
                            // Option 4 only toggles sound and stays in state 4.
                            soundOn = !soundOn;
                            break;
                        }
                        case 5: {
                            this.state = 12;
                            this.resetState();
                            break;
                        }
                        case 6: {
                            this.state = 14;
                            this.resetState();
                        }
                    }
                    // Returns the panel to idle. frame 52 keeps the fade from replaying.
                    this.confirming = false;
                    this.pulsing = false;
                    frame = 52;
                    this.scrollX = 0;
                    return;
                }
                // Up and down wrap between firstOption and lastOption. Without a save firstOption
                // is 1, so up from 1 selects 6.
                if (this.canvas.pressed(Canvas.UP) && !this.inputLocked) {
                    if (this.selection == this.firstOption) {
                        this.selection = this.lastOption;
                    } else {
                        this.selection = (byte)(this.selection - 1);
                    }
                    this.canvas.clearKeys();
                    break;
                }
                if (this.canvas.pressed(Canvas.DOWN) && !this.inputLocked) {
                    if (this.selection == this.lastOption) {
                        this.selection = this.firstOption;
                    } else {
                        this.selection = (byte)(this.selection + 1);
                    }
                    this.canvas.clearKeys();
                    break;
                }
                if (!this.canvas.confirmPressed() || this.inputLocked) break;
                // The confirm animation depends on the option and on hasSave. Option 4 picks among
                // four animations by hasSave and soundOn, for example 19 with a save and sound on,
                // and does not pulse, so it leaves scrollX unchanged.
                switch (this.selection) {
                    case 1: {
                        this.confirming = true;
                        this.mainAnimator.setAnimation(this.hasSave ? 0 : 10);
                        this.scrollX = 0;
                        this.pulsing = true;
                        this.savedSelection = 0;
                        break;
                    }
                    case 2: {
                        this.confirming = true;
                        this.mainAnimator.setAnimation(this.hasSave ? 4 : 13);
                        this.scrollX = 0;
                        this.pulsing = true;
                        break;
                    }
                    case 0: {
                        this.confirming = true;
                        this.mainAnimator.setAnimation(2);
                        this.scrollX = 0;
                        this.pulsing = true;
                        break;
                    }
                    case 3: {
                        this.confirming = true;
                        this.mainAnimator.setAnimation(this.hasSave ? 8 : 15);
                        this.scrollX = 0;
                        this.pulsing = true;
                        break;
                    }
                    case 4: {
                        this.confirming = true;
                        this.mainAnimator.setAnimation(this.hasSave ? (soundOn ? 19 : 18) : (soundOn ? 17 : 16));
                        this.pulsing = false;
                        break;
                    }
                    case 5: {
                        this.confirming = true;
                        this.mainAnimator.setAnimation(this.hasSave ? 7 : 14);
                        this.scrollX = 0;
                        this.pulsing = true;
                        break;
                    }
                    case 6: {
                        this.confirming = true;
                        this.mainAnimator.setAnimation(this.hasSave ? 3 : 12);
                        this.scrollX = 0;
                        this.pulsing = true;
                    }
                }
                // The overlay animation is 5 with sound on and 6 with sound off.
                this.overlayAnimator.setAnimation(soundOn ? 5 : 6);
                GameScreen.playTune(4);
                this.canvas.clearKeys();
                break;
            }
            case 6: {
                if (this.canvas.pressed(Canvas.UP) && !this.inputLocked) {
                    // Entries above GameScreen.unlockedChapters are locked. Moving up wraps to the last
                    // entry only when all entries are unlocked, and moving down stops at unlockedChapters.
                    // For example, with unlockedChapters 2, down from 2 does nothing.
                    if (this.selection == this.firstOption && this.lastOption <= GameScreen.unlockedChapters) {
                        this.selection = this.lastOption;
                    } else if (this.selection != this.firstOption) {
                        this.selection = (byte)(this.selection - 1);
                    }
                    this.canvas.clearKeys();
                    break;
                }
                if (this.canvas.pressed(Canvas.DOWN) && !this.inputLocked) {
                    if (this.selection == this.lastOption) {
                        this.selection = this.firstOption;
                    } else if (this.selection < GameScreen.unlockedChapters) {
                        this.selection = (byte)(this.selection + 1);
                    }
                    this.canvas.clearKeys();
                    break;
                }
                if (this.canvas.confirmPressed() && !this.inputLocked) {
                    GameScreen.playTune(4);
                    // Entries match string ids 103 to 108 and select modes 0, 1, 3, 4, 6 and 7 in
                    // order. Modes 2 and 5 are never set from this list.
                    switch (103 + this.selection) {
                        case 103: {
                            GameScreen.mode = 0;
                            break;
                        }
                        case 104: {
                            GameScreen.mode = 1;
                            break;
                        }
                        case 105: {
                            GameScreen.mode = 3;
                            break;
                        }
                        case 106: {
                            GameScreen.mode = 4;
                            break;
                        }
                        case 107: {
                            GameScreen.mode = 6;
                            break;
                        }
                        case 108: {
                            GameScreen.mode = 7;
                        }
                    }
                    this.state = 17;
                    this.resetState();
                    this.savedSelection = this.selection;
                    // Every chapter start from this list sets blockTimer to 19, whereas continue
                    // sets it only for stage 0 outside modes 2 and 5.
                    GameScreen.blockTimer = 19;
                    break;
                }
                // Back returns to state 4 with frame 52, so the panel appears without its fade.
                if (!this.canvas.backPressed() || this.inputLocked) break;
                this.state = 4;
                this.resetState();
                frame = 52;
                GameScreen.playTune(4);
                this.canvas.clearKeys();
                break;
            }
            case 7: {
                // Each confirm steps the heading and paragraph and clears sceneImage so paintStory
                // loads the next image. At paragraph 137 a confirm finishes the sequence instead:
                // mode 0, stage 0, bonusStage and storyFinished set, state 17. Back finishes it
                // the same way at any step.
                if (this.canvas.confirmPressed()) {
                    if (this.stepId == 137) {
                        GameScreen.mode = 0;
                        GameScreen.bonusStage = true;
                        this.canvas.storyFinished = true;
                        GameScreen.stopTune();
                        this.state = 17;
                        GameScreen.dialogueTimer = 0;
                        this.resetState();
                        frame = 3;
                        GameScreen.stage = 0;
                        this.savedSelection = 0;
                    } else {
                        this.textId = (short)(this.textId + 1);
                        this.stepId = (short)(this.stepId + 1);
                        GameScreen.dialogueTimer = 0;
                    }
                    sceneImage = null;
                    GameScreen.playTune(4);
                    this.canvas.clearKeys();
                    break;
                }
                if (!this.canvas.backPressed()) break;
                GameScreen.mode = 0;
                GameScreen.bonusStage = true;
                this.canvas.storyFinished = true;
                GameScreen.stopTune();
                this.state = 17;
                this.resetState();
                frame = 3;
                GameScreen.dialogueTimer = 0;
                GameScreen.stage = 0;
                this.savedSelection = 0;
                GameScreen.playTune(4);
                break;
            }
            case 9: {
                // Confirm wipes the save: the saved slots and flags are cleared in memory and
                // written with writeSave(1), then the state moves to 7 or 6 depending on
                // fromContinue.
                if (this.canvas.confirmPressed() && !this.inputLocked) {
                    GameScreen.savedMode = 0;
                    GameScreen.savedStage = 0;
                    GameScreen.saveExists = false;
                    GameScreen.mode = 0;
                    GameScreen.stage = 0;
                    this.hasSave = false;
                    this.canvas.writeSave(1);
                    if (this.fromContinue) {
                        this.state = 7;
                        this.resetState();
                    } else {
                        this.state = 6;
                        this.resetState();
                    }
                    GameScreen.playTune(4);
                    this.canvas.clearKeys();
                    break;
                }
                if (!this.canvas.backPressed() || this.inputLocked) break;
                this.state = 4;
                this.resetState();
                frame = 52;
                GameScreen.playTune(4);
                this.canvas.clearKeys();
                break;
            }
            case 11: 
            case 12: {
                // States 11 and 12 respond only to back, which returns to state 4 without the
                // fade.
                if (!this.canvas.backPressed() || this.inputLocked) break;
                this.state = 4;
                this.resetState();
                frame = 52;
                GameScreen.playTune(4);
                this.canvas.clearKeys();
                break;
            }
            case 14: {
                if (this.canvas.confirmPressed() && !this.inputLocked) {
                    // Confirm hands control to the owner's goTo(3) and leaves this object's state
                    // unchanged.
                    this.canvas.goTo(3);
                    this.canvas.clearKeys();
                    break;
                }
                if (!this.canvas.backPressed() || this.inputLocked) break;
                this.state = 4;
                GameScreen.playTune(4);
                this.resetState();
                frame = 52;
                this.canvas.clearKeys();
                break;
            }
            case 15: {
                // Up and down wrap across the three ids 96 to 98.
                if (this.canvas.pressed(Canvas.UP) && !this.inputLocked) {
                    if (this.selection == this.firstOption) {
                        this.selection = this.lastOption;
                    } else {
                        this.selection = (byte)(this.selection - 1);
                    }
                    this.canvas.clearKeys();
                    break;
                }
                if (this.canvas.pressed(Canvas.DOWN) && !this.inputLocked) {
                    if (this.selection == this.lastOption) {
                        this.selection = this.firstOption;
                    } else {
                        this.selection = (byte)(this.selection + 1);
                    }
                    this.canvas.clearKeys();
                    break;
                }
                if (this.canvas.confirmPressed() && !this.inputLocked) {
                    switch (this.selection) {
                        // Option 96 clears delegatingToScene and restarts a tune by mode: 5 for
                        // mode 1, 10 for modes 2 and 4, 8 for modes 0, 3, 5 and 6, and 9 for mode
                        // 7. The state is unchanged.
                        case 96: {
                            this.canvas.delegatingToScene = false;
                            if (GameScreen.mode == 1) {
                                GameScreen.playTune(5);
                                break;
                            }
                            if (GameScreen.mode == 2 || GameScreen.mode == 4) {
                                GameScreen.playTune(10);
                                break;
                            }
                            if (GameScreen.mode == 0 || GameScreen.mode == 3 || GameScreen.mode == 5 || GameScreen.mode == 6) {
                                GameScreen.playTune(8);
                                break;
                            }
                            if (GameScreen.mode != 7) break;
                            GameScreen.playTune(9);
                            break;
                        }
                        case 97: {
                            soundOn = !soundOn;
                            GameScreen.playTune(4);
                            break;
                        }
                        case 98: {
                            GameScreen.playTune(4);
                            // resetState keeps the loaded assets for state 18, so mainAnimator
                            // carries over from state 15.
                            this.state = 18;
                            this.resetState();
                        }
                    }
                    this.canvas.clearKeys();
                    break;
                }
                break;
            }
            case 18: {
                if (this.canvas.confirmPressed() && !this.inputLocked) {
                    // Saving on quit stores the current mode and stage in the save slots,
                    // sets the has-save flag and persists before returning to the menu.
                    GameScreen.playTune(4);
                    this.canvas.reset();
                    // The current mode and stage are copied into the save slots before both are
                    // zeroed, and bonusStage is cleared.
                    GameScreen.bonusStage = false;
                    GameScreen.savedMode = GameScreen.mode;
                    GameScreen.savedStage = GameScreen.stage;
                    GameScreen.saveExists = true;
                    this.hasSave = true;
                    GameScreen.mode = 0;
                    GameScreen.stage = 0;
                    this.canvas.writeSave(1);
                    this.state = 4;
                    this.resetState();
                    frame = 52;
                    this.canvas.clearKeys();
                    break;
                }
                // Back returns to state 15, which also skips reloading assets.
                if (!this.canvas.backPressed() || this.inputLocked) break;
                GameScreen.playTune(4);
                this.state = 15;
                this.resetState();
                this.canvas.clearKeys();
            }
        }
    }

    /**
     * Runs a splash sequence timed by frame: the logo for counter values up to 30, then the
     * loading image up to 60. Past 60 it draws Loading with 0 to 3 dots cycling on frame % 4 while
     * titleAnimator plays, and it moves to state 2 when advance returns false. For example, frame
     * % 4 of 2 gives Loading . .
     */
    public void paintLoading(Graphics graphics) {
        if (frame > 0 && frame <= 30) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // y is 160 minus half the image height, which centres the image vertically on the
            // 320-pixel-high screen.
            graphics.drawImage(logoImage, 120, 160 - logoImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
        frame = (short)(frame + 1);
        if (frame > 30 && frame <= 60) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(loadingImage, 120, 160 - loadingImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
        if (frame > 60) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            String string = "Loading ";
            string = frame % 4 == 0 ? new StringBuffer(String.valueOf(string)).append("").toString() : (frame % 4 == 1 ? new StringBuffer(String.valueOf(string)).append(". ").toString() : (frame % 4 == 2 ? new StringBuffer(String.valueOf(string)).append(". .").toString() : new StringBuffer(String.valueOf(string)).append(". . .").toString()));
            this.canvas.drawLabel(graphics, string, 240, 85, 240, Graphics.LEFT | Graphics.TOP, this.canvas.font);
            // inputLocked is reused here as the flag that the title animation is still running.
            this.inputLocked = this.titleAnimator.advance(GameScreen.frameTime);
            this.titleAnimator.paint(graphics);
            if (!this.inputLocked) {
                // frame is reset to 0 before leaving, because other states reuse the counter.
                frame = 0;
                this.state = 2;
                this.resetState();
            }
        }
    }

    /**
     * Draws the soft key labels at y 303 from buffer string ids. In state 3, a blinking Press Ok
     * replaces the left label; it shows when frame % 6 is 3, 4 or 5, so it is on for three frames
     * and off for three.
     */
    public void paintSoftKeys(Graphics graphics) {
        graphics.setColor(0);
        if (this.topLabelId != 0) {
            if (this.state == 3 && frame % 6 != 0 && frame % 6 != 1 && frame % 6 != 2) {
                this.canvas.font.drawString(graphics, "Press Ok", 120, 303, Graphics.HCENTER | Graphics.TOP);
            } else if (this.state != 3) {
                this.canvas.font.drawString(graphics, this.canvas.buffer.getString(this.topLabelId), 5, 303, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (this.bottomLabelId != 0) {
            this.canvas.font.drawString(graphics, this.canvas.buffer.getString(this.bottomLabelId), 235, 303, Graphics.RIGHT | Graphics.TOP);
        }
        // Before fire in state 3, this counts frame from 1 to 40 and back to 1, which drives the
        // blink and keeps handleInput's threshold of 50 out of reach.
        if (this.state == 3 && !this.animDone) {
            if (frame >= 40) {
                frame = 0;
            }
            frame = (short)(frame + 1);
        }
    }

    /**
     * Fills with -1, which is white, then draws the background image, reloading it if
     * releaseAssets has cleared it.
     */
    public final void paintBackground(Graphics graphics) {
        graphics.setColor(-1);
        graphics.fillRect(0, 0, 240, 320);
        if (backgroundImage == null) {
            backgroundImage = ResourceLoader.getImage(23562);
        }
        graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Shared painter for states 2, 9, 11, 12, 13, 14 and 18. The prompt states draw panel frame 11
     * and the main animation, then the textId string once it has finished. States 11 and 12 draw
     * paragraph 144 or 145 instead. Soft keys appear only when inputLocked is false.
     */
    public void paintMainMenu(Graphics graphics) {
        this.paintBackground(graphics);
        if (this.state == 2 || this.state == 9 || this.state == 14 || this.state == 18) {
            this.mainSprite.getFrame(11).draw(graphics, 0, 0, 0);
            this.inputLocked = this.mainAnimator.advance(GameScreen.frameTime);
            this.mainAnimator.paint(graphics);
            if (!this.inputLocked) {
                // The text wraps to the animator's width less 20 and starts at textY, which
                // resetState sets to 150.
                this.canvas.drawLabel(graphics, this.canvas.buffer.getString(this.textId), this.mainAnimator.getWidth(0) - 20, 20, this.textY, Graphics.HCENTER | Graphics.TOP, this.canvas.font);
            }
        }
        switch (this.state) {
            case 11: {
                this.mainSprite.getFrame(11).draw(graphics, 0, 0, 0);
                this.inputLocked = this.mainAnimator.advance(GameScreen.frameTime);
                this.mainAnimator.paint(graphics);
                this.mainSprite.getFrame(56).draw(graphics, 0, 0, 0);
                if (this.inputLocked) break;
                // Paragraph 144 is laid out 30 pixels below frame 66's srcY, inside the animator's
                // width less 30 and height less 50.
                this.canvas.drawParagraph(graphics, 144, 120, this.mainSprite.getFrame(66).srcY + 30, this.mainAnimator.getWidth(0) - 30, this.mainAnimator.getHeight(0) - 50);
                break;
            }
            case 12: {
                this.mainSprite.getFrame(11).draw(graphics, 0, 0, 0);
                this.inputLocked = this.mainAnimator.advance(GameScreen.frameTime);
                this.mainAnimator.paint(graphics);
                this.mainSprite.getFrame(102).draw(graphics, 0, 0, 0);
                if (this.inputLocked) break;
                this.canvas.drawParagraph(graphics, 145, 120, this.mainSprite.getFrame(66).srcY + 30, this.mainAnimator.getWidth(0) - 30, this.mainAnimator.getHeight(0) - 65);
                break;
            }
        }
        if (!this.inputLocked) {
            this.paintSoftKeys(graphics);
        } else {
            return;
        }
    }

    /**
     * Draws the background, panel frame 11 and the title animation. The animation is advanced by
     * (frame - 4) * 150, so the step depends on frame: at 12 that is 8 * 150 = 1200.
     */
    public void paintEnding(Graphics graphics) {
        this.paintBackground(graphics);
        this.mainSprite.getFrame(11).paint(graphics);
        this.inputLocked = this.titleAnimator.advance((frame - 4) * 150);
        this.titleAnimator.paint(graphics);
        // When frame reaches 12, assets are swapped for the fallback set and a timer is chosen by
        // mode. Except for mode 5, this happens only when blockTimer is 0.
        if (frame == 12) {
            this.releaseAssets();
            this.loadFallbackAssets();
            // The owner switches to state 16 with playStarted set, while this object's own state
            // field stays 17.
            this.canvas.state = 16;
            GameScreen.playStarted = true;
            this.canvas.delegatingToScene = false;
            if (GameScreen.mode == 5) {
                GameScreen.playTune(10);
            } else if ((GameScreen.mode == 0 && !GameScreen.bonusStage || GameScreen.mode == 3 || GameScreen.mode == 5 || GameScreen.mode == 6) && GameScreen.blockTimer == 0) {
                GameScreen.playTune(8);
            } else if (GameScreen.mode == 1 && GameScreen.blockTimer == 0) {
                GameScreen.playTune(5);
            } else if ((GameScreen.mode == 2 || GameScreen.mode == 4) && GameScreen.blockTimer == 0) {
                GameScreen.playTune(10);
            } else if (GameScreen.mode == 7 && GameScreen.blockTimer == 0) {
                // In mode 7 the player variant is also set to 1, only when blockTimer is 0.
                GameScreen.player.variant = 1;
                GameScreen.playTune(9);
            }
        }
    }

    /**
     * Paints one story step: scene frame 0, sceneImage centred at x 120, the heading in
     * titleRenderer and the paragraph below at y 206 in a 200 by 72 box. Steps 135 to 137 load
     * their image only after handleInput has cleared sceneImage.
     */
    public void paintStory(Graphics graphics) {
        this.sceneSprite.getFrame(0).paint(graphics);
        switch (this.stepId) {
            case 135: {
                if (sceneImage != null) break;
                sceneImage = ResourceLoader.getImage(23570);
                break;
            }
            case 136: {
                if (sceneImage != null) break;
                sceneImage = ResourceLoader.getImage(23571);
                break;
            }
            case 137: {
                // On the last step only the left label remains, and it reads string 71.
                this.topLabelId = 71;
                this.bottomLabelId = 0;
                if (sceneImage != null) break;
                sceneImage = ResourceLoader.getImage(23572);
            }
        }
        graphics.drawImage(sceneImage, 120, 58, Graphics.HCENTER | Graphics.TOP);
        this.canvas.drawLabel(graphics, this.canvas.buffer.getString(this.textId), 240, 0, this.textY, Graphics.HCENTER | Graphics.TOP, this.canvas.titleRenderer);
        // stepId doubles as the text id passed to drawParagraph.
        this.canvas.drawParagraph(graphics, this.stepId, 120, 206, 200, 72);
        this.paintSoftKeys(graphics);
    }

    /**
     * Once the entry animation finishes, lists entry names from string 103 onward, 25 pixels apart
     * from textY; entry 2, for example, sits at textY + 50. The selected entry uses titleRenderer.
     */
    public void paintChoices(Graphics graphics) {
        this.paintBackground(graphics);
        this.mainSprite.getFrame(11).draw(graphics, 0, 0, 0);
        this.inputLocked = this.mainAnimator.advance(GameScreen.frameTime);
        this.mainAnimator.paint(graphics);
        this.mainSprite.getFrame(94).draw(graphics, 0, 0, 0);
        if (!this.inputLocked) {
            // Entries beyond the unlocked level use the dimmed font
            for (int i = 0; i <= this.lastOption; ++i) {
                this.canvas.drawLabel(graphics, this.canvas.buffer.getString(103 + i), 240, 0, this.textY + i * 25, Graphics.HCENTER | Graphics.TOP, this.selection == i ? this.canvas.titleRenderer : (i > GameScreen.unlockedChapters ? this.canvas.dimRenderer : this.canvas.normalRenderer));
            }
            this.paintSoftKeys(graphics);
        } else {
            return;
        }
    }

    /**
     * Once the animation finishes, lists option strings firstOption to lastOption 30 pixels apart,
     * so string 98 sits at textY + 60. String 97 gets ON or OFF appended according to soundOn, and
     * each drawn entry is also logged.
     */
    public void paintSettings(Graphics graphics) {
        this.paintBackground(graphics);
        this.mainSprite.getFrame(11).draw(graphics, 0, 0, 0);
        this.inputLocked = this.mainAnimator.advance(GameScreen.frameTime);
        this.mainAnimator.paint(graphics);
        this.mainSprite.getFrame(94).draw(graphics, 0, 0, 0);
        if (!this.inputLocked) {
            for (int i = this.firstOption; i <= this.lastOption; ++i) {
                this.canvas.drawLabel(graphics, i == 97 ? new StringBuffer(String.valueOf(this.canvas.buffer.getString(i))).append(" ").append(soundOn ? "ON" : "OFF").toString() : this.canvas.buffer.getString(i), 240, 0, this.textY + 30 * (i - this.firstOption), Graphics.HCENTER | Graphics.TOP, this.selection == i ? this.canvas.titleRenderer : this.canvas.normalRenderer);
                GameScreen.log(new StringBuffer("i: ").append(i).toString());
            }
            this.paintSoftKeys(graphics);
        } else {
            return;
        }
    }

    /**
     * Paints state 4. When idle it draws the overlay image flush right, frame 13 or 67 by hasSave,
     * a sound frame and the frame whose index equals selection, all 10 pixels higher without a
     * save. When confirming, the overlay slides right by scrollX, the animations play, and
     * inputLocked follows the main animation for handleInput.
     */
    public void paintPanel(Graphics graphics) {
        this.paintBackground(graphics);
        this.mainSprite.getFrame(11).draw(graphics, 0, 0, 0);
        int n = this.hasSave ? 0 : -10;
        if (this.confirming) {
            graphics.drawImage(overlayImage, 240 + this.scrollX, 1, Graphics.RIGHT | Graphics.TOP);
            if (this.selection != 4) {
                this.overlayAnimator.advance(GameScreen.frameTime);
                this.overlayAnimator.draw(graphics, 0, n, 0);
            }
            this.inputLocked = this.mainAnimator.advance(GameScreen.frameTime);
            this.mainAnimator.paint(graphics);
            if (this.pulsing) {
                // While pulsing, scrollX grows by 25 on even frame values once the animation is
                // past frame 3, so four such frames move the overlay 100 pixels.
                if (frame % 2 == 0 && this.mainAnimator.getFrame() > 3) {
                    this.scrollX = (short)(this.scrollX + 25);
                }
                frame = (short)(frame + 1);
            }
        } else {
            graphics.drawImage(overlayImage, 240, 1, Graphics.RIGHT | Graphics.TOP);
            if (this.hasSave) {
                this.mainSprite.getFrame(13).draw(graphics, 0, 0, 0);
            } else {
                this.mainSprite.getFrame(67).draw(graphics, 0, 0, 0);
            }
            // Frames 9 or 10 are drawn when option 4 is highlighted, otherwise 7 or 8; the lower
            // number of each pair is used when sound is on.
            this.mainSprite.getFrame(this.selection == 4 ? (soundOn ? 9 : 10) : (soundOn ? 7 : 8)).draw(graphics, 0, n, 0);
            this.mainSprite.getFrame(this.selection).draw(graphics, 0, n, 0);
        }
        if (frame <= 51) {
            // Fade in from black over the first frames
            graphics.setColor(0);
            // Alpha falls by 5 per frame: 255 at frame 0, 5 at frame 50 and 0 at frame 51.
            this.canvas.fadeRect(graphics, 0, 0, 240, 320, 255 - frame * 5);
            frame = (short)(frame + 1);
        } else {
            this.paintSoftKeys(graphics);
        }
    }

    /**
     * Draws the left animation twice and the right one once over the background, with intro frame
     * 0 on top. After fire it fades to black with alpha frame * 5 while adding 2 to frame; before
     * fire it shows soft keys, which cycle frame.
     */
    private void paintIntro(Graphics graphics) {
        this.paintBackground(graphics);
        this.leftAnimator.advance(GameScreen.frameTime);
        this.leftAnimator.draw(graphics, 80, 170, 0);
        this.leftAnimator.draw(graphics, 220, 260, 0);
        this.rightAnimator.advance(GameScreen.frameTime);
        this.rightAnimator.draw(graphics, 30, 160, 0);
        this.introSprite.getFrame(0).draw(graphics, 0, 0, 0);
        if (this.animDone) {
            graphics.setColor(0);
            this.canvas.fadeRect(graphics, 0, 0, 240, 320, frame * 5);
            frame = (short)(frame + 2);
        } else {
            this.paintSoftKeys(graphics);
        }
    }

    /**
     * Sends each frame to the painter for the current state. Any state value without a case paints
     * nothing.
     */
    public void paint(Graphics graphics) {
        switch (this.state) {
            case 0: {
                this.paintLoading(graphics);
                return;
            }
            case 2: 
            case 9: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 18: {
                this.paintMainMenu(graphics);
                return;
            }
            case 3: {
                this.paintIntro(graphics);
                return;
            }
            case 4: {
                this.paintPanel(graphics);
                return;
            }
            case 6: {
                this.paintChoices(graphics);
                return;
            }
            case 7: {
                this.paintStory(graphics);
                return;
            }
            case 15: {
                this.paintSettings(graphics);
                return;
            }
            case 17: {
                this.paintEnding(graphics);
            }
        }
    }
}
