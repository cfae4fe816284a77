/*
 * Runs the game's front-end screens: the splash and loading sequence, the title, the main menu,
 * chapter select, story pages, confirmation prompts, the pause options and the pre-play loading
 * screen. The integer state picks both the input handling in update() and the drawing in paint().
 * Every state change must be followed by resetForState(), which reloads images and fonts and sets
 * hint ids, menu index ranges and baseY. The static frame counter is shared: drawing methods
 * advance or force it, and update() reads it to time transitions. Menu entries are string ids
 * looked up in canvas.buffer, and choices end by writing GameScreen statics and handing control
 * back to the canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneController implements GameConstants {
    public GameScreen canvas;
    /**
     * Copied from canvas.state once, in the constructor; after that only this class changes it,
     * and each change is followed by resetForState().
     */
    int state;
    /**
     * Static, so it is shared across instances. drawLoading counts it past 100, and drawHints
     * cycles it through 1..40 on the title screen. The value 52 marks the main menu as ready,
     * because update ignores menu input while frame is below 51.
     */
    public static short frame = 0; // frame timer / flag used during transitions
    short step = 0;
    /**
     * String id for the screen heading. On story pages it is incremented together with textId,
     * once per confirm.
     */
    short titleTextId = 0;
    short textId = 0;     // main text resource
    short baseY = 0;      // base vertical position
    short extraId = 0;

    /**
     * String ids for the soft-key labels drawn at y 205 on the left and right; 0 means that side
     * is not drawn.
     */
    short hintLeftId = 0;
    short hintRightId = 0;
    /**
     * Inclusive bounds of the selectable range. In states 4 and 15 they are string ids themselves
     * (79..84 and 96..97). In state 6 they are chapter indices 0..5, whose strings are 103 +
     * index.
     */
    byte minIndex = 0;
    byte maxIndex = 0;
    byte selectedIndex = 0;
    byte lastSelected = 0;
    /**
     * Flipped by menu entry 85; drawOptions appends ON or OFF to entry 98.
     */
    public static boolean soundOn = false;
    /**
     * Copy of GameScreen.saveExists taken on entering state 4. It decides whether Continue (79) is
     * listed and whether entries 80 and 81 pass through the discard prompt in state 9.
     */
    boolean hasSave = false;
    /**
     * Confirming a main-menu entry only sets this flag; the action runs on the following update
     * call, after the keys have been cleared.
     */
    boolean confirmPending = false;
    boolean introDone = false;
    boolean actionPending = false;

    /**
     * Static images kept across instances. releaseImages nulls them, so the null checks in
     * loadImages only skip a reload when it runs without a preceding release.
     */
    public static Image logoImage;
    public static Image splashImage;
    public static Image titleBackground;
    public static Image headerImage;
    /**
     * Records where the discard prompt (state 9) leads: true when reached from entry 80, which
     * continues to the story (state 7), and false from entry 81, which continues to chapter select
     * (state 6).
     */
    boolean continueFlag = false;

    /**
     * Reads the owner's current state, so canvas.state must already hold the starting screen; then
     * loads that state's resources.
     */
    public SceneController(GameScreen owner) {
        this.canvas = owner;
        this.state = canvas.state;
        resetForState();
    }

    /**
     * Loads only what the current state draws with. States without a case here (2, 9, 14, 15, 17,
     * 18) get no images or renderers, and their screens draw with canvas.font.
     */
    public void loadImages() {
        switch (state) {
            case 0:  // Loading screen
                if (splashImage == null) {
                    splashImage = ResourceLoader.getImage(23554);
                }
                if (logoImage == null) {
                    logoImage = ResourceLoader.getImage(23556);
                }
                break;

            case 3:  // Title / splash
                if (titleBackground == null) {
                    titleBackground = ResourceLoader.getImage(23552);
                }
                break;

            case 4:  // Main menu
                // Unlike the other images this one has no null check, so every entry into state 4
                // fetches it again.
                headerImage = ResourceLoader.getImage(23553);
                canvas.normalRenderer = new TextFont();
                canvas.titleRenderer = new TextFont();
                canvas.titleRenderer.load(ResourceLoader.loadTileSet(3073));
                // normalRenderer ends up as the same object as titleRenderer, so both use the font
                // loaded from 3073.
                canvas.normalRenderer = canvas.titleRenderer;
                break;

            // Chapter select fills all three renderer slots because drawMenu chooses among
            // highlight, normal and dim per row.
            case 6:
                canvas.normalRenderer = new TextFont();
                // dimRenderer draws entries above GameScreen.unlockedChapters in drawMenu.
                canvas.dimRenderer = new TextFont();
                canvas.dimRenderer.load(ResourceLoader.loadTileSet(3072));
                canvas.titleRenderer = new TextFont();
                canvas.titleRenderer.load(ResourceLoader.loadTileSet(3073));
                canvas.normalRenderer = canvas.titleRenderer;
                break;

            case 7:
                canvas.titleRenderer = new TextFont();
                canvas.titleRenderer.load(ResourceLoader.loadTileSet(3073));
                break;

            case 11:
            case 12:
            case 13:
                canvas.titleRenderer = new TextFont();
                canvas.titleRenderer.load(ResourceLoader.loadTileSet(3073));
                break;
        }
    }

    /**
     * Refills the fonts cleared by releaseImages: a highlight font, and a normal font aliased to
     * it. dimRenderer stays null.
     */
    public void ensureMenus() {
        if (canvas.titleRenderer == null) {
            canvas.titleRenderer = new TextFont();
            canvas.titleRenderer.load(ResourceLoader.loadTileSet(3073));
        }
        if (canvas.normalRenderer == null) {
            canvas.normalRenderer = new TextFont();
            canvas.normalRenderer = canvas.titleRenderer;
        }
    }

    /**
     * Clears the static images and all three canvas renderers. Drawing code that dereferences them
     * needs loadImages or ensureMenus to run first.
     */
    public void releaseImages() {
        splashImage = null;
        logoImage = null;
        titleBackground = null;
        headerImage = null;
        canvas.normalRenderer = null;
        canvas.dimRenderer = null;
        canvas.titleRenderer = null;
    }

    public void resetForState() {
        // States 15 and 18 skip the release and reload: loadImages has no case for them, so a
        // reload would leave titleRenderer null and drawOptions would fail on it. They keep
        // whatever fonts the canvas already has.
        if (state != 15 && state != 18) {
            releaseImages();
            loadImages();
        }

        // Default values for menu
        hintLeftId = 0;
        hintRightId = 0;
        baseY = 0;
        textId = 0;
        extraId = 0;
        // Shared with GameScreen, so every screen change restarts the dialogue timing.
        GameScreen.dialogueTimer = 0;

        switch (state) {
            case 0:  // Loading
                break;

            case 2:
                hintLeftId = 77;
                hintRightId = 78;
                titleTextId = 64;
                baseY = 101;
                break;

            case 3:  // Title / splash
                introDone = false;
                hintLeftId = 71;
                break;

            case 4:  // Main menu
                // Zeroing frame holds back menu input until frame reaches 51. Callers that come
                // back to the menu set frame = 52 after this call so the menu works at once.
                frame = 0;
                hintLeftId = 68;
                hintRightId = 0;

                // Index range for this menu
                hasSave = GameScreen.saveExists;
                // With a save the list is 79..84, six entries; without one it is 80..84, five
                // entries, and Continue is neither drawn nor selectable.
                minIndex = 80;
                if (hasSave) {
                    minIndex = 79;
                }
                maxIndex = 84;

                selectedIndex = minIndex;
                continueFlag = false;
                confirmPending = false;
                baseY = 65;
                break;

            case 6:
                hintLeftId = 68;
                hintRightId = 75;

                minIndex = 0;
                // Six chapters, indices 0..5, drawn with strings 103..108; how far the cursor can
                // move is further limited by GameScreen.unlockedChapters in update.
                maxIndex = 5;
                selectedIndex = minIndex;
                lastSelected = selectedIndex;
                baseY = 50;
                break;

            case 7:
                hintLeftId = 76;
                hintRightId = 74;
                baseY = 30;
                titleTextId = 130;
                textId = 134;
                break;

            case 9:
                hintLeftId = 77;
                hintRightId = 78;
                titleTextId = 65;  // title text
                baseY = 101;
                break;

            case 11:
                hintLeftId = 0;
                hintRightId = 75;
                baseY = 30;
                titleTextId = 82;
                break;

            case 12:
                hintLeftId = 0;
                hintRightId = 75;
                baseY = 30;
                titleTextId = 83;
                break;

            case 14:
                hintLeftId = 77;
                hintRightId = 78;
                titleTextId = 66;
                baseY = 101;
                break;

            case 15:
                // Options are 96 and 97 only, so the sound line (98) is outside this range.
                GameScreen.stopTune();
                hintLeftId = 68;
                hintRightId = 0;

                minIndex = 96;
                maxIndex = 97;

                selectedIndex = minIndex;
                baseY = 80;
                break;

            case 17: // Loading
                // drawLoadingAndAdvance finishes the hand-off when frame equals 12.
                frame = 3;
                break;

            case 18:
                hintLeftId = 77;
                hintRightId = 78;
                titleTextId = 67;
                baseY = 101;
                break;
        }
    }

    /**
     * Only the pre-play loading state (17) does work here, by asking the canvas to set up the
     * stage.
     */
    public void updateTitleState() {
        switch (state) {
            case 17:
                canvas.setupStage();
                break;
        }

    }

    /**
     * Handles one tick of input for the current state. Most branches call clearKeys after acting
     * so that a held key does not fire again on the next tick.
     */
    public void update() {
        switch (state) {
            // Nothing reaches frame 50 here on its own, since drawHints keeps frame within 1..40
            // until the intro is dismissed. Trace: fire sets introDone and frame 0. The next
            // drawIntro forces frame to 52. The next update sees frame >= 50 and opens the menu,
            // and frame = 52 keeps the menu live after resetForState zeroes it.
            case 3:
                if (canvas.firePressed()) {
                    if (!introDone) {
                        frame = 0;
                        introDone = true;
                        GameScreen.stopTune();
                        canvas.clearKeys();
                    }
                }
                if (frame >= 50) {
                    state = 4;
                    GameScreen.stopTune();
                    resetForState();
                    frame = 52;
                }
                break;

            case 4:   // MAIN MENU LIST
                if (frame < 51) {
                    break;
                }
                if (!confirmPending) {
                    // Selection wraps at both ends. Without a save, UP at 80 jumps to 84 and DOWN
                    // at 84 returns to 80.
                    if (canvas.pressed(Canvas.UP)) {
                        if (selectedIndex == minIndex) {
                            selectedIndex = maxIndex;
                        } else {
                            selectedIndex--;
                        }
                        canvas.clearKeys();
                    } else if (canvas.pressed(Canvas.DOWN)) {
                        if (selectedIndex == maxIndex) {
                            selectedIndex = minIndex;
                        } else {
                            selectedIndex++;
                        }
                        canvas.clearKeys();
                    } else if (canvas.confirmPressed()) {
                        switch (selectedIndex) {
                            case 79:    // Continue
                                confirmPending = true;
                                step = 0;
                                actionPending = true;
                                break;

                            case 80: // new Game
                                confirmPending = true;
                                step = 0;
                                actionPending = true;
                                lastSelected = 0;
                                break;

                            case 81:
                                confirmPending = true;
                                step = 0;
                                actionPending = true;
                                break;

                            case 82: // About us
                                confirmPending = true;
                                step = 0;
                                actionPending = true;
                                break;
                            case 83: // help
                                confirmPending = true;
                                step = 0;
                                actionPending = true;
                                break;
                            case 84: // quit
                                confirmPending = true;
                                step = 0;
                                actionPending = true;
                                break;
                            case 85: // Sound
                                confirmPending = true;
                                actionPending = false;
                                break;
                        }
                        canvas.clearKeys();
                    }
                } else {
                    // Second pass after a confirm: carries out the choice recorded in
                    // selectedIndex.
                    switch (selectedIndex) {
                        case 79: // (Continue confirm)
                            // Continue restores the saved mode and stage, then goes through the
                            // loading state 17.
                            GameScreen.mode = GameScreen.savedMode;
                            GameScreen.stage = GameScreen.savedStage;

                            state = 17;
                            resetForState();
                            frame = 3;
                            GameScreen.dialogueTimer = 0;

                            // Stage 0 in any country except 2 and 4 queues event 19.
                            if (GameScreen.stage == 0 && GameScreen.mode != 2 && GameScreen.mode != 4) {
                                GameScreen.blockTimer = 19;
                            }
                            if (GameScreen.mode == 4) {
                                GameScreen.bonusStage = true;
                            }
                            // Returning skips the flag resets below; confirmPending is cleared by
                            // resetForState the next time state 4 is entered.
                            return;

                        case 80: // New Game
                            if (hasSave) {
                                state = 9;
                                resetForState();
                                // Set after resetForState, which does not touch continueFlag, so
                                // the prompt in state 9 still knows to go on to the story.
                                continueFlag = true;
                            } else {
                                state = 7;
                                resetForState();
                            }
                            break;

                        case 81:
                            if (hasSave) {
                                state = 9;
                                resetForState();
                                continueFlag = false;
                            } else {
                                state = 6;
                                resetForState();
                            }
                            break;

                        case 82: // About US
                            state = 11;
                            resetForState();
                            break;

                        case 83: //HELP
                            state = 12;
                            resetForState();
                            break;

                        case 84: // Quit
                            state = 14;
                            resetForState();
                            break;

                        case 85: // Toggle sound
                            soundOn = !soundOn;
                            break;
                    }
                    confirmPending = false;
                    actionPending = false;
                    // frame = 52 keeps the menu accepting input on the next tick instead of
                    // waiting again.
                    frame = 52;
                    step = 0;
                }
                break;

            case 6:
                // UP wraps from the first chapter to the last only when every chapter is unlocked;
                // otherwise it stops at index 0. DOWN stops at unlockedChapters. Example: with
                // unlockedChapters 2, DOWN moves 0→1→2 and then stays at 2.
                if (canvas.pressed(Canvas.UP)) {
                    if (selectedIndex == minIndex && maxIndex <= GameScreen.unlockedChapters) {
                        selectedIndex = maxIndex;
                    } else if (selectedIndex != minIndex) {
                        selectedIndex--;
                    }
                    canvas.clearKeys();
                } else if (canvas.pressed(Canvas.DOWN)) {
                    if (selectedIndex == maxIndex) {
                        selectedIndex = minIndex;
                    } else if (selectedIndex < GameScreen.unlockedChapters) {
                        selectedIndex++;
                    }
                    canvas.clearKeys();
                } else if (canvas.confirmPressed()) {
                    // Maps the row to a mode through its string id 103 + index. The six rows give
                    // modes 0, 1, 3, 5, 6 and 7, leaving out 2 and 4.
                    int soldier = 103 + selectedIndex;
                    switch (soldier) {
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
                            break;
                    }
                    state = 17; // Loading
                    resetForState();
                    lastSelected = selectedIndex;
                    // Sets blockTimer to the same value the Continue path uses for stage 0; it is
                    // set after resetForState, which does not clear it.
                    GameScreen.blockTimer = 19;
                }
                else if (canvas.backPressed()) {
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                }
                break;

            // Story pages: the title starts at 130 and the text at 134. Each confirm advances both
            // by one. A confirm while textId is 137 starts play in mode 0 at stage 0, so the
            // fourth confirm launches the game.
            case 7:
                if (canvas.confirmPressed()) {
                    if (textId == 137) {
                        GameScreen.mode = 0;
                        GameScreen.bonusStage = true;
                        canvas.storyFinished = true;
                        GameScreen.stopTune();

                        state = 17;
                        GameScreen.dialogueTimer = 0;
                        resetForState();
                        frame = 3;
                        GameScreen.stage = 0;
                        lastSelected = 0;
                    } else {
                        titleTextId++;
                        textId++;
                        GameScreen.dialogueTimer = 0;
                    }
                    canvas.clearKeys();
                    return;
                }

                // Back skips the rest of the story with the same effects as finishing it.
                if (canvas.backPressed()) {
                    GameScreen.mode = 0;
                    GameScreen.bonusStage = true;
                    canvas.storyFinished = true;
                    GameScreen.stopTune();

                    state = 17;
                    resetForState();
                    frame = 3;
                    GameScreen.dialogueTimer = 0;
                    GameScreen.stage = 0;
                    lastSelected = 0;
                }
                break;

            // Discard-save prompt reached from menu entry 80 or 81. Confirming zeroes the saved
            // and current mode and stage, clears the save flags and calls writeSave, then goes on
            // according to continueFlag.
            case 9:
                if (canvas.confirmPressed()) {
                    // Confirmed: discard the saved progress
                    GameScreen.savedMode = 0;
                    GameScreen.savedStage = 0;
                    GameScreen.saveExists = false;
                    GameScreen.mode = 0;
                    GameScreen.stage = 0;
                    hasSave = false;
                    canvas.writeSave(1);

                    if (continueFlag) {
                        state = 7;
                        resetForState();
                    } else {
                        state = 6;
                        resetForState();
                    }
                    canvas.clearKeys();
                } else if (canvas.backPressed()) {
                    // NO -just go back to main menu
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                }
                break;

            case 11: // About US
                if (canvas.backPressed()) {
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                }
                break;

            case 12: // Help
                if (canvas.backPressed()) {
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                }
                break;

            case 14:
                // Confirming hands off to the canvas with goTo(3) and leaves this.state unchanged.
                if (canvas.confirmPressed()) {
                    // quit game
                    canvas.goTo(3);
                    canvas.clearKeys();
                    return;
                } else if (canvas.backPressed()) {
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                }
                break;

            // Save-and-exit prompt reached from the pause options. Confirming copies the current
            // mode and stage into the saved slots and marks a save as present. It then zeroes the
            // current values, writes the save and returns to the main menu, where Continue now
            // appears.
            case 18:
                if (canvas.confirmPressed()) {
                    canvas.reset();
                    GameScreen.bonusStage = false;

                    GameScreen.savedMode = GameScreen.mode;
                    GameScreen.savedStage = GameScreen.stage;
                    GameScreen.saveExists = true;

                    hasSave = true;

                    GameScreen.mode = 0;
                    GameScreen.stage = 0;

                    // Save the game
                    canvas.writeSave(1);

                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                } else if (canvas.backPressed()) {
                    // Back returns to the pause options; resetForState keeps the current fonts for
                    // state 15.
                    state = 15;
                    resetForState();
                    canvas.clearKeys();
                    return;
                }
                break;

            case 15:
                // Wraps between the two options, 96 and 97, and returns early so only one key is
                // handled per tick.
                if (canvas.pressed(Canvas.UP)) {
                    if (selectedIndex == minIndex) {
                        selectedIndex = maxIndex;
                    } else {
                        selectedIndex--;
                    }
                    canvas.clearKeys();
                    return;
                } else if (canvas.pressed(Canvas.DOWN)) {
                    if (selectedIndex == maxIndex) {
                        selectedIndex = minIndex;
                    } else {
                        selectedIndex++;
                    }
                    canvas.clearKeys();
                    return;
                } else if (canvas.confirmPressed()) {
                    switch (selectedIndex) {
                        case 96:
                            // Resuming only clears delegatingToScene; state stays 15, so the
                            // options are shown again the next time the canvas delegates here.
                            canvas.delegatingToScene = false;
                            break;

                        case 97:
                            state = 18;
                            resetForState();
                            break;
                    }
                    canvas.clearKeys();
                    return;
                }
                break;
        }
    }

    /**
     * Timeline by frame: 1..30 shows the splash, 31..60 the logo, 61..100 the loading text, and
     * past 100 the title state opens. frame is incremented between the first check and the rest,
     * so the first call, at frame 0, draws nothing.
     */
    public void drawLoading(Graphics g) {
        if (frame > 0 && frame <= 30) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 320, 222);
            g.drawImage(splashImage, 160, 111 - splashImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
        frame++;

        if (frame > 30 && frame <= 60) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 320, 222);
            g.drawImage(logoImage, 160, 111 - (logoImage.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
        }

        if (frame > 60 && frame <= 100) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 320, 222);
            String s = "Loading ";
            // The dots cycle with frame % 4: none, one, two, three.
            String ss = frame % 4 == 0 ? "" : frame % 4 == 1 ? ". " : frame % 4 == 2 ? ". ." : ". . .";
            s = s + ss;
            canvas.drawLabel(g, s, 320, 125, 167, Graphics.LEFT | Graphics.TOP, canvas.font);
        } else if (frame > 100) {
            frame = 0;
            state = 3;
            resetForState();
        }
    }

    /**
     * On the title screen the left hint is replaced by a blinking "Press Ok". It is hidden when
     * frame % 6 is 0..2 and shown for 3..5. While the intro runs, frame is wrapped so it stays
     * within 1..40.
     */
    public void drawHints(Graphics g) {
        g.setColor(0x000000);
        if (hintLeftId != 0) {
            if (state == 3 && frame % 6 != 0 && frame % 6 != 1 && frame % 6 != 2) {
                canvas.font.drawString(g, "Press Ok", 160, 205, Graphics.HCENTER | Graphics.TOP);
            } else if (state != 3) {
                canvas.font.drawString(g, canvas.buffer.getString(hintLeftId), 5, 205, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (hintRightId != 0) {
            canvas.font.drawString(g, canvas.buffer.getString(hintRightId), 315, 205, Graphics.RIGHT | Graphics.TOP);
        }
        if (state == 3 && !introDone) {
            if (frame >= 40) {
                frame = 0;
            }
            frame++;
        }
    }

    /**
     * Clears the full 320×222 screen; the title artwork is drawn only in state 3.
     */
    public final void drawBackground(Graphics g) {
        g.setColor(13, 40, 49);
        g.fillRect(0, 0, 320, 222);
        if (state == 3) {
            g.drawImage(titleBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void drawScreen(Graphics g) {
        // State 18 skips the shared background because it fills its own darker colour below.
        if (state != 18) {
            drawBackground(g);
        }

        if (state == 2 || state == 9 || state == 14) {
            String title = canvas.buffer.getString(titleTextId);
            canvas.drawLabel(g, title, 320, 0, 106, Graphics.HCENTER | Graphics.TOP, canvas.font);
        }
        if (state == 18) {
            g.setColor(15, 38, 40);
            g.fillRect(0, 0, 320, 222);
            String title = canvas.buffer.getString(titleTextId);
            canvas.drawLabel(g, title, 320, 0, 106, Graphics.HCENTER | Graphics.TOP, canvas.font);
        }
        switch (state) {
            case 11: // About US
                canvas.drawLabel(g, canvas.buffer.getString(titleTextId), 320, 0, baseY, Graphics.HCENTER | Graphics.TOP, canvas.titleRenderer);
                // Help and About use fixed paragraph ids 144 and 145. With baseY 30 the text
                // starts at y 60 and is 222 − 105 = 117 pixels tall.
                canvas.drawParagraph(g, 144, 160, baseY + 30, 280, 222 - (baseY + 75));
                break;

            case 12: // HELP
                canvas.drawLabel(g, canvas.buffer.getString(titleTextId), 320, 0, baseY, Graphics.HCENTER | Graphics.TOP, canvas.titleRenderer);
                canvas.drawParagraph(g, 145, 160, baseY + 30, 280, 222 - (baseY + 75));
                break;
        }
        drawHints(g);
    }

    /**
     * Shows the loading text until frame equals 12. It then swaps the screen fonts for the
     * gameplay pair from ensureMenus, sets canvas.state to 16 and stops delegation to this class.
     */
    public void drawLoadingAndAdvance(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 320, 222);
        String s = "Loading ";
        String ss = frame % 4 == 0 ? "" : frame % 4 == 1 ? ". " : frame % 4 == 2 ? ". ." : ". . .";
        s = s + ss;
        canvas.drawLabel(g, s, 320, 125, 167, Graphics.LEFT | Graphics.TOP, canvas.font);
        if (frame == 12) {
            releaseImages();
            ensureMenus();
            canvas.state = 16; // NEXT state
            GameScreen.playStarted = true;
            canvas.delegatingToScene = false;
            // Sets player.variant to 1 only in mode 7 when blockTimer is 0. The chapter-select and
            // story paths set blockTimer to 19 before reaching here, so this path applies when
            // blockTimer is still 0.
            if (GameScreen.mode == 7 && GameScreen.blockTimer == 0) {
                GameScreen.player.variant = 1;
            }
        }
    }

    public void drawSubmenu(Graphics g) {
        drawBackground(g);
        canvas.drawLabel(g, canvas.buffer.getString(titleTextId), 320, 0, baseY, Graphics.HCENTER | Graphics.TOP, canvas.titleRenderer);
        // Story page text starts 30 pixels below the title. With baseY 30 it is 222 − 100 = 122
        // pixels tall.
        canvas.drawParagraph(g, textId, 160, baseY + 30, 280, 222 - (baseY + 70));
        drawHints(g);
    }

    /**
     * Chapter list rows are 25 pixels apart. The highlight is a light box 23 pixels tall with a
     * black box 21 pixels tall inside it, leaving a one-pixel light line above and below, and it
     * is 10 pixels wider than the text. The box row uses i − minIndex while the label row uses i;
     * they line up because minIndex is 0 here. Example: i = 2 with baseY 50 puts the label at y
     * 100 and the box at y 95..117.
     */
    public void drawMenu(Graphics g) {
        int SPACE = 25;
        drawBackground(g);
        for (int i = 0; i <= maxIndex; i++) {
            if (i == selectedIndex) {
                int l = canvas.titleRenderer.stringWidth(canvas.buffer.getString(103 + i)) + 10;
                g.setColor(0xf5deb3);
                g.fillRect(160 - l / 2, baseY + ((i - minIndex) * SPACE) - 5, l, 23);
                g.setColor(0x000000);
                g.fillRect(160 - l / 2, baseY + ((i - minIndex) * SPACE) - 4, l, 21);
            }
            // The selected entry uses titleRenderer, and entries above unlockedChapters use
            // dimRenderer.
            canvas.drawLabel(g, canvas.buffer.getString(103 + i), 320, 0, baseY + (i * SPACE), Graphics.HCENTER | Graphics.TOP, (selectedIndex == i) ? canvas.titleRenderer : (i > GameScreen.unlockedChapters) ? canvas.dimRenderer : canvas.normalRenderer);
        }
        drawHints(g);
    }

    /**
     * Pause options sit 40 pixels apart. With baseY 80, entry 96 is at y 80 and entry 97 at y 120.
     */
    public void drawOptions(Graphics g) {
        int SPACE = 40;

        g.setColor(13, 40, 49);
        g.fillRect(0, 0, 320, 222);
        for (int i = minIndex; i <= maxIndex; i++) {
            if (i == selectedIndex) {
                int jk = canvas.titleRenderer.stringWidth(canvas.buffer.getString(i)) + 10;
                g.setColor(0xf5deb3);
                g.fillRect(160 - jk / 2, baseY + ((i - minIndex) * SPACE) - 5, jk, 23);
                g.setColor(0x000000);
                g.fillRect(160 - jk / 2, baseY + ((i - minIndex) * SPACE) - 4, jk, 21);
            }
            canvas.drawLabel(g, (i == 98) ? canvas.buffer.getString(i) + " " + (soundOn ? "ON" : "OFF") : canvas.buffer.getString(i), 320, 0, baseY + ((i - minIndex) * SPACE), Graphics.HCENTER | Graphics.TOP, (selectedIndex == i) ? canvas.titleRenderer : canvas.normalRenderer);
            GameScreen.log("i: " + i);
        }
        drawHints(g);
    }

    /**
     * Without a save the list has one row fewer, so lOff shifts it down 10 pixels. Example: with a
     * save, 79..84 runs from y 65 to y 190; without one, 80..84 runs from y 75 to y 175.
     */
    public void drawList(Graphics g) {
        int lOff = 0;
        int SPACE = 25;
        drawBackground(g);
        if (!hasSave) {
            lOff = 10;
        }
        g.drawImage(headerImage, 160, 5, Graphics.HCENTER | Graphics.TOP);
        for (int i = minIndex; i <= maxIndex; i++) {
            if (i == selectedIndex) {
                int jk = canvas.titleRenderer.stringWidth(canvas.buffer.getString(i)) + 10;
                g.setColor(0xf5deb3);
                g.fillRect(160 - jk / 2, lOff + baseY + ((i - minIndex) * SPACE) - 5, jk, 23);
                g.setColor(0x000000);
                g.fillRect(160 - jk / 2, lOff + baseY + ((i - minIndex) * SPACE) - 4, jk, 21);
            }
            canvas.drawLabel(g, canvas.buffer.getString(i), 320, 0, lOff + baseY + ((i - minIndex) * SPACE), Graphics.HCENTER | Graphics.TOP, (selectedIndex == i) ? canvas.titleRenderer : canvas.normalRenderer);
            GameScreen.log("i: " + i);
        }
        drawHints(g);
    }

    /**
     * Once the intro is dismissed this forces frame to 52 on every paint, which lets update move
     * to the main menu, and it stops drawing the hints.
     */
    private void drawIntro(Graphics g) {
        drawBackground(g);
        if (introDone) {
            frame = 52;
            return;
        }
        drawHints(g);
    }

    /**
     * Dispatches drawing by state. States with no case here, such as 16, draw nothing. State 13
     * reaches drawScreen, which has no title or body for it, so only the hints are drawn.
     */
    public void paint(Graphics g) {
        switch (state) {
            case 0:  // Loading
                drawLoading(g);
                break;

            case 2:
            case 9:
            case 11: // About US
            case 12: // Help
            case 13:
            case 14: // Quit
            case 18:
                drawScreen(g);
                break;

            case 17: // Loading
                drawLoadingAndAdvance(g);
                break;

            case 3:  // Title
                drawIntro(g);
                break;

            case 4:  // Main menu
                drawList(g);
                break;

            case 6:
                drawMenu(g);
                break;

            case 7:
                drawSubmenu(g);
                break;

            case 15:
                drawOptions(g);
                break;
        }
    }
}
