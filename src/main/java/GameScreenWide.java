/*
 * Runs the front-end screens around the game as a state machine keyed by stage, which starts as
 * the owner GameScreen's state. enterState frees and reloads the sprites, images and fonts a stage
 * needs, then sets its HUD text ids, list bounds and flags. updateState reads keys and touches and
 * moves between stages, and paint hands each stage to its painter. The painters advance actor
 * animations and store whether they are still running in animating, and most input is ignored
 * while it is true, so updates and paints must alternate. Stage 17 hands control back by setting
 * level.state to 16.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreenWide implements GameConstants {
    /**
     * Owner screen whose input checks, string buffer, fonts and drawing helpers every stage uses.
     */
    public GameScreen level;
    /**
     * Current front-end stage; every transition assigns it and then calls enterState, and both
     * paint and updateState switch on it.
     */
    int stage;

    /**
     * Static, so it is shared by every instance. It counts frames for the stage 0 splash and
     * loading phases, the stage 3 prompt blink and fade, the stage 4 fade-in and scroll, and stage
     * 17's hand-over at 12.
     */
    public static short frameCounter = 0;
    /**
     * Horizontal offset of the stage 4 panel, lowered by 30 px per step while a confirmed item
     * scrolls out, and reset to 0 when an item's action runs.
     */
    short scrollX = 0;
    /**
     * String id drawn as the heading; on stage 7 it advances together with eventId, one page per
     * confirm.
     */
    short labelId = 0;
    /**
     * Stage 7 page id, 134 to 137; it is also the paragraph id paintEvent draws and selects which
     * page image is loaded.
     */
    short eventId = 0;
    short labelY = 0;
    short timer = 0;

    /**
     * String ids for the bottom-left and bottom-right HUD texts; 0 means that side is not drawn.
     */
    short topTextId = 0;
    short bottomTextId = 0; 

    /**
     * First and last row of the current list. Stages 4 and 6 use row numbers, while stage 15 uses
     * string ids 96 to 98 and keeps selected relative to menuStart.
     */
    byte menuStart = 0;
    byte menuEnd = 0; 
    /**
     * Highlighted row; touches set it, and stage 4 and 6 confirms act on it.
     */
    byte selected = 0;
    byte savedSelection = 0;

    /**
     * Static toggle that stage 15 shows as ON or OFF. Stage 2 sets it on confirm and clears it on
     * back; stage 4 item 4 and stage 15 item 1 flip it.
     */
    public static boolean optionOn = false; 

    /**
     * Copy of GameScreen.saveExists taken on entering stage 4; it shifts the menu rows by one and
     * picks between two sets of frames and animations.
     */
    boolean hasSave = false;
    /**
     * Stage 4's first confirm sets this and starts the item's animation; the item's action runs on
     * a later update, once that animation has ended.
     */
    boolean confirmed = false;
    /**
     * Last result of an actor's advance in the painters; while true, confirm and back presses are
     * ignored on most stages.
     */
    boolean animating = false;
    /**
     * Stage 3 only: set by fire, it stops the prompt blink and starts the fade-out whose counter
     * leads to stage 4.
     */
    boolean fading = false;
    /**
     * Whether the stage 4 panel slides while the confirmed animation plays; item 4 changes its
     * setting in place and turns it off.
     */
    boolean scrolling = false;
 
    /**
     * Static, so shared across instances; releaseResources clears them and the loaders or
     * paintBackground load them again on demand.
     */
    public static Image loadingImage;
    public static Image splashImage;
    public static Image backgroundImage;
    public static Image panelImage;
    public static Image eventImage;  

    public SpriteSheet titleSprite;
    public AnimatedSprite titleActor;
    public SpriteSheet introSprite;
    public SpriteSheet eventSprite;
    public SpriteSheet introSpriteB;
    public AnimatedSprite introActorA;
    public AnimatedSprite introActorB;
    public SpriteSheet listSprite;
    public AnimatedSprite listActor;
    public AnimatedSprite cursorActor;

    /**
     * Set by stage 4 items 1 and 2 before stage 9; it picks where stage 9's confirm continues,
     * true to stage 7 and false to stage 6.
     */
    boolean fromSave = false;

    /**
     * Takes the owner's current state as its stage, and enterState loads that stage's resources
     * straight away.
     */
    public GameScreenWide(GameScreen level) {
        this.level = level;
        stage = level.state;
        enterState();
    }

    /**
     * Each case sets up only the objects its stage's painters draw with, and enterState calls
     * releaseResources first, so everything not named in the case stays null. The numbers are
     * resource ids handed to ResourceLoader; stages without a case load nothing.
     */
    public void loadStateResources() {
        switch (stage) {
            case 17:
                titleSprite = ResourceLoader.loadSheet(23553);
                titleSprite.setTiles(ResourceLoader.loadTileSet(23558));
                titleActor = new AnimatedSprite(titleSprite);
                titleActor.setAnimation(0);
                listSprite = ResourceLoader.loadSheet(23552);
                listSprite.setTiles(ResourceLoader.loadTileSet(23557));
                break;

            case 0:
                if (splashImage == null) {
                    splashImage = ResourceLoader.getImage(23563);
                }
                if (loadingImage == null) {
                    loadingImage = ResourceLoader.getImage(23565);
                }

                titleSprite = ResourceLoader.loadSheet(23553);
                titleSprite.setTiles(ResourceLoader.loadTileSet(23558));
                titleActor = new AnimatedSprite(titleSprite);
                titleActor.setAnimation(0);
                break;

            // Stages 2, 9, 14 and 18 share one list layout: animation 9 placed at posX 320 and
            // posY 180.
            case 18:
            case 14:
            case 9:
            case 2:
                if (backgroundImage == null) {
                    backgroundImage = ResourceLoader.getImage(23562);
                }

                listSprite = ResourceLoader.loadSheet(23552);
                listSprite.setTiles(ResourceLoader.loadTileSet(23557));
                listActor = new AnimatedSprite(listSprite);
                listActor.setAnimation(9);
                listActor.posX = 320;
                listActor.setPosY(180);
                break;

            // Both intro actors are built on the second sheet; the first sheet supplies only the
            // still frame 0 that paintIntro draws.
            case 3:
                introSprite = ResourceLoader.loadSheet(23555);
                introSprite.setTiles(ResourceLoader.loadTileSet(23560));
                introSpriteB = ResourceLoader.loadSheet(23556);
                introSpriteB.setTiles(ResourceLoader.loadTileSet(23561));
                introActorA = new AnimatedSprite(introSpriteB);
                introActorB = new AnimatedSprite(introSpriteB);
                introActorA.setAnimation(0);
                introActorB.setAnimation(1);
                break;

            // Stage 4 adds cursorActor on the same list sheet plus the panel image; their
            // animations are chosen later, when an item is confirmed.
            case 4:
                listSprite = ResourceLoader.loadSheet(23552);
                listSprite.setTiles(ResourceLoader.loadTileSet(23557));
                listActor = new AnimatedSprite(listSprite);
                cursorActor = new AnimatedSprite(listSprite);
                panelImage = ResourceLoader.getImage(23567);
                break;

            // Three fonts for paintMenu: one for normal rows, one for rows past unlockedChapters
            // and one for the selected row.
            case 6:
                level.normalRenderer = new TextFont();
                level.normalRenderer.load(ResourceLoader.loadTileSet(3074));
                level.dimRenderer = new TextFont();
                level.dimRenderer.load(ResourceLoader.loadTileSet(3073));
                level.titleRenderer = new TextFont();
                level.titleRenderer.load(ResourceLoader.loadTileSet(3075));

                listSprite = ResourceLoader.loadSheet(23552);
                listSprite.setTiles(ResourceLoader.loadTileSet(23557));
                listActor = new AnimatedSprite(listSprite);
                listActor.setAnimation(9);
                listActor.posX = 320;
                listActor.setPosY(180);
                break;

            // The image loaded here serves page 134; paintEvent loads the later pages' images
            // after each confirm clears it.
            case 7:
                eventSprite = ResourceLoader.loadSheet(23554);
                eventSprite.setTiles(ResourceLoader.loadTileSet(23559));
                eventImage = ResourceLoader.getImage(23569);

                level.titleRenderer = new TextFont();
                level.titleRenderer.load(ResourceLoader.loadTileSet(3072));
                break;

            // The info stages use the same list animation but sit lower, at posY 210.
            case 11:
            case 12:
            case 13:
                listSprite = ResourceLoader.loadSheet(23552);
                listSprite.setTiles(ResourceLoader.loadTileSet(23557));
                listActor = new AnimatedSprite(listSprite);
                listActor.setAnimation(9);
                listActor.posX = 320;
                listActor.setPosY(210);
                break;

            default:
                break;
        }
    }

    /**
     * Loads the fonts and list actor that stages 15 and 18 draw with, since enterState skips
     * reloading for those two stages. dimRenderer is not loaded, and only stage 6 uses it.
     */
    public void loadMenuResources() {
        level.normalRenderer = new TextFont();
        level.normalRenderer.load(ResourceLoader.loadTileSet(3074));
        level.titleRenderer = new TextFont();
        level.titleRenderer.load(ResourceLoader.loadTileSet(3075));

        listSprite = ResourceLoader.loadSheet(23552);
        listSprite.setTiles(ResourceLoader.loadTileSet(23557));
        listActor = new AnimatedSprite(listSprite);
        listActor.setAnimation(9);
        listActor.posX = 320;
        listActor.setPosY(180);
    }

    /**
     * Drops every sprite, image and font this class or the owner's renderers hold, the static
     * images included, so the next load starts from null.
     */
    public void releaseResources() {
        splashImage = null;
        loadingImage = null;
        backgroundImage = null;

        titleSprite = null;
        titleActor = null;
        introSprite = null;
        introSpriteB = null;
        introActorA = null;
        introActorB = null;
        listSprite = null;
        listActor = null;
        cursorActor = null;

        panelImage = null;
        eventImage = null;
        eventSprite = null;

        level.normalRenderer = null;
        level.dimRenderer = null;
        level.titleRenderer = null;

        // titleRenderer survives only while GameScreen.blockTimer reads 19 at the time of this call.
        if (GameScreen.blockTimer != 19)
            level.titleRenderer = null;
    }

    /**
     * Called after each stage change. Stages other than 15 and 18 reload their resources; the
     * switch then sets each stage's HUD ids and list bounds. Callers that need another
     * frameCounter, such as 52 for stage 4 or 3 for stage 17, set it after this call because stage
     * 4's case sets it to 0.
     */
    public void enterState() { 
        // Example: moving from stage 15 to 18 keeps the fonts and listActor that loadMenuResources
        // left in place, and paintBackground reloads the background if needed.
        boolean reloadNeeded = stage != 15 && stage != 18;

        if (reloadNeeded) {
            releaseResources();
            loadStateResources();
        }

        // Text ids, labelY, eventId, timer and dialogueTimer are reset on every entry. labelId, the
        // menu bounds and the flags are set only by the cases that use them.
        topTextId = 0;
        bottomTextId = 0;
        labelY = 0;
        eventId = 0;
        timer = 0;
        GameScreen.dialogueTimer = 0;

        switch (stage) {
            case 0: 
                
                break;

            case 18: 
                topTextId = 77;
                bottomTextId = 78;
                labelId = 67;
                labelY = 170;   
                animating = true;
                break;

            case 14: 
                topTextId = 77;
                bottomTextId = 78;
                labelId = 66;              
                labelY = 170;
                animating = true;
                break;

            case 3: 
                GameScreen.playTune(0);
                fading = false;
                topTextId = 71;
                break;

            case 9: 
                topTextId = 77;
                bottomTextId = 78;
                labelId = 65;
                labelY = 170; 
                animating = true;
                break;

            case 2: 
                topTextId = 77;
                bottomTextId = 78;
                labelId = 64;
                labelY = 170;
                animating = true;
                break;

            case 4: 
                frameCounter = 0;
                topTextId = 68;
                bottomTextId = 0;
                // hasSave is read only here; the menu starts at row 0 only when a save exists,
                // otherwise at row 1.
                hasSave = GameScreen.saveExists;

                menuStart = 1;
                if (hasSave)
                    menuStart = 0;
                menuEnd = 6;

                selected = menuStart;
                fromSave = false;
                confirmed = false;
                break;

            case 6: 
                topTextId = 68;
                bottomTextId = 75;
                menuStart = 0;
                menuEnd = 5;
                selected = menuStart;
                savedSelection = selected;
                // Row labels start a third of listActor's frame-0 height above the screen middle;
                // for example a 150 px tall frame gives 180 - 50 = 130.
                labelY = (short) (180 - listActor.getHeight(0) / 3);
                animating = true;
                break;

            case 7: 
                topTextId = 76;
                bottomTextId = 74;
                // Stage 7 starts at page 134 under heading 130, and both advance together on each
                // confirm.
                labelY = 22;
                labelId = 130;
                eventId = 134;
                break;

            case 17: 
                // Stage 17 counts from 3, and paintResult hands over when the counter reaches 12.
                frameCounter = 3;
                break;

            case 15: 
                // Entering the options stops the tune; item 0 later starts one again according to
                // the mode.
                GameScreen.stopTune();  

                topTextId = 68;
                bottomTextId = 0;

                // Rows are string ids 96 to 98 while selected counts from 0, so the row's id is
                // menuStart + selected.
                menuStart = 96;
                menuEnd = 98;

                selected = 0;
                labelY = 150;
                animating = true;
                break;

            case 11: 
            case 12: 
                topTextId = 0;
                bottomTextId = 75; 
                animating = true;
                break;
        }
    }

    /**
     * Only stage 17 responds to a timeout, by asking the owner to set up its stage; every other
     * stage ignores it.
     */
    public void onStateTimeout() {
        switch (stage) {
            case 17: 
                level.setupStage();
                break;
        }
    }

    /**
     * Handles input for the current stage. Except on stages 3 and 7, confirm and back count only
     * while animating is false, and most handled presses end with clearKeys so they are not read
     * again on the next update.
     */
    public void updateState() {
        switch (stage) {
            case 18: 
                // Confirm records the current mode and phase as the chapter to resume and sets
                // saveExists so stage 4 shows item 0. It then persists and returns to stage 4
                // with frameCounter 52, which skips the fade-in.
                if (level.confirmPressed() && !animating) {
                    GameScreen.playTune(4);
                    level.reset();
                    GameScreen.bonusStage = false;
                    GameScreen.savedMode = GameScreen.mode;
                    GameScreen.savedStage = GameScreen.stage;
                    GameScreen.saveExists = true;
                    hasSave = true;
                    GameScreen.mode = 0;
                    GameScreen.stage = 0; 

                    level.writeSave(1);
                    stage = 4; 
                    enterState();
                    frameCounter = 52;
                    level.clearKeys();
                } else if (level.backPressed() && !animating) {
                    GameScreen.playTune(4);
                    stage = 15; 
                    enterState();
                    level.clearKeys();
                }
                break;

            case 14: 
                if (level.confirmPressed() && !animating) {
                    // Confirm passes 3 to the owner's goTo instead of changing this object's
                    // stage.
                    level.goTo(3); 

                    level.clearKeys();
                } else if (level.backPressed() && !animating) {
                    stage = 4; 
                    GameScreen.playTune(4);
                    enterState();
                    // 52 is above stage 4's fade limit of 51, so the menu appears without the
                    // fade-in and accepts input at once.
                    frameCounter = 52; 
                    level.clearKeys();
                }
                break;

            // Confirm wipes the saved chapter, saveExists and the current mode and stage,
            // persists, then continues to stage 7 or 6 as fromSave says.
            case 9: 
                if (level.confirmPressed() && !animating) {
                    GameScreen.savedMode = 0;
                    GameScreen.savedStage = 0;
                    GameScreen.saveExists = false;
                    GameScreen.mode = 0;
                    GameScreen.stage = 0; 
                    hasSave = false;
                    level.writeSave(1);

                    if (fromSave) {
                        stage = 7; 
                        enterState();
                    } else {
                        stage = 6; 
                        enterState();
                    }

                    GameScreen.playTune(4);
                    level.clearKeys();
                } else if (level.backPressed() && !animating) {
                    stage = 4; 
                    enterState();
                    frameCounter = 52;
                    GameScreen.playTune(4);
                    level.clearKeys();
                }
                break;

            // Stages 11 and 12 only accept back; stage 13 has no case here and takes no input.
            case 11:
            case 12:
                if (level.backPressed() && !animating) {
                    stage = 4;
                    enterState();
                    frameCounter = 52;
                    GameScreen.playTune(4);
                    level.clearKeys();
                }
                break;

            // Both keys lead to the intro; they differ only in the value of optionOn, and only
            // confirm plays tune 4.
            case 2: 
                if (level.confirmPressed() && !animating) {
                    optionOn = true; 
                    stage = 3; 
                    GameScreen.playTune(4);
                    enterState();
                    level.clearKeys();
                } else if (level.backPressed() && !animating) {
                    optionOn = false; 
                    stage = 3;
                    enterState();
                    level.clearKeys();
                }
                break;

            // Fire starts the fade from counter 0, and paintIntro adds 2 per frame, so after 25
            // painted frames the counter reaches 50 and the menu follows. While not fading,
            // paintHud wraps the counter at 40, so 50 is reached only through the fade.
            case 3: 
                if (level.firePressed() && !fading) {
                    frameCounter = 0;
                    fading = true; 
                    GameScreen.stopTune();
                    GameScreen.playTune(4);
                    level.clearKeys();
                }

                if (frameCounter >= 50) {
                    stage = 4;
                    GameScreen.stopTune();
                    enterState();
                }
                break;

            // Input waits until the fade-in has run, that is until the counter is 51 or more.
            case 4: 
                if (frameCounter >= 51) {
                    int touchUsed = 0;

                    // Second phase: once the animation started by the first confirm has ended, run
                    // the selected item's action.
                    if (confirmed && !animating) {
                        switch (selected) {
                            case 0: 
                                GameScreen.mode = GameScreen.savedMode;
                                GameScreen.stage = GameScreen.savedStage;
                                stage = 17;
                                enterState();
                                frameCounter = 3; 
                                GameScreen.dialogueTimer = 0;

                                // blockTimer is set to 19 only when the restored chapter stage is
                                // 0 and the mode is neither 2 nor 5.
                                if (GameScreen.stage == 0 && GameScreen.mode != 2 && GameScreen.mode != 5)
                                    GameScreen.blockTimer = 19;
                                // Returns before the resets below, so stage 17 keeps the counter
                                // at 3.
                                return;

                            // With a save, items 1 and 2 first pass through stage 9, recording in
                            // fromSave which stage follows; without one they go straight to 7 or
                            // 6.
                            case 1:
                                if (hasSave) {
                                    stage = 9;
                                    enterState();
                                    fromSave = true;  
                                } else {
                                    stage = 7;
                                    enterState();
                                }
                                break;

                            case 2:
                                if (hasSave) {
                                    stage = 9;
                                    enterState();
                                    fromSave = false;  
                                } else {
                                    stage = 6;
                                    enterState();
                                }
                                break;

                            case 3: 
                                stage = 11;
                                enterState();
                                break;

                            // Item 4 only flips optionOn and stays on this stage; the resets below
                            // put the menu back to idle.
                            case 4: 
                                optionOn = !optionOn;
                                break;

                            case 5: 
                                stage = 12;
                                enterState();
                                break;

                            case 6: 
                                stage = 14;
                                enterState();
                                break;

                            default:
                                break;
                        }

                        // Back to idle: 52 keeps the fade-in off, and scrollX 0 puts the panel
                        // back in place.
                        confirmed = false;
                        animating = false;
                        frameCounter = 52;
                        scrollX = 0;

                    } else {
                        // Each row is tested as a box at y 97 + index × 37, 36 tall and 640 wide.
                        // Without a save the rows start at item 1, so index maps to index + 1; for
                        // example a touch at y 140 hits index 1, which starts at 134, and selects
                        // item 2.
                        if (Input.pointerState() == 1) {
                            level.cursorX = Input.pointerX();
                            level.cursorY = Input.pointerY();
                            Input.clearPointer();
                            int itemSize = 37;

                            for (int index = 0; index <= menuEnd - menuStart; index++) {
                                if (level.overlaps(level.cursorX, level.cursorY, 1, 1, 1, 97 + index * itemSize, 640, 36)) {
                                    touchUsed = 1;
                                 
                                    if (hasSave) {
                                        selected = (byte) index;
                                    } else {
                                        selected = (byte) (index + 1); 
                                    }
                                }
                            }
                        }
                    }

                    // First phase: a confirm key or a touch starts the item's list animation,
                    // chosen by selected and hasSave, and moves listActor to x 334. Every item
                    // except 4 also resets scrollX and turns scrolling on.
                    if ((level.confirmPressed() || touchUsed != 0) && !animating) {
                        switch (selected) {
                            case 0: 
                                confirmed = true;
                                listActor.setAnimation(2);
                                listActor.posX = 334;
                                scrollX = 0;
                                scrolling = true;
                                break;

                            case 1: 
                                confirmed = true;
                                listActor.setAnimation(hasSave ? 0 : 10);
                                listActor.posX = 334;
                                scrollX = 0;
                                scrolling = true;
                                savedSelection = 0;
                                break;

                            case 2: 
                                confirmed = true;
                                listActor.setAnimation(hasSave ? 4 : 20);
                                listActor.posX = 334;
                                scrollX = 0;
                                scrolling = true;
                                break;

                            case 3: 
                                confirmed = true;
                                listActor.setAnimation(hasSave ? 8 : 15);
                                listActor.posX = 334;
                                scrollX = 0;
                                scrolling = true;
                                break;

                            case 4: 
                                confirmed = true;
                                listActor.setAnimation(hasSave 
                                    ? (optionOn ? 19 : 18) 
                                    : (optionOn ? 17 : 16));
                                listActor.posX = 334;
                                scrolling = false;
                                break;

                            case 5: 
                                confirmed = true;
                                listActor.setAnimation(hasSave ? 7 : 14);
                                listActor.posX = 334;
                                scrollX = 0;
                                scrolling = true;
                                break;

                            case 6: 
                                confirmed = true;
                                listActor.setAnimation(hasSave ? 3 : 12);
                                listActor.posX = 334;
                                scrollX = 0;
                                scrolling = true;
                                break;
                        }

                        // The cursor animation follows optionOn: 5 when it is on, 6 when it is
                        // off.
                        cursorActor.setAnimation(optionOn ? 5 : 6);
                        GameScreen.playTune(4);
                        level.clearKeys();
                    }
                }
                break;

            case 6: 
                {
                    int touchUsed = 0;

                    // Touch rows are 24 px apart but 30 px tall, so neighbours overlap by 6 px;
                    // the loop does not stop at a match, so in the overlap the higher index wins.
                    // touchUsed makes this same update confirm the touched row.
                    if (Input.pointerState() == 1) {
                        level.cursorX = Input.pointerX();
                        level.cursorY = Input.pointerY();
                        Input.clearPointer();
                        int itemSize = 24;

                        for (int index = 0; index <= menuEnd - menuStart; index++) {
                            if (level.overlaps(level.cursorX, level.cursorY, 1, 1, 1, 108 + index * itemSize, 640, 30)) {
                                // Rows above GameScreen.unlockedChapters are not selectable by touch.
                                if (index <= GameScreen.unlockedChapters) {
                                    selected = (byte) index;
                                    touchUsed = 1;
                                }
                            }
                        }
                    }

                    if ((level.confirmPressed() || touchUsed != 0) && !animating) {
                        GameScreen.playTune(4);

                        // Rows 0 to 5 map to modes 0, 1, 3, 4, 6 and 7; any other value of
                        // selected leaves the mode as it was.
                        switch (103 + selected) {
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
                                GameScreen.mode = 4;
                                break;
                            case 107:
                                GameScreen.mode = 6;
                                break;
                            case 108:
                                GameScreen.mode = 7;
                                break;
                        }

                        stage = 17;
                        enterState();
                        savedSelection = selected;
                        // If blockTimer is still 19 when stage 17 reaches counter 12, the tune
                        // cases that need blockTimer 0 are skipped, so only mode 5 starts a tune.
                        GameScreen.blockTimer = 19;
                        return;
                    } else if (level.backPressed() && !animating) {
                        stage = 4; 
                        enterState();
                        frameCounter = 52;
                        GameScreen.playTune(4);
                        level.clearKeys();
                        return;
                    }
                }
                break;

            // Stage 7 ignores animating. Each confirm moves to the next page until page 137;
            // confirming there, or pressing back on any page, ends the pages and goes to stage 17
            // with mode 0 and with bonusStage and storyFinished set.
            case 7: 
                if (level.confirmPressed()) {
                    if (eventId == 137) { 
                        GameScreen.mode = 0;
                        GameScreen.bonusStage = true;
                        level.storyFinished = true;
                        GameScreen.stopTune();
                        stage = 17;
                        GameScreen.dialogueTimer = 0;
                        enterState();
                        frameCounter = 3; 
                        GameScreen.stage = 0;
                        savedSelection = 0;
                    } else {
                        labelId++;
                        eventId++;
                        GameScreen.dialogueTimer = 0;
                    }

                    // Clearing the image makes paintEvent load the next page's image on its
                    // following call.
                    eventImage = null;
                    GameScreen.playTune(4); 
                    level.clearKeys();
                } else if (level.backPressed()) {
                    GameScreen.mode = 0;
                    GameScreen.bonusStage = true;
                    level.storyFinished = true;
                    GameScreen.stopTune();
                    stage = 17;
                    enterState();
                    frameCounter = 3;
                    GameScreen.dialogueTimer = 0;
                    GameScreen.stage = 0;
                    savedSelection = 0;
                    GameScreen.playTune(4);
                }
                break;

            // Option rows are 30 px apart from y 150, matching paintOptions' labelY 150 + row ×
            // 30, so row 1, id 97, starts at y 180.
            case 15: 
                {
                    int touchUsed = 0;

                    if (Input.pointerState() == 1) {
                        level.cursorX = Input.pointerX();
                        level.cursorY = Input.pointerY();
                        Input.clearPointer();
                        int itemSize = 30;

                        for (int i = 0; i <= menuEnd - menuStart; i++) {
                            if (level.overlaps(level.cursorX, level.cursorY, 1, 1, 1, 150 + i * itemSize, 640, 30)) {
                                if (!animating) {
                                    touchUsed = 1;
                                    selected = (byte) i;
                                    GameScreen.log("menuSelectedId:" + selected 
                                        + " menuStartId:" + menuStart 
                                        + " menuEndId:" + menuEnd);
                                }
                            }
                        }
                    }

                    if ((level.confirmPressed() || touchUsed != 0) && !animating) {
                        switch (selected) {
                            // Item 0 clears delegatingToScene and starts again the tune that
                            // enterState stopped: modes 1, 2 and 4 play 5; modes 0, 3, 5 and 6
                            // play 8; mode 7 plays 9. This object's stage does not change.
                            case 0: 
                                level.delegatingToScene = false;
                                if (GameScreen.mode == 1
                                        || GameScreen.mode == 2
                                        || GameScreen.mode == 4) {
                                    GameScreen.playTune(5);
                                } else if (GameScreen.mode == 0
                                        || GameScreen.mode == 3
                                        || GameScreen.mode == 5
                                        || GameScreen.mode == 6) {
                                    GameScreen.playTune(8);
                                } else if (GameScreen.mode == 7) {
                                    GameScreen.playTune(9);
                                }
                                break;

                            case 1: 
                                optionOn = !optionOn;
                                GameScreen.playTune(4);
                                break;

                            case 2: 
                                GameScreen.playTune(4);
                                // Item 2 goes to stage 18, which keeps the resources loaded for
                                // this stage.
                                stage = 18; 
                                enterState();
                                break;
                        }

                        level.clearKeys();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Counter values 1 to 30 show the splash and 31 to 60 the loading image, each centred
     * vertically on a black 640 × 360 screen. Past 60 it shows the Loading text with dots and
     * plays titleActor, moving to stage 2 when that animation ends. The first call, at counter 0,
     * draws nothing and only increments.
     */
    public void paintLoading(Graphics graphics) {
        if (frameCounter > 0 && frameCounter <= 30) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 640, 360);
            graphics.drawImage(splashImage, 320, 180 - splashImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }

        frameCounter++;

        if (frameCounter > 30 && frameCounter <= 60) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 640, 360);
            graphics.drawImage(loadingImage, 320, 180 - loadingImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }

        if (frameCounter > 60) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 640, 360);
            // The dots cycle with counter % 4: for example 61 gives 1, so "Loading . ", and 63
            // gives 3, so "Loading . . .".
            level.drawLabel(graphics,
                    "Loading " + (frameCounter % 4 == 0 ? "" : (frameCounter % 4 == 1 ? ". "
                            : (frameCounter % 4 == 2 ? ". ." : ". . ."))),
                    640, 285, 270, Graphics.LEFT | Graphics.TOP, level.font);

            animating = titleActor.advance(GameScreen.frameTime);
            titleActor.paint(graphics);

            // The counter is reset here because stage 2's enterState case leaves frameCounter
            // untouched.
            if (!animating) {
                frameCounter = 0;
                stage = 2; 
                enterState();
            }
        }
    }

    /**
     * Draws the HUD texts at y 343: the top id at the left, x 5, and the bottom id right-aligned
     * at x 635. On stage 3 the top slot shows a fixed prompt instead of its id, drawn only when
     * counter % 6 is 3, 4 or 5, so it blinks three frames on and three off.
     */
    public void paintHud(Graphics graphics) {
        graphics.setColor(0);

        if (topTextId != 0) {
            if (stage == 3 && frameCounter % 6 != 0 && frameCounter % 6 != 1 && frameCounter % 6 != 2) {
                level.font.drawString(graphics, "Tap Any Where in the screen", 320, 343, Graphics.HCENTER | Graphics.TOP);
            } else if (stage != 3) {
                level.font.drawString(graphics, level.buffer.getString(topTextId), 5, 343, Graphics.LEFT | Graphics.TOP);
            }
        }

        if (bottomTextId != 0)
            level.font.drawString(graphics, level.buffer.getString(bottomTextId), 635, 343, Graphics.RIGHT | Graphics.TOP);

        // Stage 3's blink counter runs from 1 to 40 and wraps, so it stays below the 50 that ends
        // the stage; once fading is set, paintIntro takes over the counting.
        if (stage == 3 && !fading) {
            if (frameCounter >= 40)
                frameCounter = 0;
            frameCounter++;
        }
    }

    /**
     * Fills the screen white, then draws the background, reloading it if releaseResources had
     * cleared it, so any stage may call this.
     */
    public final void paintBackground(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 640, 360);

        if (backgroundImage == null)
            backgroundImage = ResourceLoader.getImage(23562);

        graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * For stages 2, 9, 14 and 18 the label appears only after listActor's animation finishes.
     * Stages 11 and 12 add a fixed frame at x 334 and, once settled, paragraph 144 or 145 sized
     * from listActor's frame 0. Stage 13 matches neither branch and gets only the background and,
     * when animating is false, the HUD.
     */
    public void paintList(Graphics graphics) {
        paintBackground(graphics);

        if (stage == 2 || stage == 9 || stage == 14 || stage == 18) {
            listSprite.getFrame(11).draw(graphics, 0, 0, 0);
            animating = listActor.advance(GameScreen.frameTime);
            listActor.paint(graphics);

            if (!animating)
                level.drawLabel(graphics, level.buffer.getString(labelId),
                        listActor.getWidth(0) - 20, 100, labelY, Graphics.HCENTER | Graphics.TOP, level.font);
        }

        switch (stage) {
            case 11:
                listSprite.getFrame(11).draw(graphics, 0, 0, 0);
                animating = listActor.advance(GameScreen.frameTime);
                listActor.paint(graphics);
                listSprite.getFrame(56).draw(graphics, 334, 0, 0);

                // The paragraph's values come from listActor's frame 0: with a frame 300 wide and
                // 210 tall they are 180 - 70 + 45 = 155, 300 - 30 = 270 and 210 - 70 = 140.
                if (!animating)
                    level.drawParagraph(graphics, 144, 320,
                            180 - listActor.getHeight(0) / 3 + 45,
                            listActor.getWidth(0) - 30,
                            listActor.getHeight(0) - 70);
                break;

            case 12:
                listSprite.getFrame(11).draw(graphics, 0, 0, 0);
                animating = listActor.advance(GameScreen.frameTime);
                listActor.paint(graphics);
                listSprite.getFrame(102).draw(graphics, 334, 0, 0);

                if (!animating)
                    level.drawParagraph(graphics, 145, 320,
                            180 - listActor.getHeight(0) / 3 + 45,
                            listActor.getWidth(0) - 30,
                            listActor.getHeight(0) - 70);
                break;

            default:
                break;
        }

        // The HUD waits until the last actor advanced on this call has stopped.
        if (!animating)
            paintHud(graphics);
    }

    /**
     * Stage 17: draws the background, frame 11 and titleActor, advancing it by (frameCounter - 4)
     * × 150, so a counter of 3 gives -150 and 6 gives 300. This method does not change the
     * counter.
     */
    public void paintResult(Graphics graphics) {
        paintBackground(graphics);
        listSprite.getFrame(11).paint(graphics);
        animating = titleActor.advance((frameCounter - 4) * 150);
        titleActor.paint(graphics);

        // At counter 12 the screen swaps to menu resources and hands control to level.state 16.
        // The timer is chosen by mode, and only when blockTimer is 0, except mode 5, which always
        // starts timer 5.
        if (frameCounter == 12) {
            releaseResources();
            loadMenuResources();

            level.state = 16; 
            GameScreen.playStarted = true;
            level.delegatingToScene = false;

            if (GameScreen.mode == 5) {
                GameScreen.playTune(5);
            } else if ((GameScreen.mode == 0 || GameScreen.mode == 3
                    || GameScreen.mode == 5 || GameScreen.mode == 6) && GameScreen.blockTimer == 0) {

                GameScreen.playTune(8);
            } else if ((GameScreen.mode == 1 || GameScreen.mode == 2
                    || GameScreen.mode == 4) && GameScreen.blockTimer == 0) {
                GameScreen.playTune(5);
            } else if (GameScreen.mode == 7 && GameScreen.blockTimer == 0) {
                // Mode 7 also sets the player's variant to 1, and only when blockTimer is 0.
                GameScreen.player.variant = 1;
                GameScreen.playTune(9);
            }
        }
    }

    /**
     * Stage 7 page: draws frame 0 of the event sheet, the page image centred at y 58, the heading
     * in titleRenderer, then paragraph eventId and the HUD.
     */
    public void paintEvent(Graphics graphics) {
        int eventY = 58;
        eventSprite.getFrame(0).paint(graphics);

        // Pages 135 to 137 load their image only when the previous confirm has cleared it; page
        // 134 uses the image loaded with the stage. Page 137 also switches the HUD to id 71 on the
        // left and nothing on the right.
        switch (eventId) {
            case 135: 
                if (eventImage == null)
                    eventImage = ResourceLoader.getImage(23570);
                break;
            case 136: 
                if (eventImage == null)
                    eventImage = ResourceLoader.getImage(23571);
                break;
            case 137: 
                topTextId = 71;
                bottomTextId = 0;
                if (eventImage == null)
                    eventImage = ResourceLoader.getImage(23572);
                break;
        }

        graphics.drawImage(eventImage, 320, eventY, Graphics.HCENTER | Graphics.TOP); 
        level.drawLabel(graphics, level.buffer.getString(labelId), 640, 0, labelY, 17,
                level.titleRenderer);
        level.drawParagraph(graphics, eventId, 320, 246, 600, 72);
        paintHud(graphics);
    }

    /**
     * Rows appear only once listActor settles, and bottomTextId is drawn here directly rather than
     * through paintHud.
     */
    public void paintMenu(Graphics graphics) {
        int itemSpacing = 25;
        paintBackground(graphics);
        listSprite.getFrame(11).draw(graphics, 0, 0, 0);
        animating = listActor.advance(GameScreen.frameTime);
        listActor.paint(graphics);
        listSprite.getFrame(94).draw(graphics, 334, 0, 0);

        if (!animating) {
            // Draws 6 labels, ids 103 to 108, 25 px apart. A selected row uses titleRenderer, and
            // other rows past unlockedChapters use dimRenderer.
            for (int i = 0; i <= menuEnd; i++) {
                level.drawLabel(graphics,
                        level.buffer.getString(103 + i),
                        640,
                        0,
                        labelY + i * 25,
                        Graphics.HCENTER | Graphics.TOP,
                        selected == i
                            ? level.titleRenderer
                            : (i > GameScreen.unlockedChapters ? level.dimRenderer : level.normalRenderer));
            }
            level.font.drawString(graphics, level.buffer.getString(bottomTextId), 635, 343, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * Draws ids 96 to 98, 30 px apart from labelY 150. Id 97 gets " ON" or " OFF" from optionOn,
     * and the row where selected equals i - menuStart uses titleRenderer.
     */
    public void paintOptions(Graphics graphics) {
        int itemSpacing = 30;
        paintBackground(graphics);
        listSprite.getFrame(11).draw(graphics, 0, 0, 0);
        animating = listActor.advance(GameScreen.frameTime);
        listActor.paint(graphics);
        listSprite.getFrame(94).draw(graphics, 334, 0, 0);

        if (!animating) {
            for (int i = menuStart; i <= menuEnd; i++) {
                level.drawLabel(graphics,
                        i == 97
                            ? level.buffer.getString(i) + " " + (optionOn ? "ON" : "OFF")
                            : level.buffer.getString(i),
                        640,
                        0,
                        labelY + (i - menuStart) * 30,
                        17,
                        selected == i - menuStart ? level.titleRenderer : level.normalRenderer);
                GameScreen.log("i: " + i);
            }
        }
    }

    /**
     * Stage 4: while idle, draws the panel, the save or no-save header frame, the option indicator
     * and the frame numbered by selected; once confirmed, it slides the panel by scrollX and plays
     * listActor and cursorActor. Without a save the item frames sit 20 px higher.
     */
    public void paintFade(Graphics graphics) {
        int yOffset = 0;

        paintBackground(graphics);
        listSprite.getFrame(11).draw(graphics, 0, 0, 0);

        if (!hasSave)
            yOffset = -20;

        // While scrolling, every even counter value after listActor passes frame 3 moves the panel
        // 30 px further left.
        if (confirmed) {
            graphics.drawImage(panelImage, 1 + scrollX, 1, Graphics.LEFT | Graphics.TOP);
            animating = listActor.advance(GameScreen.frameTime);

            // Item 4 draws no cursor; for the other items the cursor animation is drawn until its
            // frame 3, and from then on the ON or OFF frame is drawn at a place chosen by
            // listActor's frame.
            if (selected != 4) {
                cursorActor.advance(GameScreen.frameTime);

                if ((selected == 3 && selected == 5) || cursorActor.getFrame() < 3) {
                    cursorActor.draw(graphics, 334, yOffset, 0);
                } else if (cursorActor.getFrame() >= 3) {
                    switch (listActor.getFrame()) {
                        case 3: 
                            listSprite.getFrame(optionOn ? 136 : 137).draw(graphics, 334, yOffset, 0);
                            listSprite.getFrame(optionOn ? 136 : 137).draw(graphics, 334, yOffset, 0);
                            break;
                        case 4: 
                            listSprite.getFrame(optionOn ? 136 : 137).draw(graphics, 334, yOffset, 0);
                            break;
                        case 5: 
                            listSprite.getFrame(optionOn ? 136 : 137).draw(graphics, 334, yOffset, 0);
                            break;
                        case 6: 
                            listSprite.getFrame(optionOn ? 136 : 137).draw(graphics, 414, yOffset, 0);
                            break;
                    }
                }
            }

            listActor.paint(graphics);

            if (scrolling) {
                if (frameCounter % 2 == 0 && listActor.getFrame() > 3) {
                    scrollX -= 30;
                }
                frameCounter++;
            }
        } else {
            graphics.drawImage(panelImage, 1, 1, Graphics.LEFT | Graphics.TOP);

            if (hasSave)
                listSprite.getFrame(13).draw(graphics, 334, 0, 0);
            else
                listSprite.getFrame(67).draw(graphics, 334, 0, 0);

            // Indicator: frame 9 or 10 when item 4 is highlighted, otherwise 7 or 8, using the
            // first of each pair when optionOn is true.
            listSprite.getFrame(selected == 4
                    ? (optionOn ? 9 : 10)
                    : (optionOn ? 7 : 8)).draw(graphics, 334, yOffset, 0);

            // The item frames 0 to 6 are picked directly by selected.
            listSprite.getFrame(selected).draw(graphics, 334, yOffset, 0);
        }

        // Fade-in: alpha is 255 - counter × 5, from 255 at 0 down to 0 at 51; for example a
        // counter of 20 gives 155. Setting the counter to 52 skips it.
        if (frameCounter <= 51) {
            graphics.setColor(0);
            level.fadeRect(graphics, 0, 0, 640, 360, 255 - frameCounter * 5);
            frameCounter++;
        }
    }

    /**
     * Stage 3: actor A is drawn at two places and B at one, then the still frame. While fading, a
     * black box darkens the screen with alpha counter × 5, adding 2 per frame, so 48 gives 240;
     * otherwise the HUD and the blink run.
     */
    private void paintIntro(Graphics graphics) {
        paintBackground(graphics);

        introActorA.advance(GameScreen.frameTime);
        introActorA.draw(graphics, 80, 170, 0);
        introActorA.draw(graphics, 220, 260, 0);
        introActorB.advance(GameScreen.frameTime);
        introActorB.draw(graphics, 30, 160, 0);

        introSprite.getFrame(0).draw(graphics, 320, 0, 0);

        if (fading) {
            graphics.setColor(0);
            level.fadeRect(graphics, 0, 0, 640, 360, frameCounter * 5);
            frameCounter += 2;
        } else {
            paintHud(graphics);
        }
    }

    /**
     * Hands each listed stage to its painter; a stage with no case draws nothing.
     */
    public void paint(Graphics graphics) {
        switch (stage) {
            case 0: 
                paintLoading(graphics);
                break;
            case 9:
            case 2:
            case 18:
            case 14:
                paintList(graphics);
                break;
            case 3: 
                paintIntro(graphics);
                break;
            case 4: 
                paintFade(graphics);
                break;
            case 6: 
                paintMenu(graphics);
                break;
            case 7: 
                paintEvent(graphics);
                break;
            case 15:
                paintOptions(graphics);
                break;
            case 17: 
                paintResult(graphics);
                break;
            case 11: 
            case 12: 
            case 13:
                paintList(graphics);
                break;
        }
    }
}
