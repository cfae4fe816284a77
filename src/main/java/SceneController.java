import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the pre-game and pause screens as a state machine keyed by state. resetForState sets up
 * each screen, update handles keys, and paint picks the drawing routine. Menu indices double as
 * text ids, so minIndex..maxIndex choose which strings appear.
 */
public class SceneController implements Renderable {
    public Game canvas;
    /**
     * Copied from canvas.state at construction and changed only here afterwards. The game side
     * sees a change only when drawLoadingAndAdvance writes canvas.state.
     */
    int state;
    public static short frame = 0; // frame timer / flag used during transitions
    short step = 0;
    short titleTextId = 0;
    short textId = 0;     // main text resource
    short baseY = 0;      // base vertical position
    short extraId = 0;

    short hintLeftId = 0;
    short hintRightId = 0;
    byte minIndex = 0;
    byte maxIndex = 0;
    byte selectedIndex = 0;
    byte lastSelected = 0;
    public static boolean soundOn = false;
    boolean hasSave = false;
    boolean confirmPending = false;
    boolean introDone = false;
    boolean actionPending = false;

    public static Image logoImage;
    public static Image splashImage;
    public static Image titleBackground;
    public static Image headerImage;
    boolean continueFlag = false;

    public SceneController(Game owner) {
        this.canvas = owner;
        // Must be set before resetForState, which configures the screen for this value.
        this.state = canvas.state;
        resetForState();
    }

    /**
     * Each screen loads only its own images and fonts. The null checks keep an image already held
     * in the shared static fields.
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
                headerImage = ResourceLoader.getImage(23553);
                canvas.normalFont = new TextFont();
                canvas.highlightFont = new TextFont();
                canvas.highlightFont.load(ResourceLoader.getData(3073));
                // normalFont ends up as the same object as highlightFont, so both use the font
                // loaded from 3073.
                canvas.normalFont = canvas.highlightFont;
                break;

            case 6:
                canvas.normalFont = new TextFont();
                // lockedFont draws entries above Game.maxUnlocked in drawMenu.
                canvas.lockedFont = new TextFont();
                canvas.lockedFont.load(ResourceLoader.getData(3072));
                canvas.highlightFont = new TextFont();
                canvas.highlightFont.load(ResourceLoader.getData(3073));
                canvas.normalFont = canvas.highlightFont;
                break;

            case 7:
                canvas.highlightFont = new TextFont();
                canvas.highlightFont.load(ResourceLoader.getData(3073));
                break;

            case 11:
            case 12:
            case 13:
                canvas.highlightFont = new TextFont();
                canvas.highlightFont.load(ResourceLoader.getData(3073));
                break;
        }
    }

    /**
     * Refills the fonts cleared by releaseImages: a highlight font, and a normal font aliased to
     * it. lockedFont stays null.
     */
    public void ensureMenus() {
        if (canvas.highlightFont == null) {
            canvas.highlightFont = new TextFont();
            canvas.highlightFont.load(ResourceLoader.getData(3073));
        }
        if (canvas.normalFont == null) {
            canvas.normalFont = new TextFont();
            canvas.normalFont = canvas.highlightFont;
        }
    }

    /**
     * Clears the shared static images and all three canvas fonts, so anything drawn afterwards
     * must reload them first.
     */
    public void releaseImages() {
        splashImage = null;
        logoImage = null;
        titleBackground = null;
        headerImage = null;
        canvas.normalFont = null;
        canvas.lockedFont = null;
        canvas.highlightFont = null;
    }

    public void resetForState() {
        // States 15 and 18 keep whatever images and fonts are already loaded. Every other state
        // drops everything and reloads its own set.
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
        // Paragraph scrolling starts at the top on every screen change.
        Game.scrollOffset = 0;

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
                // With frame at 0 the main menu ignores input, because update waits for 51. Every
                // path into state 4 sets frame to 52 after this reset.
                frame = 0;
                hintLeftId = 68;
                hintRightId = 0;

                // Index range for this menu
                hasSave = Game.saveExists;
                // Entries are text ids. Continue (79) is included only when a save exists, giving
                // 80..84 (five rows) or 79..84 (six).
                minIndex = 80;
                if (hasSave) {
                    minIndex = 79;
                }
                maxIndex = 84;

                selectedIndex = minIndex;
                // continueFlag is reset only here. State 9 does not touch it, so callers set it
                // after resetForState(9).
                continueFlag = false;
                confirmPending = false;
                baseY = 65;
                break;

            case 6:
                hintLeftId = 68;
                hintRightId = 75;

                // Six country entries, indices 0..5, which drawMenu shows as text ids 103..108.
                minIndex = 0;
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
                // Story pages run from text 134 to 137, with titles 130..133. update advances both
                // together.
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
                // Entering the pause options silences sound. Images are kept because of the 15/18
                // check above.
                Game.stopSound();
                hintLeftId = 68;
                hintRightId = 0;

                // 96 resumes play; 97 leads to the save prompt (state 18).
                minIndex = 96;
                maxIndex = 97;

                selectedIndex = minIndex;
                baseY = 80;
                break;

            case 17: // Loading
                // drawLoadingAndAdvance hands over only when frame equals 12.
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
     * Only the loading state does per-tick work here.
     */
    public void updateTitleState() {
        switch (state) {
            case 17:
                canvas.loadLevel();
                break;
        }

    }

    /**
     * Transitions set state, call resetForState, then override fields the reset wrote, such as
     * frame = 52. The override must come after the reset. Keys are cleared after a handled press
     * so the next tick does not see it again.
     */
    public void update() {
        switch (state) {
            case 3:
                if (canvas.isAnyKeyPressed()) {
                    // Only the first key press counts. Clearing keys stops it from reaching the
                    // main menu.
                    if (!introDone) {
                        frame = 0;
                        introDone = true;
                        Game.stopSound();
                        canvas.clearKeys();
                    }
                }
                // Before a key press, drawHints wraps frame back to 0 at 40. So this fires only
                // after drawIntro sets frame to 52 once introDone is true.
                if (frame >= 50) {
                    state = 4;
                    Game.stopSound();
                    resetForState();
                    // resetForState(4) zeroed frame, and 52 lets the menu accept input at once.
                    frame = 52;
                }
                break;

            case 4:   // MAIN MENU LIST
                // Input is ignored until frame reaches 51.
                if (frame < 51) {
                    break;
                }
                if (!confirmPending) {
                    if (canvas.isUpPressed()) {
                        // Selection wraps at both ends of minIndex..maxIndex.
                        if (selectedIndex == minIndex) {
                            selectedIndex = maxIndex;
                        } else {
                            selectedIndex--;
                        }
                        canvas.clearKeys();
                    } else if (canvas.isDownPressed()) {
                        if (selectedIndex == maxIndex) {
                            selectedIndex = minIndex;
                        } else {
                            selectedIndex++;
                        }
                        canvas.clearKeys();
                    } else if (canvas.isSelectPressed()) {
                        // Selecting only arms confirmPending. The action runs on the next update,
                        // after the key has been cleared.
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
                    // Second phase: perform the armed action, then disarm below.
                    switch (selectedIndex) {
                        case 79: // (Continue confirm)
                            Game.country = Game.savedCountry;
                            Game.stage = Game.savedStage;

                            state = 17;
                            resetForState();
                            frame = 3;
                            Game.scrollOffset = 0;

                            // Stage 0 in any country except 2 and 4 queues event 19. Country 4
                            // sets introPending instead.
                            if (Game.stage == 0 && Game.country != 2 && Game.country != 4) {
                                Game.nextEvent = 19;
                            }
                            if (Game.country == 4) {
                                Game.introPending = true;
                            }
                            // Returns before the disarm block, so confirmPending stays set until
                            // resetForState(4) clears it.
                            return;

                        case 80: // New Game
                            // With a save, New Game first asks to discard it (state 9).
                            // continueFlag, set after the reset, sends state 9 on to the story (7)
                            // rather than the country list (6).
                            if (hasSave) {
                                state = 9;
                                resetForState();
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
                    frame = 52;
                    step = 0;
                }
                break;

            case 6:
                if (canvas.isUpPressed()) {
                    // Up wraps from the first entry to the last only when the last is unlocked;
                    // otherwise it stops at the first.
                    if (selectedIndex == minIndex && maxIndex <= Game.maxUnlocked) {
                        selectedIndex = maxIndex;
                    } else if (selectedIndex != minIndex) {
                        selectedIndex--;
                    }
                    canvas.clearKeys();
                } else if (canvas.isDownPressed()) {
                    if (selectedIndex == maxIndex) {
                        selectedIndex = minIndex;
                    } else if (selectedIndex < Game.maxUnlocked) {
                        selectedIndex++;
                    }
                    canvas.clearKeys();
                } else if (canvas.isSelectPressed()) {
                    // Index 0..5 maps to entry text 103..108 and to country 0, 1, 3, 5, 6, 7.
                    // Countries 2 and 4 are not offered here.
                    int soldier = 103 + selectedIndex;
                    switch (soldier) {
                        case 103:
                            Game.country = 0;
                            break;

                        case 104:
                            Game.country = 1;
                            break;

                        case 105:
                            Game.country = 3;
                            break;

                        case 106:
                            Game.country = 5;
                            break;

                        case 107:
                            Game.country = 6;
                            break;

                        case 108:
                            Game.country = 7;
                            break;
                    }
                    state = 17; // Loading
                    resetForState();
                    // Set after the reset, which does not touch it for state 17, so the chosen
                    // entry is remembered.
                    lastSelected = selectedIndex;
                    Game.nextEvent = 19;
                }
                else if (canvas.isBackPressed()) {
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                }
                break;

            case 7:
                if (canvas.isSelectPressed()) {
                    // The last page (137) starts a new game in country 0 at stage 0. Earlier pages
                    // step the title and text together and scroll back to the top.
                    if (textId == 137) {
                        Game.country = 0;
                        Game.introPending = true;
                        canvas.newGame = true;
                        Game.stopSound();

                        state = 17;
                        Game.scrollOffset = 0;
                        resetForState();
                        frame = 3;
                        Game.stage = 0;
                        lastSelected = 0;
                    } else {
                        titleTextId++;
                        textId++;
                        Game.scrollOffset = 0;
                    }
                    canvas.clearKeys();
                    return;
                }

                // Back skips the remaining pages and starts the same new game as the last page.
                if (canvas.isBackPressed()) {
                    Game.country = 0;
                    Game.introPending = true;
                    canvas.newGame = true;
                    Game.stopSound();

                    state = 17;
                    resetForState();
                    frame = 3;
                    Game.scrollOffset = 0;
                    Game.stage = 0;
                    lastSelected = 0;
                }
                break;

            case 9:
                if (canvas.isSelectPressed()) {
                    // Confirmed: discard the saved progress
                    Game.savedCountry = 0;
                    Game.savedStage = 0;
                    Game.saveExists = false;
                    Game.country = 0;
                    Game.stage = 0;
                    hasSave = false;
                    // Persists the cleared save at once, before leaving the prompt.
                    canvas.saveData(1);

                    // continueFlag records which main-menu entry opened this prompt.
                    if (continueFlag) {
                        state = 7;
                        resetForState();
                    } else {
                        state = 6;
                        resetForState();
                    }
                    canvas.clearKeys();
                } else if (canvas.isBackPressed()) {
                    // NO -just go back to main menu
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                }
                break;

            case 11: // About US
                if (canvas.isBackPressed()) {
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                }
                break;

            case 12: // Help
                if (canvas.isBackPressed()) {
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                }
                break;

            case 14:
                if (canvas.isSelectPressed()) {
                    // quit game
                    ((GameScreen) canvas).setMode(3);
                    canvas.clearKeys();
                    return;
                } else if (canvas.isBackPressed()) {
                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                }
                break;

            case 18:
                if (canvas.isSelectPressed()) {
                    // Ends the session and records the current country and stage as the save. It
                    // then resets the live position and persists before returning to the main
                    // menu.
                    canvas.endGame();
                    Game.introPending = false;

                    Game.savedCountry = Game.country;
                    Game.savedStage = Game.stage;
                    Game.saveExists = true;

                    hasSave = true;

                    Game.country = 0;
                    Game.stage = 0;

                    // Save the game
                    canvas.saveData(1);

                    state = 4;
                    resetForState();
                    frame = 52;
                    canvas.clearKeys();
                    return;
                } else if (canvas.isBackPressed()) {
                    // Back returns to the pause options, which keep the loaded fonts.
                    state = 15;
                    resetForState();
                    canvas.clearKeys();
                    return;
                }
                break;

            case 15:
                if (canvas.isUpPressed()) {
                    if (selectedIndex == minIndex) {
                        selectedIndex = maxIndex;
                    } else {
                        selectedIndex--;
                    }
                    canvas.clearKeys();
                    return;
                } else if (canvas.isDownPressed()) {
                    if (selectedIndex == maxIndex) {
                        selectedIndex = minIndex;
                    } else {
                        selectedIndex++;
                    }
                    canvas.clearKeys();
                    return;
                } else if (canvas.isSelectPressed()) {
                    switch (selectedIndex) {
                        case 96:
                            // Resumes play while state stays 15.
                            canvas.paused = false;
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

    public void drawLoading(Graphics g) {
        // Timeline: frames 1..30 splash, 31..60 logo, 61..100 loading text, then the title state.
        // The splash check runs before the increment and the others after it.
        if (frame > 0 && frame <= 30) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 320, 222);
            // Anchor 17 is TOP|HCENTER. y = 111 - h/2 centres the image on the 222-pixel-high
            // screen; e.g. h = 60 gives y = 81.
            g.drawImage(splashImage, 160, 111 - splashImage.getHeight() / 2, 17);
        }
        frame++;

        if (frame > 30 && frame <= 60) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 320, 222);
            g.drawImage(logoImage, 160, 111 - (logoImage.getHeight() / 2), 17);
        }

        if (frame > 60 && frame <= 100) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 320, 222);
            String s = "Loading ";
            // Dots cycle every four frames: "", ". ", ". .", ". . .".
            String ss = frame % 4 == 0 ? "" : frame % 4 == 1 ? ". " : frame % 4 == 2 ? ". ." : ". . .";
            s = s + ss;
            canvas.drawText(g, s, 320, 125, 167, 20, canvas.defaultFont);
        } else if (frame > 100) {
            // Zeroes the timer before resetForState(3) so the title blink starts from 0.
            frame = 0;
            state = 3;
            resetForState();
        }
    }

    public void drawHints(Graphics g) {
        g.setColor(0x000000);
        if (hintLeftId != 0) {
            // "Press Ok" shows while frame % 6 is 3, 4 or 5, so it blinks for half of each
            // six-frame cycle.
            if (state == 3 && frame % 6 != 0 && frame % 6 != 1 && frame % 6 != 2) {
                canvas.defaultFont.drawString(g, "Press Ok", 160, 205, 17);
            } else if (state != 3) {
                // Left hint is anchored TOP|LEFT (20) at x = 5; the right hint is TOP|RIGHT (24)
                // at x = 315.
                canvas.defaultFont.drawString(g, canvas.texts.get(hintLeftId), 5, 205, 20);
            }
        }
        if (hintRightId != 0) {
            canvas.defaultFont.drawString(g, canvas.texts.get(hintRightId), 315, 205, 24);
        }
        // On the title, frame counts 1..40 and wraps, staying below the 50 that update treats as
        // done.
        if (state == 3 && !introDone) {
            if (frame >= 40) {
                frame = 0;
            }
            frame++;
        }
    }

    public final void drawBackground(Graphics g) {
        (g).setColor(13, 40, 49);
        (g).fillRect(0, 0, 320, 222);
        if (state == 3) {
            g.drawImage(titleBackground, 0, 0, 20);
        }
    }

    public void drawScreen(Graphics g) {
        // State 18 paints its own fill instead of the shared background.
        if (state != 18) {
            drawBackground(g);
        }

        if (state == 2 || state == 9 || state == 14) {
            String title = canvas.texts.get(titleTextId);
            canvas.drawText(g, title, 320, 0, 106, 17, canvas.defaultFont);
        }
        if (state == 18) {
            (g).setColor(15, 38, 40);
            (g).fillRect(0, 0, 320, 222);
            String title = canvas.texts.get(titleTextId);
            canvas.drawText(g, title, 320, 0, 106, 17, canvas.defaultFont);
        }
        switch (state) {
            case 11: // About US
                canvas.drawText(g, canvas.texts.get(titleTextId), 320, 0, baseY, 17, canvas.highlightFont);
                // With baseY 30, the paragraph starts at y = 60 and is 222 - 105 = 117 pixels
                // high.
                canvas.drawParagraph(g, 144, 160, baseY + 30, 280, 222 - (baseY + 75));
                break;

            case 12: // HELP
                canvas.drawText(g, canvas.texts.get(titleTextId), 320, 0, baseY, 17, canvas.highlightFont);
                canvas.drawParagraph(g, 145, 160, baseY + 30, 280, 222 - (baseY + 75));
                break;
        }
        drawHints(g);
    }

    public void drawLoadingAndAdvance(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 320, 222);
        String s = "Loading ";
        String ss = frame % 4 == 0 ? "" : frame % 4 == 1 ? ". " : frame % 4 == 2 ? ". ." : ". . .";
        s = s + ss;
        canvas.drawText(g, s, 320, 125, 167, 20, canvas.defaultFont);
        // Nothing in this method advances frame, so the handoff fires only on a paint where frame
        // is exactly 12. It drops menu images, refills the fonts and sets canvas.state to 16.
        if (frame == 12) {
            releaseImages();
            ensureMenus();
            canvas.state = 16; // NEXT state
            Game.started = true;
            canvas.paused = false;
            // Country 7 with no queued event starts with world variant 1.
            if (Game.country == 7 && Game.nextEvent == 0) {
                Game.world.variant = 1;
            }
        }
    }

    public void drawSubmenu(Graphics g) {
        drawBackground(g);
        canvas.drawText(g, canvas.texts.get(titleTextId), 320, 0, baseY, 17, canvas.highlightFont);
        // With baseY 30, the text starts at y = 60 and is 222 - 100 = 122 pixels high.
        canvas.drawParagraph(g, textId, 160, baseY + 30, 280, 222 - (baseY + 70));
        drawHints(g);
    }

    public void drawMenu(Graphics g) {
        int SPACE = 25;
        drawBackground(g);
        // The loop starts at 0 rather than minIndex, which matches the 0-based range of state 6.
        for (int i = 0; i <= maxIndex; i++) {
            if (i == selectedIndex) {
                int l = canvas.highlightFont.stringWidth(canvas.texts.get(103 + i)) + 10;
                g.setColor(0xf5deb3);
                // Highlight is a wheat box 23 high with a black box 21 high inside, leaving a
                // 1-pixel frame above and below. Its width is the text width plus 10. With baseY
                // 50 and i = 2 the row sits at y = 100 and the box spans 95..117.
                g.fillRect(160 - l / 2, baseY + ((i - minIndex) * SPACE) - 5, l, 23);
                (g).setColor(0x000000);
                g.fillRect(160 - l / 2, baseY + ((i - minIndex) * SPACE) - 4, l, 21);
            }
            // The selected entry uses highlightFont, and entries above Game.maxUnlocked use
            // lockedFont.
            canvas.drawText(g, canvas.texts.get(103 + i), 320, 0, baseY + (i * SPACE), 17, (selectedIndex == i) ? canvas.highlightFont : (i > Game.maxUnlocked) ? canvas.lockedFont : canvas.normalFont);
        }
        drawHints(g);
    }

    public void drawOptions(Graphics g) {
        // Rows are 40 apart: with baseY 80, entry 96 sits at y = 80 and 97 at y = 120.
        int SPACE = 40;

        (g).setColor(13, 40, 49);
        g.fillRect(0, 0, 320, 222);
        for (int i = minIndex; i <= maxIndex; i++) {
            if (i == selectedIndex) {
                int jk = canvas.highlightFont.stringWidth(canvas.texts.get(i)) + 10;
                g.setColor(0xf5deb3);
                g.fillRect(160 - jk / 2, baseY + ((i - minIndex) * SPACE) - 5, jk, 23);
                (g).setColor(0x000000);
                g.fillRect(160 - jk / 2, baseY + ((i - minIndex) * SPACE) - 4, jk, 21);
            }
            canvas.drawText(g, (i == 98) ? canvas.texts.get(i) + " " + (soundOn ? "ON" : "OFF") : canvas.texts.get(i), 320, 0, baseY + ((i - minIndex) * SPACE), 17, (selectedIndex == i) ? canvas.highlightFont : canvas.normalFont);
            Game.log("i: " + i);
        }
        drawHints(g);
    }

    public void drawList(Graphics g) {
        int lOff = 0;
        int SPACE = 25;
        drawBackground(g);
        if (!hasSave) {
            // Without Continue the list has one row fewer, so it is pushed down 10 pixels.
            lOff = 10;
        }
        g.drawImage(headerImage, 160, 5, 17);
        for (int i = minIndex; i <= maxIndex; i++) {
            if (i == selectedIndex) {
                int jk = canvas.highlightFont.stringWidth(canvas.texts.get(i)) + 10;
                g.setColor(0xf5deb3);
                g.fillRect(160 - jk / 2, lOff + baseY + ((i - minIndex) * SPACE) - 5, jk, 23);
                (g).setColor(0x000000);
                g.fillRect(160 - jk / 2, lOff + baseY + ((i - minIndex) * SPACE) - 4, jk, 21);
            }
            canvas.drawText(g, canvas.texts.get(i), 320, 0, lOff + baseY + ((i - minIndex) * SPACE), 17, (selectedIndex == i) ? canvas.highlightFont : canvas.normalFont);
            Game.log("i: " + i);
        }
        drawHints(g);
    }

    private void drawIntro(Graphics g) {
        drawBackground(g);
        if (introDone) {
            // Forcing 52 lets the next update leave the title for the main menu.
            frame = 52;
            return;
        }
        drawHints(g);
    }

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
